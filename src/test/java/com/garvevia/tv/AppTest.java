/*
 * Two Robolectric checks on app-wide behaviour. The theme starts at 1, and setMyTheme both posts a
 * ChangeThemeEvent and saves the new value. A screen brought back from the background opens
 * RestartSplashActivity, which finishes at once under the server's config.
 */
package com.garvevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garvevia.tv.activity.MineActivity;
import com.garvevia.tv.activity.RestartSplashActivity;
import com.garvevia.tv.event.ChangeThemeEvent;
import com.garvevia.tv.util.floatUtil.FloatGSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Subscriber for the default EventBus, which finds onEvent by its name; theme stays -1 if no
     * event arrives.
     */
    public static class ThemeListener {
        public int theme = -1;

        public void onEvent(ChangeThemeEvent e) {
            theme = e.getTheme();
        }
    }

    @Test
    public void startsWithThemeOneAndStoresTheNewTheme() {
        App app = App.getInstance();
        // Read before setMyTheme, so it checks the starting value.
        assertEquals(1, App.theme);
        ThemeListener listener = new ThemeListener();
        EventBus.getDefault().register(listener);
        app.setMyTheme(2);
        // The assertion below holds only if the event was delivered during setMyTheme, before this
        // unregister.
        EventBus.getDefault().unregister(listener);
        assertEquals(2, listener.theme);
        // Read back from the private preferences file named cookie under key theme; the default 0
        // would show if nothing had been written.
        assertEquals(2, app.getSharedPreferences("cookie", Context.MODE_PRIVATE).getInt("theme", 0));
        // The floating player and the main player must share one option list object, not just
        // equal lists.
        assertSame(GSYVideoManager.instance().getOptionModelList(), FloatGSYVideoManager.instance().getOptionModelList());
    }

    @Test
    public void backFromBackgroundShowsRestartSplashWhichCloses() {
        TestServer.start();
        ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
        // pause then stop sends the screen to the background; start alone brings it back, and that
        // is when the restart splash is requested.
        screen.pause().stop();
        screen.start();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(RestartSplashActivity.class.getName(), next.getComponent().getClassName());
        // Granted before the restart splash is built, so it does not stop on permission requests.
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        // splashAd 0 in the app's config: the restart splash closes back to the screen the user was on
        RestartSplashActivity restart = Robolectric.buildActivity(RestartSplashActivity.class, next).setup().get();
        // Finishing is already true right after setup, with no looper wait.
        assertTrue(restart.isFinishing());
    }
}
