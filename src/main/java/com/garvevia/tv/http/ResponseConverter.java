/*
 * Retrofit response converter that reads the whole body as text. It returns the text unchanged
 * when the target's raw type is String; otherwise it parses the text with the shared MyGson
 * instance into the full declared type, generics included.
 */
package com.garvevia.tv.http;

import com.garvevia.tv.manager.MyGson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseConverter<T> implements Converter<ResponseBody, T> {

    private Type mType;
    private Gson gson;

    ResponseConverter(Type type) {
        gson = MyGson.getInstance();
        mType = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String response = value.string();

        // The unchecked cast matches because the raw type was just checked to be String.
        if (TypeToken.get(mType).getRawType() == String.class) {
            return (T) response;
        } else {
            return gson.fromJson(response, mType);
        }
    }
}
