// API stand-in for the app's backend (stubs/server): the signature format shared with the app's
// Dart-side stand-in (io.flutter.embedding.engine.dart.DartSide): HMAC-SHA256, lower-case hex,
// over text + timestamp (seconds), with one shared key.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Sign {

    static final String KEY = "garvevia-stand-in-sign-key";

    /** A signature is accepted this many seconds either side of the server's clock. */
    static final long MAX_SKEW_SECONDS = 600;

    private Sign() {
    }

    public static String hmacHex(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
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

    /** True when sign is the signature of text + timestamp and the timestamp is fresh. */
    static boolean check(String text, String timestamp, String sign) {
        if (text == null || timestamp == null || sign == null) {
            return false;
        }
        long seconds;
        try {
            seconds = Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > MAX_SKEW_SECONDS) {
            return false;
        }
        byte[] expected = hmacHex(text + seconds).getBytes(StandardCharsets.UTF_8);
        byte[] given = sign.trim().toLowerCase().getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expected, given);
    }
}
