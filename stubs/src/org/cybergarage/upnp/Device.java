// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: a UPnP device as a control point
// sees it; not the real library. The devices here are media renderers (a stand-in TV): they carry
// out AVTransport (SetAVTransportURI, Play, Pause, Stop, Seek, GetTransportInfo, GetMediaInfo,
// GetPositionInfo) and RenderingControl (SetVolume, GetVolume) actions and keep what they were sent.
package org.cybergarage.upnp;

import java.util.Map;

public class Device {
    static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String deviceType;
    private final String friendlyName;
    private final String udn;
    private final String location;
    private final Service[] services;

    private String currentUri;
    private String transportState = "NO_MEDIA_PRESENT";
    private String relTime = "00:00:00";
    private String volume = "50";

    Device(String deviceType, String friendlyName, String udn, String location, String[] serviceTypes) {
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
        this.udn = udn;
        this.location = location;
        services = new Service[serviceTypes.length];
        for (int i = 0; i < serviceTypes.length; i++) {
            String[] actions = AV_TRANSPORT.equals(serviceTypes[i])
                    ? new String[]{"SetAVTransportURI", "Play", "Pause", "Stop", "Seek",
                    "GetTransportInfo", "GetMediaInfo", "GetPositionInfo"}
                    : new String[]{"SetVolume", "GetVolume"};
            services[i] = new Service(this, serviceTypes[i], actions);
        }
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUDN() {
        return udn;
    }

    /** The address of the device description (nominal: the stand-in serves no description). */
    public String getLocation() {
        return location;
    }

    /** By service type or service id. */
    public Service getService(String name) {
        for (Service s : services) {
            if (s.getServiceType().equals(name) || s.getServiceID().equals(name)) {
                return s;
            }
        }
        return null;
    }

    /** The media URL last set with SetAVTransportURI, or null. */
    public synchronized String getCurrentUri() {
        return currentUri;
    }

    /** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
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
            relTime = "00:00:00";
        } else if ("Play".equals(action) || "Pause".equals(action)) {
            if (currentUri == null) {
                return false;
            }
            transportState = "Play".equals(action) ? "PLAYING" : "PAUSED_PLAYBACK";
        } else if ("Stop".equals(action)) {
            if (currentUri == null) {
                return false;
            }
            transportState = "STOPPED";
            relTime = "00:00:00";
        } else if ("Seek".equals(action)) {
            if (currentUri == null || args.get("Target") == null) {
                return false;
            }
            relTime = args.get("Target");
        } else if ("GetTransportInfo".equals(action)) {
            args.put("CurrentTransportState", transportState);
            args.put("CurrentTransportStatus", "OK");
            args.put("CurrentSpeed", "1");
        } else if ("GetMediaInfo".equals(action)) {
            args.put("CurrentURI", currentUri == null ? "" : currentUri);
            args.put("NrTracks", currentUri == null ? "0" : "1");
        } else if ("GetPositionInfo".equals(action)) {
            args.put("TrackURI", currentUri == null ? "" : currentUri);
            args.put("RelTime", relTime);
            args.put("AbsTime", relTime);
        } else if ("SetVolume".equals(action)) {
            String v = args.get("DesiredVolume");
            if (v == null || !v.matches("\\d{1,3}") || Integer.parseInt(v) > 100) {
                return false;
            }
            volume = v;
        } else if ("GetVolume".equals(action)) {
            args.put("CurrentVolume", volume);
        } else {
            return false;
        }
        return true;
    }
}
