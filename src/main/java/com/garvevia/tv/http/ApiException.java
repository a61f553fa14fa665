/*
 * Unchecked exception that carries a server error code and message. process() writes both to the
 * error log under the tag ApiException.
 */
package com.garvevia.tv.http;

import android.util.Log;

/**
 * 接口业务异常：服务器返回的 code 与 msg
 */
public class ApiException extends RuntimeException {

    private static final String TAG = "ApiException";

    private final int code;
    private final String msg;

    public ApiException(int code, String msg) {
        // Passing msg to the superclass makes getMessage return the same text as getMsg.
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 统一处理：记录日志
     */
    public void process() {
        Log.e(TAG, "code = " + code + ", msg = " + msg);
    }
}
