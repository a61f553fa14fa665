/*
 * A read-only holder of two strings, phone_type and base_url, with no setters and no constructor
 * that takes values.
 */
package com.garvevia.tv.bean;

/**
 * NG 接口参数（AppConfig.ppEnc 解码后）
 */
public class ZhiZhangNgBean {

    private String phone_type;
    private String base_url;

    public String getPhone_type() {
        return phone_type;
    }

    public String getBase_url() {
        return base_url;
    }
}
