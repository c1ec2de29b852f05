/*
 * RxJava 2 observer that maps a request's lifecycle onto two LiveData values. onSubscribe posts
 * the dialog or loading state, onNext posts the matching end state and then the data, and onError
 * posts the hidden or error state and toasts the message. It uses setValue, so the callbacks must
 * arrive on the main thread, as ResponseTransformer arranges.
 */
package com.jd.yocial.baselib.net.callback;

import android.arch.lifecycle.MutableLiveData;

import com.jd.yocial.baselib.base.bean.PageStatus;
import com.jd.yocial.baselib.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Posts a request's result to its LiveData, and its progress to the page status: the loading
 * dialog when showDialog, the loading, content and error views otherwise.
 */
public class SimpleObsever<T> implements Observer<T> {
    private final MutableLiveData<PageStatus> pageStatus;
    private final MutableLiveData<T> liveData;
    private final boolean showDialog;

    public SimpleObsever(MutableLiveData<PageStatus> pageStatus, MutableLiveData<T> liveData, boolean showDialog) {
        this.pageStatus = pageStatus;
        this.liveData = liveData;
        this.showDialog = showDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        pageStatus.setValue(showDialog ? PageStatus.DialogShowStatus : PageStatus.LoadingStatus);
    }

    @Override
    public void onNext(T t) {
        pageStatus.setValue(showDialog ? PageStatus.DialogHideStatus : PageStatus.SuccessStatus);
        // The status is set before the data, so the page is already in its final state when data
        // observers run.
        liveData.setValue(t);
    }

    @Override
    public void onError(Throwable e) {
        pageStatus.setValue(showDialog ? PageStatus.DialogHideStatus : PageStatus.ErrorStatus);
        ToastUtil.showToast(e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
