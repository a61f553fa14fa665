/*
 * Rx subscriber base for calls that return HttpResult. A result with code 200 goes to onSuccess
 * with its data and message, any other code goes to onFail, and every stream error goes to
 * onException.
 */
package com.garvevia.tv.http;

import android.util.Log;

import com.google.gson.JsonParseException;

import java.io.IOException;

import org.json.JSONException;

import rx.Subscriber;

/**
 * 处理异常结果
 */
public abstract class ApiResultCallBack<T> extends Subscriber<HttpResult<T>> {

    protected abstract void onSuccess(T t, String msg);
    protected abstract void onFail(int code, String msg);
    protected abstract void onException(Throwable throwable);

    @Override
    public void onError(Throwable e) {

        // Only ApiException gets extra handling through process() before the shared onException
        // call; the other branches fall through to it.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            apiException.process();

        } else if (e instanceof JsonParseException || e instanceof JSONException) {
        } else if (e instanceof IOException) {
        } else {
            // any exception
        }

        onException(e);
    }

    @Override
    public void onNext(HttpResult<T> data) {
        // A null result triggers neither callback.
        if (data != null) {
            if (data.getCode() == 200) {
                onSuccess(data.getData(), data.getMsg());
            } else {
                onFail(data.getCode(), data.getMsg());
            }
        }
    }

    @Override
    public void onCompleted() {
        Log.d("TEST", "onCompleted");
    }

}
