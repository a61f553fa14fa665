// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: one service of a device; not the
// real library.
package org.cybergarage.upnp;

import java.util.Arrays;

public class Service {
    private final Device device;
    final String serviceType;
    private final String[] actionNames;

    Service(Device device, String serviceType, String... actionNames) {
        this.device = device;
        this.serviceType = serviceType;
        this.actionNames = actionNames;
    }

    /** A fresh action with no arguments set, or null if this service has no action of that name. */
    public Action getAction(String name) {
        return Arrays.asList(actionNames).contains(name) ? new Action(device, name) : null;
    }
}
