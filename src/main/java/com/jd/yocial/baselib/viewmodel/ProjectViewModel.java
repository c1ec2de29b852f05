/*
 * Gives each view model one page-status LiveData plus a lazily filled map of LiveData objects
 * keyed by string. getLiveData uses the class's full name as the key, so repeated requests for the
 * same class or key return the same instance. This lets a request publish a result while an
 * observer subscribes separately.
 */
package com.jd.yocial.baselib.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.jd.yocial.baselib.base.bean.PageStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Base view model: a page status and one LiveData per result type or key.
 */
public class ProjectViewModel extends ViewModel {
    private final MutableLiveData<PageStatus> pageStatus = new MutableLiveData<>();
    private final Map<String, MutableLiveData> liveDataMap = new HashMap<>();

    public MutableLiveData<PageStatus> getPageStatus() {
        return pageStatus;
    }

    public <T> MutableLiveData<T> getLiveData(Class<T> clazz) {
        return getLiveDataByKey(clazz.getName());
    }

    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> getLiveDataByKey(String key) {
        MutableLiveData liveData = liveDataMap.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<T>();
            liveDataMap.put(key, liveData);
        }
        return liveData;
    }
}
