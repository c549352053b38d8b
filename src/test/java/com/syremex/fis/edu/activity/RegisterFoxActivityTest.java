/*
 * Robolectric tests of registration against the stub server. The first reaches the register screen
 * from login's register link. There, requesting an SMS code disables the send button, a wrong code
 * is refused, and the code issued by the stub registers the user. The new user is logged in with
 * auto-login, MainActivity is started, and both register and login finish. The second test covers
 * the phone and password checks and a phone number that is already registered.
 */
package com.syremex.fis.edu.activity;

import static com.syremex.fis.edu.activity.AccountSteps.click;
import static com.syremex.fis.edu.activity.AccountSteps.toastIs;
import static com.syremex.fis.edu.activity.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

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
public class RegisterFoxActivityTest {
    private static final XiaoxueFoxApplication APP = XiaoxueFoxApplication.getInstance();

    @Before
    public void setUp() {
        AppHost.boot();
        APP.saveCurrentUser(null);
    }

    @Test
    public void register_smsCodeThenRegistersAndLogsIn() {
        LoginFoxActivity login = Robolectric.buildActivity(LoginFoxActivity.class,
                LoginFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        click(login, R.id.bt_login_register);
        // openNext builds the activity that the register click on the login screen asked to start.
        RegisterFoxActivity register = AppHost.openNext(login);
        type(register, R.id.et_register_phone, "13800030010");
        type(register, R.id.et_register_pwd, "secret1");
        click(register, R.id.btn_register_send_code);
        assertTrue(toastIs("验证码已发送"));
        TextView send = register.findViewById(R.id.btn_register_send_code);
        // After a code is sent, the send button stops being clickable.
        assertFalse(send.isClickable());
        type(register, R.id.et_register_code, "000000");
        click(register, R.id.btn_register_submit);
        assertTrue(toastIs("验证码错误"));
        // The code the stub server issued for this phone replaces the rejected one.
        type(register, R.id.et_register_code, StubServer.smsCode("13800030010", 2));
        click(register, R.id.btn_register_submit);
        assertTrue(toastIs("注册成功"));
        User user = APP.getCurrentUser();
        assertEquals("13800030010", user.getPhone());
        assertTrue(APP.isLoggedIn() && user.isAutoLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // A successful registration finishes the login screen as well as the register screen.
        assertTrue(register.isFinishing() && login.isFinishing());
    }

    @Test
    public void register_inputChecksAndPhoneAlreadyTaken() {
        AccountSteps.signUp("13800030011", "secret1");
        RegisterFoxActivity register = Robolectric.buildActivity(RegisterFoxActivity.class,
                RegisterFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Requesting a code with an empty phone is refused before any request is made.
        click(register, R.id.btn_register_send_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_phone, "13800030011");
        // With a valid phone but no password, submit is refused by the six-character minimum.
        click(register, R.id.btn_register_submit);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // The phone was registered at the start of this test, so requesting a code for it is
        // refused, and no user is saved.
        click(register, R.id.btn_register_send_code);
        assertTrue(toastIs("该手机号已注册"));
        assertNull(APP.getCurrentUser());
    }
}
