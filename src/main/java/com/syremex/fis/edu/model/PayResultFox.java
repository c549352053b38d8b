/*
 * Wraps a payment result map by copying three entries by key, and a key missing from the map
 * leaves its field null. Getters expose only the status and result, and memo shows up only in
 * toString.
 */
package com.syremex.fis.edu.model;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 9000 成功，8000 确认中，4000 失败，6001 取消
 */
public class PayResultFox {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResultFox(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
