/*
 * Draws one page bitmap stretched to the size set by setParentWidthHeight, with anchor boxes
 * stored in bitmap pixels. toViewRect scales each box by separate x and y factors, and both
 * drawing and single-tap hit-testing go through it, so the drawn boxes and the touch areas match.
 * Each setter stores its value and calls invalidate, and onDraw reads the shared state: bitmap,
 * anchors, clicked anchor and show-all flag. Touches go to a GestureDetector built with this view;
 * disposeEvent and disposeFling turn taps and flings into the anchor and page-turn callbacks.
 */
package com.syremex.fis.edu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

/**
 * 点读页面：按 setParentWidthHeight 给出的大小显示页面图片，锚点框（图片像素）随图片同比缩放。
 * 单击锚点框回调 OnAnchorClickListener，左右滑动回调 OnPageTurnListener（+1 下一页，-1 上一页）。
 */
public class ReadImageView extends View {

    //高亮框圆角半径，单位 px
    public float drawRoundRectRadius;
    //锚点切分中，单击不处理
    boolean isAnchorCutProcess;

    private Bitmap bitmap;
    /**
     * Iterated in ascending seq, so when boxes overlap, disposeEvent reports the lowest seq that
     * contains the tap.
     */
    private TreeMap<Integer, AnchorFox> anchors = new TreeMap<>();
    private AnchorFox currentClickAnchor;
    private boolean isShowClickableAnchor;
    /**
     * Zero until setParentWidthHeight is called. Until then the bitmap is drawn into an empty
     * rectangle and every anchor box is empty, so no tap hits one.
     */
    private int parentWidth, parentHeight;

    private GestureDetector gestureDetector;
    private Paint anchorPaint;
    private Paint clickPaint;

    private OnAnchorClickListener onAnchorClickListener;
    private OnDrawAnchorListener onDrawAnchorListener;
    private OnPageTurnListener onPageTurnListener;

    public ReadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new OnGestureListenerAnchor(this));
        // dpToPx rounds to the nearest pixel: 4 dp at density 1.5 gives 4 × 1.5 + 0.5 = 6.5, cut
        // to 6.
        drawRoundRectRadius = dpToPx(4);
        anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anchorPaint.setStyle(Paint.Style.STROKE);
        anchorPaint.setStrokeWidth(dpToPx(1));
        anchorPaint.setColor(Color.BLUE);
        clickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clickPaint.setColor(0x553F9FFF);
    }

    /**
     * 图片显示的宽高，单位 px
     */
    public void setParentWidthHeight(int width, int height) {
        parentWidth = width;
        parentHeight = height;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * 锚点，以 seq 为键
     */
    public void setAnchors(TreeMap<Integer, AnchorFox> anchors) {
        // The map is kept by reference, and getAnchors returns that same map, so changes made
        // through either show on the next draw.
        this.anchors = anchors;
        invalidate();
    }

    public TreeMap<Integer, AnchorFox> getAnchors() {
        return anchors;
    }

    /**
     * 是否画出所有可点击的锚点框
     */
    public void setIShowClickableAnchor(boolean isShowClickableAnchor) {
        this.isShowClickableAnchor = isShowClickableAnchor;
        invalidate();
    }

    public void setCurrentClickAnchor(AnchorFox anchor) {
        currentClickAnchor = anchor;
        invalidate();
    }

    public void cleanCurrentClickAnchor() {
        currentClickAnchor = null;
        invalidate();
    }

    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnAnchorClickListener(OnAnchorClickListener onAnchorClickListener) {
        this.onAnchorClickListener = onAnchorClickListener;
    }

    public void setOnDrawAnchorListener(OnDrawAnchorListener onDrawAnchorListener) {
        this.onDrawAnchorListener = onDrawAnchorListener;
    }

    public void setOnPageTurnListener(OnPageTurnListener onPageTurnListener) {
        this.onPageTurnListener = onPageTurnListener;
    }

    /**
     * 锚点框由图片像素换算到视图中
     */
    private RectF toViewRect(AnchorFox anchor) {
        // Needs a non-null bitmap; both callers return early when it is null. Example: a 1000 ×
        // 1500 bitmap shown at 500 × 600 gives sx 0.5 and sy 0.4, so an anchor at left 200, top
        // 500 lands at 100, 200. The aspect ratio is not preserved.
        float sx = (float) parentWidth / bitmap.getWidth();
        float sy = (float) parentHeight / bitmap.getHeight();
        return new RectF(anchor.left * sx, anchor.top * sy, anchor.right * sx, anchor.bottom * sy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // A null source rectangle draws the whole bitmap, stretched to parentWidth × parentHeight
        // rather than to the view's own measured size.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, parentWidth, parentHeight), null);
        for (AnchorFox anchor : anchors.values()) {
            RectF rectF = toViewRect(anchor);
            if (isShowClickableAnchor) {
                canvas.drawRoundRect(rectF, drawRoundRectRadius, drawRoundRectRadius, anchorPaint);
            }
            // By the equals contract, a null currentClickAnchor matches no anchor, so nothing is
            // highlighted after cleanCurrentClickAnchor.
            if (anchor.equals(currentClickAnchor)) {
                canvas.drawRoundRect(rectF, drawRoundRectRadius, drawRoundRectRadius, clickPaint);
            }
            if (onDrawAnchorListener != null) {
                // Runs after the outline and highlight, so whatever the listener draws sits on
                // top; the box it receives is already in view coordinates.
                onDrawAnchorListener.onDrawAnchor(anchor, rectF, canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 单击：找到点中的锚点框并回调
     */
    void disposeEvent(MotionEvent e) {
        if (bitmap == null || onAnchorClickListener == null) {
            return;
        }
        for (Map.Entry<Integer, AnchorFox> entry : anchors.entrySet()) {
            RectF rectF = toViewRect(entry.getValue());
            // getX and getY are relative to this view, the same space toViewRect returns. The raw
            // coordinates passed on are screen coordinates.
            if (rectF.contains(e.getX(), e.getY())) {
                onAnchorClickListener.onAnchorClick(entry.getValue(), entry.getKey(),
                        rectF.centerX(), rectF.centerY(), e.getRawX(), e.getRawY());
                return;
            }
        }
    }

    /**
     * 滑动：横向滑过 50dp 以上翻页，向左滑下一页，向右滑上一页
     */
    void disposeFling(MotionEvent e1, MotionEvent e2) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Example at density 2: the threshold is 100 px. A dx of -150 with dy 40 turns to the next
        // page, while dx -150 with dy 200 counts as vertical and is ignored.
        if (onPageTurnListener == null || Math.abs(dx) < dpToPx(50) || Math.abs(dx) < Math.abs(dy)) {
            return;
        }
        onPageTurnListener.onPageTurn(dx < 0 ? 1 : -1);
    }

    public interface OnAnchorClickListener {
        /**
         * @param anchor      点中的锚点
         * @param index       锚点的 seq
         * @param anchorCentX 锚点框中心 x（视图坐标）
         * @param anchorCentY 锚点框中心 y（视图坐标）
         * @param readClickX  点击处 x（屏幕坐标）
         * @param readClickY  点击处 y（屏幕坐标）
         */
        void onAnchorClick(AnchorFox anchor, int index, float anchorCentX, float anchorCentY, float readClickX, float readClickY);
    }

    public interface OnDrawAnchorListener {
        void onDrawAnchor(AnchorFox anchor, RectF rectF, Canvas canvas);
    }

    public interface OnPageTurnListener {
        /**
         * @param direction +1 下一页，-1 上一页
         */
        void onPageTurn(int direction);
    }
}
