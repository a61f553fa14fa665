// API stand-in for the app's backend (stubs/server): its data (loaded from stubs/server/data.json)
// and the state it keeps in memory while it runs: codes sent per phone, users and tokens,
// favourites, coins, tasks done, sign-ins, invite codes used, NG tokens. It never grants VIP.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Store {

    /** A refused request: HTTP status, envelope code and message. */
    static final class Fail extends RuntimeException {
        final int http;
        final int code;

        Fail(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    static Fail fail(int code, String msg) {
        return new Fail(200, code, msg);
    }

    static final class User {
        String id;
        String phone;
        String nickname;
        String avatar = "";
        String introduction = "";
        String inviteCode;
        int coin;
        LocalDate signInDate;
        int signInDays;
        boolean usedInviteCode;
        final Map<String, LocalDate> tasksDone = new HashMap<>();
        final LinkedHashSet<Long> favors = new LinkedHashSet<>();
        final List<JsonObject> coinHistory = new ArrayList<>();
    }

    private static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static final long CODE_LIFETIME_SECONDS = 300;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final JsonObject config;
    private final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> userIdByPhone = new HashMap<>();
    private final Map<String, String> userIdByToken = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> ngTokens = new HashMap<>();
    private final Map<Long, Integer> adClicks = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private long nextUserId = 10001;

    Store(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
        config = data.getAsJsonObject("config").deepCopy();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject video = e.getAsJsonObject();
            videos.put(video.get("videoId").getAsLong(), video);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject seed = e.getAsJsonObject();
            User user = new User();
            user.id = seed.get("id").getAsString();
            user.phone = seed.get("phone").getAsString();
            user.nickname = str(seed, "nickname");
            user.introduction = str(seed, "introduction");
            user.coin = seed.has("coin") ? seed.get("coin").getAsInt() : 0;
            user.inviteCode = str(seed, "inviteCode");
            addUser(user);
            nextUserId = Math.max(nextUserId, Long.parseLong(user.id) + 1);
        }
    }

    // ---------------------------------------------------------------- config / admin

    synchronized JsonObject config(String base) {
        JsonObject out = config.deepCopy();
        out.addProperty("apiUrl", base + "/api");
        out.addProperty("playUrl", base + "/play");
        JsonObject ng = data.getAsJsonObject("ng").deepCopy();
        ng.addProperty("base_url", base + "/ng");
        out.addProperty("ppEnc", base64(ng.toString()));
        return out;
    }

    /** Sets the config keys given (splashAd=1, splashAdTime=0, playAd=0, ...). */
    synchronized JsonObject adminConfig(Map<String, String> params, String base) {
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!config.has(p.getKey())) {
                continue;
            }
            if (config.get(p.getKey()).getAsJsonPrimitive().isNumber()) {
                try {
                    config.addProperty(p.getKey(), Integer.parseInt(p.getValue().trim()));
                } catch (NumberFormatException e) {
                    throw fail(400, p.getKey() + " 须为整数");
                }
            } else {
                config.addProperty(p.getKey(), p.getValue());
            }
        }
        return config(base);
    }

    synchronized JsonObject adminCode(String phone) {
        Code code = codes.get(phone);
        if (code == null) {
            throw fail(404, "没有发给该手机号的验证码");
        }
        JsonObject out = new JsonObject();
        out.addProperty("phone", phone);
        out.addProperty("code", code.code);
        return out;
    }

    JsonObject notice() {
        return data.getAsJsonObject("notice").deepCopy();
    }

    synchronized JsonObject upgrade() {
        return data.getAsJsonObject("upgrade").deepCopy();
    }

    /** The latest version; its apk only when it is newer than the version sent. */
    synchronized JsonObject appCheck(String version) {
        JsonObject upgrade = upgrade();
        if (compareVersions(str(upgrade, "versionName"), version == null ? "" : version) <= 0) {
            upgrade.remove("apk");
        }
        return upgrade;
    }

    /** Compares dotted versions numerically part by part (1.10.0 > 1.9.0); a missing or non-numeric part counts 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sets the latest version's keys given (versionName=1.3.0, versionCode, content, force, apk). */
    synchronized JsonObject adminUpgrade(Map<String, String> params) {
        JsonObject upgrade = data.getAsJsonObject("upgrade");
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (upgrade.has(p.getKey())) {
                boolean number = upgrade.get(p.getKey()).getAsJsonPrimitive().isNumber();
                upgrade.add(p.getKey(), number ? new JsonPrimitive(Integer.valueOf(p.getValue())) : new JsonPrimitive(p.getValue()));
            }
        }
        return upgrade();
    }

    // ---------------------------------------------------------------- ads

    synchronized JsonArray ads(String position, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (position.equals(str(ad, "position"))) {
                JsonObject copy = ad.deepCopy();
                copy.remove("position");
                copy.addProperty("adImgUrl", abs(base, str(ad, "adImgUrl")));
                out.add(copy);
            }
        }
        return out;
    }

    synchronized JsonObject adClick(String id) {
        long adId = parseLong(id, "id");
        for (JsonElement e : data.getAsJsonArray("ads")) {
            if (e.getAsJsonObject().get("id").getAsLong() == adId) {
                int clicks = adClicks.merge(adId, 1, Integer::sum);
                JsonObject out = new JsonObject();
                out.addProperty("clicks", clicks);
                return out;
            }
        }
        throw fail(404, "广告不存在");
    }

    // ---------------------------------------------------------------- account

    synchronized JsonObject sendCode(String phone, String sign, String timestamp) {
        checkPhone(phone);
        checkSign(phone, timestamp, sign);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, now()));
        System.out.println("[stubserver] code for " + phone + ": " + code);
        JsonObject out = new JsonObject();
        out.addProperty("expire", CODE_LIFETIME_SECONDS);
        return out;
    }

    synchronized JsonObject login(String phone, String code, String sign, String timestamp) {
        checkPhone(phone);
        checkSign(phone + code, timestamp, sign);
        String id = userIdByPhone.get(phone);
        if (id == null) {
            throw fail(404, "该手机号未注册");
        }
        useCode(phone, code);
        return userJson(users.get(id), newToken(id));
    }

    synchronized JsonObject register(String phone, String code, String sign, String timestamp) {
        checkPhone(phone);
        checkSign(phone + code, timestamp, sign);
        if (userIdByPhone.containsKey(phone)) {
            throw fail(409, "该手机号已注册");
        }
        useCode(phone, code);
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.phone = phone;
        user.nickname = "用户" + phone.substring(phone.length() - 4);
        user.inviteCode = "GV" + user.id;
        addUser(user);
        return userJson(user, newToken(user.id));
    }

    /** The code goes to the user's current phone; newPhone must be free. */
    synchronized JsonObject changePhone(User user, String newPhone, String code, String sign, String timestamp) {
        checkPhone(newPhone);
        checkSign(newPhone + code, timestamp, sign);
        if (newPhone.equals(user.phone)) {
            throw fail(400, "新手机号与当前手机号相同");
        }
        if (userIdByPhone.containsKey(newPhone)) {
            throw fail(409, "该手机号已被使用");
        }
        useCode(user.phone, code);
        userIdByPhone.remove(user.phone);
        user.phone = newPhone;
        userIdByPhone.put(newPhone, user.id);
        return userJson(user, null);
    }

    /** The user of "Authorization: Bearer <token>", or HTTP 401. */
    synchronized User auth(String authorization) {
        if (authorization != null && authorization.startsWith("Bearer ")) {
            String id = userIdByToken.get(authorization.substring(7).trim());
            if (id != null) {
                return users.get(id);
            }
        }
        throw new Fail(401, 401, "请先登录");
    }

    /** Like auth, but null when no valid token is sent. */
    synchronized User optionalAuth(String authorization) {
        try {
            return auth(authorization);
        } catch (Fail e) {
            return null;
        }
    }

    synchronized JsonObject userInfo(User user) {
        return userJson(user, null);
    }

    synchronized JsonObject inputInviteCode(User user, String code, String sign, String timestamp) {
        checkSign(user.id + code, timestamp, sign);
        if (user.usedInviteCode) {
            throw fail(409, "已填写过邀请码");
        }
        User inviter = null;
        for (User u : users.values()) {
            if (u.inviteCode != null && u.inviteCode.equalsIgnoreCase(code == null ? "" : code.trim())) {
                inviter = u;
            }
        }
        if (inviter == null) {
            throw fail(404, "邀请码不存在");
        }
        if (inviter == user) {
            throw fail(400, "不能填写自己的邀请码");
        }
        user.usedInviteCode = true;
        int reward = taskByType(1).get("coin").getAsInt();
        addCoin(user, reward, "填写邀请码");
        addCoin(inviter, reward, "邀请好友");
        JsonObject out = new JsonObject();
        out.addProperty("coin", user.coin);
        out.addProperty("reward", reward);
        return out;
    }

    // ---------------------------------------------------------------- tasks / coins

    synchronized JsonArray taskList(User user, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            String addition = str(task, "addition");
            task.addProperty("addition", abs(base, addition));
            boolean finished = false;
            if (user != null) {
                int type = task.get("type").getAsInt();
                if (type == 2) {
                    finished = LocalDate.now().equals(user.signInDate);
                } else if (type != 1) {
                    finished = LocalDate.now().equals(user.tasksDone.get(str(task, "id")));
                }
            }
            task.addProperty("finished", finished ? 1 : 0);
            out.add(task);
        }
        return out;
    }

    JsonObject follow(String base) {
        JsonObject out = data.getAsJsonObject("follow").deepCopy();
        out.addProperty("qrCodeUrl", abs(base, str(out, "qrCodeUrl")));
        return out;
    }

    /** Tasks done once a day through this call: every type but 1 (invite) and 2 (sign-in). */
    synchronized JsonObject taskFinish(User user, String taskId, String sign, String timestamp) {
        checkSign(user.id + taskId, timestamp, sign);
        JsonObject task = null;
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            if (str(e.getAsJsonObject(), "id").equals(taskId)) {
                task = e.getAsJsonObject();
            }
        }
        if (task == null) {
            throw fail(404, "任务不存在");
        }
        int type = task.get("type").getAsInt();
        if (type == 1 || type == 2) {
            throw fail(400, "该任务不能这样完成");
        }
        if (LocalDate.now().equals(user.tasksDone.get(taskId))) {
            throw fail(409, "今天已完成该任务");
        }
        user.tasksDone.put(taskId, LocalDate.now());
        int reward = task.get("coin").getAsInt();
        addCoin(user, reward, str(task, "title"));
        JsonObject out = new JsonObject();
        out.addProperty("coin", user.coin);
        out.addProperty("reward", reward);
        return out;
    }

    synchronized JsonObject signIn(User user) {
        LocalDate today = LocalDate.now();
        if (today.equals(user.signInDate)) {
            throw fail(409, "今天已签到");
        }
        user.signInDays = today.minusDays(1).equals(user.signInDate) ? user.signInDays + 1 : 1;
        user.signInDate = today;
        int reward = taskByType(2).get("coin").getAsInt();
        addCoin(user, reward, "签到");
        JsonObject out = new JsonObject();
        out.addProperty("coin", user.coin);
        out.addProperty("reward", reward);
        out.addProperty("signIn", true);
        out.addProperty("signInDays", user.signInDays);
        return out;
    }

    synchronized JsonArray coinHistory(User user) {
        JsonArray out = new JsonArray();
        for (int i = user.coinHistory.size() - 1; i >= 0; i--) {
            out.add(user.coinHistory.get(i).deepCopy());
        }
        return out;
    }

    JsonArray exchangeList(String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("exchange")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("imgUrl", abs(base, str(item, "imgUrl")));
            out.add(item);
        }
        return out;
    }

    synchronized JsonObject exchange(User user, String itemId, String base) {
        for (JsonElement e : exchangeList(base)) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "id").equals(itemId)) {
                int cost = item.get("coin").getAsInt();
                if (user.coin < cost) {
                    throw fail(400, "金币不足");
                }
                addCoin(user, -cost, "兑换 " + str(item, "title"));
                JsonObject out = new JsonObject();
                out.addProperty("coin", user.coin);
                out.add("item", item);
                return out;
            }
        }
        throw fail(404, "商品不存在");
    }

    // ---------------------------------------------------------------- videos

    synchronized JsonArray home(String tab, String base) {
        int t = (int) parseLong(tab, "tab");
        JsonArray out = new JsonArray();
        for (JsonObject video : videos.values()) {
            for (JsonElement e : video.getAsJsonArray("tabs")) {
                if (e.getAsInt() == t) {
                    out.add(homeMovie(video, base));
                }
            }
        }
        return out;
    }

    synchronized JsonArray search(String keyword, String base) {
        JsonArray out = new JsonArray();
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        if (k.isEmpty()) {
            return out;
        }
        for (JsonObject video : videos.values()) {
            String text = (str(video, "title") + " " + str(video, "actor") + " " + str(video, "director") + " "
                    + str(video, "category") + " " + str(video, "area")).toLowerCase();
            if (text.contains(k)) {
                out.add(homeMovie(video, base));
            }
        }
        return out;
    }

    synchronized JsonObject detail(String videoId, String base) {
        JsonObject video = video(videoId);
        JsonObject out = homeMovie(video, base);
        for (String key : new String[]{"type", "actor", "director", "introduction"}) {
            out.addProperty(key, str(video, key));
        }
        out.addProperty("playCount", video.get("playCount").getAsLong());
        out.addProperty("source", video.getAsJsonArray("sources").get(0).getAsJsonObject().get("source").getAsInt());
        return out;
    }

    synchronized JsonObject recommend(String videoId, String base) {
        long id = video(videoId).get("videoId").getAsLong();
        JsonArray items = new JsonArray();
        for (JsonObject video : videos.values()) {
            if (video.get("videoId").getAsLong() != id) {
                items.add(homeMovie(video, base));
            }
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return out;
    }

    /** Every source with its episodes. */
    synchronized JsonObject allPlays(String videoId, String base) {
        JsonObject video = video(videoId);
        long id = video.get("videoId").getAsLong();
        JsonArray sources = new JsonArray();
        for (JsonElement e : video.getAsJsonArray("sources")) {
            JsonObject src = e.getAsJsonObject();
            int source = src.get("source").getAsInt();
            JsonArray plays = new JsonArray();
            for (int ep = 1; ep <= src.get("episodes").getAsInt(); ep++) {
                JsonObject play = new JsonObject();
                play.addProperty("id", id * 100000 + source * 100L + ep);
                play.addProperty("videoId", id);
                play.addProperty("episode", String.valueOf(ep));
                play.addProperty("title", "第" + ep + "集");
                play.addProperty("playUrl", playUrl(base, id, source, ep));
                play.addProperty("downloadUrl", source < 100 ? mediaUrl(base, id, source, ep) : "");
                play.addProperty("source", source);
                play.addProperty("selected", 0);
                plays.add(play);
            }
            JsonObject out = new JsonObject();
            out.addProperty("source", source);
            out.addProperty("sourceName", str(src, "sourceName"));
            out.add("plays", plays);
            sources.add(out);
        }
        JsonObject out = new JsonObject();
        out.addProperty("videoId", id);
        out.add("sources", sources);
        return out;
    }

    synchronized JsonObject videoClick(String videoId) {
        JsonObject video = video(videoId);
        long count = video.get("playCount").getAsLong() + 1;
        video.addProperty("playCount", count);
        JsonObject out = new JsonObject();
        out.addProperty("playCount", count);
        return out;
    }

    synchronized JsonObject feedback(Map<String, String> params) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, String> p : params.entrySet()) {
            item.addProperty(p.getKey(), p.getValue());
        }
        item.addProperty("time", LocalDateTime.now().format(TIME));
        feedback.add(item);
        System.out.println("[stubserver] feedback " + item);
        return new JsonObject();
    }

    synchronized JsonObject favorState(User user, String videoId) {
        long id = video(videoId).get("videoId").getAsLong();
        JsonObject out = new JsonObject();
        out.addProperty("favorite", user.favors.contains(id) ? 1 : 0);
        return out;
    }

    synchronized JsonObject favor(User user, String videoId, boolean add) {
        long id = video(videoId).get("videoId").getAsLong();
        if (add) {
            user.favors.add(id);
        } else {
            user.favors.remove(id);
        }
        return favorState(user, videoId);
    }

    /** True when the episode exists (media requests). */
    synchronized boolean hasEpisode(long videoId, int source, int episode) {
        JsonObject video = videos.get(videoId);
        if (video == null) {
            return false;
        }
        for (JsonElement e : video.getAsJsonArray("sources")) {
            JsonObject src = e.getAsJsonObject();
            if (src.get("source").getAsInt() == source) {
                return episode >= 1 && episode <= src.get("episodes").getAsInt();
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- play domain

    /**
     * The signed play request: form field body = Base64 of {"index","url","sid","videoId"}, header
     * sign = HMAC of body + timestamp. Answers the media of that episode for sources 100..300;
     * a source marked "gone" in data.json lists its episodes but has no media (empty items), and
     * one marked "blank" answers an item without a media URL before the playable one.
     */
    synchronized JsonObject play(String body, String sign, String timestamp, String base) {
        if (body == null || body.isEmpty()) {
            throw fail(400, "缺少 body");
        }
        if (!Sign.check(body, timestamp, sign)) {
            throw fail(403, "签名错误");
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail(400, "body 格式错误");
        }
        JsonObject video = video(str(request, "videoId"));
        long id = video.get("videoId").getAsLong();
        int source = (int) parseLong(str(request, "sid"), "sid");
        int episode = (int) parseLong(str(request, "index"), "index") + 1;
        if (source < 100 || source > 300 || !hasEpisode(id, source, episode)) {
            throw fail(404, "没有该集");
        }
        if (!str(request, "url").endsWith("/res/" + id + "/" + source + "/" + episode)) {
            throw fail(400, "url 与该集不符");
        }
        JsonObject headers = new JsonObject();
        headers.addProperty("Referer", base + "/");
        JsonObject item = new JsonObject();
        item.addProperty("mediaUrl", mediaUrl(base, id, source, episode));
        item.addProperty("mediaResolution", "HD");
        item.addProperty("resolution", "720P");
        item.addProperty("mediaName", "高清");
        item.addProperty("baseHost", base);
        item.add("headers", headers);
        JsonArray items = new JsonArray();
        boolean gone = false;
        boolean blank = false;
        for (JsonElement e : video.getAsJsonArray("sources")) {
            gone |= e.getAsJsonObject().get("source").getAsInt() == source && e.getAsJsonObject().has("gone");
            blank |= e.getAsJsonObject().get("source").getAsInt() == source && e.getAsJsonObject().has("blank");
        }
        if (blank) {
            JsonObject none = item.deepCopy();
            none.remove("mediaUrl");
            items.add(none);
        }
        if (!gone) {
            items.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return out;
    }

    // ---------------------------------------------------------------- NG

    /** {"new_key": 40 digits, "phone_type", "old_key": 24 digits} -> {"code","msg","token","token_id"} */
    synchronized JsonObject ngLogin(JsonObject request) {
        String phoneType = str(data.getAsJsonObject("ng"), "phone_type");
        if (!phoneType.equals(str(request, "phone_type"))) {
            throw fail(400, "phone_type 错误");
        }
        if (!str(request, "new_key").matches("\\d{40}") || !str(request, "old_key").matches("\\d{24}")) {
            throw fail(400, "key 错误");
        }
        String token = hex(16);
        String tokenId = hex(8);
        ngTokens.put(token, tokenId);
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("msg", "ok");
        out.addProperty("token", token);
        out.addProperty("token_id", tokenId);
        return out;
    }

    /** {"video_id","token","token_id"} -> data.response_key = Base64 of {"list":[{"name","board_720","board_480"}]} */
    synchronized JsonObject ngPlayList(JsonObject request, String base) {
        String token = str(request, "token");
        if (token.isEmpty() || !str(request, "token_id").equals(ngTokens.get(token))) {
            throw fail(401, "token 无效");
        }
        JsonObject video = video(str(request, "video_id"));
        long id = video.get("videoId").getAsLong();
        JsonArray list = new JsonArray();
        for (JsonElement e : video.getAsJsonArray("sources")) {
            JsonObject src = e.getAsJsonObject();
            int source = src.get("source").getAsInt();
            if (source <= 300) {
                continue;
            }
            for (int ep = 1; ep <= src.get("episodes").getAsInt(); ep++) {
                JsonObject item = new JsonObject();
                item.addProperty("name", "第" + ep + "集");
                item.addProperty("board_720", mediaUrl(base, id, source, ep));
                item.addProperty("board_480", mediaUrl(base, id, source, ep));
                list.add(item);
            }
            break;
        }
        if (list.size() == 0) {
            throw fail(404, "没有该视频");
        }
        JsonObject decoded = new JsonObject();
        decoded.add("list", list);
        JsonObject out = new JsonObject();
        out.addProperty("response_key", base64(decoded.toString()));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject homeMovie(JsonObject video, String base) {
        JsonObject out = new JsonObject();
        out.addProperty("videoId", video.get("videoId").getAsLong());
        for (String key : new String[]{"title", "category", "year", "area", "updateText"}) {
            out.addProperty(key, str(video, key));
        }
        out.addProperty("imgUrl", abs(base, str(video, "imgUrl")));
        return out;
    }

    /** Sources below 100 play the URL as listed; 100..300 resolve through the play domain; above 300 through NG. */
    static String playUrl(String base, long videoId, int source, int episode) {
        if (source < 100) {
            return mediaUrl(base, videoId, source, episode);
        }
        if (source <= 300) {
            return base + "/res/" + videoId + "/" + source + "/" + episode;
        }
        return base + "/ng/video?videoId=" + videoId + "&episode=" + episode;
    }

    static String mediaUrl(String base, long videoId, int source, int episode) {
        return base + "/media/" + videoId + "/" + source + "/" + episode + ".m3u8";
    }

    private JsonObject video(String videoId) {
        JsonObject video = videos.get(parseLong(videoId, "videoId"));
        if (video == null) {
            throw fail(404, "视频不存在");
        }
        return video;
    }

    private JsonObject taskByType(int type) {
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                return e.getAsJsonObject();
            }
        }
        throw fail(500, "没有类型 " + type + " 的任务");
    }

    private JsonObject userJson(User user, String token) {
        JsonObject out = new JsonObject();
        out.addProperty("id", user.id);
        out.addProperty("phone", user.phone);
        out.addProperty("nickname", user.nickname);
        out.addProperty("avatar", user.avatar);
        out.addProperty("introduction", user.introduction);
        out.addProperty("vip", 0);
        out.addProperty("coin", user.coin);
        out.addProperty("signIn", LocalDate.now().equals(user.signInDate));
        out.addProperty("signInDays", user.signInDays);
        out.addProperty("inviteCode", user.inviteCode);
        if (token != null) {
            out.addProperty("token", token);
        }
        return out;
    }

    private void addUser(User user) {
        users.put(user.id, user);
        userIdByPhone.put(user.phone, user.id);
    }

    private String newToken(String userId) {
        String token = hex(24);
        userIdByToken.put(token, userId);
        return token;
    }

    private void addCoin(User user, int coin, String title) {
        user.coin += coin;
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("coin", coin);
        entry.addProperty("time", LocalDateTime.now().format(TIME));
        user.coinHistory.add(entry);
    }

    private void useCode(String phone, String code) {
        Code sent = codes.get(phone);
        if (sent == null || code == null || !sent.code.equals(code.trim())) {
            throw fail(400, "验证码错误");
        }
        if (now() - sent.sentAt > CODE_LIFETIME_SECONDS) {
            codes.remove(phone);
            throw fail(400, "验证码已过期");
        }
        codes.remove(phone);
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw fail(400, "手机号格式错误");
        }
    }

    private static void checkSign(String text, String timestamp, String sign) {
        if (!Sign.check(text, timestamp, sign)) {
            throw fail(403, "签名错误");
        }
    }

    private static long parseLong(String value, String name) {
        try {
            return Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw fail(400, "参数 " + name + " 错误");
        }
    }

    static String str(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String abs(String base, String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
