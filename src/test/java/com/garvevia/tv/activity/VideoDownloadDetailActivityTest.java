/*
 * Robolectric tests of the screen that plays downloaded episodes. Setup starts the API test server
 * and the local playlist server, downloads episodes 0 and 2 of video 1001 into a fresh store, and
 * waits for both rows to finish; episode 1 is left without a record. Each test opens the activity
 * through open(), which builds an intent pointing at a loopback playlist URL and waits for
 * playback and the loaded title. Tests then drive views, popups and fragments, idling the main
 * looper so posted work runs, and use field() and pick() to reach private state and list rows.
 */
package com.garvevia.tv.activity;

import static com.garvevia.tv.activity.DownloadListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.event.RefreshDownloadedEvent;
import com.garvevia.tv.fragment.SelectVideoItemDownloadFragment;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.model.*;
import com.garvevia.tv.player.CookieVideoPlayer;
import com.garvevia.tv.server.M3U8HttpServer;
import com.garvevia.tv.util.DateUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.umeng.socialize.*;
import com.umeng.socialize.bean.*;
import de.greenrobot.event.EventBus;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadDetailActivityTest {

    private VideoDownloadDetailActivity activity;
    private CookieVideoPlayer player;
    /**
     * Counts RefreshDownloadedEvent deliveries; it only grows while this test is registered on the
     * EventBus.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        freshStore();
        // Serves the downloaded playlists on the loopback port that intent() builds URLs for, so
        // it must be running before any activity opens.
        new M3U8HttpServer().execute();
        // Only indexes 0 and 2 are downloaded: 0 has a later downloaded episode, 2 has none after
        // it, and 1 has no record at all.
        for (int jishu : new int[]{0, 2}) {
            SelectVideoItemDownloadFragment.download(RuntimeEnvironment.getApplication(), detail(), plays(0), jishu);
        }
        // Polls until the two states add up to twice STATE_DONE, so no test starts while a
        // download is still being written.
        TestServer.waitFor(() -> record(0).getState() + record(2).getState() == 2 * DownloadMoviePlay.STATE_DONE);
    }

    @After
    public void tearDown() {
        // Releasing all videos stops playback left by one test from carrying into the next.
        EventBus.getDefault().unregister(this);
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * EventBus 2 finds subscriber methods by the name onEvent and the parameter type, so this name
     * must stay as it is.
     */
    public void onEvent(RefreshDownloadedEvent event) {
        refreshes++;
    }

    /**
     * Extras the activity reads: video 1001, an episode index and a URL made of the loopback host
     * and a file path, so a path ending /1001/2/index.m3u8 gives a URL ending the same.
     */
    private static Intent intent(int jishu, String path) {
        return new Intent().putExtra("videoId", "1001").putExtra("title", "x").putExtra("jishu", jishu)
                .putExtra("downloadPath", "http://127.0.0.1:8898" + path);
    }

    private void open(int jishu) {
        // setup() runs create through resume; each call replaces the previous activity and player
        // references.
        activity = Robolectric.buildActivity(VideoDownloadDetailActivity.class, intent(jishu, record(jishu).getFilePath())).setup().get();
        player = activity.findViewById(R.id.videoplayer);
        // Returns only once the player reports playing and tv_playcount shows the title, the sign
        // that the detail reply has landed.
        TestServer.waitFor(() -> player.getGSYVideoManager().isPlaying() && text(R.id.tv_playcount).equals("星河旅人"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as fragment transactions and toasts, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a private field by walking from the runtime class up through its superclasses; a name
     * absent from the whole hierarchy ends in a NullPointerException once the walk passes Object.
     */
    private static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** Taps a row of a BRVAH list in a panel. */
    private static void pick(View panel, int listId, int position) {
        // Calls the adapter's item click listener directly, with the panel as the view, then idles
        // so the selection's posted work runs.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) panel.findViewById(listId)).getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, panel, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View latestPopup() {
        // Returns whichever popup is latest, so read it right after the action that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void playsDownloadedEpisodeThroughLoopbackFromHistoryPosition() throws Exception {
        // A history row for index 2 at 3000 ms, which open(2) is expected to resume from.
        HistoryMovie history = new HistoryMovie();
        history.setVideoId("1001");
        history.setLastViewJi(2);
        history.setLastViewTime(3000);
        history.setViewTime(DateUtil.getFormatTime(new Date()));
        MovieService.getInstance().saveMovie(history);
        open(2);
        assertEquals("http://127.0.0.1:8898" + record(2).getFilePath(), player.getMUrl());
        // At least, not equal to, 3000 because playback has advanced while open() waited.
        assertTrue(player.getGSYVideoManager().getCurrentPosition() >= 3000);
        // Titles count from 1: index 2 is shown as 第3集.
        assertEquals("星河旅人 第3集", text(R.id.tv_name));
        // The \A delimiter makes the whole playlist one token; it must hold a bare segment line.
        assertTrue(new Scanner(new URL(player.getMUrl()).openStream(), "UTF-8").useDelimiter("\\A").next().contains("\n0.ts\n"));
    }

    @Test
    public void showsDetailsFromServerOnlineAndFromStoreOffline() {
        open(0);
        assertEquals("演员林远, 陈星", text(R.id.tv_source));
        assertEquals("简介：一艘远航飞船上的船员在漫长旅途中寻找回家的路。", text(R.id.tv_desc));
        DownloadMovie stored = DownloadMovieService.getInstance().getDownloadMovieInfo("1001");
        stored.setIntroduction("离线简介");
        DownloadMovieService.getInstance().saveDownloadMovie(stored);
        // With no active network the second open falls back to the stored DownloadMovie, whose
        // edited introduction then shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(0);
        assertEquals("简介：离线简介", text(R.id.tv_desc));
    }

    @Test
    public void recommendsOtherVideosAndOpensTheFullList() {
        open(0);
        RecyclerView grid = activity.findViewById(R.id.recycleView_recommend);
        // Recommendations arrive asynchronously, so the adapter is absent until the reply lands.
        TestServer.waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.layout_recommend).isShown());
        click(R.id.tv_more_recommend);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("videoId"));
    }

    @Test
    public void favoursOnlyWhenLoggedIn() throws Exception {
        open(0);
        click(R.id.iv_favor);
        // Logged out, the favour tap routes to the login screen instead of calling the API.
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestServer.login("13800000009");
        open(0);
        click(R.id.iv_favor);
        // isFavor flips only after the server replies, so the private field is polled.
        TestServer.waitFor(() -> (boolean) field(activity, "isFavor"));
        // Asks the server itself for video 1001's favourite state, confirming the tap reached it
        // and not only the local flag.
        assertEquals(1, HttpApiServiceProvider.getInstance().provideApiService().favorState(1001L).toBlocking().first().getData().getAsJsonObject().get("favorite").getAsInt());
        click(R.id.iv_favor);
        TestServer.waitFor(() -> !(boolean) field(activity, "isFavor"));
    }

    @Test
    public void sharesFromBoardAndFromPlayerPanel() {
        open(0);
        click(R.id.iv_share);
        TestServer.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last element of UMShareAPI.shared is the share this tap produced.
        UMShareAPI.Record shared = UMShareAPI.shared.get(UMShareAPI.shared.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals("星河旅人", shared.title);
        // The player's share callback with index 1 opens a share popup whose circle button shares
        // to WEIXIN_CIRCLE.
        activity.onShareClick(1);
        latestPopup().findViewById(R.id.tv_share_wxc).performClick();
        TestServer.waitFor(() -> UMShareAPI.shared.get(UMShareAPI.shared.size() - 1).platform == SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    @Test
    public void opensSynopsisDownloadPickerAndEpisodeSheet() throws Exception {
        TestServer.login("13800000009");
        open(0);
        click(R.id.tv_more);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ViewVideoDetailFragment"));
        click(R.id.iv_download);
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("SelectVideoItemDownloadFragment");
        assertEquals(3, ((RecyclerView) picker.getView().findViewById(R.id.recycleView)).getAdapter().getItemCount());
        click(R.id.tv_more1);
        // The episode sheet receives the current episode's title in its arguments; index 0 is 第1集.
        assertEquals("星河旅人 第1集", activity.getSupportFragmentManager().findFragmentByTag("SelectVideoItemFragment").getArguments().getString("title"));
    }

    @Test
    public void autoPlaysNextDownloadedEpisodeAndSavesItsProgress() throws Exception {
        open(0);
        // Registered after open(), so only refreshes from the switch and finish below are counted.
        EventBus.getDefault().register(this);
        // Seven seconds of looper time let episode 0 end; the next downloaded one is index 2,
        // shown as 第3集, since index 1 was never downloaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("星河旅人 第3集", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> player.getGSYVideoManager().isPlaying() && player.getMUrl().endsWith("/1001/2/index.m3u8"));
        player.getGSYVideoManager().seekTo(3000);
        activity.finish();
        TestServer.waitFor(() -> refreshes > 0);
        // Drops cached entities so record() and getMovie read what finish() wrote.
        DBManager.getInstance().getDaoSession().clear();
        // Progress 50 records the 3000 ms seek as half of episode 2, while episode 0 stays at 0.
        assertEquals(50, record(2).getLastViewProgress());
        assertEquals(0, record(0).getLastViewProgress());
        assertEquals(2, MovieService.getInstance().getMovie("1001").getLastViewJi());
        open(2);
        // Index 2 is the last downloaded episode, so next only shows a toast.
        player.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("本地视频没有下一集了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsSpeedRatioCoreAndSleepFromPanels() throws Exception {
        open(0);
        player.findViewById(R.id.iv_player_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more button opens the videoFunction dialog fragment while the player is not full
        // screen.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("videoFunction").getView();
        pick(dialog, R.id.rv_dialogfragment_video_speed, 3);
        pick(dialog, R.id.rv_dialogfragment_video_size, 1);
        assertEquals(3, player.getCurrentSpeedIndex());
        assertEquals(1, player.getCurrentRatioIndex());
        // Core row 0 swaps GSY's global player factory to the Exo2 manager.
        pick(dialog, R.id.rv_dialogfragment_video_core, 0);
        assertTrue(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager);

        // onSpeedClick and onRatioClick open popups with their own lists; the picked row sets the
        // player's index.
        activity.onSpeedClick(3);
        pick(latestPopup(), R.id.recycleView, 5);
        assertEquals(5, player.getCurrentSpeedIndex());
        activity.onRatioClick(1);
        pick(latestPopup(), R.id.recycleView, 2);
        assertEquals(2, player.getCurrentRatioIndex());

        // In full screen the more button opens a popup on the full-screen player instead of the
        // dialog fragment, so the sleep list is read from latestPopup().
        player.startWindowFullscreen(activity, false, true);
        player.getCurrentPlayer().findViewById(R.id.iv_player_more).performClick();
        View panel = latestPopup();
        pick(panel, R.id.rv_dialogfragment_video_sleep, 1);
        assertTrue((boolean) field(player.getCurrentPlayer(), "isSleep"));
        // One idle second after row 2 is picked, its label has counted down to 0:29:59.
        pick(panel, R.id.rv_dialogfragment_video_sleep, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView sleep = panel.findViewById(R.id.rv_dialogfragment_video_sleep);
        assertEquals("0:29:59", ((BaseQuickAdapter<?, ?>) sleep.getAdapter()).getItem(2));
    }

    @Test
    public void withoutItsRecordTheEpisodeSheetStaysShutAndANewIntentPlays() {
        // Index 1 was never downloaded, so the path /none has no record, yet the screen still
        // loads the video's details.
        ActivityController<VideoDownloadDetailActivity> c = Robolectric.buildActivity(VideoDownloadDetailActivity.class, intent(1, "/none")).setup();
        activity = c.get();
        TestServer.waitFor(() -> text(R.id.tv_playcount).equals("星河旅人"));
        click(R.id.tv_more1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SelectVideoItemFragment"));
        // newIntent delivers episode 0 to the same activity instance, which must switch playback
        // to it.
        c.newIntent(intent(0, record(0).getFilePath()));
        player = activity.findViewById(R.id.videoplayer);
        TestServer.waitFor(() -> player.getGSYVideoManager().isPlaying() && player.getMUrl().endsWith(record(0).getFilePath()));
    }

    @Test
    public void repairsKeyLinesOnceAndReplays() throws Exception {
        File m3u8 = new File(record(0).getFilePath());
        // Inserts a key line with IV=null before segment 0 of the downloaded playlist.
        Files.write(m3u8.toPath(), new String(Files.readAllBytes(m3u8.toPath()), "UTF-8")
                .replace("#EXTINF:2.0,\n0.ts", "#EXT-X-KEY:METHOD=AES-128,URI=\"k\",IV=null\n#EXTINF:2.0,\n0.ts").getBytes("UTF-8"));
        open(0);
        String repaired = new String(Files.readAllBytes(m3u8.toPath()), "UTF-8");
        // Opening rewrites the file: IV=null is dropped and every line, the key, EXTINF and 0.ts
        // lines included, ends in CRLF.
        assertTrue(repaired, repaired.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"k\"\r\n#EXTINF:2.0,\r\n0.ts\r\n"));
        assertTrue(player.getMUrl().endsWith("/1001/0/index.m3u8"));
    }
}
