/*
 * Robolectric tests of the feedback screen, driven through the helper send, which builds the
 * screen, types the text and presses submit once. The first test checks rejection of blank text,
 * then a stubbed empty reply that fails and re-enables the button, then a retry that closes the
 * screen with a thank-you toast and leaves the user's token and auto-login as they were. The
 * second test restores a user whose token was logged out and expects the user to be cleared and
 * LoginFoxActivity to open.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestFoxActivityTest {
    @Before
    public void setUp() {
        AppHost.boot();
    }

    /**
     * Returns the screen after that first submit so callers can read the toast or keep clicking.
     */
    private static SuggestFoxActivity send(String text) {
        SuggestFoxActivity a = Robolectric.buildActivity(SuggestFoxActivity.class,
                SuggestFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) a.findViewById(R.id.et_suggest_detail)).setText(text);
        a.findViewById(R.id.bt_suggest_submit).performClick();
        return a;
    }

    @Test
    public void feedback_emptyToastThenSendThanksAndCloses() {
        User user = AccountSteps.signUp("13800040001", "abc123");
        user.setAutoLogin(true);
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        // Three spaces count as empty input: a toast appears and the button stays enabled for
        // another try.
        SuggestFoxActivity a = send("   ");
        assertEquals("请输入意见反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.bt_suggest_submit).isEnabled());

        ((EditText) a.findViewById(R.id.et_suggest_detail)).setText("希望增加六年级课本");
        // The next "suggest" request gets an empty body, which the screen is expected to treat as
        // a failed submit.
        StubServer.replyNext("suggest", "");
        a.findViewById(R.id.bt_suggest_submit).performClick();
        // The button going enabled again marks the end of the failed request; the test waits up to
        // 10 s for it.
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.bt_suggest_submit).isEnabled(), 10000));
        assertEquals("提交失败，请再试一次", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_suggest_submit).performClick();
        // Checked straight after the click, so the button is disabled before any reply arrives.
        assertFalse(a.findViewById(R.id.bt_suggest_submit).isEnabled());
        assertTrue(AppHost.idleUntil(a::isFinishing, 10000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // A successful submit must not swap the stored token or drop auto-login.
        assertEquals(user.getToken(), XiaoxueFoxApplication.getInstance().getCurrentUser().getToken());
        assertTrue(XiaoxueFoxApplication.getInstance().getCurrentUser().isAutoLogin());
    }

    @Test
    public void feedback_loggedOutToken_code11_opensLogin() {
        User stale = AccountSteps.signUp("13800040002", "abc123");
        XiaoxueFoxApplication.getInstance().saveCurrentUser(stale);
        XiaoxueFoxApplication.getInstance().logout();
        // The test waits for any log line under the application's tag before re-saving the stale
        // user, so the logout has finished and the saved token is one the server rejects.
        assertTrue(AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("XiaoxueFoxApplication").isEmpty(), 10000));
        XiaoxueFoxApplication.getInstance().saveCurrentUser(stale);

        SuggestFoxActivity a = send("还能提交吗");
        assertTrue(AppHost.idleUntil(a::isFinishing, 10000));
        assertEquals("页面过期，请先登录", ShadowToast.getTextOfLatestToast());
        // The stale user is removed as well as the screen being closed.
        assertNull(XiaoxueFoxApplication.getInstance().getCurrentUser());
        assertEquals(LoginFoxActivity.class.getName(), shadowOf((Activity) a).getNextStartedActivity().getComponent().getClassName());
    }
}
