/*
 * Builds a title-less consent dialog: the message carries two clickable spans on the bracketed
 * agreement titles, with agree and disagree buttons below. Every tap, on a link or a button, is
 * reported to the single OnDialogClickListener. Link taps leave the dialog open, while button taps
 * dismiss it first.
 */
package com.syremex.fis.edu.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syremex.fis.edu.R;

/**
 * 用户协议和隐私政策对话框。点击回调 position：0 不同意，1 同意，2 用户协议，3 隐私政策
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
    private static final String PROTOCOL = "《用户协议》";
    private static final String PRIVACY = "《隐私政策》";

    /**
     * Called on every tap without a null check, so the constructor must be given a non-null
     * listener.
     */
    private OnDialogClickListener listener;

    public PromptDialog(Context context, OnDialogClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content is set.
        setContentView(R.layout.dialog_prompt_fox);

        String content = "感谢您使用小学英语！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读" + PROTOCOL
                + "和" + PRIVACY + "，点击“同意”即表示您已阅读并同意全部条款。";
        SpannableString spannable = new SpannableString(content);
        setLink(spannable, content, PROTOCOL, 2);
        setLink(spannable, content, PRIVACY, 3);
        TextView tvContent = findViewById(R.id.tv_prompt_content);
        tvContent.setText(spannable);
        // Without LinkMovementMethod the spans are drawn, but taps on them never reach
        // ClickableSpan.onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn_prompt_disagree).setOnClickListener(this);
        findViewById(R.id.btn_prompt_agree).setOnClickListener(this);
    }

    private void setLink(SpannableString spannable, String content, final String text, final int position) {
        // indexOf gives the first match. Each title occurs once in content, so start is valid; a
        // text not found in content would give -1 and make setSpan throw.
        int start = content.indexOf(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.clickListener(text, position);
            }
        }, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, and any view other than the agree button reports
        // position 0. The dialog is already dismissed when the listener runs.
        dismiss();
        if (v.getId() == R.id.btn_prompt_agree) {
            listener.clickListener("同意", 1);
        } else {
            listener.clickListener("不同意", 0);
        }
    }

    public interface OnDialogClickListener {
        void clickListener(String text, int position);
    }
}
