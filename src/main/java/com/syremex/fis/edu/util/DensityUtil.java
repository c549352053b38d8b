/*
 * Converts dp to pixels by scaling with screen density and rounding, so 10 dp at density 2.75
 * gives 27.5 + 0.5 = 28 px.
 */
package com.syremex.fis.edu.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

    /**
     * dip 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
