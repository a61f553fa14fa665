package com.garvevia.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvevia.tv.bean.User;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.util.AppUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ApiServer;
import stubserver.Sign;

/**
 * Starts the API stand-in once and points the app at it; helpers to wait for the app's async work.
 */
public final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(Config.HOST_PROPERTY, host());
        try {
            // ButterKnife takes clicks again only once the main looper runs; a test that ended before
            // that would leave every later test's clicks ignored.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public static String host() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in 10 s");
    }

    /** Logs a phone in through the stand-in (code, then login, or register for a new phone) and stores the user as the app does. */
    public static User login(String phone) {
        long ts = System.currentTimeMillis() / 1000;
        call("POST", "/api/user/code?phone=" + phone + "&sign=" + Sign.hmacHex(phone + ts) + "&timestamp=" + ts);
        String code = JsonParser.parseString(call("GET", "/admin/code?phone=" + phone))
                .getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
        String form = "?phone=" + phone + "&code=" + code + "&sign=" + Sign.hmacHex(phone + code + ts) + "&timestamp=" + ts;
        JsonObject reply = JsonParser.parseString(call("POST", "/api/user/login" + form)).getAsJsonObject();
        if (reply.get("code").getAsInt() == 404) {
            reply = JsonParser.parseString(call("POST", "/api/user/register" + form)).getAsJsonObject();
        }
        User user = new Gson().fromJson(reply.get("data"), User.class);
        AppUtil.saveUserInfo(user);
        return user;
    }

    /** Sends a request to the stand-in (e.g. POST /admin/config?splashAd=1) and returns the body. */
    public static String call(String method, String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(host() + pathAndQuery).openConnection();
            c.setRequestMethod(method);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
