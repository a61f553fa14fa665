/*
 * Lazily assembles a second Retrofit HttpApiService, this one for the play domain from
 * Config.getHttpPlay(). It follows the same static caching as HttpApiServiceProvider but keeps its
 * own static fields, so the two providers never share a client or a Retrofit. Its client has no
 * BasicInterceptor, so these requests carry no app headers and no Authorization token. Unlike the
 * main provider, it attaches the disk cache.
 */
package com.garvevia.tv.http;

import com.garvevia.tv.App;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpPlayServiceProvider {
    private HttpPlayServiceProvider() {
    }

    private static HttpPlayServiceProvider instance = null;

    private static HttpApiService apiService;
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;
    private static HttpLoggingInterceptor httpLoggingInterceptor;
    private static Cache cache;
    private static Converter.Factory converterFactory;
    private static Gson gson;

    public static synchronized HttpPlayServiceProvider getInstance() {
        if (instance == null) {
            instance = new HttpPlayServiceProvider();
        }
        return instance;
    }

    private Retrofit provideRetrofit(OkHttpClient okHttpClient, Converter.Factory converterFactory) {
        if (retrofit == null) {
            // Uses the same converter order as the main provider: ResponseConverterFactory answers
            // every response type first, so Gson only converts request bodies. The base URL is
            // fixed when Retrofit is first built.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.getHttpPlay())
                    .addConverterFactory(converterFactory)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    private Converter.Factory provideConverter(Gson gson) {
        if (converterFactory == null) {
            converterFactory = new ResponseConverterFactory();
        }
        return converterFactory;
    }

    public Gson provideGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    private OkHttpClient provideClient(Cache cache, HttpLoggingInterceptor logger) {
        if (okHttpClient == null) {
            // Responses that HTTP caching rules allow are stored in the 10 MB cache. The connect
            // timeout is 5 seconds, and the other timeouts keep OkHttp's defaults.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .cache(cache)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private HttpLoggingInterceptor provideLogger() {
        if (httpLoggingInterceptor == null) {
            httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        return httpLoggingInterceptor;
    }

    private Cache provideCache() {
        if (cache == null) {
            cache = new Cache(new File(App.getContext().getCacheDir(), "http_cache"),
                    10 * 1024 * 1024);
        }
        return cache;
    }


    public HttpApiService provideApiService() {
        // The first call builds the cache, logger, client, converter and Retrofit in that order;
        // later calls return the stored service.
        if (apiService == null) {
            apiService = provideRetrofit(
                    provideClient(provideCache(), provideLogger()),
                    provideConverter(provideGson())).create(HttpApiService.class);
        }
        return apiService;
    }

}
