// Stand-in for the "mutil" online-notice helper (a local library of the original app): fetches the
// notice at the given URL and shows it in a dialog; not the real library.
package mutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class OnlineDialog {
    private static final int TIMEOUT_MS = 5000;

    private OnlineDialog() {
    }

    /**
     * The body is either JSON {"code":200,"data":{"title":..,"content":..}} (shown when data.content
     * is non-empty) or plain text (shown when non-empty). Failures are ignored.
     */
    public static void show(final Activity activity, final String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = fetch(url).trim();
                } catch (Exception e) {
                    return;
                }
                String title = "公告";
                String content = null;
                if (body.startsWith("{")) {
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONObject data = json.optJSONObject("data");
                        if (json.optInt("code", 200) == 200 && data != null) {
                            content = data.optString("content", "");
                            if (!TextUtils.isEmpty(data.optString("title", ""))) {
                                title = data.optString("title");
                            }
                        }
                    } catch (JSONException e) {
                        content = body;
                    }
                } else {
                    content = body;
                }
                if (!TextUtils.isEmpty(content)) {
                    showOnUi(activity, title, content);
                }
            }
        }, "OnlineDialog");
        t.setDaemon(true);
        t.start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void showOnUi(final Activity activity, final String title, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("知道了", null)
                        .show();
            }
        });
    }
}
