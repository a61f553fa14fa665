/*
 * Robolectric tests for QuickLoginActivity, covering verification codes and login against
 * TestServer. The signing step is handled by a Flutter method channel, and sign(false) makes that
 * channel return a wrong signature. code() reads the last code the server issued through an admin
 * endpoint, and sendCode presses the code button and returns that value. The static helpers,
 * register included, are also imported by RegisterFirstActivityTest. waitToast clears the toast
 * record after each match, so a repeated message must come from a new toast.
 */
package com.garvevia.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvevia.tv.App;
import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.event.MethodChannelPlugin;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.util.AppUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Clicks with no looper run, unlike the click helper in MainActivityTest.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing here stops a later wait for the same text from matching this toast.
        ShadowToast.reset();
    }

    /** The Dart side signs for real (good) or answers a wrong signature. */
    static void sign(boolean good) {
        // The good case installs no handler, so it relies on the engine field being cleared to
        // drop any bad handler set by an earlier call.
        App.getInstance().flutterEngine = null;
        if (!good) {
            App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger()
                    .setDartHandler(MethodChannelPlugin.CHANNEL, (call, r) -> r.success("bad"));
        }
    }

    /** The last code the server sent to phone, or null. */
    static String code(String phone) {
        JsonObject o = JsonParser.parseString(TestServer.call("GET", "/admin/code?phone=" + phone)).getAsJsonObject();
        // A 200 envelope holds the code under data.code, returned as a string; any other envelope
        // code yields null.
        return o.get("code").getAsInt() == 200 ? o.getAsJsonObject("data").get("code").getAsString() : null;
    }

    /** 获取验证码 on a; returns the code the server sent to phone. */
    static String sendCode(Activity a, String phone) {
        click(a, R.id.tv_code);
        // The button turns disabled once a send succeeds, so the server holds the code before it
        // is read.
        TestServer.waitFor(() -> !a.findViewById(R.id.tv_code).isEnabled());
        return code(phone);
    }

    /** Registers phone through RegisterFirstActivity; the user stays logged in. */
    static void register(String phone) {
        RegisterFirstActivity a = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_code, sendCode(a, phone));
        click(a, R.id.btn_login);
        TestServer.waitFor(a::isFinishing);
    }

    @Test
    public void getCode() {
        QuickLoginActivity a = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        click(a, R.id.tv_code);
        waitToast("请输入手机号");
        type(a, R.id.et_phone, "   ");
        click(a, R.id.tv_code);
        // A field of blank spaces gets the same toast as an empty one.
        waitToast("请输入手机号");

        // The phone is typed with spaces, while the server is queried without them below, so the
        // app sends the digits with the spaces removed.
        type(a, R.id.et_phone, "139 0006 0001");
        sign(false);
        click(a, R.id.tv_code);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.tv_code).isEnabled());
        // With a bad signature the dialog closes, the button stays enabled and the server stores
        // no code.
        assertNull(code("13900060001"));
        // signing itself fails: the loading dialog closes
        App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .setDartHandler(MethodChannelPlugin.CHANNEL, (call, r) -> r.error("sign", "failed", null));
        // The signing call itself now fails, and the loading dialog must still close.
        click(a, R.id.tv_code);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        sign(true);
        assertNotNull(sendCode(a, "13900060001"));
        waitToast("验证码已成功发送");
        // The countdown starts at 59 seconds; after 59 seconds of looper time the button is
        // re-enabled with its resend label.
        assertEquals("59秒后重发", text(a, R.id.tv_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("重新发送", text(a, R.id.tv_code));
        assertTrue(a.findViewById(R.id.tv_code).isEnabled());
    }

    @Test
    public void loginFromMineStoresUserAndCloses() {
        // The account exists on the server, but after logoutClear the app has no login.
        register("13900060002");
        AppUtil.logoutClear();
        MineActivity m = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The change-phone entry is hidden while logged out.
        assertEquals(View.GONE, m.findViewById(R.id.tv_mine_change_phone).getVisibility());
        click(m, R.id.tv_mine_login);
        QuickLoginActivity a = Robolectric.buildActivity(QuickLoginActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();

        click(a, R.id.btn_login);
        // The phone is checked before the code, so an empty form reports the phone first.
        waitToast("请输入手机号");
        type(a, R.id.et_phone, "139 0006 0002");
        click(a, R.id.btn_login);
        waitToast("请输入验证码");
        type(a, R.id.et_code, sendCode(a, "13900060002"));
        sign(false);
        click(a, R.id.btn_login);
        // A wrong signature on login gives a toast and leaves the user logged out.
        waitToast("签名错误");
        assertFalse(AppInfoSPManager.getInstance().isLogined());

        sign(true);
        click(a, R.id.btn_login);
        // Success finishes the screen and stores the phone without spaces.
        TestServer.waitFor(a::isFinishing);
        assertTrue(AppInfoSPManager.getInstance().isLogined());
        assertEquals("13900060002", AppInfoSPManager.getInstance().getUserPhone());
    }
}
