/*
 * Robolectric tests for SearchTVActivity02, the screen that finds a TV and casts a video URL to
 * it. open() prepares a fresh device search, posts the episode list as a sticky event and starts
 * the screen with the intent from IntentManager, the same way the detail screens do. It then waits
 * until one device is listed. castTo and pick wait for the success toast and then read the URI now
 * on the device. The episode sheet is the fragment tagged SelectVideoItemFragment1, and selected()
 * reports which of its entries is marked as chosen.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.adapter.SelectVideoItemAdapter1;
import com.garvevia.tv.bean.TvVideoDetailPlay;
import com.garvevia.tv.bean.VideoDetailPlay;
import com.garvevia.tv.cyberlink.engine.DLNAContainer;
import com.garvevia.tv.cyberlink.service.DLNAService;
import com.garvevia.tv.model.DownloadMoviePlay;
import com.garvevia.tv.model.DownloadMovieService;
import com.garvevia.tv.util.IntentManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTVActivity02Test {
    /**
     * The cast URL; episode URLs are built from it by adding "?e=" and the index.
     */
    private static final String URL = "http://192.168.1.5/v.m3u8";

    /** As the detail screens open it: search started, play list posted sticky, IntentManager's intent. */
    private static SearchTVActivity02 open(List<VideoDetailPlay> plays, int selectPos) {
        // Cleared so devices from an earlier test cannot make the count differ from one.
        DLNAContainer.getInstance().clear();
        // Creates the search service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(DLNAService.class).create().startCommand(0, 1);
        TvVideoDetailPlay sticky = new TvVideoDetailPlay();
        sticky.setPlays(plays);
        // Posted sticky so the screen still receives the list when it registers on the bus after
        // creation.
        EventBus.getDefault().postSticky(sticky);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.start2SearchTVActivity02(host, URL, "片名", "1", selectPos);
        // Built from the intent IntentManager produced, so the extras are the real ones.
        SearchTVActivity02 a = Robolectric.buildActivity(SearchTVActivity02.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> devices(a).getCount() == 1);
        return a;
    }

    private static ListView devices(Activity a) {
        return a.findViewById(R.id.lv_device);
    }

    private static List<VideoDetailPlay> plays(int n) {
        List<VideoDetailPlay> plays = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            VideoDetailPlay p = new VideoDetailPlay();
            p.setId(i + 1);
            p.setEpisode(String.valueOf(i + 1));
            // For example, plays(3) gives ids 1 to 3, episodes "1" to "3" and URLs ending ?e=0,
            // ?e=1 and ?e=2.
            p.setPlayUrl(URL + "?e=" + i);
            plays.add(p);
        }
        return plays;
    }

    private static Device tv() {
        return DLNAContainer.getInstance().getDevices().get(0);
    }

    private static void castTo(SearchTVActivity02 a, String url) {
        // Clears earlier toasts so that only this cast can end the wait.
        ShadowToast.reset();
        // Clicks list position 0 with a null view and id 0.
        devices(a).performItemClick(null, 0, 0);
        TestServer.waitFor(() -> "投屏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(url, tv().getCurrentUri());
        assertEquals("PLAYING", tv().getTransportState());
    }

    private static View sheet(SearchTVActivity02 a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("SelectVideoItemFragment1");
        // Null while the sheet is not attached, so the waits below can poll for it to open or
        // close.
        return f == null ? null : f.getView();
    }

    private static RecyclerView openSheet(SearchTVActivity02 a) {
        a.findViewById(R.id.btn_select).performClick();
        TestServer.waitFor(() -> sheet(a) != null);
        RecyclerView rv = sheet(a).findViewById(R.id.recycleView);
        // The sheet's rows are laid out later, so the wait runs until some exist.
        TestServer.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    private static void closeSheet(SearchTVActivity02 a) {
        sheet(a).findViewById(R.id.iv_close).performClick();
        TestServer.waitFor(() -> sheet(a) == null);
    }

    private static void pick(RecyclerView rv, int pos, String url) {
        ShadowToast.reset();
        rv.getChildAt(pos).performClick();
        TestServer.waitFor(() -> "投屏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(url, tv().getCurrentUri());
    }

    private static int selected(RecyclerView rv) {
        List<VideoDetailPlay> data = ((SelectVideoItemAdapter1) rv.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getSelected() == 1) {
                return i;
            }
        }
        // Returns -1 when no entry has selected equal to 1.
        return -1;
    }

    @Test
    public void listsTheTvAndCastsTheUrlToIt() {
        SearchTVActivity02 a = open(plays(3), 0);
        assertEquals("片名", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("客厅的电视 (stand-in)", devices(a).getItemAtPosition(0));
        castTo(a, URL);
    }

    @Test
    public void pickedEpisodeIsCastAndMarkedNextTime() {
        SearchTVActivity02 a = open(plays(3), 1);
        castTo(a, URL);
        RecyclerView rv = openSheet(a);
        // The selectPos of 1 given to open() marks entry 1.
        assertEquals(1, selected(rv));
        // Row 2 casts the URL ending ?e=2, and the mark moves to it.
        pick(rv, 2, URL + "?e=2");
        assertEquals(2, selected(rv));
        closeSheet(a);
        // A sheet opened again still marks entry 2.
        assertEquals(2, selected(openSheet(a)));
    }

    @Test
    public void localListIsRebuiltFromDownloadsAndCastByEpisode() {
        for (int j = 0; j < 2; j++) {
            // Saves two downloads of video 77, with episode indices 0 and 1 and local paths
            // "/sd/77/0.m3u8" and "/sd/77/1.m3u8".
            DownloadMovieService.getInstance().saveDownloadMoviePlay(new DownloadMoviePlay(null, 77, j, String.valueOf(j + 1), "t", "http://x", "/sd/77/" + j + ".m3u8", 0, 0, 0, 0, 0));
        }
        VideoDetailPlay local = new VideoDetailPlay();
        local.setId(-188);
        local.setVideoId(77);
        List<VideoDetailPlay> list = new ArrayList<>();
        list.add(local);
        // The list holds a single entry, yet the sheet below has entries at index 0 and 1, built
        // from the saved downloads.
        SearchTVActivity02 a = open(list, 1);
        castTo(a, URL);
        RecyclerView rv = openSheet(a);
        assertEquals(1, selected(rv));
        pick(rv, 0, "http://127.0.0.1:8898/sd/77/0.m3u8");
        closeSheet(a);
        assertEquals(0, selected(openSheet(a)));
    }

    @Test
    public void sheetTakesTheme1ColoursAndCloses() {
        // A static field, set before the screen and its sheet are built.
        App.theme = 1;
        SearchTVActivity02 a = open(plays(2), 0);
        openSheet(a);
        View v = sheet(a);
        TextView name = v.findViewById(R.id.tv_name);
        assertEquals("选集", name.getText().toString());
        assertEquals(Color.BLACK, name.getCurrentTextColor());
        // Under theme 1 the title text is black and the sheet background is white.
        assertEquals(Color.WHITE, ((ColorDrawable) v.findViewById(R.id.fl_select_video_item).getBackground()).getColor());
        closeSheet(a);
    }

    @Test
    public void openedWithNoSearchRunningStartsOne() {
        DLNAContainer.getInstance().clear();
        // Built with no intent and an empty device container; the screen must start DLNAService by
        // itself.
        SearchTVActivity02 a = Robolectric.buildActivity(SearchTVActivity02.class).setup().get();
        assertEquals(DLNAService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }
}
