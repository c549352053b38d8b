// Stand-in for ZBLibrary's zuo.biao.library.manager.HttpManager (not published), written from this app's calls.
package zuo.biao.library.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zuo.biao.library.interfaces.OnHttpResponseListener;

/**HTTP 请求：在后台线程请求，在主线程回调 listener（响应内容，或 null 和异常）
 */
public class HttpManager {
    private static HttpManager instance;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**GET，params 经 URL 编码后接在 url 的查询串后
     */
    public void get(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        String query = encode(params);
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        request("GET", url, null, null, requestCode, listener);
    }

    /**POST
     * @param isJson true：params 作为 JSON 请求体发送（Content-Type application/json，嵌套对象保持为 JSON）；
     *               false：作为表单发送（application/x-www-form-urlencoded）
     */
    public void post(Map<String, Object> params, String url, boolean isJson, int requestCode, OnHttpResponseListener listener) {
        if (isJson) {
            request("POST", url, "application/json;charset=UTF-8",
                    com.alibaba.fastjson.JSON.toJSONString(params), requestCode, listener);
        } else {
            request("POST", url, "application/x-www-form-urlencoded;charset=UTF-8",
                    encode(params), requestCode, listener);
        }
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private void request(final String method, final String url, final String contentType, final String body,
                         final int requestCode, final OnHttpResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    result = bytes.toString("UTF-8");
                } catch (Exception e) {
                    error = e;
                }
                final String resultJson = result;
                final Exception e = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHttpResponse(requestCode, resultJson, e);
                    }
                });
            }
        });
    }
}
