/*
 * Runs one app-wide countdown built by RxUtil.countDown and passes its start, each tick and its
 * end to a listener. The singleton's isFinished flag is shared between the observer and cancel.
 * cancel sets the flag and pushes an error into the current observer, which disposes its
 * subscription. Any tick or completion that arrives after that is not passed to the listener.
 */
package com.jd.yocial.baselib.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 *  倒计时工具类
 */
public class CountDownUtil {

    /**
     * One shared instance. Each start cancels and replaces the stored countdown and observer.
     */
    private static CountDownUtil instance = new CountDownUtil();

    protected Observable<Integer> countdown;
    protected Observer<Integer> observer;
    protected boolean isFinished;

    private CountDownUtil() {
    }

    public static CountDownUtil getInstance() {
        return instance;
    }

    /**
     * 开始倒计时
     */
    public void start(final int time, final OnCountDownListener listener) {
        // A null listener starts nothing. A countdown still running is cancelled first.
        if (listener != null) {
            cancel();
            // This reset undoes the flag that cancel() just set; without it the new countdown
            // would drop all its ticks.
            isFinished = false;
            countdown = RxUtil.countDown(time);
            observer = new Observer<Integer>() {
                // Set in onSubscribe; onNext and onError dispose the subscription through it.
                public Disposable d;

                @Override
                public void onSubscribe(Disposable d) {
                    this.d = d;
                    listener.onCountDownStart(time);
                }

                @Override
                public void onNext(Integer value) {
                    if (!isFinished) {
                        listener.onTimeTick(value);
                    } else {
                        // A tick that arrives after cancellation ends the subscription instead of
                        // reaching the listener.
                        d.dispose();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    d.dispose();
                }

                @Override
                public void onComplete() {
                    // A countdown that was cancelled is not reported as finished.
                    if (!isFinished) {
                        listener.onCountDownFinished();
                    }
                }
            };
            countdown.subscribe(observer);
        }
    }

    public void cancel() {
        if (!isFinished) {
            isFinished = true;
        }
        if (observer != null) {
            // The error is handed straight to the observer rather than sent through the stream;
            // its onError prints the error and disposes the subscription.
            observer.onError(new Throwable("手动取消"));
        }
    }

    public interface OnCountDownListener {
        void onCountDownStart(int time);

        void onTimeTick(int i);

        void onCountDownFinished();
    }


}
