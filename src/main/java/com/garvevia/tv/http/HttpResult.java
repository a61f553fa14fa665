/*
 * Generic holder for the {code, msg, data} reply; with no setters or constructor, only a
 * reflective JSON deserializer can fill its fields.
 */
package com.garvevia.tv.http;

/**
 * 服务器统一返回结构 {code, msg, data}，code 200 为成功
 */
public class HttpResult<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
