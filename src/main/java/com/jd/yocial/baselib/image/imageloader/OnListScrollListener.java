package com.jd.yocial.baselib.image.imageloader;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * Pauses the screen's image requests while its list is dragged or flung, and resumes them when it
 * stops.
 */
public class OnListScrollListener extends RecyclerView.OnScrollListener {
    private final Activity activity;

    public OnListScrollListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Glide.with(activity).resumeRequests();
        } else {
            Glide.with(activity).pauseRequests();
        }
    }
}
