/*
 * Robolectric test of the tip screen that waits for both payment rows and checks that each preset
 * button fills the amount. It then tries the submit button with no payment type, with WeChat and
 * with Alipay plus a typed amount. Results are read from toasts, the latest dialog and the
 * "RewardActivity" log tag.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.application.XiaoxueFoxApplication;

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

@RunWith(RobolectricTestRunner.class)
public class RewardFoxActivityTest {
    @Before
    public void setUp() {
        AppHost.boot();
    }

    @Test
    public void tip_presetAmountsPayTypesAndSubmit() {
        XiaoxueFoxApplication.getInstance().saveCurrentUser(AccountSteps.signUp("13800042001", "abc123"));
        RewardFoxActivity a = Robolectric.buildActivity(RewardFoxActivity.class,
                RewardFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Visibility is polled for up to 10 s instead of checked once, so the test does not depend
        // on the rows being shown the moment setup returns.
        assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.ll_wechat_pay).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.ll_alipay).getVisibility() == View.VISIBLE, 10000));
        EditText amount = a.findViewById(R.id.et_reward_amount);
        int[] presets = {R.id.bt_amount_20, R.id.bt_amount_50, R.id.bt_amount_100, R.id.bt_amount_200};
        // Paired with the ids by index: the button with id bt_amount_20 must fill "5",
        // bt_amount_50 "10", and so on.
        String[] yuan = {"5", "10", "20", "50"};
        for (int i = 0; i < presets.length; i++) {
            a.findViewById(presets[i]).performClick();
            assertEquals(yuan[i], amount.getText().toString());
        }

        // No payment row has been chosen yet, so this submit is expected to be refused with a
        // toast.
        a.findViewById(R.id.bt_reward_submit).performClick();
        assertEquals("请选择打赏方式", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ll_wechat_pay).performClick();
        a.findViewById(R.id.bt_reward_submit).performClick();
        // Right after submit with WeChat a dialog shows; it must be gone once the toast about
        // installing WeChat has appeared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.idleUntil(() -> "请确认是否已安装微信".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.ll_alipay).performClick();
        // Choosing Alipay clears the WeChat box, so only one payment type is checked at a time.
        assertFalse(((CheckBox) a.findViewById(R.id.cb_wechat_pay)).isChecked());
        // A non-preset amount with two decimals, which must reach the logged order text unchanged
        // as total_amount=19.99.
        amount.setText("19.99");
        a.findViewById(R.id.bt_reward_submit).performClick();
        assertTrue(AppHost.idleUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ShadowLog.getLogsForTag("RewardActivity").toString().contains("total_amount=19.99&subject=打赏"));
    }
}
