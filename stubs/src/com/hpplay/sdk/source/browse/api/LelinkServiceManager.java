// Stand-in for the Lebo (hpplay) cast SDK: browses nothing; not the real library.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;

public class LelinkServiceManager implements ILelinkServiceManager {
    private static LelinkServiceManager instance;

    private LelinkServiceManager() {
    }

    public static synchronized ILelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager();
        }
        return instance;
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
    }
}
