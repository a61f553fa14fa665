/*
 * Response envelope with a code, a message and a data object whose only field, response_key,
 * carries the encoded payload as a string; getData returns null when no data was set.
 */
package com.garvevia.tv.bean;

/**
 * NG 视频接口返回：data.response_key 为编码后的 NGVideoBean，见 NgysUtils.decryptResponseKeyNew
 */
public class NGToekBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String response_key;

        public String getResponse_key() {
            return response_key;
        }
    }
}
