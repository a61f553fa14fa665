package com.garvevia.tv.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.model.HistoryMovie;
import com.garvevia.tv.util.floatUtil.FloatGSYVideoManager;
import com.garvevia.tv.util.floatUtil.FloatWindow;
import com.garvevia.tv.widget.FloatPlayerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingVideoTest {
    private final Activity main = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The floating manager is a singleton, so its playing state and listener show the floating
     * video alone.
     */
    private final FloatGSYVideoManager manager = FloatGSYVideoManager.instance();

    /** As VideoDetailActivity.onWindowClick opens it (no headers, as the downloads screen passes). */
    private FloatPlayerView open(long position) {
        TestServer.start();
        String url = TestServer.host() + "/media/1001/1/1.m3u8";
        HistoryMovie movie = new HistoryMovie();
        movie.setVideoId("1001");
        movie.setLastViewTime(position);
        // Removes any window left by an earlier test, so FloatWindow.get returns the one built
        // here.
        FloatWindow.destroy();
        FloatPlayerView view = new FloatPlayerView(main, movie, null, url, 1.5f);
        // The 0.6f width fraction is checked below as (int) (widthPixels * 0.6f).
        FloatWindow.with(main.getApplicationContext()).setView(view).setWidth(0, 0.6f).setHeight(0, 0.4f)
                .setX(0, 0.8f).setY(1, 0.3f).setMoveType(2).setFilter(false).setMoveStyle(500, new BounceInterpolator()).build();
        FloatWindow.get().show();
        TestServer.waitFor(manager::isPlaying);
        return view;
    }

    /**
     * Moves the main looper clock, which drives the player's control-hiding delay.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View v) {
        // Down and up at the same point with no move, so the view takes it as a click, not a drag.
        touch(v, MotionEvent.ACTION_DOWN, 20, 100);
        touch(v, MotionEvent.ACTION_UP, 20, 100);
    }

    private static int shown(View v, int id) { return v.findViewById(id).getVisibility(); }

    @Test
    public void playsPausesShowsControlsDragsAndCloses() {
        FloatPlayerView view = open(500);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals((int) (main.getResources().getDisplayMetrics().widthPixels * 0.6f), params.width);
        // The seek to 500 ms is allowed 100 ms of drift.
        assertEquals(500, manager.getCurrentPosition(), 100);
        assertEquals(8, ((ProgressBar) view.findViewById(R.id.bottom_progressbar)).getProgress());
        FloatingVideo video = (FloatingVideo) view.getChildAt(0);
        assertEquals(1.5f, video.getSpeed(), 0);
        // The first click pauses and the second resumes.
        video.getStartButton().performClick();
        assertFalse(manager.isPlaying());
        video.getStartButton().performClick();
        assertTrue(manager.isPlaying());
        // With 2.6 s and no touch, the controls have hidden themselves.
        idle(2_600);
        assertEquals(View.GONE, shown(view, R.id.iv_float_video_back));
        tap(view);
        assertEquals(View.VISIBLE, shown(view, R.id.iv_float_video_back));
        assertEquals(View.VISIBLE, shown(view, R.id.start));
        // A second tap hides the controls the first tap showed.
        tap(view);
        assertEquals(View.GONE, shown(view, R.id.iv_float_video_fullscreen));
        // Dragging 20 to 80 must move the window's x by the finger's 60 px.
        int x = params.x;
        touch(view, MotionEvent.ACTION_DOWN, 20, 100);
        touch(view, MotionEvent.ACTION_MOVE, 80, 100);
        touch(view, MotionEvent.ACTION_UP, 80, 100);
        assertEquals(x + 60, params.x);
        // A drag does not count as a tap, so the controls stay hidden.
        assertEquals(View.GONE, shown(view, R.id.iv_float_video_back));
        // Closing destroys the window, and the detach that follows clears the manager's listener
        // and stops playback.
        view.findViewById(R.id.iv_float_video_back).performClick();
        assertNull(FloatWindow.get());
        assertFalse(view.isAttachedToWindow());
        assertNull(manager.listener());
        assertFalse(manager.isPlaying());
    }
}
