// Stand-in for ZBLibrary's zuo.biao.library.manager.SystemBarTintManager (not published), written from
// this app's calls.
package zuo.biao.library.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**状态栏着色
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (enabled) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**@param res 颜色资源；0 为透明，内容透出状态栏
     */
    public void setStatusBarTintResource(int res) {
        if (statusBarTintEnabled) {
            Window window = activity.getWindow();
            window.setStatusBarColor(res == 0 ? Color.TRANSPARENT : activity.getColor(res));
        }
    }
}
