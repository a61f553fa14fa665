// Stand-in for the Umeng share SDK: platform keys; no platform is reached, so none is kept. Not the
// real library.
package com.umeng.socialize;

public final class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }
}
