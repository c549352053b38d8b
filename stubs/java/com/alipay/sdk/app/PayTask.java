// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not published to Maven), written from this
// app's calls. Billing: there is no Alipay here, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**支付宝支付
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**@return resultStatus "6001"（未支付、已取消），result 为空，memo 说明原因
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "没有可用的支付宝，支付已取消");
        return result;
    }
}
