// Stand-in for ZBLibrary's zuo.biao.library.util.DataKeeper (not published), written from this app's calls.
package zuo.biao.library.util;

import android.content.Context;

/**键值存储，重启后仍在：每个 path 一个 SharedPreferences 文件
 */
public class DataKeeper {
    private static Context context;

    /**在 Application.onCreate 中调用
     */
    public static void init(Context context) {
        DataKeeper.context = context.getApplicationContext();
    }

    /**@return 没有存过时为 null
     */
    public static String get(String path, String key) {
        return context.getSharedPreferences(path, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(String path, String key, String value) {
        context.getSharedPreferences(path, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
