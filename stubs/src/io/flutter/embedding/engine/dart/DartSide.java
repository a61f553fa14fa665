// Stand-in for this app's Dart side, which is absent: the one class that answers the calls the Java
// code makes on the "com.garvevia.tv/native" channel, on the formats of the API stand-in (stubs/server):
//   firstOpen  accepts the first-open report, answers "ok".
//   sign       "url|ts|ver|dir|x|y|<SendToFlutterBean json>|<play domain>" -> "body|sign", where
//              body = Base64(json) and sign = HMAC-SHA256 hex of body + ts.
//   url        "url|ts|ver|dir|x|y|<raw play POST body>" -> the envelope's data (ParsedVideoUrlList JSON).
//   plays      "videoId|<raw allplayurl body>" -> the envelope's data (VideoDetailPlayResult JSON).
//   taskSign   {"text", "timestamp"} -> HMAC-SHA256 hex of text + timestamp (EncryptionUtil).
package io.flutter.embedding.engine.dart;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class DartSide {

    static final String CHANNEL = "com.garvevia.tv/native";

    /** Shared with stubs/server (stubserver.Sign). */
    static final String SIGN_KEY = "garvevia-stand-in-sign-key";

    private DartSide() {
    }

    /** The Dart main(): registers the channel handler. */
    static void main(BinaryMessenger messenger) {
        messenger.setDartHandler(CHANNEL, new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                handle(call, result);
            }
        });
    }

    static void handle(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "firstOpen":
                result.success("ok");
                break;
            case "sign":
                sign(call.arguments, result);
                break;
            case "url":
                url(call.arguments, result);
                break;
            case "plays":
                plays(call.arguments, result);
                break;
            case "taskSign":
                taskSign(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    private static void sign(Object arguments, MethodChannel.Result result) {
        String[] parts = split(arguments, 7);
        if (parts == null) {
            result.error("argument", "sign needs url|ts|ver|dir|x|y|json|domain", null);
            return;
        }
        String rest = parts[6];
        int cut = rest.lastIndexOf('|');
        String json = cut < 0 ? rest : rest.substring(0, cut);
        try {
            JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            result.error("argument", "sign: bad json", null);
            return;
        }
        String body = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        result.success(body + "|" + hmacHex(body + parts[1]));
    }

    private static void url(Object arguments, MethodChannel.Result result) {
        String[] parts = split(arguments, 7);
        if (parts == null) {
            result.error("argument", "url needs url|ts|ver|dir|x|y|body", null);
            return;
        }
        JsonObject data = envelopeData(parts[6], result);
        if (data == null) {
            return;
        }
        if (!data.has("items") || !data.get("items").isJsonArray()) {
            result.error("format", "url: no items", null);
            return;
        }
        result.success(data.toString());
    }

    private static void plays(Object arguments, MethodChannel.Result result) {
        String[] parts = split(arguments, 2);
        if (parts == null) {
            result.error("argument", "plays needs videoId|body", null);
            return;
        }
        JsonObject data = envelopeData(parts[1], result);
        if (data == null) {
            return;
        }
        if (data.has("videoId") && !parts[0].equals(data.get("videoId").getAsString())) {
            result.error("format", "plays: other video " + data.get("videoId").getAsString(), null);
            return;
        }
        if (!data.has("sources") || !data.get("sources").isJsonArray()) {
            result.error("format", "plays: no sources", null);
            return;
        }
        result.success(data.toString());
    }

    private static void taskSign(MethodCall call, MethodChannel.Result result) {
        Object text = call.argument("text");
        Object timestamp = call.argument("timestamp");
        if (text == null || timestamp == null) {
            result.error("argument", "taskSign needs text and timestamp", null);
            return;
        }
        long seconds = timestamp instanceof Number ? ((Number) timestamp).longValue() : Long.parseLong(timestamp.toString());
        result.success(hmacHex(text.toString() + seconds));
    }

    /** The {code,msg,data} envelope's data object, or null after reporting an error. */
    private static JsonObject envelopeData(String raw, MethodChannel.Result result) {
        try {
            JsonObject envelope = JsonParser.parseString(raw).getAsJsonObject();
            int code = envelope.has("code") ? envelope.get("code").getAsInt() : 0;
            if (code != 200) {
                String msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
                result.error(String.valueOf(code), msg, null);
                return null;
            }
            JsonElement data = envelope.get("data");
            if (data == null || !data.isJsonObject()) {
                result.error("format", "no data", null);
                return null;
            }
            return data.getAsJsonObject();
        } catch (RuntimeException e) {
            result.error("format", "not an envelope: " + e.getMessage(), null);
            return null;
        }
    }

    private static String[] split(Object arguments, int count) {
        if (!(arguments instanceof String)) {
            return null;
        }
        String[] parts = ((String) arguments).split("\\|", count);
        return parts.length == count ? parts : null;
    }

    static String hmacHex(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
