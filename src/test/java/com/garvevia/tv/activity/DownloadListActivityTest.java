/*
 * Tests episode caching for video 1001 against the test server. Two pickers queue downloads,
 * DownloadMovieService records their state, and DownloadListActivity shows rows ending in a done
 * or failed label. A finished row opens the offline screen. setUp clears the store singletons by
 * reflection and builds a fresh list screen, so each test sees only its own downloads.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.bean.*;
import com.garvevia.tv.dialogfragment.SelectVideoItemDownloadFullScreenDialogFragment;
import com.garvevia.tv.fragment.SelectVideoItemDownloadFragment;
import com.garvevia.tv.model.*;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    /** A fresh database: the store singletons would keep the previous test's session. */
    static void freshStore() throws Exception {
        // Each pair names a class in com.garvevia.tv.model and the static field set to null by
        // reflection; a missing class or field throws out of setUp.
        for (String[] s : new String[][]{{"DBManager", "instance"}, {"DownloadMovieService", "downloadMovieService"}, {"MovieService", "movieService"}}) {
            Field f = Class.forName("com.garvevia.tv.model." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The stand-in's episodes of video 1001 in the given source index (0: source 1, 2: source 201). */
    static ArrayList<VideoDetailPlay> plays(int source) {
        // The data node is turned back into a string so Gson can map it onto
        // VideoDetailPlayResult; the index picks from getSources in list order.
        String json = JsonParser.parseString(TestServer.call("GET", "/api/cloud/video/allplayurl?videoId=1001")).getAsJsonObject().get("data").toString();
        return new ArrayList<>(new Gson().fromJson(json, VideoDetailPlayResult.class).getSources().get(source).getPlays());
    }

    static VideoDetail detail() {
        String json = JsonParser.parseString(TestServer.call("GET", "/api/cloud/video/detail?videoId=1001")).getAsJsonObject().get("data").toString();
        return new Gson().fromJson(json, VideoDetail.class);
    }

    static DownloadMoviePlay record(int jishu) {
        // Looked up by video id and episode index: record(1) is the row the list shows as 第2集.
        return DownloadMovieService.getInstance().getDownloadMoviePlay(1001, jishu);
    }

    private DownloadListActivity list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        freshStore();
        list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
    }

    private String row(int i) {
        return ((ListView) list.findViewById(R.id.lv_download)).getAdapter().getItem(i).toString();
    }

    private void tap(DialogFragment picker, int position) {
        // Waits first for the dialog's view, then for the row holder at that position, because
        // neither exists before the looper runs.
        TestServer.waitFor(() -> picker.getView() != null);
        RecyclerView grid = picker.getView().findViewById(R.id.recycleView);
        TestServer.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs work posted by the click, such as the toast, before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerDownloadsAndListShowsProgress() throws Exception {
        SelectVideoItemDownloadFragment picker = SelectVideoItemDownloadFragment.newInstance(detail(), 0, plays(0), "");
        picker.show(list.getSupportFragmentManager(), "d");
        // Position 1 is the second episode, whose record the waits below fetch with record(1).
        tap(picker, 1);
        assertEquals("已加入缓存", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> record(1).getState() == DownloadMoviePlay.STATE_DONE);
        TestServer.waitFor(() -> row(0).endsWith("已完成"));
        assertEquals("星河旅人 第2集　已完成", row(0));
        File m3u8 = new File(record(1).getFilePath());
        // Files go under files/download/<videoId>/<episode index>/, with the playlist named
        // index.m3u8.
        assertEquals(new File(list.getFilesDir(), "download/1001/1/index.m3u8"), m3u8);
        String playlist = new String(Files.readAllBytes(m3u8.toPath()), "UTF-8");
        // The saved playlist must point at local segment names, 0.ts through 2.ts.
        assertTrue(playlist, playlist.startsWith("#EXTM3U\n") && playlist.contains(",\n0.ts\n") && playlist.endsWith(",\n2.ts\n#EXT-X-ENDLIST\n"));
        assertEquals(188, new File(m3u8.getParent(), "2.ts").length());
        // The stored play JSON keeps all three episodes of the source, not just the one
        // downloaded.
        assertEquals(3, new Gson().fromJson(DownloadMovieService.getInstance().getDownloadMovieInfo("1001").getPlayJson(), VideoDetailPlay[].class).length);
        // Tapping the same episode again is refused with the already-cached toast.
        tap(picker, 1);
        assertEquals("已在缓存列表中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenPickerRefusesSourcesWithoutFileAndMarksFailures() {
        // Source index 2 has no download file, so tapping its first episode is refused with a
        // toast.
        SelectVideoItemDownloadFullScreenDialogFragment picker = SelectVideoItemDownloadFullScreenDialogFragment.newInstance(detail(), 0, plays(2), "");
        picker.show(list.getSupportFragmentManager(), "f");
        tap(picker, 0);
        // The full-screen picker must not use a bottom sheet dialog.
        assertFalse(picker.getDialog() instanceof BottomSheetDialog);
        assertEquals("该线路暂不支持缓存", ShadowToast.getTextOfLatestToast());

        ArrayList<VideoDetailPlay> missing = plays(0);
        // Points episode index 2 at a playlist the server does not have, so its record ends in
        // STATE_FAILED.
        missing.get(2).setDownloadUrl(TestServer.host() + "/media/1001/1/9.m3u8");
        picker = SelectVideoItemDownloadFullScreenDialogFragment.newInstance(detail(), 0, missing, "");
        picker.show(list.getSupportFragmentManager(), "g");
        tap(picker, 2);
        TestServer.waitFor(() -> record(2).getState() == DownloadMoviePlay.STATE_FAILED);
        TestServer.waitFor(() -> row(0).endsWith("下载失败"));
        // Clicking a row that is not finished shows the not-finished toast.
        list.<ListView>findViewById(R.id.lv_download).performItemClick(null, 0, 0);
        assertEquals("还没有下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineRowOpensListAndFinishedEpisodeOpensOfflineScreen() throws Exception {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The download row on the mine screen starts DownloadListActivity; the list built in setUp
        // is what the rest of the test checks.
        mine.findViewById(R.id.tv_mine_download).performClick();
        assertEquals(DownloadListActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // The empty hint is shown before any download.
        assertTrue(list.findViewById(R.id.tv_download_empty).isShown());

        // The static download queues episode index 0 directly, without a picker.
        SelectVideoItemDownloadFragment.download(list, detail(), plays(0), 0);
        TestServer.waitFor(() -> row(0).endsWith("已完成"));
        list.<ListView>findViewById(R.id.lv_download).performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.garvevia.tv.activity.VideoDownloadDetailActivity", intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("videoId"));
        // The offline path is the record's local file path prefixed with that host, and episode
        // index 0 travels as jishu.
        assertEquals("http://127.0.0.1:8898" + record(0).getFilePath(), intent.getStringExtra("downloadPath"));
        assertEquals(0, intent.getIntExtra("jishu", -1));
    }
}
