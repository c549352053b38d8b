/*
 * Holds a dp-to-pixel conversion and alpha scaling for colours.
 */
package com.syremex.fis.edu.util;

import android.content.Context;
import android.graphics.Color;

/**
 * 常用工具
 */
public class Utils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 改变颜色的透明度，alpha 取 0 到 1
     */
    public static int changeAlpha(int color, float alpha) {
        // Scales the existing alpha, so 128 at 0.5 becomes 64, while red, green and blue stay the
        // same.
        return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
