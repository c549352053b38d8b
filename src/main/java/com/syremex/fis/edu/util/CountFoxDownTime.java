/*
 * Countdown timer tied to a verification-code button. While it runs, the button is disabled and
 * shows the seconds left on a nearly transparent background. When it finishes, the button is
 * re-enabled, relabelled 获取验证码, and its background alpha is raised again.
 */
package com.syremex.fis.edu.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountFoxDownTime extends CountDownTimer {
    private TextView timeBtn;
    public CountFoxDownTime(TextView timeBtn, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.timeBtn=timeBtn;
    }

    @Override
    public void onFinish() {
        timeBtn.setClickable(true);
        timeBtn.setText("获取验证码");
        // Alpha runs from 0 to 255, so 100 is partly see-through, and 1 during ticks is almost
        // invisible.
        timeBtn.getBackground().setAlpha(100);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeBtn.setClickable(false);
        // Integer division truncates: 59,400 ms left shows "59s".
        timeBtn.setText((millisUntilFinished / 1000)+"s");
        timeBtn.getBackground().setAlpha(1);
    }
}
