/*
 * Casts a video URL to a UPnP renderer found by DLNAContainer. onCreate takes the URL, episode
 * position and title from the Intent, removes the sticky TvVideoDetailPlay episode list, and
 * registers for bus events and device changes, starting DLNAService when no device is known yet.
 * The device list is rebuilt on each change, and picking a device stores it and casts. A
 * TvVideoPlayer event from the episode picker replaces the URL and casts again if a device has
 * already been picked. Casting sends SetAVTransportURI and then Play on a background thread, and
 * shows the result as a toast.
 */
package com.garvevia.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvevia.tv.R;
import com.garvevia.tv.bean.TvVideoDetailPlay;
import com.garvevia.tv.cyberlink.engine.DLNAContainer;
import com.garvevia.tv.cyberlink.service.DLNAService;
import com.garvevia.tv.event.TvVideoPlayer;
import com.garvevia.tv.fragment.SelectVideoItemFragment1;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * 投屏：视频标题和 DLNAService 搜到的设备。点设备把当前地址投过去；选集里点一集就投那一集。
 * 详情页先发粘性的 TvVideoDetailPlay（选集的列表）再打开这里。
 */
public class SearchTVActivity02 extends BaseActivity implements DLNAContainer.DeviceChangeListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_device)
    ListView lvDevice;

    private String url;
    /**
     * Position handed to the episode picker so it opens on the current episode.
     */
    private int selectPos;
    /**
     * Held here because the sticky copy is removed in onCreate; null if the caller posted none.
     */
    private TvVideoDetailPlay tvVideoDetailPlay;
    /**
     * Latest list from DLNAContainer, index-aligned with the names in the adapter.
     */
    private List<Device> devices;
    /**
     * Device the user picked last; it stays null until the first pick, so episode changes made
     * before then do not cast.
     */
    private Device device;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tv);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("url");
        selectPos = getIntent().getIntExtra("selectPos", 0);
        tvTitle.setText(getIntent().getStringExtra("title"));
        // Removing the sticky event keeps this episode list from reaching a later opening of the
        // screen.
        tvVideoDetailPlay = EventBus.getDefault().removeStickyEvent(TvVideoDetailPlay.class);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                device = devices.get(position);
                cast();
            }
        });
        EventBus.getDefault().register(this);
        DLNAContainer.getInstance().setDeviceChangeListener(this);
        if (DLNAContainer.getInstance().getDevices().isEmpty()) {
            // opened from the offline screen, which starts no search
            startService(new Intent(this, DLNAService.class));
        }
        // Draws the devices already known right away, without waiting for the next change
        // callback.
        onDeviceChange();
    }

    @Override
    public void onDeviceChange() {
        // The callback is moved to the main thread before the adapter is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // devices is replaced here on the UI thread, where item clicks also run, so a
                // click index always matches the rows currently shown.
                devices = DLNAContainer.getInstance().getDevices();
                adapter.clear();
                for (Device d : devices) {
                    adapter.add(d.getFriendlyName());
                }
            }
        });
    }

    @OnClick(R.id.btn_select)
    public void onClickSelect() {
        // 选集读完就移除粘性事件，所以每次打开都重新发
        EventBus.getDefault().postSticky(tvVideoDetailPlay);
        SelectVideoItemFragment1.newInstance(selectPos).show(getSupportFragmentManager(), "SelectVideoItemFragment1");
    }

    public void onEventMainThread(TvVideoPlayer event) {
        url = event.play.getPlayUrl();
        // 本地播放（id -188）的选集按集数定位，在线的按位置
        selectPos = tvVideoDetailPlay.getPlays().get(0).getId() == -188 ? event.downloadedJi : event.selectPos;
        if (device != null) {
            cast();
        }
    }

    private void cast() {
        // The device and URL are copied into finals before the thread starts, so a later pick or
        // episode change cannot alter a cast already under way.
        final Device d = device;
        final String u = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The standard UPnP AVTransport service; a device without it counts as a failed
                // cast.
                Service s = d.getService("urn:schemas-upnp-org:service:AVTransport:1");
                // Short-circuit order matters: Play is sent only after SetAVTransportURI succeeds.
                boolean ok = s != null && send(s, "SetAVTransportURI", "CurrentURI", u) && send(s, "Play", "Speed", "1");
                // showToast posts itself to the UI thread, so it can be called from this worker
                // thread.
                showToast(getString(ok ? R.string.cast_ok : R.string.cast_fail));
            }
        }).start();
    }

    /**
     * Sends one AVTransport action on instance 0 with a single extra argument and returns whether
     * the control request succeeded. It blocks on the network, and is called only from the worker
     * thread in cast.
     */
    private static boolean send(Service service, String name, String arg, String value) {
        Action action = service.getAction(name);
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue(arg, value);
        return action.postControlAction();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the container from calling back into this destroyed
        // activity.
        DLNAContainer.getInstance().setDeviceChangeListener(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
