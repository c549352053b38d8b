// Stand-in for ZBLibrary's zuo.biao.library.util.StringUtil (not published), written from this app's calls.
package zuo.biao.library.util;

/**字符串工具
 */
public class StringUtil {

    /**null 或去掉首尾空白后为空
     */
    public static boolean isEmpty(String s) {
        return !isNotEmpty(s, true);
    }

    /**@param trim 是否先去掉首尾空白
     */
    public static boolean isNotEmpty(Object value, boolean trim) {
        if (value == null) {
            return false;
        }
        String s = trim ? value.toString().trim() : value.toString();
        return s.length() > 0;
    }

    /**非空且全是数字
     */
    public static boolean isNumber(String s) {
        return s != null && s.matches("[0-9]+");
    }
}
