// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: a control point whose search finds
// the one UPnP device of this machine, a stand-in TV (a MediaRenderer) that records what it is told to
// play; not the real library. deviceAdded/deviceRemoved are called on the thread that starts or stops.
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ControlPoint {
    private static final Device TV = new Device("客厅的电视 (stand-in)");

    private final List<Device> devices = new ArrayList<Device>();
    private final List<DeviceChangeListener> listeners = new ArrayList<DeviceChangeListener>();

    /** Searches: the TV is added (once) and reported to the listeners. */
    public boolean start() {
        synchronized (this) {
            if (devices.contains(TV)) {
                return true;
            }
            devices.add(TV);
        }
        for (DeviceChangeListener l : listeners()) {
            l.deviceAdded(TV);
        }
        return true;
    }

    public boolean stop() {
        List<Device> gone;
        synchronized (this) {
            gone = new ArrayList<Device>(devices);
            devices.clear();
        }
        for (Device d : gone) {
            for (DeviceChangeListener l : listeners()) {
                l.deviceRemoved(d);
            }
        }
        return true;
    }

    public synchronized void addDeviceChangeListener(DeviceChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeDeviceChangeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<DeviceChangeListener> listeners() {
        return new ArrayList<DeviceChangeListener>(listeners);
    }
}
