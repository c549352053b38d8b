// Stand-in for ZBLibrary's zuo.biao.library.util.SettingUtil (not published), written from this app's calls.
package zuo.biao.library.util;

/**设置
 */
public class SettingUtil {

    /**服务器地址（无结尾 /）：系统属性 fox.server，默认本机的服务器替身
     */
    public static String getCurrentServerAddress() {
        return System.getProperty("fox.server", "http://127.0.0.1:8765");
    }
}
