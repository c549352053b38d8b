// Stand-in for the border part of RWidgetHelper's helper (com.ruffian.library.widget, not published),
// written from this app's calls.
package com.ruffian.library.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**给 view 的背景画 1dp 边框；背景是形状或纯色时保留它
 */
public class BorderHelper {
    private final View view;

    BorderHelper(View view) {
        this.view = view;
    }

    public void setBorderColorNormal(int color) {
        Drawable background = view.getBackground();
        GradientDrawable drawable;
        if (background instanceof GradientDrawable) {
            drawable = (GradientDrawable) background.mutate();
        } else {
            drawable = new GradientDrawable();
            if (background instanceof ColorDrawable) {
                drawable.setColor(((ColorDrawable) background).getColor());
            }
        }
        drawable.setStroke(Math.round(view.getResources().getDisplayMetrics().density), color);
        view.setBackground(drawable);
    }
}
