/*
 * Account data with profile text, a VIP flag, a coin balance, an optional token and today's
 * sign-in state; every field is read-only here. It is Serializable, so a user can be put in an
 * Intent or Bundle.
 */
package com.garvevia.tv.bean;

import java.io.Serializable;

/**
 * 用户信息；token 只在登录/注册时返回
 */
public class User implements Serializable {

    private String id;
    private String phone;
    private String nickname;
    private String avatar;
    private String introduction;
    /** 1 = VIP */
    private int vip;
    private int coin;
    private String token;
    /** 今天是否已签到 */
    private boolean signIn;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getVip() {
        return vip;
    }

    public int getCoin() {
        return coin;
    }

    public String getToken() {
        return token;
    }

    public boolean getSignIn() {
        return signIn;
    }
}
