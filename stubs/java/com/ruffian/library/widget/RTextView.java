// Stand-in for com.ruffian.library.widget.RTextView (RWidgetHelper, not published), written from
// this app's calls.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**可设置边框颜色的 TextView
 */
public class RTextView extends TextView {
    private final BorderHelper helper = new BorderHelper(this);

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderHelper getHelper() {
        return helper;
    }
}
