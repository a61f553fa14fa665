package com.garvevia.tv.httprequest;

/**
 * HttpAPI 的回调，在网络线程调用。T 为 String 时拿到原始响应体
 */
public interface HttpRequestCallBack<T> {

    /** 服务器返回的 code 不是 200 */
    void onFailure(int code, String msg);

    void onSuccess(T data, String msg);

    /** 网络或解析错误 */
    void onException(Exception e);
}
