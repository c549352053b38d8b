// Stand-in for ZBLibrary's zuo.biao.library.util.JSON (not published), written from this app's calls.
// Works over fastjson; every method gives null for null or unparsable input.
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**JSON 工具
 */
public class JSON {

    /**@param obj JSON 文本、JSONObject（原样返回）或其他对象（按字段转换）
     */
    public static JSONObject parseObject(Object obj) {
        try {
            if (obj == null || obj instanceof JSONObject) {
                return (JSONObject) obj;
            }
            if (obj instanceof String) {
                return com.alibaba.fastjson.JSON.parseObject((String) obj);
            }
            return (JSONObject) com.alibaba.fastjson.JSON.toJSON(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**@param obj JSON 文本或 JSONObject
     */
    public static <T> T parseObject(Object obj, Class<T> clazz) {
        try {
            JSONObject jsonObject = parseObject(obj);
            return jsonObject == null ? null : jsonObject.toJavaObject(clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJSONString(Object obj) {
        return com.alibaba.fastjson.JSON.toJSONString(obj);
    }
}
