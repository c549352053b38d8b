// Stand-in for ZBLibrary's zuo.biao.library.util.Log (not published), written from this app's calls.
package zuo.biao.library.util;

/**日志，交给 android.util.Log
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
