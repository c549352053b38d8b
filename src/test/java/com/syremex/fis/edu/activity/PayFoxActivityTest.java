/*
 * Robolectric tests of the payment screen against the stub server, each with a freshly signed-up
 * user. The first test rewrites the stored book 38 record before the screen loads, so the renamed
 * title can be traced into the title and notice views. It then checks the prices, description and
 * phone, payment-type selection, a cancelled Alipay attempt, a WeChat request, and the pay-result
 * broadcast that unlocks the book. The second test, on book 32, checks equal prices, an
 * already-owned book, and a submit after the login was reset.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;
import com.syremex.fis.edu.model.User;
import com.syremex.fis.edu.util.CurrentBookNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayFoxActivityTest {
    @Before
    public void setUp() {
        AppHost.boot();
    }

    private static String text(PayFoxActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pay_priceAndPayTypesThenPayResultBroadcastUnlocks() {
        // storeBook38 is given a transform over the stored text; here it only swaps the book name
        // so the new name can be traced into the title and notice.
        AccountSteps.storeBook38(s -> s.replace("\"name\":\"小学英语五年级上册\"", "\"name\":\"五上点读\""));
        XiaoxueFoxApplication.getInstance().saveCurrentUser(AccountSteps.signUp("13800043801", "abc123"));
        PayFoxActivity a = Robolectric.buildActivity(PayFoxActivity.class, PayFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The screen fills itself asynchronously; it counts as ready once submit is enabled and
        // the Alipay row is visible.
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.bt_pay_submit).isEnabled()
                && a.findViewById(R.id.ll_alipay).getVisibility() == View.VISIBLE, 10000));
        assertEquals("五上点读", text(a, R.id.txt_bookname));
        assertTrue(text(a, R.id.pay_notice_str).startsWith("《五上点读》本册支付成功后将永久使用"));
        assertEquals("19.80", text(a, R.id.tv_pay_amount));
        // When the original price differs from the amount due, it is shown with a prefix and
        // struck through.
        assertEquals("原价:39.80", text(a, R.id.tv_refer_price));
        assertTrue((((TextView) a.findViewById(R.id.tv_refer_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("五年级上册全册点读，含课文跟读与单元单词。", text(a, R.id.tv_book_desc));
        assertEquals("13800043801", text(a, R.id.tv_pay_mobile));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_wechat_pay).getVisibility());

        a.findViewById(R.id.bt_pay_submit).performClick();
        // Submitting before choosing a payment type is refused with a toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ll_alipay).performClick();
        a.findViewById(R.id.bt_pay_submit).performClick();
        // An Alipay submit first shows a dialog; in this test setup the attempt ends with the
        // cancel toast, and the dialog is dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.idleUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.ll_wechat_pay).performClick();
        // The two payment types exclude each other: picking WeChat unticks Alipay.
        assertTrue(((CheckBox) a.findViewById(R.id.cb_wechat_pay)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cb_alipay)).isChecked());
        a.findViewById(R.id.bt_pay_submit).performClick();
        // The WeChat attempt is detected by the WeChat SDK's log line containing sendReq, after
        // which the dialog is gone.
        assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").toString().contains("sendReq"), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The book is marked bought before the broadcast, so the check the broadcast triggers
        // finds book 38 owned, shows the unlock toast and finishes the screen.
        StubServer.markBought("13800043801", 38);
        a.sendBroadcast(new Intent("BROADCAST_ACTION_PAY_RESULT"));
        assertTrue(AppHost.idleUntil(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(XiaoxueFoxApplication.getInstance().getCurrentUser().getBookNos().contains(38));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pay_samePriceHidesOldPrice_ownedBookAndExpiredLoginRefused() {
        CurrentBookNo.setBookNo(32);
        User user = AccountSteps.signUp("13800043202", "abc123");
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        StubServer.markBought("13800043202", 32);
        PayFoxActivity a = Robolectric.buildActivity(PayFoxActivity.class, PayFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.bt_pay_submit).isEnabled()
                && a.findViewById(R.id.ll_wechat_pay).getVisibility() == View.VISIBLE, 10000));
        assertEquals("19.80", text(a, R.id.tv_pay_amount));
        // For book 32 the original price is left empty, and the amount due is 19.80.
        assertEquals("", text(a, R.id.tv_refer_price));
        a.findViewById(R.id.ll_wechat_pay).performClick();
        a.findViewById(R.id.bt_pay_submit).performClick();
        // Paying for a book the user already owns is refused with a toast.
        assertTrue(AppHost.idleUntil(() -> "您已解锁该课本".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Waiting for the application's log entry ensures the logout has run before the same User
        // object is saved back. The next submit then ends with the expired-page toast, a cleared
        // user, the login screen started and this screen finishing.
        XiaoxueFoxApplication.getInstance().logout();
        assertTrue(AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("XiaoxueFoxApplication").isEmpty(), 10000));
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        a.findViewById(R.id.bt_pay_submit).performClick();
        assertTrue(AppHost.idleUntil(a::isFinishing, 10000));
        assertEquals("页面过期，请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(XiaoxueFoxApplication.getInstance().getCurrentUser());
        assertEquals(LoginFoxActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
