/*
 * Sets spacing around RecyclerView items that alternate by position: even positions get top, left
 * and right offsets, odd positions only top and right. Because only the even item adds a left
 * offset, the gap between a neighbouring pair is one space wide rather than two. With isHead set,
 * position 0 gets no offset and parity is counted from position 1.
 */
package com.syremex.fis.edu.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offset in pixels written into the sides chosen below.
     */
    private int space;

    //是否有头部视图（位置0不设置间距）
    private boolean isHead = false;

    public SpacesItemDecoration(int space, boolean isHead) {
        this.space = space;
        this.isHead = isHead;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the layout position from the item's layout params, which is valid even while the
        // adapter is changing.
        int viewPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        if (isHead) {

            // The header keeps a zero Rect because outRect is left untouched.
            if (viewPosition != 0) {

                // With a header, position 1 gives 0 and is treated like an even item; position 2
                // gives 1 and gets only top and right.
                if ((viewPosition - 1) % 2 == 0) {

                    outRect.top = space;
                    outRect.left = space;
                    outRect.right = space;
                } else if ((viewPosition - 1) % 2 == 1) {
                    outRect.top = space;
                    outRect.right = space;
                }
            }
        } else {
            // Without a header, position 0 gets top, left and right; position 3 gets only top and
            // right.
            if (viewPosition % 2 == 0) {

                outRect.top = space;
                outRect.left = space;
                outRect.right = space;
            } else if (viewPosition % 2 == 1) {
                outRect.top = space;
                outRect.right = space;
            }
        }


    }

}
