/*
 * Robolectric tests of the "mine" screen and of the my-tab fragment inside MainActivity, in both
 * logged-out and logged-in states. Logged out, rows that need an account start the login screen or
 * show a toast. Logged in, the phone is shown masked, rows open their screens, share sends a
 * chooser, and logout asks for confirmation first. The helpers take the host activity and a root
 * view separately, because the fragment's views sit inside MainActivity while started intents are
 * recorded on the host.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.ui.fagment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MineFoxActivityTest {
    @Before
    public void setUp() {
        AppHost.boot();
        // Every test starts logged out; the first half of each test depends on it.
        XiaoxueFoxApplication.getInstance().saveCurrentUser(null);
    }

    /** Clicks the view and returns the class name of the screen it started (null if none). */
    private static String click(Activity host, View root, int id) {
        root.findViewById(id).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** Taps log out and answers the confirm dialog. */
    private static void logOut(Activity host, View root, boolean confirm) {
        // Resetting first makes getLatestAlertDialog return the dialog raised by this click, not
        // one left by an earlier logout.
        ShadowAlertDialog.reset();
        root.findViewById(R.id.llSettingLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录？", shadowOf(dialog).getMessage().toString());
        // The positive button confirms the logout and the negative one cancels it; the short idle
        // lets the resulting work run.
        dialog.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(10);
    }

    @Test
    public void mine_maskedPhoneLinksShareAndLogoutAfterConfirm() {
        MineFoxActivity mine = Robolectric.buildActivity(MineFoxActivity.class,
                MineFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View root = mine.getWindow().getDecorView();
        assertEquals("点击登录", ((TextView) mine.findViewById(R.id.tv_mine_username)).getText().toString());
        assertEquals(".activity.LoginFoxActivity", click(mine, root, R.id.llMobile));
        assertEquals(".activity.LoginFoxActivity", click(mine, root, R.id.llSuggest));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Logged out, the logout row shows a toast instead of the confirm dialog, which is why the
        // plain click helper is used here and not logOut.
        assertNull(click(mine, root, R.id.llSettingLogout));
        assertEquals("您未登录", ShadowToast.getTextOfLatestToast());

        // signUp returns a User that is saved as current. A new activity is then built so the
        // screen fills itself from the saved user.
        XiaoxueFoxApplication.getInstance().saveCurrentUser(AccountSteps.signUp("13800041234", "abc123"));
        mine = Robolectric.buildActivity(MineFoxActivity.class, MineFoxActivity.createIntent(mine)).setup().get();
        root = mine.getWindow().getDecorView();
        // The masked form keeps the first three and last four digits: 13800041234 becomes
        // 138****1234.
        assertEquals("138****1234", ((TextView) mine.findViewById(R.id.tv_mine_username)).getText().toString());
        assertNull(click(mine, root, R.id.llMobile));
        assertEquals(".activity.SuggestFoxActivity", click(mine, root, R.id.llSuggest));
        assertEquals(".activity.AboutActivityFox", click(mine, root, R.id.llSettingAbout));
        root.findViewById(R.id.llShare).performClick();
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT; its text must contain
        // the apk path.
        Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/app_share_release.apk"));

        // Cancelling keeps the user logged in and the screen open. Confirming finishes the screen,
        // clears the user and logs the logout message under the application's tag. That log entry
        // can come later, hence the wait of up to 10 seconds.
        logOut(mine, root, false);
        assertTrue(XiaoxueFoxApplication.getInstance().isLoggedIn());
        assertFalse(mine.isFinishing());
        logOut(mine, root, true);
        assertTrue(mine.isFinishing());
        assertNull(XiaoxueFoxApplication.getInstance().getCurrentUser());
        assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("XiaoxueFoxApplication").toString().contains("已退出登录"), 10000));
    }

    @Test
    public void myTab_resetPasswordNeedsLoginAndLogoutReopensMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.findViewById(R.id.main_tab_my).performClick();
        AppHost.idleFor(10);
        // The fragment list is scanned for a MyFragment, and the last match wins. If none is
        // found, tab stays null and isShown throws.
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MyFragment ? f.getView() : tab;
        }
        assertTrue(tab.isShown());
        assertEquals(".activity.LoginFoxActivity", click(main, tab, R.id.llResetPwd));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        XiaoxueFoxApplication.getInstance().saveCurrentUser(AccountSteps.signUp("13800045678", "abc123"));
        // A new MainActivity is built after the user is saved, so the tab shows the logged-in
        // state; tab is reassigned by the scan below.
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(main)).setup().get();
        main.findViewById(R.id.main_tab_my).performClick();
        AppHost.idleFor(10);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MyFragment ? f.getView() : tab;
        }
        assertEquals("138****5678", ((TextView) tab.findViewById(R.id.tv_mine_username)).getText().toString());
        assertEquals(".activity.ResetPwdFoxActivity", click(main, tab, R.id.llResetPwd));
        logOut(main, tab, true);
        assertNull(XiaoxueFoxApplication.getInstance().getCurrentUser());
        // Logging out from the tab restarts MainActivity and finishes the current one.
        assertEquals(".ui.MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(main.isFinishing());
    }
}
