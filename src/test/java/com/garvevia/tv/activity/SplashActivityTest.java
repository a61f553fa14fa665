/*
 * Robolectric tests that launch SplashActivity against the local TestServer and check where it
 * leads. Most tests set the server's splash mode through its admin endpoint, or point
 * Config.HOST_PROPERTY at a chosen URL, and grant the permissions. They then launch the activity
 * with a launcher intent and wait for the intent that opens MainActivity. Along the way they check
 * the stored config, ad views and clicks, the SDK splash container, and the permission dialogs.
 * One test replaces every Rx observable's subscription with a canned ad list through RxJavaHooks
 * and resets the hooks afterwards.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.bean.Ad;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.http.HttpResult;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscriber;
import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The runtime permissions the splash screen asks for; the permission test checks that the
     * request has exactly this many entries and builds its denial array to match.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private Application app;

    @Before
    public void setUp() {
        // Started before every test, so host() and call() reach a running server.
        TestServer.start();
        // Used through its shadow to grant permissions and to read the activities the tests start.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestServer.start();
    }

    private ActivityController<SplashActivity> launch() {
        // The same action and category the launcher uses; setup() drives the activity through
        // create, start and resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    private SplashActivity launchWithMode(int splashAd) {
        // Sets the server's splashAd mode, with splashAdTime 0, before the activity asks for its
        // config.
        TestServer.call("POST", "/admin/config?splashAdTime=0&splashAd=" + splashAd);
        // Granted before launch, so the activity does not stop at a permission request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return launch().get();
    }

    /** Waits until the activity starts the main screen (passing over the permission request). */
    private Intent waitForStart(SplashActivity activity) {
        // A one-slot array, because the lambda may only capture effectively final locals but must
        // hand back the intent it finds.
        Intent[] main = new Intent[1];
        TestServer.waitFor(() -> {
            // Drains every started intent; those with no component are passed over, and the last
            // one that names a component is kept.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    main[0] = i;
                }
            }
            return main[0] != null;
        });
        return main[0];
    }

    @Test
    public void modeZeroStoresConfigAndGoesToMain() {
        // With mode 0, the test expects the activity to go straight on to MainActivity and then
        // finish.
        SplashActivity activity = launchWithMode(0);
        Intent next = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TestServer.waitFor(activity::isFinishing);
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        // The API domain is the server host with "/api/" appended, as the config served by
        // TestServer gives it.
        assertEquals(TestServer.host() + "/api/", sp.getApiDomain());
        assertEquals(TestServer.host() + "/play/", Config.getHttpPlay());
        assertNotNull(sp.getMyConfig());
        assertEquals(0, App.getInstance().getAppConfig().getSplashAd());
        assertNotNull(App.getInstance().getZhiZhangNgBean().getBase_url());
        assertTrue(sp.getSplashAdTime() > 0);
    }

    @Test
    public void modeOneShowsImageAdWithSkipAndClick() {
        SplashActivity activity = launchWithMode(1);
        // In mode 1 the ad layout must become visible before the image and skip views can be
        // clicked.
        View layoutAd = activity.findViewById(R.id.layout_ad);
        TestServer.waitFor(() -> layoutAd.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.iv_ad).performClick();
        // Clicking the ad image opens its URL with ACTION_VIEW; the URL must match the ad URL the
        // activity stored.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(web.getDataString(), AppInfoSPManager.getInstance().getAdUrl());
        // the click was reported: the server's count for ad 1 is already 1 before this second click
        TestServer.waitFor(() -> TestServer.call("POST", "/api/ad/click?id=1&adType=0").contains("\"clicks\":3"));
        // The skip view goes to MainActivity without waiting for the countdown.
        activity.findViewById(R.id.tv_jump).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void modeOneCountdownGoesToMain() {
        // Without any click, the countdown alone must lead to MainActivity.
        SplashActivity activity = launchWithMode(1);
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void modeTwoShowsSdkSplashUntilTimeOver() {
        SplashActivity activity = launchWithMode(2);
        FrameLayout container = activity.findViewById(R.id.splash_container);
        // Mode 2 adds the SDK splash view as the container's only child before the activity moves
        // on.
        TestServer.waitFor(() -> container.getChildCount() == 1);
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void noNetworkUsesStoredConfig() {
        AppInfoSPManager.getInstance().setMyConfig("{\"apiUrl\":\"http://127.0.0.1:9\",\"playUrl\":\"http://127.0.0.1:9\",\"splashAd\":0,\"ppEnc\":\"\"}");
        System.setProperty(Config.HOST_PROPERTY, "http://127.0.0.1:9");
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity activity = launch().get();
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/", AppInfoSPManager.getInstance().getApiDomain());
    }

    @Test
    public void failedOrUnreadableConfigGoesToMain() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // the config request sent to: no such route (code 404), the notice (code 200, no apiUrl), an image (no JSON)
        for (String at : new String[]{"/none", "/raw/master/yy?", "/img/config.png?"}) {
            // Each path appended to the host gives a config URL that answers in a different
            // unusable way; every launch must still reach MainActivity.
            System.setProperty(Config.HOST_PROPERTY, TestServer.host() + at);
            assertEquals(MainActivity.class.getName(), waitForStart(launch().get()).getComponent().getClassName());
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void splashAdOfAnotherTypeGoesToMain() {
        // One ad with adType 1, parsed into the same generic type the activity's ad request
        // produces.
        HttpResult<List<Ad>> ads = new Gson().fromJson("{\"code\":200,\"data\":[{\"id\":1,\"adType\":1}]}",
                new TypeToken<HttpResult<List<Ad>>>() { }.getType());
        // Every observable that starts now emits this list to its subscriber instead of running
        // its own request. Mode 1 then finds only an ad of another type and goes on to
        // MainActivity. The finally block resets the hooks so that later tests use the real
        // server.
        RxJavaHooks.setOnObservableStart((o, s) -> sub -> ((Subscriber) sub).onNext(ads));
        try {
            assertEquals(MainActivity.class.getName(), waitForStart(launchWithMode(1)).getComponent().getClassName());
        } finally {
            RxJavaHooks.reset();
        }
    }

    @Test
    public void permissionsAskedThenRationaleThenSettings() {
        // Launched without grants, so the activity requests all the permissions at once.
        ActivityController<SplashActivity> controller = launch();
        SplashActivity activity = controller.get();
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // denied with rationale: the explanation dialog, whose 继续 asks again
        for (String p : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        // Simulates the user's answer by calling the callback directly with every permission
        // denied.
        activity.onRequestPermissionsResult(1, PERMISSIONS, denied);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the dialog button posted, including the new permission
        // request.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // never ask again: the settings dialog; back from settings with the permissions, the app goes on
        for (String p : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        activity.onRequestPermissionsResult(1, PERMISSIONS, denied);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings != rationale && settings.isShowing());
        // Empties the queue of started intents, so the next one read is the one the settings
        // button starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission requests made so far
        }
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Mode 0 for the rest of the test. After the grant, pause and resume stand in for
        // returning from the settings screen, and the test expects resume to carry on to
        // MainActivity.
        TestServer.call("POST", "/admin/config?splashAd=0");
        shadowOf(app).grantPermissions(PERMISSIONS);
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }
}
