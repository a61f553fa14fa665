/*
 * Response holding a status code and a message, plus a token string and its token_id.
 */
package com.garvevia.tv.bean;

/**
 * NG 登录返回的 token
 */
public class TrueNGTokenBean {

    private int code;
    private String msg;
    private String token;
    private String token_id;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getToken_id() {
        return token_id;
    }
}
