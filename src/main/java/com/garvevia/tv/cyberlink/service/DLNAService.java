/*
 * Runs device discovery in the background. onCreate builds one ControlPoint, hooks its add and
 * remove events to DLNAContainer and hands it to App. Each start command restarts discovery on a
 * new thread, and onDestroy unhooks the listener and stops discovery.
 */
package com.garvevia.tv.cyberlink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvevia.tv.App;
import com.garvevia.tv.cyberlink.engine.DLNAContainer;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * 投屏：用 CyberGarage 的 ControlPoint 搜索局域网设备，结果放进 DLNAContainer。
 * 每次 startService 都重新搜索（调用方先清空了容器）。
 */
public class DLNAService extends Service {

    private ControlPoint controlPoint;

    private final DeviceChangeListener listener = new DeviceChangeListener() {
        @Override
        public void deviceAdded(Device dev) {
            DLNAContainer.getInstance().addDevice(dev);
        }

        @Override
        public void deviceRemoved(Device dev) {
            DLNAContainer.getInstance().removeDevice(dev);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        controlPoint = new ControlPoint();
        controlPoint.addDeviceChangeListener(listener);
        // Giving the instance to App lets code outside the service reach the same control point.
        App.getInstance().setControlPoint(controlPoint);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop and start run on their own thread so they don't hold up onStartCommand.
        // Stopping first makes every start command a full restart of the search.
        new Thread(new Runnable() {
            @Override
            public void run() {
                controlPoint.stop();
                controlPoint.start();
            }
        }).start();
        // The system won't recreate the service after killing it, so discovery resumes only when
        // the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        controlPoint.removeDeviceChangeListener(listener);
        controlPoint.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
