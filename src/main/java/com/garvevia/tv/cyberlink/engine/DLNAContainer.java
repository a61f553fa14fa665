/*
 * Keeps one process-wide list of found devices and tells a single listener after each change.
 * Adding, removing and clearing go through synchronized methods, and readers get a copy, so
 * iterating the result can't clash with concurrent updates.
 */
package com.garvevia.tv.cyberlink.engine;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 投屏：DLNAService 搜到的设备，变化时通知投屏页
 */
public class DLNAContainer {

    public interface DeviceChangeListener {
        void onDeviceChange();
    }

    private static final DLNAContainer instance = new DLNAContainer();
    private final List<Device> devices = new ArrayList<>();
    private DeviceChangeListener listener;

    public static DLNAContainer getInstance() {
        return instance;
    }

    /**
     * A device already in the list, judged by equals, is not added again, but the listener is
     * still notified.
     */
    public synchronized void addDevice(Device device) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
        changed();
    }

    public synchronized void removeDevice(Device device) {
        devices.remove(device);
        changed();
    }

    public synchronized void clear() {
        devices.clear();
        changed();
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public void setDeviceChangeListener(DeviceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the listener on the caller's thread while that caller still holds this object's lock.
     */
    private void changed() {
        if (listener != null) {
            listener.onDeviceChange();
        }
    }
}
