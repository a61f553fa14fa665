/*
 * Calls the NG backend and decodes its Base64 payloads. nanguaVideoRequest is the entry point: it
 * checks the config bean, logs in if no NG token is stored, and posts the play-list request
 * through nanguaRequest. On a 401 code it logs in once more and retries once. Tokens live in
 * AppInfoSPManager, so all calls share them, and one lazily built OkHttpClient serves every
 * request; all requests block the calling thread.
 */
package com.garvevia.tv.util;

import android.text.TextUtils;
import android.util.Base64;

import com.garvevia.tv.bean.TrueNGTokenBean;
import com.garvevia.tv.bean.ZhiZhangNgBean;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * NG 接口与配置解码。
 * 编码格式：ppEnc 与 response_key 都是 UTF-8 JSON 的 Base64。
 * NG 请求：JSON POST 到 base_url + 路径，返回原始响应体（出错时为 null）。
 */
public class NgysUtils {

    /**
     * Content type used for every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String PATH_LOGIN = "/App/User/newLogin";
    private static final String PATH_VIDEO = "/App/Video/playList";

    /**
     * Shared client, so requests reuse one connection pool. It stays null until client() first
     * runs.
     */
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads calling at the same time cannot build two clients. Timeouts
     * are 10 s to connect and 20 s to read.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 解码 AppConfig.ppEnc，得到 ZhiZhangNgBean 的 JSON；空值返回 null
     */
    public static String decryptAppConfig(String ppEnc) {
        return decodeBase64(ppEnc);
    }

    /**
     * 解码 NG 视频接口的 response_key，得到 NGVideoBean 的 JSON；空值返回 null
     */
    public static String decryptResponseKeyNew(String responseKey) {
        return decodeBase64(responseKey);
    }

    /**
     * 同步 POST body（JSON）到 url，返回响应体；网络错误返回 null。须在子线程调用
     */
    public static String nanguaRequest(String url, com.alibaba.fastjson.JSONObject body, ZhiZhangNgBean bean) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, body == null ? "{}" : body.toJSONString()));
        // The phone-type header is added only when the bean carries a value.
        if (bean != null && bean.getPhone_type() != null) {
            builder.addHeader("phone-type", bean.getPhone_type());
        }
        // try-with-resources closes the response even if reading the body throws. HTTP error
        // statuses are not treated as failures, so the body of a 4xx or 5xx reply is returned like
        // any other.
        try (Response response = client().newCall(builder.build()).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 同步获取 NG 视频的分集地址，返回原始响应体（NGToekBean 的 JSON）。
     * 没有 NG token 或 token 失效（code 401）时先登录一次。须在子线程调用
     */
    public static String nanguaVideoRequest(String videoId, ZhiZhangNgBean bean) {
        // Without a base_url no request URL can be built, so the method returns before touching
        // the token.
        if (bean == null || TextUtils.isEmpty(bean.getBase_url())) {
            return null;
        }
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        // Logs in only when no token is stored. If that login fails there is nothing to send, so
        // the result is null.
        if (TextUtils.isEmpty(sp.getNGToken()) && !ngLogin(bean)) {
            return null;
        }
        String result = videoRequest(videoId, bean);
        // A 401 in the body's code field means the stored token was rejected. The code does one
        // fresh login and one retry, never more. If the login fails, or the retry is also
        // rejected, that 401 body is returned.
        if (codeOf(result) == 401 && ngLogin(bean)) {
            result = videoRequest(videoId, bean);
        }
        return result;
    }

    /**
     * Reads the stored token and token_id at call time, so the retry uses the values ngLogin just
     * wrote.
     */
    private static String videoRequest(String videoId, ZhiZhangNgBean bean) {
        AppInfoSPManager sp = AppInfoSPManager.getInstance();
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("video_id", videoId);
        body.put("token", sp.getNGToken());
        body.put("token_id", sp.getNGTokenId());
        return nanguaRequest(bean.getBase_url() + PATH_VIDEO, body, bean);
    }

    /**
     * NG 登录，成功时保存 token
     */
    private static boolean ngLogin(ZhiZhangNgBean bean) {
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        // new_key is a fresh 40-digit random number and old_key a fresh 24-digit one on every
        // login.
        body.put("new_key", NumberUtil.genRandomNum(40));
        body.put("phone_type", bean.getPhone_type());
        body.put("old_key", NumberUtil.genRandomNum(24));
        String res = nanguaRequest(bean.getBase_url() + PATH_LOGIN, body, bean);
        // A network failure gives false and leaves the stored token unchanged.
        if (res == null) {
            return false;
        }
        try {
            TrueNGTokenBean token = new Gson().fromJson(res, TrueNGTokenBean.class);
            // A reply without a token counts as a failed login, and nothing is saved.
            if (token == null || TextUtils.isEmpty(token.getToken())) {
                return false;
            }
            // token_id is saved together with the token; videoRequest sends both.
            AppInfoSPManager.getInstance().setNGToken(token.getToken());
            AppInfoSPManager.getInstance().setNGTokenId(token.getToken_id());
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the top-level "code" field. No body, no code field, JSON that is not an object, or
     * unparseable text all give 0, so none of them trigger the retry.
     */
    private static int codeOf(String response) {
        if (response == null) {
            return 0;
        }
        try {
            JsonObject object = JsonParser.parseString(response).getAsJsonObject();
            return object.has("code") ? object.get("code").getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String decodeBase64(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // DEFAULT accepts line breaks and padding. Malformed Base64 makes decode throw
        // IllegalArgumentException, which reaches the caller.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
