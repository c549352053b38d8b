/*
 * Holds one parsed server reply, which the activities branch on by code, showing msg on failure
 * and using data on success. data is kept as a plain Object, and callers parse it again into the
 * type they need.
 */
package com.syremex.fis.edu.model;

/**
 * 接口返回结果：code 1 成功，0 失败，11 未登录；data 为返回的数据
 */
public class ApiResultFox {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ApiResultFox{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
