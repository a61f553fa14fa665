// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: one service of a device; not the
// real library.
package org.cybergarage.upnp;

public class Service {
    private final Device device;
    private final String serviceType;
    private final String[] actionNames;

    Service(Device device, String serviceType, String[] actionNames) {
        this.device = device;
        this.serviceType = serviceType;
        this.actionNames = actionNames;
    }

    public String getServiceType() {
        return serviceType;
    }

    /** e.g. "urn:upnp-org:serviceId:AVTransport" for "urn:schemas-upnp-org:service:AVTransport:1". */
    String getServiceID() {
        String[] parts = serviceType.split(":");
        return "urn:upnp-org:serviceId:" + (parts.length >= 2 ? parts[parts.length - 2] : serviceType);
    }

    /** A fresh action with no arguments set, or null if this service has no action of that name. */
    public Action getAction(String name) {
        for (String a : actionNames) {
            if (a.equals(name)) {
                return new Action(this, name);
            }
        }
        return null;
    }

    Device getDevice() {
        return device;
    }
}
