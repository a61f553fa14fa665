// Stand-in for the CyberGarage UPnP (CyberLink for Java) library: a control point whose search finds
// the UPnP devices of this machine (a stand-in TV, see LocalDevices); not the real library.
// deviceAdded/deviceRemoved are called on the thread that searches or stops.
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ControlPoint {
    /** Search target that matches every device. */
    private static final String ST_ALL = "upnp:rootdevice";

    private final DeviceList devices = new DeviceList();
    private final List<DeviceChangeListener> listeners = new ArrayList<DeviceChangeListener>();
    private boolean running;

    public boolean start() {
        synchronized (this) {
            running = true;
        }
        search();
        return true;
    }

    public boolean stop() {
        List<Device> gone;
        synchronized (this) {
            running = false;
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

    public void search() {
        search(ST_ALL);
    }

    /** target: "upnp:rootdevice", "ssdp:all", a device type or a service type. */
    public void search(String target) {
        for (Device d : LocalDevices.find(target)) {
            boolean added;
            synchronized (this) {
                added = !devices.contains(d);
                if (added) {
                    devices.add(d);
                }
            }
            if (added) {
                for (DeviceChangeListener l : listeners()) {
                    l.deviceAdded(d);
                }
            }
        }
    }

    /** A copy of the devices found so far. */
    public synchronized DeviceList getDeviceList() {
        DeviceList copy = new DeviceList();
        copy.addAll(devices);
        return copy;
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
