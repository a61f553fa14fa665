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

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }
}
