// Stand-in for ZBLibrary's zuo.biao.library.base.BaseBroadcastReceiver (not published), written from
// this app's calls.
package zuo.biao.library.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**注册/注销广播接收器
 */
public class BaseBroadcastReceiver {

    /**注册接收 action 的广播。API 33 起需要声明导出状态：不导出，只收本应用（和系统）发出的广播，
     * 本应用自己的 sendBroadcast(new Intent(action)) 照样能收到。
     */
    public static void register(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**注销 receiver 的全部注册
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
