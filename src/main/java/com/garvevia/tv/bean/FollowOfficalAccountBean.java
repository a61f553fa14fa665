/*
 * Details for the follow task: a name, a QR code image address, a description and the coin reward.
 * It is Serializable, so it can be put in an Intent or Bundle.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 关注公众号任务详情
 */
public class FollowOfficalAccountBean implements Serializable {

    private String name;
    private String qrCodeUrl;
    private String desc;
    private int coin;

    public String getName() {
        return name;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getCoin() {
        return coin;
    }
}
