/*
 * Provides a reusable RxJava 1 Transformer that sets the threads for HttpResult requests.
 */
package com.garvevia.tv.util;

import com.garvevia.tv.http.HttpResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rx 线程切换
 */
public class RxUtil {

    /**
     * 请求在 io 线程，结果回到主线程
     */
    public static <T> Observable.Transformer<HttpResult<T>, HttpResult<T>> netWorkSchedules() {
        return new Observable.Transformer<HttpResult<T>, HttpResult<T>>() {
            @Override
            public Observable<HttpResult<T>> call(Observable<HttpResult<T>> observable) {
                // subscribeOn makes the upstream request run on the io pool wherever compose is
                // applied. observeOn delivers onNext and onError on the main thread, so
                // subscribers can touch views.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
