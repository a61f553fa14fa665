/*
 * Robolectric tests of the custom GSY video player inside a bare host activity, playing short HLS
 * episodes from the test server. Setup installs a proxy share listener that records each callback
 * name in calls, so tests check which callbacks fired and in what order. Gestures are built as
 * MotionEvents on the surface container, idle() advances the main looper clock to run timers and
 * playback, and get() reads private state by reflection. Tests cover play and pause, the
 * mobile-data prompt, seeking, gestures, speeds and ratios, rotation, full screen, lock, next
 * episode, ads and source errors.
 */
package com.garvevia.tv.player;

import static com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.activity.BaseActivity;
import com.garvevia.tv.bean.AppConfig;
import com.garvevia.tv.dialogfragment.SleepDialog;
import com.garvevia.tv.http.HttpApiService;
import com.garvevia.tv.http.HttpApiServiceProvider;
import com.garvevia.tv.http.HttpResult;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class CookieVideoPlayerTest {
    /** A plain screen holding the player, as the detail screens do. */
    public static class Host extends BaseActivity {
        /**
         * Set as the whole content view in onCreate, so tests reach it right after setup().
         */
        CookieVideoPlayer player;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            setContentView(player = new CookieVideoPlayer(this));
        }
    }

    /**
     * Names of listener methods called, in call order; tests clear it before the step they check.
     */
    private final List<String> calls = new ArrayList<>();
    private Host host;
    private CookieVideoPlayer player;
    private String url;
    /**
     * Down time of the current gesture, reused by later MOVE and UP events so they form one
     * gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        TestServer.start();
        url = media(1);
        host = Robolectric.buildActivity(Host.class).setup().get();
        player = host.player;
        player.setShareClickListener((CookieVideoPlayer.OnShareClickListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CookieVideoPlayer.OnShareClickListener.class}, (p, m, a) -> calls.add(m.getName()) ? null : null));
        // Lock button enabled for full screen, and the wifi prompt off so a start goes straight to
        // preparing.
        player.setNeedLockFull(true);
        player.setNeedShowWifiTip(false);
        player.setUp(url, "第1集");
    }

    @After
    public void tearDown() throws Exception {
        ((Timer) get(player, "timer")).cancel();
        GSYVideoManager.releaseAllVideos();
    }

    /** An episode of the API stand-in's media: 3 segments of 2 s (none past episode 3). */
    private static String media(int episode) {
        return TestServer.host() + "/media/1001/1/" + episode + ".m3u8";
    }

    /** A field of the player (or the manager), also the base's protected ones. */
    private static Object get(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (!Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int state(CookieVideoPlayer p) throws Exception { return (int) get(p, "mCurrentState"); }
    /**
     * Runs posted work and timers due within the given milliseconds of looper time.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    private int visibility(CookieVideoPlayer p, int id) { return p.findViewById(id).getVisibility(); }
    private String text(int id) { return ((TextView) player.findViewById(id)).getText().toString(); }

    private void play() throws Exception {
        player.getStartButton().performClick();
        // Blocks until prepare against the server finishes and the state is playing.
        TestServer.waitFor(() -> state(player) == CURRENT_STATE_PLAYING);
    }

    private void touch(CookieVideoPlayer p, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only DOWN resets downTime, so later events carry the same down time.
        if (action == ACTION_DOWN) downTime = now;
        p.findViewById(R.id.surface_container).dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    private void swipe(CookieVideoPlayer p, float x, float y, float dx, float dy) {
        touch(p, ACTION_DOWN, x, y);
        // No UP is sent: callers inspect mid-gesture state and send the UP themselves.
        touch(p, ACTION_MOVE, x + dx, y + dy);
    }

    @Test
    public void playsPausesAndResumes() throws Exception {
        player.getStartButton().performClick();
        // Right after the click the player is only preparing; playing follows once the stream is
        // ready.
        assertEquals(CURRENT_STATE_PREPAREING, state(player));
        TestServer.waitFor(() -> state(player) == CURRENT_STATE_PLAYING);
        assertTrue(player.getGSYVideoManager().isPlaying());
        // Three 2 s segments give the 00:06 total.
        assertEquals("00:06", text(R.id.total_fullscreen));
        assertEquals(View.GONE, visibility(player, R.id.rl_ad));
        long start = player.getGSYVideoManager().getCurrentPosition();
        idle(1_500);
        // Position follows the looper clock exactly, so 1500 ms of idle moves it 1500 ms, shown as
        // 00:01.
        assertEquals(start + 1_500, player.getGSYVideoManager().getCurrentPosition());
        assertEquals("00:01", text(R.id.current));
        player.getStartButton().performClick();
        assertEquals(CURRENT_STATE_PAUSE, state(player));
        assertFalse(player.getGSYVideoManager().isPlaying());
        // Pausing shows the rl_ad layer; resuming hides it again.
        assertEquals(View.VISIBLE, visibility(player, R.id.rl_ad));
        idle(1_000);
        assertEquals(start + 1_500, player.getGSYVideoManager().getCurrentPosition());
        player.onVideoResume();
        assertEquals(CURRENT_STATE_PLAYING, state(player));
        assertEquals(View.GONE, visibility(player, R.id.rl_ad));
        player.setUp(media(2), "第2集");
        // setUp with another URL returns the player to the normal state.
        assertEquals(CURRENT_STATE_NORMAL, state(player));
    }

    @Test
    public void mobileDataPromptAsksUntilConfirmed() throws Exception {
        player.setNeedShowWifiTip(true);
        player.getStartButton().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.tips_not_wifi), shadowOf(dialog).getMessage().toString());
        // Cancelling leaves the player normal, and the next start shows the same dialog again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(CURRENT_STATE_NORMAL, state(player));
        player.getStartButton().performClick();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> state(player) == CURRENT_STATE_PLAYING);
        player.setUp(media(2), "第2集");
        // After confirming once, a new episode starts preparing without the dialog.
        player.getStartButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals(CURRENT_STATE_PREPAREING, state(player));
    }

    @Test
    public void seeksByBarAndBySwipe() throws Exception {
        play();
        SeekBar bar = player.findViewById(R.id.progress);
        player.onStartTrackingTouch(bar);
        // Bar value 50 lands at 3000 ms, half of the 6000 ms video.
        bar.setProgress(50);
        player.onStopTrackingTouch(bar);
        idle(10);
        assertEquals(3_000, player.getGSYVideoManager().getCurrentPosition(), 100);
        // A 160 px drag to the right from x 100; if mScreenWidth were 1080, the formula below
        // gives 160 * 6000 / 1080 / 8 = 111 ms, so about 3111 ms.
        swipe(player, 100, 200, 160, 0);
        View box = (View) get(player, "mGestureBox");
        assertEquals(View.VISIBLE, box.getVisibility());
        touch(player, ACTION_UP, 260, 200);
        idle(10);
        assertEquals(View.GONE, box.getVisibility());
        // a swipe across the whole width moves an eighth of the video
        assertEquals(3_000 + 160 * 6_000 / (int) get(player, "mScreenWidth") / 8, player.getGSYVideoManager().getCurrentPosition(), 100);
    }

    @Test
    public void swipesSetVolumeAndBrightness() throws Exception {
        play();
        AudioManager audio = (AudioManager) get(player, "mAudioManager");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // At x 300 an upward drag raises the volume; at x 20, near the left edge, it raises window
        // brightness.
        swipe(player, 300, 300, 0, -100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);
        // UP ends the volume gesture so the next DOWN starts a fresh one.
        touch(player, ACTION_UP, 300, 200);
        swipe(player, 20, 300, 0, -150);
        touch(player, ACTION_UP, 20, 150);
        assertTrue(host.getWindow().getAttributes().screenBrightness > 0.5f);
    }

    @Test
    public void longPressPlaysAtThreeTimesUntilReleased() throws Exception {
        // Index 3 is 1.5x, as the rates table below shows.
        player.setSpeed(3);
        play();
        touch(player, ACTION_DOWN, 160, 200);
        // Held 600 ms without moving counts as a long press: speed goes to 3x, the quick flag is
        // stored and the other-speed toast shows.
        idle(600);
        assertEquals(3f, player.getSpeed(), 0);
        assertTrue(AppInfoSPManager.getInstance().getisQuick());
        assertEquals(View.VISIBLE, visibility(player, R.id.toast_other_speed_ll));
        assertNotNull(((ImageView) player.findViewById(R.id.toast_other_speed_iv)).getDrawable());
        touch(player, ACTION_UP, 160, 200);
        // Release restores the chosen 1.5x.
        assertEquals(1.5f, player.getSpeed(), 0);
        assertEquals(View.GONE, visibility(player, R.id.toast_other_speed_ll));
        player.setSpeed(6);
        touch(player, ACTION_DOWN, 160, 200);
        idle(600);
        // When the chosen speed is already 3x, index 6, the long press shows the three-speed text
        // instead.
        assertEquals(View.VISIBLE, visibility(player, R.id.toast_three_speed_tv));
        touch(player, ACTION_UP, 160, 200);
        // Paused first, so the long press after it does not set the quick flag.
        player.getStartButton().performClick();
        touch(player, ACTION_DOWN, 160, 200);
        idle(600);
        assertFalse(AppInfoSPManager.getInstance().getisQuick());
    }

    @Test
    public void setsSpeedsAndRatios() throws Exception {
        play();
        // setSpeed(i) gives rates[i], e.g. index 5 gives 2x.
        float[] rates = {0.5f, 0.75f, 1f, 1.5f, 1.75f, 2f, 3f};
        for (int i = 0; i < rates.length; i++) {
            player.setSpeed(i);
            assertEquals(rates[i], player.getSpeed(), 0);
            assertEquals(i, player.getCurrentSpeedIndex());
        }
        String[] labels = {"原始", "拉伸", "填充", "16:9", "4:3"};
        int[] types = {0, -4, 4, 1, 2};
        // Going from the last index down ends at index 0, leaving GSYVideoType's static show type
        // at 0 for later tests.
        for (int i = labels.length - 1; i >= 0; i--) {
            player.setRatio(i);
            assertEquals(labels[i], text(R.id.switchSize));
            assertEquals(types[i], GSYVideoType.getShowType());
        }
    }

    @Test
    public void rotatesAndMirrors() throws Exception {
        View rotate = player.findViewById(R.id.change_rotate);
        TextView mirror = player.findViewById(R.id.change_transform);
        rotate.performClick();
        mirror.performClick();
        // Before playback, rotate and mirror clicks leave mTransformSize at 0.
        assertEquals(0, (int) get(player, "mTransformSize"));
        play();
        TextureView video = (TextureView) get(player, "mTextureView");
        // Each click adds 90 degrees, and 360 wraps back to 0.
        for (float degrees : new float[]{90, 180, 270, 0}) {
            rotate.performClick();
            assertEquals(degrees, video.getRotation(), 0);
        }
        float[] values = new float[9];
        // Mirror clicks cycle: first a flip on x, MSCALE_X -1, then on y, MSCALE_Y -1, then the
        // third label.
        mirror.performClick();
        video.getTransform(null).getValues(values);
        assertEquals("左右镜像", mirror.getText().toString());
        assertEquals(-1f, values[Matrix.MSCALE_X], 0);
        mirror.performClick();
        video.getTransform(null).getValues(values);
        assertEquals("上下镜像", mirror.getText().toString());
        assertEquals(-1f, values[Matrix.MSCALE_Y], 0);
        mirror.performClick();
        assertEquals("旋转镜像", mirror.getText().toString());
    }

    @Test
    public void fullScreenCarriesStateBothWays() throws Exception {
        play();
        player.setSpeed(5);
        player.setRatio(3);
        // Full screen creates a second player that gets speed index 5 (2x), ratio 3 (16:9) and the
        // playing state, and the manager's listener moves to it.
        player.getFullscreenButton().performClick();
        CookieVideoPlayer full = player.getCurrentPlayer();
        assertTrue(player.isIfCurrentIsFullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        assertEquals(2f, full.getSpeed(), 0);
        assertEquals("16:9", full.getmTypeText());
        assertEquals(CURRENT_STATE_PLAYING, state(full));
        assertSame(full, player.getGSYVideoManager().listener());
        assertEquals(View.VISIBLE, visibility(full, R.id.ll_bottom_control));
        full.setSpeed(1);
        // Leaving full screen copies speed index 1 back and returns the listener without stopping
        // playback.
        full.getFullscreenButton().performClick();
        assertFalse(player.isIfCurrentIsFullscreen());
        assertEquals(1, player.getCurrentSpeedIndex());
        assertSame(player, player.getGSYVideoManager().listener());
        assertTrue(player.getGSYVideoManager().isPlaying());
    }

    @Test
    public void lockIgnoresTouchesInFullScreen() throws Exception {
        play();
        player.getFullscreenButton().performClick();
        CookieVideoPlayer full = player.getCurrentPlayer();
        ImageView lock = full.findViewById(R.id.lock_screen);
        // The lock shows in full screen because setUp called setNeedLockFull(true).
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertTrue((boolean) get(full, "mLockCurScreen"));
        assertEquals(View.INVISIBLE, visibility(full, R.id.layout_bottom));
        swipe(full, 100, 200, 160, 0);
        // While locked the swipe starts no position change.
        assertFalse((boolean) get(full, "mChangePosition"));
        touch(full, ACTION_UP, 260, 200);
        lock.performClick();
        assertFalse((boolean) get(full, "mLockCurScreen"));
    }

    @Test
    public void nextEpisodeByButtonAndAtTheEndUnlessSleeping() throws Exception {
        // The next button reports onNextMovie even before playback starts.
        player.findViewById(R.id.next).performClick();
        assertTrue(calls.contains("onNextMovie"));
        play();
        calls.clear();
        player.seekTo(5_000);
        // 5000 of 6000 ms plus 1500 ms of idle passes the end, and completion fires onNextMovie
        // exactly once.
        idle(1_500);
        assertEquals(CURRENT_STATE_AUTO_COMPLETE, state(player));
        assertEquals(Collections.singletonList("onNextMovie"), calls);
        // With sleep on, completion calls onSleep instead and shows the SleepDialog.
        player.setMySleep(true);
        play();
        calls.clear();
        player.seekTo(5_000);
        idle(1_500);
        assertEquals(Collections.singletonList("onSleep"), calls);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SleepDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageAdCountsDownSkipsAndOpensItsPage() throws Exception {
        // Under this config startAd fetches and shows the image ad below, also on episode
        // switches.
        App.getInstance().setAppConfig(new Gson().fromJson("{\"playAd\":1,\"playSwitchAd\":1}", AppConfig.class));
        player.startAd(0, host);
        assertTrue(calls.contains("onAdStart"));
        View ad = player.findViewById(R.id.layout_play_ad);
        TestServer.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        // The countdown starts at 5 s and ticks each second, while the video stays normal until
        // the ad is gone.
        assertEquals("跳过 5 s", text(R.id.tv_jump));
        TestServer.waitFor(() -> "跳过 4 s".equals(text(R.id.tv_jump)));
        assertEquals(CURRENT_STATE_NORMAL, state(player));
        TestServer.waitFor(() -> ad.getVisibility() == View.GONE);
        // When the countdown ends the ad hides and playback starts by itself.
        assertTrue(player.isInPlayingState());
        // the next episode (switch ads on) shows the fetched ad again: skip it
        player.setUp(media(2), "第2集");
        player.startAd(0, host);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Skipping hides the ad and starts preparing the episode at once.
        player.findViewById(R.id.tv_jump).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(CURRENT_STATE_PREPAREING, state(player));
        // or click it: its page opens and the click is reported
        player.startAd(0, host);
        int[] clicks = {adClicks()};
        // Clicking the ad image opens its page as a view intent from the application and hides the
        // ad.
        player.findViewById(R.id.iv_play_ad).performClick();
        Intent web = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("https://www.video-app.example/promo/play", web.getDataString());
        assertEquals(View.GONE, ad.getVisibility());
        // each look-up counts one click too, so the app's report shows as a jump of two
        TestServer.waitFor(() -> clicks[0] + 1 < (clicks[0] = adClicks()));
    }

    @Test
    public void emptyOrFailedAdRequestStartsTheVideo() throws Exception {
        App.getInstance().setAppConfig(new Gson().fromJson("{\"playAd\":1,\"playSwitchAd\":1}", AppConfig.class));
        // apiService is the provider's static cache, so replacing it routes every call through the
        // proxy below.
        Field service = HttpApiServiceProvider.class.getDeclaredField("apiService");
        service.setAccessible(true);
        HttpApiService real = HttpApiServiceProvider.getInstance().provideApiService();
        Object empty = new Gson().fromJson("{\"code\":200,\"data\":[]}", HttpResult.class);
        try {
            for (Observable<?> reply : Arrays.asList(Observable.just(empty), Observable.error(new java.io.IOException("offline")))) {
                // Only adPlay gets the canned reply; every other method is forwarded to the real
                // service.
                service.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpApiService.class},
                        (p, m, a) -> m.getName().equals("adPlay") ? reply : m.invoke(real, a)));
                player.setUp(media(2), "第2集");
                player.startAd(0, host);
                TestServer.waitFor(() -> state(player) == CURRENT_STATE_PLAYING);
                // An empty ad list and a failed request both skip the ad layer and start the
                // video.
                assertEquals(View.GONE, visibility(player, R.id.layout_play_ad));
            }
        } finally {
            // Restored in finally so a failed assertion cannot leave the proxy in place for later
            // tests.
            service.set(null, real);
        }
    }

    private static int adClicks() {
        // (?s) lets .* cross newlines; the body is reduced to the digits after "clicks":.
        return Integer.parseInt(TestServer.call("POST", "/api/ad/click?id=2&adType=0").replaceAll("(?s).*\"clicks\":(\\d+).*", "$1"));
    }

    @Test
    public void sdkAdCountsTowardsTheCooldown() throws Exception {
        String config = "{\"playAd\":2,\"playAdCount\":3,\"playAdTime\":30,\"playSwitchAd\":%d}";
        App.getInstance().setAppConfig(new Gson().fromJson(String.format(config, 1), AppConfig.class));
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        sp.setVideoAdNumber(1);
        player.startAd(0, host);
        TestServer.waitFor(() -> player.isInPlayingState());
        // The count goes from 1 to 2, with no cooldown time stored.
        assertEquals(2, sp.getVideoAdNumber());
        assertEquals(0, sp.getVideoAdTime());
        player.startAd(0, host);
        // The next ad would be the third, the configured playAdCount: instead the count reads 0
        // and a cooldown time is stamped.
        TestServer.waitFor(() -> sp.getVideoAdNumber() == 0);
        assertTrue(sp.getVideoAdTime() > 0);
        player.startAd(0, host);
        // Inside the cooldown no ad is counted.
        idle(100);
        assertEquals(0, sp.getVideoAdNumber());
        // Cooldown cleared and switch ads off: the count still stays 0 and the video plays.
        sp.setVideoAdTime(0);
        App.getInstance().setAppConfig(new Gson().fromJson(String.format(config, 0), AppConfig.class));
        player.startAd(0, host);
        idle(100);
        assertEquals(0, sp.getVideoAdNumber());
        TestServer.waitFor(() -> state(player) == CURRENT_STATE_PLAYING);
    }

    @Test
    public void timeoutAndErrorHandOffToSourceSwitch() throws Exception {
        // A loopback socket that accepts connections but never answers, closed by
        // try-with-resources.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            player.setUp("http://127.0.0.1:" + silent.getLocalPort() + "/silent.m3u8", "第3集");
            calls.clear();
            player.getStartButton().performClick();
            // Nothing at 9.9 s, one onSourceError just past 10 s, so the prepare timeout fires
            // between the two.
            idle(9_900);
            assertTrue(calls.isEmpty());
            idle(200);
            assertEquals(Collections.singletonList("onSourceError"), calls);
        }
        // Episode 4 is past the served media, so preparing fails.
        player.setUp(media(4), "第4集");
        calls.clear();
        player.getStartButton().performClick();
        TestServer.waitFor(() -> !calls.isEmpty());
        // Eleven more seconds still leave a single onSourceError and the error state.
        idle(11_000);
        assertEquals(CURRENT_STATE_ERROR, state(player));
        assertEquals(Collections.singletonList("onSourceError"), calls);
        App.getInstance().setAppConfig(new Gson().fromJson("{\"playAd\":1}", AppConfig.class));
        // With error play set, startAd plays directly and onAdStart is never called.
        player.setErrorPlay(true);
        player.setUp(url, "第1集");
        player.startAd(0, host);
        TestServer.waitFor(() -> state(player) == CURRENT_STATE_PLAYING);
        assertFalse(calls.contains("onAdStart"));
    }
}
