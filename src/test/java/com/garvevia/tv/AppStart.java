/*
 * Drives the app under Robolectric through three screens in the order a user sees them. It starts
 * from the splash screen, goes to the main screen, and ends on the video detail screen once
 * playback has begun. Each step uses TestServer.waitFor to run the main looper until a condition
 * holds. tap and collect walk the view tree depth first, and show turns the decor view into
 * printed texts and a PNG.
 */
package com.garvevia.tv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvevia.tv.activity.MainActivity;
import com.garvevia.tv.activity.SplashActivity;
import com.garvevia.tv.activity.VideoDetailActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: runs the app from its launcher with the API stand-in, as Android
 * would, and shows each screen that comes up (its texts, and a picture under target/start/).
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.start();
        System.out.println("API stand-in on " + TestServer.host());
        // Permissions are granted up front so the splash screen does not stop on permission
        // requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        View ad = splash.findViewById(R.id.layout_ad);
        // The splash either shows its ad layout or goes straight on to the next screen, so this
        // first wait accepts either outcome before the first picture.
        TestServer.waitFor(() -> ad.getVisibility() == View.VISIBLE || shadowOf(splash).peekNextStartedActivity() != null);
        show(splash);
        // The second wait lets any ad run out until the splash starts its next activity.
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Unlike the peek calls above, getNextStartedActivity consumes the intent, which then
        // builds the main screen the way the system would.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Nothing marks the main screen as loaded, so this only runs the looper for three seconds
        // of real time.
        long until = System.currentTimeMillis() + 3000;
        TestServer.waitFor(() -> System.currentTimeMillis() > until);
        show(main);
        // Clicks the clickable ancestor of the first view showing that title, which starts the
        // detail screen read back on the next line.
        tap(main.getWindow().getDecorView(), "星河旅人");
        Activity detail = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GSYVideoManager player = GSYVideoManager.instance();
        // Waits until the shared player reports playing, then prints position and duration three
        // times, about a second apart.
        TestServer.waitFor(player::isPlaying);
        for (int i = 0; i < 3; i++) {
            System.out.println("Screen: VideoDetailActivity  playing " + player.getCurrentPosition() + " / " + player.getDuration() + " ms");
            long later = System.currentTimeMillis() + 1000;
            TestServer.waitFor(() -> System.currentTimeMillis() > later);
        }
        show(detail);
    }

    /** Clicks the first view showing text, or its nearest clickable parent. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs from the matching text view through its parents, stopping at the first
            // clickable one or when the parent is not a View.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        // The instanceof test in the loop condition ends the search at once for plain views with
        // no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "  texts: " + texts);
        // Needs a laid-out root, because the bitmap takes the decor view's size, and createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // An existing folder is reused, and a later run overwrites the PNG named after the same
        // activity class.
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped along with its whole subtree, so hidden layouts add
        // no texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
