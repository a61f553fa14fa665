// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: the UPnP devices present on this
// machine, which a ControlPoint search finds. There is one: a stand-in TV (a MediaRenderer) that
// records what it is told to play. Not the real library.
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class LocalDevices {
    static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private static final Device TV = new Device(MEDIA_RENDERER, "客厅的电视 (stand-in)",
            "uuid:" + UUID.nameUUIDFromBytes("garvevia-stand-in-tv".getBytes()),
            "http://127.0.0.1:49152/description.xml",
            new String[]{Device.AV_TRANSPORT, Device.RENDERING_CONTROL});

    private LocalDevices() {
    }

    static List<Device> find(String target) {
        if (target == null || "ssdp:all".equals(target) || "upnp:rootdevice".equals(target)
                || TV.getDeviceType().equals(target) || TV.getUDN().equals(target)
                || TV.getService(target) != null) {
            return Collections.singletonList(TV);
        }
        return new ArrayList<Device>();
    }
}
