// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: device arrival/departure
// callbacks of a ControlPoint; not the real library.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
