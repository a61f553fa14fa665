/*
 * Retrofit converter factory that returns a new ResponseConverter for every response type,
 * whatever annotations the method has. It leaves request bodies to the next factory, because the
 * base class returns null for them.
 */
package com.garvevia.tv.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.POST;

/**
 * adapter的全局配置,每个请求的结果都会加载前必定调用的地方
 */
public class ResponseConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return getConverter(annotations, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * The converter depends only on the declared type: HttpResult<List<X>> is parsed by Gson,
     * while String returns the raw body. Finding a POST annotation does not change the converter
     * that is returned.
     */
    private static Converter<ResponseBody, ?> getConverter(Annotation[] annotations, Type type) {

        for (Annotation item : annotations) {

            if (item instanceof POST) {
                POST post = (POST) item;
                post.value();
                break;
            }
        }
        return new ResponseConverter<>(type);
    }
}
