/*
 * Relays GestureDetector callbacks to a ReadImageView. Single taps reach disposeEvent only while
 * its isAnchorCutProcess flag is false, and flings pass both events to disposeFling. onDown
 * returns true so the detector treats the down as consumed; press, scroll and long-press do
 * nothing.
 */
package com.syremex.fis.edu.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OnGestureListenerAnchor implements GestureDetector.OnGestureListener {
    private ReadImageView anchorImageView;
    OnGestureListenerAnchor(ReadImageView anchorImageView){
        this.anchorImageView = anchorImageView;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(!anchorImageView.isAnchorCutProcess){
            anchorImageView.disposeEvent(e);
        }
        // Returning false reports the tap as unconsumed, even after disposeEvent has handled it.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }


    /**
     * 处理惯性滑动
     * @param e1 事件1
     * @param e2 事件2
     * @param velocityX //X 轴上的移动速度，像素/秒
     * @param velocityY //Y 轴上的移动速度，像素/秒
     * @return 返回值
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        anchorImageView.disposeFling(e1, e2);
        return false;
    }

}
