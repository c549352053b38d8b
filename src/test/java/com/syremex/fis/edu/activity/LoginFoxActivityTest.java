/*
 * Robolectric tests that drive the login screen through its views against a stub server. They
 * cover the input check, the clear-phone icon, a wrong password, a success reply with null data, a
 * real login that saves the user and opens MainActivity, remember-me across splash restarts, and
 * the slide-up options panel with its register and forgotten-password links. setUp boots the host
 * and clears the saved user before every test. logIn is shared by the first two tests: it opens a
 * fresh screen, fills it, submits and waits for the reply's toast.
 */
package com.syremex.fis.edu.activity;

import static com.syremex.fis.edu.activity.AccountSteps.click;
import static com.syremex.fis.edu.activity.AccountSteps.toastIs;
import static com.syremex.fis.edu.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFoxActivityTest {
    /**
     * One application reference serves every test, so the user saved or cleared through it by one
     * step is what the next assertion reads.
     */
    private static final XiaoxueFoxApplication APP = XiaoxueFoxApplication.getInstance();

    @Before
    public void setUp() {
        AppHost.boot();
        // Clearing the user makes each test start logged out; otherwise a user left by an earlier
        // test would break the null checks on getCurrentUser.
        APP.saveCurrentUser(null);
    }

    private static LoginFoxActivity open() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before anything is typed or clicked.
        return Robolectric.buildActivity(LoginFoxActivity.class, LoginFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** Logs in through the screen and waits for the answer's toast. */
    private static LoginFoxActivity logIn(String phone, String password, boolean remember) {
        LoginFoxActivity login = open();
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_pwd, password);
        // A click toggles the box, so this relies on every freshly opened screen starting
        // unticked; the auto-login assertion after a remembered login depends on it.
        if (remember) {
            click(login, R.id.cb_remember_login);
        }
        // Resetting first means the wait below ends only on a toast raised by this submit, not on
        // one left over from an earlier step such as the empty-phone check.
        ShadowToast.reset();
        click(login, R.id.bt_login_submit);
        // The wait stops as soon as any toast exists, with 30 seconds as the limit; its result is
        // not checked here, and callers assert the toast text themselves.
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 30000);
        return login;
    }

    @Test
    public void login_checksInputShowsServerMessageThenSavesUserAndOpensMain() {
        AccountSteps.signUp("13800030001", "secret1");
        LoginFoxActivity login = open();
        // Submitting with both fields empty is rejected by the phone check before any request is
        // made.
        click(login, R.id.bt_login_submit);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_username, "13800030001");
        View del = login.findViewById(R.id.iv_login_username_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        // Clicking the delete icon clears the field and hides the icon as INVISIBLE, not GONE.
        del.performClick();
        assertEquals(View.INVISIBLE, del.getVisibility());
        login = logIn("13800030001", "wrong12", true);
        assertTrue(toastIs("用户名或密码错误"));
        assertNull(APP.getCurrentUser());
        // The stub's next login reply is overridden with code 1 and null data; the app treats that
        // as a failure, so no user is saved. The later login at 76 gets the stub's normal reply.
        StubServer.replyNext("login", "{\"code\":1,\"msg\":\"成功\",\"data\":null}");
        logIn("13800030001", "secret1", true);
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(APP.getCurrentUser());
        login = logIn("13800030001", "secret1", true);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        User user = APP.getCurrentUser();
        assertEquals("13800030001", user.getPhone());
        // Ticking remember produces a user flagged for auto-login, and the successful reply also
        // carries a token.
        assertTrue(APP.isLoggedIn() && user.isAutoLogin() && user.getToken() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberMe_keepsLoginOverTwoRestarts_otherwiseStartLogsOut() {
        AccountSteps.signUp("13800030002", "secret1");
        logIn("13800030002", "secret1", true);
        for (int bookNo : new int[]{38, 32}) {
            StubServer.markBought("13800030002", bookNo);
            Robolectric.buildActivity(SplashFoxActivity.class).setup();
            AppHost.idleUntil(() -> APP.getCurrentUser() == null || APP.getCurrentUser().getBookNos().contains(bookNo), 30000);
            assertTrue("restart with " + bookNo, APP.isLoggedIn() && APP.getCurrentUser().getBookNos().contains(bookNo));
        }
        APP.logout();
        // Without remember, starting the splash screen clears the user. The null check directly
        // after setup() expects that to happen without any idling.
        logIn("13800030002", "secret1", false);
        Robolectric.buildActivity(SplashFoxActivity.class).setup();
        assertNull(APP.getCurrentUser());
    }

    @Test
    public void pullPanelSlidesUpAndDown_linksOpenRegisterAndForgottenPassword() {
        LoginFoxActivity login = open();
        View pull = login.findViewById(R.id.ll_login_pull), layer = login.findViewById(R.id.ll_login_layer);
        // Collapsed, the pull panel sits lowered by the full height of the options view; opening
        // it slides it back to 0.
        float down = login.findViewById(R.id.ll_login_options).getHeight();
        assertEquals(down, pull.getTranslationY(), 0.5f);
        click(login, R.id.ll_login_pull);
        // Idling 500 ms lets the slide animation finish; a tolerance of 0.5 px allows for
        // rounding.
        AppHost.idleFor(500);
        assertEquals(0f, pull.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, layer.getVisibility());
        click(login, R.id.ll_login_pull);
        AppHost.idleFor(500);
        assertEquals(down, pull.getTranslationY(), 0.5f);
        assertEquals(View.GONE, layer.getVisibility());
        click(login, R.id.bt_login_register);
        // getNextStartedActivity consumes the started intent, so the forgotten-password check
        // below sees only the start caused by its own click.
        assertEquals(RegisterFoxActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.tv_login_forget_pwd);
        assertEquals(ForgetPwdFoxActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
