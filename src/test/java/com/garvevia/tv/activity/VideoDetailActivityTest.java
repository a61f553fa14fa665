/*
 * Robolectric tests for VideoDetailActivity that run against the local TestServer. Each test
 * registers itself on EventBus, collecting every event, and setUp points the NG base URL at the
 * server and clears saved history. A test opens a screen with open(), which waits for the play
 * list and then idles the main looper. It then acts through source tabs, episode lists, dialog
 * fragments, popups and the player's callbacks. Results are read from the player's URL, views,
 * toasts, collected events and the server's own counters. Helpers force RecyclerView layout before
 * tapping items and advance the paused main looper by fixed amounts so that posted work runs.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.bean.AppConfig;
import com.garvevia.tv.bean.ZhiZhangNgBean;
import com.garvevia.tv.event.RefreshHistoryEvent;
import com.garvevia.tv.event.UpDataCoinEvent;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.model.MovieService;
import com.garvevia.tv.server.M3U8HttpServer;
import com.garvevia.tv.util.floatUtil.FloatGSYVideoManager;
import com.garvevia.tv.util.floatUtil.FloatWindow;
import com.garvevia.tv.widget.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    /**
     * Filled by onEvent with every event posted while the test runs; coinEvents counts the
     * UpDataCoinEvent entries.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Holds the controller of the most recent open() call, so lifecycle steps and new intents
     * always act on the last screen opened.
     */
    private ActivityController<VideoDetailActivity> controller;

    @Before
    public void setUp() {
        TestServer.start();
        // Requests built on the NG base_url therefore reach the test server under "/ng".
        App.getInstance().setZhiZhangNgBean(new Gson().fromJson("{\"base_url\":\"" + TestServer.host() + "/ng\",\"phone_type\":\"android\"}", ZhiZhangNgBean.class));
        // Registers this test class so that onEvent receives posted events.
        EventBus.getDefault().register(this);
        // Clears every saved history entry, since a saved entry changes which episode and position
        // a screen resumes at.
        for (HistoryMovie m : MovieService.getInstance().getAllMovies()) {
            MovieService.getInstance().deleteMovies(m);
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name, and the Object parameter makes it receive
     * events of every type.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The screen for videoId, once its play list has arrived. */
    private VideoDetailActivity open(String id) {
        // setup() runs the activity through resume. The screen is ready once
        // fragmentPagerAdapterCompat exists, and 300 ms of idling then runs the work posted after
        // the play list arrived.
        controller = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("videoId", id)).setup();
        VideoDetailActivity a = controller.get();
        TestServer.waitFor(() -> a.fragmentPagerAdapterCompat != null);
        idle(300);
        return a;
    }

    /** Sources 101..300 sign with the installed com.lili.rollcall. */
    private static void installRollcall() {
        // installPackage only makes the package manager report this package, with a source
        // directory, as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lili.rollcall";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = "/data/app/com.lili.rollcall/base.apk";
        shadowOf(App.getContext().getPackageManager()).installPackage(info);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View v) {
        v.performClick();
        // Ten milliseconds of idling runs the work that click handlers post.
        idle(10);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String media(String path) {
        return TestServer.host() + "/media/" + path + ".m3u8";
    }

    private static Intent next(VideoDetailActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void tapItem(RecyclerView rv, int pos) {
        // The view is measured and laid out at 1080x1920 so that it binds its view holders;
        // without a layout pass, findViewHolderForAdapterPosition finds none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        click(rv.findViewHolderForAdapterPosition(pos).itemView);
    }

    /** Taps a source tab, then an episode in it. */
    private static void pick(VideoDetailActivity a, int tab, int pos) {
        // The tab layout's first child holds one view per source tab, in tab order.
        click(((ViewGroup) ((ViewGroup) a.findViewById(R.id.stl_video_detail_yuan)).getChildAt(0)).getChildAt(tab));
        // Each source tab's fragment has the episode RecyclerView as its root view.
        tapItem((RecyclerView) a.fragmentPagerAdapterCompat.getFragment(tab).getView(), pos);
    }

    /** The view of the dialog fragment added with tag. */
    private static View sheet(VideoDetailActivity a, String tag) {
        // Idling first lets the committed dialog fragment attach and create its view.
        idle(10);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private long coinEvents() {
        return events.stream().filter(e -> e instanceof UpDataCoinEvent).count();
    }

    private static boolean liked(VideoDetailActivity a) {
        // The favourite icon counts as liked only when its drawable was created from
        // icon_like_click.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_favor)).getDrawable()).getCreatedFromResId() == R.drawable.icon_like_click;
    }

    private static void fullScreen(VideoDetailActivity a) {
        click(a.videoPlayer.getFullscreenButton());
        assertTrue(a.videoPlayer.isIfCurrentIsFullscreen());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so name must be declared there
        // and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static long playCount(String id) {
        // Asks the server for the video's detail and reads data.playCount from the JSON.
        return JsonParser.parseString(TestServer.call("GET", "/api/cloud/video/detail?videoId=" + id)).getAsJsonObject()
                .getAsJsonObject("data").get("playCount").getAsLong();
    }

    @Test
    public void detailsLoadAndTheDescriptionOpens() {
        VideoDetailActivity a = open("1001");
        assertEquals("星河旅人", text(a.findViewById(R.id.tv_name)));
        assertEquals("2021/大陆/科幻", text(a.findViewById(R.id.tv_source)));
        assertEquals("简介：一艘远航飞船上的船员在漫长旅途中寻找回家的路。", text(a.findViewById(R.id.tv_desc)));
        assertEquals("星河旅人/3集", text(a.findViewById(R.id.tv_playcount)));
        click(a.findViewById(R.id.tv_desc));
        assertNotNull(sheet(a, "ViewVideoDetailFragment"));
        // Built without a videoId extra, the screen shows the "数据错误" toast.
        ActivityController<VideoDetailActivity> empty = Robolectric.buildActivity(VideoDetailActivity.class).setup();
        assertTrue(ShadowToast.showedToast("数据错误"));
        // nothing has played there, so a new intent opens its video at once
        empty.newIntent(new Intent().putExtra("videoId", "1002"));
        TestServer.waitFor(() -> "山海之约".equals(text(empty.get().findViewById(R.id.tv_name))));
    }

    @Test
    public void favouriteNeedsLoginThenTogglesFromPageDialogAndPanel() {
        // Not logged in, the favourite button starts QuickLoginActivity; controller.get() is still
        // this first screen.
        click(open("1001").findViewById(R.id.layout_favor));
        assertEquals(QuickLoginActivity.class.getName(), next(controller.get()).getComponent().getClassName());
        TestServer.login("13800000931");
        // After login a fresh screen starts out not liked. The toggle is kept by the server, so
        // screen b opens already liked.
        VideoDetailActivity a = open("1001");
        assertFalse(liked(a));
        click(a.findViewById(R.id.layout_favor));
        TestServer.waitFor(() -> liked(a));
        VideoDetailActivity b = open("1001");
        TestServer.waitFor(() -> liked(b));
        // The favourite is toggled again from the function sheet and then from the fullscreen
        // function window, and each toggle flips the icon.
        b.onMoreClick();
        click(sheet(b, "videoFunction").findViewById(R.id.iv_favor));
        TestServer.waitFor(() -> !liked(b));
        fullScreen(b);
        b.onMoreClick();
        click(b.functionWindow.view.findViewById(R.id.ll_window_video_select_like));
        TestServer.waitFor(() -> liked(b));
    }

    @Test
    public void bannerAdShowsOnlyWhenTheConfigAllowsAndOpensItsLink() {
        VideoDetailActivity a = open("1001");
        // Under the default app config the banner stays hidden; a config with playAdBar 1 makes it
        // visible.
        assertEquals(View.GONE, a.findViewById(R.id.iv_ad).getVisibility());
        App.getInstance().setAppConfig(new Gson().fromJson("{\"playAdBar\":1}", AppConfig.class));
        VideoDetailActivity b = open("1001");
        TestServer.waitFor(() -> b.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE);
        click(b.findViewById(R.id.iv_ad));
        assertEquals("https://www.video-app.example/promo/banner", next(b).getDataString());
    }

    @Test
    public void recommendationsListAndTheFullListOpensTheirDetails() {
        VideoDetailActivity a = open("1001");
        TestServer.waitFor(() -> a.findViewById(R.id.layout_recommend).getVisibility() == View.VISIBLE);
        // The server returns three recommendations for this video.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recycleView_recommend)).getAdapter().getItemCount());
        click(a.findViewById(R.id.tv_more_recommend));
        Intent more = next(a);
        assertEquals("猜你喜欢", more.getStringExtra("title"));
        RecommendDetailActivity list = Robolectric.buildActivity(RecommendDetailActivity.class, more).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_recommend);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        tapItem(rv, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("videoId"));
        tapItem(a.findViewById(R.id.recycleView_recommend), 0);
        Intent pick = next(a);
        assertEquals("1002", pick.getStringExtra("videoId"));
        // Picking a recommendation restarts the detail screen with FLAG_ACTIVITY_PREVIOUS_IS_TOP
        // and finishes this one.
        assertTrue((pick.getFlags() & Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP) != 0);
        TestServer.waitFor(a::isFinishing);
    }

    @Test
    public void playListBySourceRoutesToTheFourPlaybackPaths() {
        // The play count is read before opening; playing the first episode must raise it by
        // exactly one.
        long count = playCount("1001");
        VideoDetailActivity a = open("1001");
        assertEquals(4, a.fragmentPagerAdapterCompat.getCount());
        assertEquals("线路NG", a.fragmentPagerAdapterCompat.getPageTitle(3));
        assertEquals(media("1001/1/1"), a.videoPlayer.getMUrl());
        TestServer.waitFor(() -> playCount("1001") == count + 1);
        // Without the installed package, tab 2 leaves the URL unchanged even after 500 ms.
        pick(a, 2, 1);
        idle(500);
        assertEquals(media("1001/1/1"), a.videoPlayer.getMUrl());
        installRollcall();
        pick(a, 2, 1);
        TestServer.waitFor(() -> a.videoPlayer.getMUrl().equals("http://127.0.0.1:8898/mdzzng?localip=http://127.0.0.1:8898&url="
                + media("1001/201/2") + "&host=" + TestServer.host()));
        pick(a, 3, 2);
        TestServer.waitFor(() -> media("1001/301/3").equals(a.videoPlayer.getMUrl()));
        VideoDetailActivity b = open("1002");
        pick(b, 2, 0);
        // Tab 2 of video 1002 plays its media URL directly, without the local server.
        TestServer.waitFor(() -> media("1002/101/1").equals(b.videoPlayer.getMUrl()));
    }

    @Test
    public void episodesPickFromTabsTheAllEpisodesDialogAndFullScreen() {
        VideoDetailActivity a = open("1001");
        pick(a, 1, 1);
        assertEquals(media("1001/2/2"), a.videoPlayer.getMUrl());
        // The picked episode's item is marked with selected 1.
        assertEquals(1, a.fragmentPagerAdapterCompat.getFragment(1).getAdapter().getPlays().get(1).getSelected());
        click(a.findViewById(R.id.tv_more));
        tapItem(sheet(a, "SelectVideoItemFragment").findViewById(R.id.recycleView), 2);
        assertEquals(media("1001/2/3"), a.videoPlayer.getMUrl());
        fullScreen(a);
        // In fullscreen the panel closes after a pick. The URL is read from getCurrentPlayer(),
        // which returns the fullscreen player while fullscreen is on.
        a.onSelectPlayClick();
        tapItem(a.mScreenSelectPlayWindow.view.findViewById(R.id.recycleView), 0);
        assertFalse(a.mScreenSelectPlayWindow.pwindow.isShowing());
        assertEquals(media("1001/2/1"), a.videoPlayer.getCurrentPlayer().getMUrl());
    }

    @Test
    public void commentsLoadWithTheDetailsAndOpenInFull() {
        VideoDetailActivity a = open("1001");
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_comment).getVisibility());
        RecyclerView rv = a.findViewById(R.id.recycleView_comment);
        // The comments arrive with the details: ten are listed, the empty notice is hidden, and
        // the full list shows the same ten.
        assertEquals(10, rv.getAdapter().getItemCount());
        click(a.findViewById(R.id.layout_comment));
        assertEquals(10, ((RecyclerView) sheet(a, "VideoDetailCommentMoreFragment").findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void shareUsesTheSystemSheetOrWeChatAndCompletesTheTask() {
        TestServer.login("13800000932");
        VideoDetailActivity a = open("1001");
        click(a.findViewById(R.id.tv_share));
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a text intent that carries the share link.
        assertEquals("https://share.example/download", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // onShareClick(0) opens the system chooser again, while onShareClick(1) shows the popup
        // with the two share targets.
        a.onShareClick(0);
        assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
        // Each completed share reports the share task once, which posts one UpDataCoinEvent.
        TestServer.waitFor(() -> coinEvents() == 1);
        a.onShareClick(1);
        click(popup().findViewById(R.id.tv_share_wx));
        TestServer.waitFor(() -> coinEvents() == 2);
        assertTrue(ShadowToast.showedToast("分享成功"));
        // The last recorded share must use the WEIXIN platform and carry the video's title.
        UMShareAPI.Record shared = UMShareAPI.shared.get(UMShareAPI.shared.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals("星河旅人", shared.title);
        a.onShareClick(1);
        click(popup().findViewById(R.id.tv_share_wxc));
        idle(10);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMShareAPI.shared.get(UMShareAPI.shared.size() - 1).platform);
    }

    @Test
    public void speedRatioCoreAndSleepPanels() {
        VideoDetailActivity a = open("1001");
        // In the speed panel opened by onSpeedClick(2), item 3 sets the speed to 1.5 and closes
        // the panel; onSpeedClick(3) leaves the panel showing.
        a.onSpeedClick(2);
        tapItem(a.speedWindow.view.findViewById(R.id.recycleView), 3);
        assertEquals(1.5f, a.videoPlayer.getSpeed(), 0);
        assertFalse(a.speedWindow.pwindow.isShowing());
        a.onSpeedClick(3);
        assertTrue(a.speedWindow.pwindow.isShowing());
        a.onRatioClick(0);
        tapItem(a.ratioWindow.view.findViewById(R.id.recycleView), 3);
        assertEquals(3, a.videoPlayer.getCurrentRatioIndex());
        a.onMoreClick();
        // Item 0 of the core list switches to the Exo player manager, and item 1 in the fullscreen
        // window switches to the Ijk manager.
        tapItem(sheet(a, "videoFunction").findViewById(R.id.rv_dialogfragment_video_core), 0);
        assertTrue(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager);
        fullScreen(a);
        a.onMoreClick();
        tapItem(a.functionWindow.view.findViewById(R.id.rv_dialogfragment_video_core), 1);
        assertTrue(PlayerFactory.getPlayManager() instanceof IjkPlayerManager);
        a.onMoreClick();
        RecyclerView sleep = a.functionWindow.view.findViewById(R.id.rv_dialogfragment_video_sleep);
        // Sleep item 2 starts a 30-minute countdown, so after 1.5 s its label reads "0:29:…". Item
        // 0 restores the "30分钟" label. After destroy, the label no longer changes.
        tapItem(sleep, 2);
        idle(1500);
        assertTrue(a.sleep.get(2), a.sleep.get(2).startsWith("0:29:"));
        tapItem(sleep, 0);
        assertEquals("30分钟", a.sleep.get(2));
        tapItem(sleep, 2);
        controller.pause().stop().destroy();
        String left = a.sleep.get(2);
        idle(2000);
        assertEquals(left, a.sleep.get(2));
    }

    @Test
    public void nextEpisodeAndAutomaticSourceSwitch() {
        VideoDetailActivity a = open("1001");
        // Two next-episode calls go from episode 1 to episode 3; at the last episode a further
        // call keeps the same URL.
        a.onNextMovie();
        a.onNextMovie();
        assertEquals(media("1001/1/3"), a.videoPlayer.getMUrl());
        a.onNextMovie();
        assertEquals(media("1001/1/3"), a.videoPlayer.getMUrl());
        // 线路一 serves nothing for this episode: the player's error switches to 线路二
        a.videoPlayer.setUp(media("1001/1/4"), "第3集");
        a.videoPlayer.startPlayLogic();
        TestServer.waitFor(() -> media("1001/2/3").equals(a.videoPlayer.getMUrl()));
        assertEquals("播放失败自动换源中，请稍后", ShadowToast.getTextOfLatestToast());
        // Two more source errors move to tab 3, and the next one wraps round to tab 0 on the same
        // episode.
        a.onSourceError();
        a.onSourceError();
        assertEquals(3, ((SlidingTabLayout) a.findViewById(R.id.stl_video_detail_yuan)).getCurrentTab());
        TestServer.waitFor(() -> media("1001/301/3").equals(a.videoPlayer.getMUrl()));
        a.onSourceError();
        assertEquals(media("1001/1/3"), a.videoPlayer.getMUrl());
        idle(10);
        ShadowToast.reset();
        // Another error after the wrap shows no toast at all.
        a.onSourceError();
        idle(10);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void watchTaskIsReportedOnTheFirstStartWhenLoggedIn() {
        // Logged out, opening the screen reports no watch task; after login the first start
        // reports it once.
        open("1001");
        idle(500);
        assertEquals(0, coinEvents());
        TestServer.login("13800000933");
        open("1001");
        TestServer.waitFor(() -> coinEvents() == 1);
    }

    @Test
    public void anEmptyParseResultIsReported() {
        // For video 1003, tab 2's parse result is empty, so the screen reports it and shows both
        // failure toasts.
        installRollcall();
        VideoDetailActivity a = open("1003");
        pick(a, 2, 0);
        TestServer.waitFor(() -> "播放视频失败，已反馈后台".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("获取视频失败"));
    }

    @Test
    public void historyIsSavedAndResumedAndANewIntentSwitchesVideo() {
        VideoDetailActivity a = open("1001");
        // Moves to episode index 1 and plays it for 3 s. Stopping the screen then saves the
        // history entry that is checked below.
        a.onNextMovie();
        TestServer.waitFor(() -> a.videoPlayer.getGSYVideoManager().isPlaying());
        idle(3000);
        controller.pause().stop();
        TestServer.waitFor(() -> MovieService.getInstance().getMovie("1001") != null);
        HistoryMovie saved = MovieService.getInstance().getMovie("1001");
        assertEquals(1, saved.getLastViewJi());
        assertEquals(1, saved.getSource());
        assertTrue(saved.getLastViewTime() > 0);
        VideoDetailActivity b = open("1001");
        // Reopening resumes the saved episode at the saved position or later.
        assertEquals(media("1001/1/2"), b.videoPlayer.getMUrl());
        TestServer.waitFor(() -> b.videoPlayer.getGSYVideoManager().isPlaying());
        assertTrue(b.videoPlayer.getGSYVideoManager().getCurrentPosition() >= saved.getLastViewTime());
        // A new intent on the resumed screen switches it to video 1002.
        controller.newIntent(new Intent().putExtra("videoId", "1002"));
        TestServer.waitFor(() -> "山海之约".equals(text(b.findViewById(R.id.tv_name))));
    }

    @Test
    public void aNewIntentPlaysTheNewVideosSourcesAndStreams() {
        installRollcall();
        // Starts the local M3U8 server, so that URLs routed through it can be served.
        new M3U8HttpServer().execute();
        // A saved history entry for 1004 that has only its videoId set.
        HistoryMovie seen = new HistoryMovie();
        seen.setVideoId("1004");
        MovieService.getInstance().saveMovie(seen);
        VideoDetailActivity a = open("1001");
        pick(a, 3, 0);
        TestServer.waitFor(() -> media("1001/301/1").equals(a.videoPlayer.getMUrl()));
        // The new intent replaces the play list, so the first episode of video 1004's first tab
        // plays.
        controller.newIntent(new Intent().putExtra("videoId", "1004"));
        TestServer.waitFor(() -> media("1004/1/1").equals(a.videoPlayer.getMUrl()));
        pick(a, 2, 1);
        TestServer.waitFor(() -> media("1004/301/2").equals(a.videoPlayer.getMUrl()));
        // 线路N answers an item without a media URL before the playable one
        pick(a, 1, 0);
        TestServer.waitFor(() -> a.videoPlayer.getMUrl().contains("url=" + media("1004/201/1") + "&"));
    }

    @Test
    public void backLeavesFullScreenFirstThenSavesAndCloses() {
        VideoDetailActivity a = open("1001");
        fullScreen(a);
        // The first back only leaves fullscreen. The back view then finishes the screen and posts
        // a RefreshHistoryEvent.
        a.onBackPressed();
        assertFalse(a.videoPlayer.isIfCurrentIsFullscreen());
        assertFalse(a.isFinishing());
        click(a.findViewById(R.id.layout_back));
        TestServer.waitFor(a::isFinishing);
        assertTrue(events.stream().anyMatch(e -> e instanceof RefreshHistoryEvent));
    }

    @Test
    public void downloadStaysVipGatedAndA401LogsOut() {
        VideoDetailActivity a = open("1001");
        // Download asks for login first and refuses non-VIP users with a toast. A VIP user with
        // the token "expired" ends up logged out after the server's answer.
        click(a.findViewById(R.id.layout_download));
        assertEquals(QuickLoginActivity.class.getName(), next(a).getComponent().getClassName());
        TestServer.login("13800000934");
        click(a.findViewById(R.id.layout_download));
        assertEquals("只有VIP会员才可以缓存哦～", ShadowToast.getTextOfLatestToast());
        AppInfoSPManager.getInstance().setUserVip(1);
        AppInfoSPManager.getInstance().setUsertoken("expired");
        click(a.findViewById(R.id.layout_download));
        TestServer.waitFor(() -> !AppInfoSPManager.getInstance().isLogined());
    }

    @Test
    public void floatingWindowTakesOverAndLeadsBackHere() throws Exception {
        // A MainActivity instance is created and set up before the detail screen opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        VideoDetailActivity a = open("1001");
        // Without overlay permission, the window button opens the overlay settings screen. Once
        // drawing is allowed, the floating player takes over playback and this screen finishes.
        a.onWindowClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(a).getAction());
        ShadowSettings.setCanDrawOverlays(true);
        a.onWindowClick();
        TestServer.waitFor(() -> FloatGSYVideoManager.instance().isPlaying());
        assertTrue(a.isFinishing());
        View view = (View) field(FloatWindow.get(), "view");
        // The float window's fullscreen button closes the window and starts this screen again for
        // the same videoId.
        click(view.findViewById(R.id.iv_float_video_fullscreen));
        assertNull(FloatWindow.get());
        Intent back = next(a);
        assertEquals(VideoDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1001", back.getStringExtra("videoId"));
    }

    @Test
    public void castGetsTheResolvedUrlsWhichTheTvCanFetch() throws Exception {
        installRollcall();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // an address of this machine other than 127.0.0.1 (Linux answers all of 127/8)
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        new M3U8HttpServer().execute();
        VideoDetailActivity a = open("1001");
        pick(a, 2, 1);
        TestServer.waitFor(() -> a.videoPlayer.getMUrl().startsWith("http://127.0.0.2:8898/mdzzng?"));
        a.showInit();
        // showInit passes the player's current URL to the cast screen; fetching that playlist must
        // list the episode's segment.
        String url = next(a).getStringExtra("url");
        assertEquals(a.videoPlayer.getMUrl(), url);
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("/media/1001/201/2_0.ts"));
        pick(a, 3, 2);
        TestServer.waitFor(() -> media("1001/301/3").equals(a.videoPlayer.getMUrl()));
        a.showInit();
        // For tab 3 the cast URL is the plain media URL.
        assertEquals(media("1001/301/3"), next(a).getStringExtra("url"));
    }

    @Test
    public void ratioButtonOpensTheRatioPanelOnTheCurrentRatio() throws Exception {
        VideoDetailActivity a = open("1001");
        // Waits until the player knows a duration before setting ratio 3. The ratio button then
        // opens the panel with that index selected in its adapter's currendPos field.
        TestServer.waitFor(() -> a.videoPlayer.getDuration() > 0);
        a.videoPlayer.setRatio(3);
        click(a.videoPlayer.findViewById(R.id.switchSize));
        assertTrue(a.ratioWindow.pwindow.isShowing());
        assertEquals(3, field(((RecyclerView) a.ratioWindow.view.findViewById(R.id.recycleView)).getAdapter(), "currendPos"));
    }
}
