package com.jd.yocial.baselib.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Rx helpers.
 */
public class RxUtil {

    /**
     * Counts down once a second from time to 0 (time, time - 1, ..., 0), delivered on the main
     * thread; the first value comes at once.
     */
    public static Observable<Integer> countDown(int time) {
        final int countTime = time < 0 ? 0 : time;
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(countTime + 1)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long elapsed) {
                        return countTime - elapsed.intValue();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
