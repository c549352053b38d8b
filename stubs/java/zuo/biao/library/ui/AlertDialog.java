// Stand-in for ZBLibrary's zuo.biao.library.ui.AlertDialog (not published), written from this app's calls.
package zuo.biao.library.ui;

import android.content.Context;
import android.content.DialogInterface;

/**确认对话框：确定/取消按钮的点击交给 listener
 */
public class AlertDialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }

    private final android.app.AlertDialog dialog;

    /**@param showNegativeButton false 时只有“确定”按钮，且不能用返回键取消
     */
    public AlertDialog(Context context, String title, String message, boolean showNegativeButton,
                       final int requestCode, final OnDialogButtonClickListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(showNegativeButton)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onDialogButtonClick(requestCode, true);
                    }
                });
        if (showNegativeButton) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onDialogButtonClick(requestCode, false);
                }
            });
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
