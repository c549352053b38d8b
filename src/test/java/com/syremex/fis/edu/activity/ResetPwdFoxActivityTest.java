/*
 * Robolectric tests for the change-password screen that fill its fields, submit, and check the
 * toast, whether the screen closes and what the application holds for the user afterwards. The
 * first test reaches the screen from the main screen's "my" tab and tries a wrong old password
 * before the right one. It then proves through HttpRequest.login that the new password works. The
 * second test logs the session out on the server first and expects to be sent to LoginFoxActivity.
 */
package com.syremex.fis.edu.activity;

import static com.syremex.fis.edu.activity.AccountSteps.click;
import static com.syremex.fis.edu.activity.AccountSteps.toastIs;
import static com.syremex.fis.edu.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;
import com.syremex.fis.edu.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdFoxActivityTest {
    /**
     * Read once when the class loads, so both tests save and read the current user on the same
     * application object.
     */
    private static final XiaoxueFoxApplication APP = XiaoxueFoxApplication.getInstance();

    @Before
    public void setUp() {
        AppHost.boot();
    }

    /** Fills the three fields and submits. */
    private static void submit(ResetPwdFoxActivity reset, String oldPwd, String newPwd) {
        type(reset, R.id.et_reset_old_pwd, oldPwd);
        type(reset, R.id.et_reset_new_pwd, newPwd);
        type(reset, R.id.et_reset_new_pwd_again, newPwd);
        click(reset, R.id.btn_reset_submit);
    }

    @Test
    public void resetFromMyTab_checksOldPasswordThenNewOneLogsIn() {
        User user = AccountSteps.signUp("13800030030", "secret1");
        // Auto-login is switched on before saving so that the end of the test can check the flag
        // survived the password change.
        user.setAutoLogin(true);
        APP.saveCurrentUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        click(main, R.id.main_tab_my);
        // The reset row lives on the "my" tab, so the tab gets half a second of idle time before
        // the row is clicked.
        AppHost.idleFor(500);
        click(main, R.id.llResetPwd);
        ResetPwdFoxActivity reset = AppHost.openNext(main);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.et_reset_old_pwd).getVisibility());
        // The wrong attempt leaves the same screen open, which is why the second submit can reuse
        // it.
        submit(reset, "wrong12", "newpwd1");
        assertTrue(toastIs("原密码错误"));
        submit(reset, "secret1", "newpwd1");
        assertTrue(toastIs("密码修改成功"));
        assertTrue(reset.isFinishing());
        assertEquals("13800030030", APP.getCurrentUser().getPhone());
        assertTrue(APP.isLoggedIn() && APP.getCurrentUser().isAutoLogin());
        // A code of 1 from a fresh login with the new password shows the server took the change,
        // not just the local user.
        assertEquals(1, AccountSteps.call(l -> HttpRequest.login(null, "13800030030", "newpwd1", 0, l)).getCode());
    }

    @Test
    public void resetWithExpiredLogin_code11SendsToLogin() {
        APP.saveCurrentUser(AccountSteps.signUp("13800030031", "secret1"));
        // Logging out on the server leaves the application holding a user whose token the server
        // no longer accepts.
        AccountSteps.call(l -> HttpRequest.logout(0, l));
        ResetPwdFoxActivity reset = Robolectric.buildActivity(ResetPwdFoxActivity.class,
                ResetPwdFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        submit(reset, "secret1", "newpwd1");
        assertTrue(toastIs("请先登录"));
        assertTrue(reset.isFinishing());
        // The screen that opens next is checked by class name.
        assertEquals(LoginFoxActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }
}
