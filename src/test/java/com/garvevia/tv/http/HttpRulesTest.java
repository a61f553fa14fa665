/*
 * Unit tests of the HTTP layer: how ApiResultCallBack routes a result envelope, which headers
 * BasicInterceptor adds, and how ResponseConverterFactory converts bodies. No request leaves the
 * process, because a final interceptor captures the request and answers it itself.
 */
package com.garvevia.tv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvevia.tv.bean.User;
import com.garvevia.tv.manager.AppInfoSPManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

    @Test
    public void envelopeGoesToSuccessFailOrException() {
        List<String> calls = new ArrayList<>();
        ApiResultCallBack<String> cb = new ApiResultCallBack<String>() {
            @Override
            protected void onSuccess(String s, String msg) {
                calls.add("success " + s + " " + msg);
            }

            @Override
            protected void onFail(int code, String msg) {
                calls.add("fail " + code + " " + msg);
            }

            @Override
            protected void onException(Throwable throwable) {
                calls.add("exception " + throwable.getMessage());
            }
        };
        // TypeToken keeps the generic HttpResult<String> type so Gson fills data as a String.
        Type type = new TypeToken<HttpResult<String>>() { }.getType();
        // Code 200 goes to onSuccess with data then msg, 201 to onFail with code and msg, and a
        // thrown error to onException; calls records the order.
        cb.onNext(new Gson().<HttpResult<String>>fromJson("{\"code\":200,\"msg\":\"m\",\"data\":\"d\"}", type));
        cb.onNext(new Gson().<HttpResult<String>>fromJson("{\"code\":201,\"msg\":\"m\",\"data\":\"d\"}", type));
        cb.onError(new IOException("io"));
        assertEquals("[success d m, fail 201 m, exception io]", calls.toString());
    }

    private Request sentThroughInterceptor() throws IOException {
        Request[] sent = new Request[1];
        // BasicInterceptor runs first, so the lambda after it sees the request with the headers
        // added; its canned 200 response ends the chain before any socket to port 9 is opened.
        new OkHttpClient.Builder().addInterceptor(new BasicInterceptor()).addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
        }).build().newCall(new Request.Builder().url("http://127.0.0.1:9/x").build()).execute();
        return sent[0];
    }

    @Test
    public void interceptorAddsHeadersAndTokenOnlyWhenLoggedIn() throws IOException {
        Request anonymous = sentThroughInterceptor();
        assertEquals("1.2.0", anonymous.header("ver"));
        assertEquals("Android", anonymous.header("platform"));
        assertEquals("video2020", anonymous.header("AppId"));
        // No Authorization header while no token is stored.
        assertNull(anonymous.header("Authorization"));
        AppInfoSPManager.getInstance().setUsertoken("t1");
        // Once a token is stored it is sent as a Bearer value.
        assertEquals("Bearer t1", sentThroughInterceptor().header("Authorization"));
    }

    @Test
    public void converterKeepsRawStringAndParsesBeans() throws IOException {
        String json = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":\"7\",\"nickname\":\"n\"}}";
        ResponseConverterFactory factory = new ResponseConverterFactory();
        Annotation[] none = new Annotation[0];
        // Asking for String returns the body unparsed, exactly the JSON text.
        Object raw = factory.responseBodyConverter(String.class, none, null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
        assertEquals(json, raw);
        Type type = new TypeToken<HttpResult<User>>() { }.getType();
        // For HttpResult<User> the body is parsed and the nested data object becomes a User.
        HttpResult<User> parsed = (HttpResult<User>) factory.responseBodyConverter(type, none, null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
        assertEquals("n", parsed.getData().getNickname());
    }
}
