/*
 * Shows one modal loading dialog at a time. with creates a builder that holds the context, and the
 * setters record the hint text and the dim amount. build closes any dialog already shown, then
 * shows a new one. The dialog lives in a static field shared by all builders, so dismiss closes
 * the one built last, from any caller.
 */
package com.syremex.fis.edu.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syremex.fis.edu.util.Utils;

/**
 * 加载提示：with(context).setHintText(text).setOutsideAlpha(alpha).build() 显示，dismiss() 关闭
 */
public class LoadingViewFoxManager {

    private static Dialog loadingDialog;

    private Context context;
    private String hintText;
    /**
     * Passed to setDimAmount. If it is never set it stays 0, which means no dimming.
     */
    private float outsideAlpha;

    private LoadingViewFoxManager(Context context) {
        this.context = context;
    }

    public static LoadingViewFoxManager with(Context context) {
        return new LoadingViewFoxManager(context);
    }

    public LoadingViewFoxManager setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    /**
     * 外部背景变暗的程度，0 到 1
     */
    public LoadingViewFoxManager setOutsideAlpha(float outsideAlpha) {
        this.outsideAlpha = outsideAlpha;
        return this;
    }

    public void build() {
        // Closing the previous dialog first keeps at most one dialog in the static field.
        dismiss();
        // For example, at density 3 this gives 20 * 3 + 0.5 = 60.5, truncated to 60 px.
        int padding = Utils.dp2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // A semi-opaque black box behind the spinner and hint. The window is made transparent
        // below, so only this box shows.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        TextView hint = new TextView(context);
        hint.setText(hintText);
        hint.setTextColor(Color.WHITE);
        layout.addView(hint);

        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout);
        // Back presses cannot close it, and only dismiss does.
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.getWindow().setDimAmount(outsideAlpha);
        loadingDialog.show();
    }

    public static void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that calling dismiss again does nothing.
            loadingDialog = null;
        }
    }
}
