// Stand-in for the Lebo (hpplay) cast SDK: the SDK settings; the stand-in browses nothing, so they
// are not kept. Not the real library.
package com.hpplay.sdk.source.browse.api;

public class LelinkSetting {

    public static class LelinkSettingBuilder {

        public LelinkSettingBuilder(String appId, String appSecret) {
        }

        public LelinkSetting build() {
            return new LelinkSetting();
        }
    }
}
