// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: the devices a control point
// knows; not the real library.
package org.cybergarage.upnp;

import java.util.ArrayList;

public class DeviceList extends ArrayList<Device> {

    public Device getDevice(int n) {
        return n >= 0 && n < size() ? get(n) : null;
    }
}
