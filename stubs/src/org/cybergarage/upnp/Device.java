// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: a UPnP device as a control point
// sees it; not the real library. The device here is a media renderer (a stand-in TV): it carries out
// the AVTransport actions SetAVTransportURI and Play and keeps what it was sent.
package org.cybergarage.upnp;

import java.util.Map;

public class Device {
    private final String friendlyName;
    private final Service avTransport;

    private String currentUri;
    private String transportState = "NO_MEDIA_PRESENT";

    Device(String friendlyName) {
        this.friendlyName = friendlyName;
        avTransport = new Service(this, "urn:schemas-upnp-org:service:AVTransport:1", "SetAVTransportURI", "Play");
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** By service type. */
    public Service getService(String serviceType) {
        return avTransport.serviceType.equals(serviceType) ? avTransport : null;
    }

    /** The media URL last set with SetAVTransportURI, or null. */
    public synchronized String getCurrentUri() {
        return currentUri;
    }

    /** NO_MEDIA_PRESENT, STOPPED or PLAYING. */
    public synchronized String getTransportState() {
        return transportState;
    }

    synchronized boolean perform(String action, Map<String, String> args) {
        if ("SetAVTransportURI".equals(action)) {
            String uri = args.get("CurrentURI");
            if (uri == null || uri.isEmpty()) {
                return false;
            }
            currentUri = uri;
            transportState = "STOPPED";
        } else if (currentUri == null) {
            return false;
        } else {
            transportState = "PLAYING";
        }
        return true;
    }
}
