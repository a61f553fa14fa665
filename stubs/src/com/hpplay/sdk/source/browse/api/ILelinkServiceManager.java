// Stand-in for the Lebo (hpplay) cast SDK: the service manager's interface; not the real library.
package com.hpplay.sdk.source.browse.api;

public interface ILelinkServiceManager {
    void setLelinkSetting(LelinkSetting setting);
}
