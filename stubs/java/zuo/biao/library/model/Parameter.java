// Stand-in for ZBLibrary's zuo.biao.library.model.Parameter (not published), written from this app's calls.
package zuo.biao.library.model;

/**请求参数
 */
public class Parameter {
    public final String key;
    public final Object value;

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
