/*
 * Robolectric tests that the protocol and privacy screens show their title and the full text of
 * their asset file, with each given heading styled. Each heading must have one black
 * foreground-colour span covering exactly the heading, and one 20dp absolute-size span starting
 * where it starts. assertShown does all of this for one screen, then presses the read button and
 * expects the screen to finish.
 */
package com.syremex.fis.edu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.syremex.fis.edu.R;
import com.syremex.fis.edu.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ProtocolAndPrivacyTest {
    @Before
    public void setUp() {
        AppHost.boot();
    }

    /** Opens the screen and checks its title, the whole asset text and one black 20dp span per heading, in order. */
    private static void assertShown(Class<? extends Activity> type, Intent intent, String title, String asset,
                                    String... headings) throws Exception {
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        assertEquals(title, ((TextView) a.findViewById(R.id.tvProtocolOrPrivacy)).getText().toString());
        Spanned text = (Spanned) ((TextView) a.findViewById(R.id.tv_protocol_detail)).getText();
        // The expected text comes from reading the same asset with the screen's own helper, so the
        // test follows the asset's content and not a copy of it.
        assertEquals(ProtocolFoxActivity.getString(a.getAssets().open(asset)), text.toString());
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        AbsoluteSizeSpan[] sizes = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        // Span counts must equal the number of headings, so any extra or missing styled range
        // fails.
        assertEquals(headings.length, colors.length);
        assertEquals(headings.length, sizes.length);
        // The i-th span is paired with the i-th heading, which relies on getSpans returning spans
        // in text order and on headings being listed in that order.
        for (int i = 0; i < headings.length; i++) {
            // indexOf takes the first occurrence, and the heading must end its line there; a
            // heading that also appeared earlier in the body would be matched at that earlier
            // place.
            int start = text.toString().indexOf(headings[i]);
            assertTrue(headings[i], start >= 0 && text.toString().startsWith(headings[i] + "\n", start));
            assertEquals(start, text.getSpanStart(colors[i]));
            // The colour span must end exactly at the heading's end; only the start of the size
            // span is checked.
            assertEquals(start + headings[i].length(), text.getSpanEnd(colors[i]));
            assertEquals(Color.BLACK, colors[i].getForegroundColor());
            assertEquals(start, text.getSpanStart(sizes[i]));
            // dip2px converts 20dp at the test device's density, which is the size the span must
            // carry.
            assertEquals(DensityUtil.dip2px(a, 20f), sizes[i].getSize());
        }
        a.findViewById(R.id.bt_read_protocol).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void protocolAndPrivacy_assetTextWithHeadingsHighlighted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The protocol has 12 headings: the title line plus sections one to eleven. The privacy
        // text has 7: its title plus sections 1 to 6.
        assertShown(ProtocolFoxActivity.class, ProtocolFoxActivity.createIntent(app), "用户协议", "protocol.txt", "用户使用服务协议", "一、特别提示",
                "二、账号注册", "三、账户安全", "四、用户声明与保证", "五、服务内容", "六、服务的终止", "七、服务的变更、中断",
                "八、服务条款修改", "九、免责与赔偿声明", "十、隐私声明", "十一、其他");
        assertShown(PrivacyFoxActivity.class, PrivacyFoxActivity.createIntent(app), "隐私政策", "privacy.txt", "隐私政策", "1. 适用范围", "2. 信息使用",
                "3. 信息披露", "4. 信息存储和交换", "5. Cookie的使用", "6. 信息安全");
    }
}
