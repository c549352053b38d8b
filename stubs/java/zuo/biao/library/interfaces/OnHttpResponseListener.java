// Stand-in for ZBLibrary's zuo.biao.library.interfaces.OnHttpResponseListener (not published), written
// from this app's calls.
package zuo.biao.library.interfaces;

/**网络请求回调，在主线程调用
 */
public interface OnHttpResponseListener {
    /**@param resultJson 响应内容，失败时为 null
     * @param e 失败原因，成功时为 null
     */
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
