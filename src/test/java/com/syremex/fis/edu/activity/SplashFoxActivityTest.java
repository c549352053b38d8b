/*
 * Robolectric tests of the splash screen, each starting with book 38 selected. The helper register
 * signs a phone up and saves it as the current user with or without auto-login. The helper start
 * builds the screen and answers its permission request with every permission granted or every one
 * denied. When permissions are granted, a preset device ID is kept, book data is refreshed, the
 * bought book joins the user's list and MainActivity opens after a delay. When they are denied and
 * the user is not remembered, the user is cleared and the screen closes with a toast.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.util.CurrentBookNo;
import com.syremex.fis.edu.util.GetFoxDeviceId;
import com.syremex.fis.edu.widget.BookFoxResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.AppHost;
import stubserver.StubServer;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class SplashFoxActivityTest {
    private final XiaoxueFoxApplication app = XiaoxueFoxApplication.getInstance();

    @Before
    public void setUp() {
        AppHost.boot();
        CurrentBookNo.setBookNo(38);
    }

    private void register(String phone, boolean remember) {
        User user = AccountSteps.signUp(phone, "secret1");
        user.setAutoLogin(remember);
        app.saveCurrentUser(user);
    }

    private SplashFoxActivity start(boolean grant) {
        SplashFoxActivity splash = Robolectric.buildActivity(SplashFoxActivity.class).setup().get();
        // The last permission request the screen made; its codes and permission names are echoed
        // back below.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Pulling this intent off the queue means later getNextStartedActivity calls see only what
        // the splash screen itself starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
        // One result per requested permission, all equal, so the answer is uniformly granted or
        // uniformly denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application shadow as well keeps later permission checks in line
            // with the granted results passed in.
            shadowOf((Application) app).grantPermissions(request.requestedPermissions);
        }
        // The result callback is invoked by hand, with the same request code the screen asked
        // with.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    @Test
    public void start_keepsDeviceIdRefreshesLoginStoresBookOpensMain() {
        DataKeeper.save("DEVICE_INFO_CACHE", "DEVICE_ID", "0123456789abcdef0123456789abcdef");
        register("13800010001", true);
        // Marks book 38 bought for this phone, so the refreshed user is expected to list 38 among
        // its books.
        StubServer.markBought("13800010001", 38);
        SplashFoxActivity splash = start(true);

        // Waits up to 30 s for book version 2, a non-empty book list and a readable device ID; the
        // result is not asserted, so a timeout shows up as failures in the checks below.
        AppHost.idleUntil(() -> BookFoxResources.getBookVersion() == 2 && !app.getCurrentUser().getBookNos().isEmpty()
                && GetFoxDeviceId.readDeviceID(splash) != null, 30000);
        assertEquals("0123456789abcdef0123456789abcdef", GetFoxDeviceId.readDeviceID(splash));
        assertEquals("小学英语五年级上册", BookFoxResources.getBook(splash).getName());
        assertEquals(4, BookFoxResources.getPageCount(splash));
        assertTrue(app.getCurrentUser().getBookNos().contains(38));
        // MainActivity is not started at once; it appears only after the further second of idle
        // time below.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppHost.idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notRememberedLogsOutAndRefusalClosesWithToast() {
        register("13800010002", false);
        SplashFoxActivity splash = start(false);
        // With auto-login off, the saved user is gone right after start returns.
        assertNull(app.getCurrentUser());
        assertEquals("请赋予权限,重新进入APP", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        AppHost.idleFor(1000);
        // After refusal nothing is started, even after a second of idle time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The start's book request ends here, not in the next test.
        AppHost.idleUntil(() -> BookFoxResources.getBookVersion() == 2, 30000);
    }
}
