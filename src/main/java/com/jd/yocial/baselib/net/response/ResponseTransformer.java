/*
 * Compose step for the backend's Observables. It subscribes upstream on the IO scheduler, maps
 * each BaseResponse to its data or to an ApiException carrying the code and message, and then
 * moves delivery to the Android main thread.
 */
package com.jd.yocial.baselib.net.response;

import com.jd.yocial.baselib.net.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Unwraps the backend's response on an IO thread and delivers its data, or an ApiException, on
 * the main thread.
 */
public class ResponseTransformer {
    public static final String SUCCESS_CODE = "0";

    public static <T> ObservableTransformer<BaseResponse<T>, T> handleResult() {
        return new ObservableTransformer<BaseResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<BaseResponse<T>> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .map(new Function<BaseResponse<T>, T>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public T apply(BaseResponse<T> response) {
                                // Any code other than "0" throws, including a null code, because
                                // the equals call is made on the constant. RxJava sends the thrown
                                // ApiException to the observer's onError. Null data is replaced
                                // with a plain Object because an RxJava 2 map must not emit null.
                                if (!SUCCESS_CODE.equals(response.getCode())) {
                                    throw new ApiException(response.getCode(), response.getMsg());
                                }
                                // A success without data still completes the call.
                                return response.getData() != null ? response.getData() : (T) new Object();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
