/*
 * Tests the forgotten-password path against the stub server. A user is registered first with
 * AccountSteps.signUp. The forget screen then sends an SMS code, counts down, rejects a wrong code
 * and, with the right one, logs the user in and opens the reset screen. The second test sets a new
 * password there and checks on the server that only the new password logs in.
 */
package com.syremex.fis.edu.activity;

import static com.syremex.fis.edu.activity.AccountSteps.click;
import static com.syremex.fis.edu.activity.AccountSteps.toastIs;
import static com.syremex.fis.edu.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.util.HttpRequest;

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
public class ForgetPwdFoxActivityTest {
    private static final XiaoxueFoxApplication APP = XiaoxueFoxApplication.getInstance();

    @Before
    public void setUp() {
        AppHost.boot();
        // Clears the shared user, so the wait on getCurrentUser only ends once verification logs
        // someone in.
        APP.saveCurrentUser(null);
    }

    /** Sends the code to the phone from the screen and waits for the server's answer. */
    private static void sendCode(ForgetPwdFoxActivity forget, String phone) {
        type(forget, R.id.et_retrieve_tel, phone);
        click(forget, R.id.retrieve_sms_call);
        assertTrue(toastIs("验证码已发送"));
    }

    @Test
    public void forgottenPassword_codeWithCountdownIsVerifiedAndOpensReset() {
        AccountSteps.signUp("13800030020", "secret1");
        LoginFoxActivity login = Robolectric.buildActivity(LoginFoxActivity.class,
                LoginFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        click(login, R.id.tv_login_forget_pwd);
        ForgetPwdFoxActivity forget = AppHost.openNext(login);
        // With no phone typed, the screen only shows a validation toast.
        click(forget, R.id.retrieve_sms_call);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        sendCode(forget, "13800030020");
        TextView send = forget.findViewById(R.id.retrieve_sms_call);
        // While counting down, the button shows seconds such as 59s and cannot be clicked.
        assertTrue(send.getText().toString().matches("\\d+s") && !send.isClickable());
        // Idles 60 s of fake time, enough for the countdown to end and the button to return.
        AppHost.idleFor(60000);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
        type(forget, R.id.et_retrieve_code_input, "000000");
        click(forget, R.id.bt_retrieve_submit);
        assertTrue(toastIs("验证码错误"));
        // This screen uses codes of type 1; signUp asks for type 2.
        type(forget, R.id.et_retrieve_code_input, StubServer.smsCode("13800030020", 1));
        click(forget, R.id.bt_retrieve_submit);
        AppHost.idleUntil(() -> APP.getCurrentUser() != null, 30000);
        assertEquals("13800030020", APP.getCurrentUser().getPhone());
        assertTrue(APP.isLoggedIn() && APP.getCurrentUser().isAutoLogin());
        assertEquals(ResetPwdFoxActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        // Both the forget screen and the login screen finish once the reset screen opens.
        assertTrue(forget.isFinishing() && login.isFinishing());
    }

    @Test
    public void resetAfterForgottenPassword_needsNoOldPasswordThenNewOneLogsIn() {
        AccountSteps.signUp("13800030021", "secret1");
        ForgetPwdFoxActivity forget = Robolectric.buildActivity(ForgetPwdFoxActivity.class,
                ForgetPwdFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        sendCode(forget, "13800030021");
        type(forget, R.id.et_retrieve_code_input, StubServer.smsCode("13800030021", 1));
        click(forget, R.id.bt_retrieve_submit);
        AppHost.idleUntil(() -> shadowOf(forget).peekNextStartedActivity() != null, 30000);
        ResetPwdFoxActivity reset = AppHost.openNext(forget);
        // After a verified code, the old-password field is hidden.
        assertEquals(View.GONE, reset.findViewById(R.id.et_reset_old_pwd).getVisibility());
        type(reset, R.id.et_reset_new_pwd, "newpwd1");
        type(reset, R.id.et_reset_new_pwd_again, "newpwd2");
        click(reset, R.id.btn_reset_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_reset_new_pwd_again, "newpwd1");
        click(reset, R.id.btn_reset_submit);
        assertTrue(toastIs("密码修改成功"));
        assertTrue(reset.isFinishing() && APP.getCurrentUser().isAutoLogin());
        // Login code 1 means success and 0 means failure: the new password works, and the old one
        // no longer does.
        assertEquals(1, AccountSteps.call(l -> HttpRequest.login(null, "13800030021", "newpwd1", 0, l)).getCode());
        assertEquals(0, AccountSteps.call(l -> HttpRequest.login(null, "13800030021", "secret1", 0, l)).getCode());
    }
}
