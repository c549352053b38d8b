// Stand-in for ZBLibrary's zuo.biao.library.interfaces.OnBottomDragListener (not published), written
// from this app's calls.
package zuo.biao.library.interfaces;

/**屏幕底部左右拖动的回调
 */
public interface OnBottomDragListener {
    /**@param rightToLeft 从右往左拖动为 true
     */
    void onDragBottom(boolean rightToLeft);
}
