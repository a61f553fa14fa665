// Stand-in for the Umeng common SDK: init, with nothing behind it to configure; not the real library.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context ctx, String key, String channelName, int type, String secret) {
    }
}
