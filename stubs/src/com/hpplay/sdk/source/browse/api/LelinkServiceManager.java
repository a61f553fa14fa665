// Stand-in for the Lebo (hpplay) cast SDK: keeps its settings, browses nothing; not the real library.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;

public class LelinkServiceManager implements ILelinkServiceManager {
    private static LelinkServiceManager instance;

    private final Context context;
    private LelinkSetting setting;

    private LelinkServiceManager(Context context) {
        this.context = context;
    }

    public static synchronized ILelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
        this.setting = setting;
    }
}
