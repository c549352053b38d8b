/*
 * Builds a placeholder view from view_image_empty showing the given message in tv_title; it is
 * inflated with no parent, so the caller attaches it.
 */
package com.syremex.fis.edu.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syremex.fis.edu.R;

public class EmptyViewUtils {
    public static View getEmptyView(Context context, String nodata) {
        View view = View.inflate(context, R.layout.view_image_empty,null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(nodata);
        return view;
    }
}
