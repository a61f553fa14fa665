/*
 * Singleton wrapper around one OkHttpClient that builds GET requests on the API domain and form
 * POSTs on the playback domain, queues them asynchronously and turns each reply into one callback
 * call. enqueue is the shared path: it reads the whole body, then either hands it over raw or
 * parses the code/msg/data envelope. wantsString chooses raw mode by reflecting on the callback's
 * declared generic type, so it sees String only when a class or anonymous class names it directly,
 * not when String reaches it through a type variable in generic code.
 */
package com.garvevia.tv.httprequest;

import com.garvevia.tv.http.BasicInterceptor;
import com.garvevia.tv.http.Config;
import com.garvevia.tv.manager.MyGson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步 OkHttp 请求，回调在网络线程。
 * 回调类型为 String 时原样交出响应体；否则解析 {code,msg,data}：code 200 → onSuccess(data 按 cls 解析, msg)，
 * 其他 code → onFailure(code, msg)，网络或解析错误 → onException。
 */
public class HttpAPI {

    /**
     * Created lazily under the class lock in getInstance and shared by all callers.
     */
    private static HttpAPI instance;

    private final OkHttpClient client;

    private HttpAPI() {
        // Every request passes through BasicInterceptor; connect timeout is 10 s and read timeout
        // 20 s.
        client = new OkHttpClient.Builder()
                .addInterceptor(new BasicInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpAPI getInstance() {
        if (instance == null) {
            instance = new HttpAPI();
        }
        return instance;
    }

    /**
     * GET Config.getHttpDomain() + path，query 作为查询参数
     */
    public <T> void get(String path, Map<String, String> query, Class<?> cls, HttpRequestCallBack<T> cb) {
        // HttpUrl.parse returns null for a malformed URL, such as a domain without a scheme. That
        // case is reported through onException synchronously on the caller's thread, not the
        // network thread.
        HttpUrl base = HttpUrl.parse(Config.getHttpDomain() + path);
        if (base == null) {
            cb.onException(new IllegalArgumentException("bad url: " + Config.getHttpDomain() + path));
            return;
        }
        HttpUrl.Builder builder = base.newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // addQueryParameter percent-encodes both name and value, so callers pass plain
                // text.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        enqueue(request, cls, cb);
    }

    /**
     * 表单 POST 到 Config.getHttpPlay() + pathAndQuery，sign 与 timestamp 放在请求头
     */
    public <T> void playVideoPost(String pathAndQuery, Map<String, String> form, Class<?> cls, String sign, String timestamp, HttpRequestCallBack<T> cb) {
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // A null value is sent as an empty string, giving "name=" in the body.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request;
        try {
            // Request.Builder.url and addHeader throw IllegalArgumentException for an unparsable
            // URL or illegal header characters. As with get, that failure reaches onException on
            // the caller's thread.
            request = new Request.Builder()
                    .url(Config.getHttpPlay() + pathAndQuery)
                    .addHeader("sign", sign == null ? "" : sign)
                    .addHeader("timestamp", timestamp == null ? "" : timestamp)
                    .post(body.build())
                    .build();
        } catch (IllegalArgumentException e) {
            cb.onException(e);
            return;
        }
        enqueue(request, cls, cb);
    }

    private <T> void enqueue(Request request, final Class<?> cls, final HttpRequestCallBack<T> cb) {
        // Decided once per request, before queuing, from the callback object's class.
        final boolean raw = wantsString(cb);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onException(e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read fully and the response closed in finally before any
                    // parsing, so the connection is released even when reading fails.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    cb.onException(e);
                    return;
                } finally {
                    response.close();
                }
                // Raw mode applies only to HTTP 2xx. A raw callback given a non-2xx reply falls
                // through to envelope parsing and gets onFailure, or a String-typed onSuccess when
                // the body claims code 200 and data is parsed with cls.
                if (raw && response.isSuccessful()) {
                    cb.onSuccess((T) body, response.message());
                    return;
                }
                int code;
                String msg;
                Object data = null;
                try {
                    JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
                    // A missing code falls back to the HTTP status, and a missing or null msg
                    // falls back to the reason phrase. For example, an HTTP 200 with body
                    // {"msg":"ok"} ends in onSuccess(null, "ok").
                    code = envelope.has("code") ? envelope.get("code").getAsInt() : response.code();
                    msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : response.message();
                    JsonElement json = envelope.get("data");
                    // data is converted only on code 200 with a non-null cls and a non-null data
                    // element; otherwise onSuccess receives null. The cast to T is unchecked, so a
                    // cls that does not match T fails only inside the callback.
                    if (code == 200 && json != null && !json.isJsonNull() && cls != null) {
                        data = MyGson.getInstance().fromJson(json, cls);
                    }
                } catch (RuntimeException e) {
                    // This catches a body that is not a JSON object, a code that is not a number,
                    // and a data element Gson cannot convert. On a 2xx reply this becomes
                    // onException; otherwise it becomes onFailure with the HTTP status, e.g. a 502
                    // HTML page gives onFailure(502, reason phrase).
                    if (response.isSuccessful()) {
                        cb.onException(e);
                    } else {
                        cb.onFailure(response.code(), response.message());
                    }
                    return;
                }
                if (code == 200) {
                    cb.onSuccess((T) data, msg);
                } else {
                    cb.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * 回调（通常是匿名类）声明的类型参数是否为 String
     */
    private static boolean wantsString(Object cb) {
        // Walks from the callback's class up to Object, checking each level's declared interfaces
        // and generic superclass. A subclass of a class declared as HttpRequestCallBack<String> is
        // therefore also treated as raw.
        Class<?> c = cb.getClass();
        while (c != null && c != Object.class) {
            for (Type type : c.getGenericInterfaces()) {
                if (isStringCallBack(type)) {
                    return true;
                }
            }
            if (isStringCallBack(c.getGenericSuperclass())) {
                return true;
            }
            c = c.getSuperclass();
        }
        return false;
    }

    private static boolean isStringCallBack(Type type) {
        // A raw HttpRequestCallBack or a plain class has no type arguments, so it returns false.
        if (!(type instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType p = (ParameterizedType) type;
        Type rawType = p.getRawType();
        // isAssignableFrom also accepts a sub-interface of HttpRequestCallBack, provided its only
        // type argument is exactly String.class; a type variable or wildcard does not match.
        return rawType instanceof Class && HttpRequestCallBack.class.isAssignableFrom((Class<?>) rawType)
                && p.getActualTypeArguments().length == 1 && p.getActualTypeArguments()[0] == String.class;
    }
}
