// Stand-in for ZBLibrary's zuo.biao.library.ui.ItemDialog (not published), written from this app's calls.
package zuo.biao.library.ui;

import android.content.Context;
import android.content.DialogInterface;

/**列表对话框：点中的位置和文字交给 listener
 */
public class ItemDialog {

    public interface OnDialogItemClickListener {
        void onDialogItemClick(int requestCode, int position, String item);
    }

    private final android.app.AlertDialog dialog;

    public ItemDialog(Context context, final String[] items, String title, final int requestCode,
                      final OnDialogItemClickListener listener) {
        dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onDialogItemClick(requestCode, which, items[which]);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
