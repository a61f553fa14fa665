// Stand-in for the Umeng share SDK: the share platforms the app uses; not the real library.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
