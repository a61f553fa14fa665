/*
 * OkHttp interceptor that copies each outgoing request and adds fixed ver, AppId and platform
 * headers before passing it down the chain. While the user is logged in, it also adds a Bearer
 * Authorization header.
 */
package com.garvevia.tv.http;

import com.garvevia.tv.manager.AppInfoSPManager;
import com.garvevia.tv.manager.MyGson;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 不使用basic，为简单只是使用login登录，然后保存login 返回 usertoken.
 * 然后，每个请求都带上userToken，
 */
public class BasicInterceptor implements Interceptor {
    private Gson mGson;

    public BasicInterceptor() {
        this.mGson = MyGson.getInstance();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder builder = original.newBuilder();

        builder.addHeader("ver", "1.2.0");
        builder.addHeader("AppId", "video2020");
        builder.addHeader("platform", "Android");

        // 判断登录状态
        if(AppInfoSPManager.getInstance().isLogined()) {
            builder.addHeader("Authorization", "Bearer " + AppInfoSPManager.getInstance().getUsertoken());
        }

        Request request = builder.build();
        return chain.proceed(request);
    }
}
