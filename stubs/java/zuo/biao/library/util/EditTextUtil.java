// Stand-in for ZBLibrary's zuo.biao.library.util.EditTextUtil (not published), written from this app's calls.
package zuo.biao.library.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

/**输入框检查
 */
public class EditTextUtil {

    /**@param type 3 手机号（1 开头的 11 位数字），2 密码（至少 6 位），1 验证码（数字）
     * @return 不正确时提示用户并返回 false
     */
    public static boolean isInputedCorrect(Context context, EditText et, int type) {
        String s = et.getText().toString().trim();
        String error = null;
        if (type == 3 && !s.matches("1[0-9]{10}")) {
            error = "请输入正确的手机号";
        } else if (type == 2 && s.length() < 6) {
            error = "密码不能少于6位";
        } else if (type == 1 && !StringUtil.isNumber(s)) {
            error = "请输入正确的验证码";
        }
        if (error == null) {
            return true;
        }
        et.requestFocus();
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        return false;
    }
}
