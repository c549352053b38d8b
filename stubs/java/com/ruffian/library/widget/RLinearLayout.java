// Stand-in for com.ruffian.library.widget.RLinearLayout (RWidgetHelper, not published), written from
// this app's calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**可设置边框颜色的 LinearLayout
 */
public class RLinearLayout extends LinearLayout {
    private final BorderHelper helper = new BorderHelper(this);

    public RLinearLayout(Context context) {
        super(context);
    }

    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderHelper getHelper() {
        return helper;
    }
}
