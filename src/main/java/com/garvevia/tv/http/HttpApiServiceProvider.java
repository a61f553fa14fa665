/*
 * Lazily assembles one Retrofit HttpApiService for the main API domain. provideApiService drives
 * the chain: it builds the cache and logger, then the client, then the response converter, then
 * Retrofit. Each provide method keeps its product in a static field, so the first call fixes every
 * piece and later calls return the same objects. Because the fields are static, the singleton
 * instance serves only as an access point. The client sends every request through
 * BasicInterceptor, so calls made with this service carry the app headers and, when logged in, the
 * token.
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

public class HttpApiServiceProvider {

    private HttpApiServiceProvider() {
    }

    private static HttpApiServiceProvider instance = null;

    private static HttpApiService apiService;
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;
    private static HttpLoggingInterceptor httpLoggingInterceptor;
    private static Cache cache;
    private static Converter.Factory converterFactory;
    private static Gson gson;

    public static synchronized HttpApiServiceProvider getInstance() {
        if (instance == null) {
            instance = new HttpApiServiceProvider();
        }
        return instance;
    }

    private Retrofit provideRetrofit(OkHttpClient okHttpClient, Converter.Factory converterFactory) {
        if (retrofit == null) {
            // The domain is read once, when Retrofit is first built, so later changes in Config do
            // not reach this instance. Retrofit asks converter factories in order, and
            // ResponseConverterFactory returns a converter for every response type, so the Gson
            // factory only handles request bodies.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.getHttpDomain())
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
            // BasicInterceptor is added before the logger, so logged requests already show its
            // headers. Only the connect timeout is set, at 5 seconds; read and write keep OkHttp's
            // defaults.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new BasicInterceptor())
                    .addInterceptor(logger)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private HttpLoggingInterceptor provideLogger() {
        if (httpLoggingInterceptor == null) {
            httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE logs nothing; raising it here affects every call made through this
            // client.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        return httpLoggingInterceptor;
    }

    private Cache provideCache() {
        if (cache == null) {
            // 10 * 1024 * 1024 is 10,485,760 bytes, kept in an http_cache folder inside the app's
            // cache directory.
            cache = new Cache(new File(App.getContext().getCacheDir(), "http_cache"),
                    10 * 1024 * 1024);
        }
        return cache;
    }


    public HttpApiService provideApiService() {
        if (apiService == null) {
            apiService = provideRetrofit(
                    provideClient(provideCache(), provideLogger()),
                    provideConverter(provideGson())).create(HttpApiService.class);
        }
        return apiService;
    }

}
