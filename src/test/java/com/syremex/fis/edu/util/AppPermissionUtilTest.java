/*
 * Checks that AppPermissionUtil.requestPermissions opens a helper activity that asks for the given
 * permissions and reports the outcome to the listener. ask() starts the request from a bare
 * activity and takes the helper that AppHost.openNext returns. It then checks that the helper
 * asked for both permissions in order and feeds it the given results. The listener writes into
 * told, which both calls share.
 */
package com.syremex.fis.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.syremex.fis.edu.activity.RequestPermissionsHelpFoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppPermissionUtilTest {
    private static final String[] PERMISSIONS = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
    /**
     * Collects listener calls across both ask calls, so the final string shows them in order.
     */
    private final StringBuilder told = new StringBuilder();

    @Before
    public void setUp() {
        AppHost.boot();
    }

    /** Asks from an activity, answers the helper screen's request with the given results, returns the helper. */
    private Activity ask(int... results) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppPermissionUtil.requestPermissions(from, PERMISSIONS, new AppPermissionUtil.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                told.append("granted ");
            }

            @Override
            public void onPermissionDenied() {
                told.append("denied ");
            }
        });
        Activity helper = AppHost.openNext(from);
        ShadowActivity.PermissionsRequest request = shadowOf(helper).getLastRequestedPermission();
        // The arrays are joined so that order is compared as well as content.
        assertEquals(String.join(",", PERMISSIONS), String.join(",", request.requestedPermissions));
        helper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return helper;
    }

    @Test
    public void permissionRequest_helperAsksAndTellsGrantedOrDenied() {
        Activity helper = ask(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertTrue(helper instanceof RequestPermissionsHelpFoxActivity);
        assertTrue(helper.isFinishing());
        // One denial among the results is enough to report denied, so the shared text ends as
        // "granted denied ".
        ask(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("granted denied ", told.toString());
    }
}
