package com.jd.yocial.baselib.widget.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming less than MIN_CLICK_DELAY_TIME after the last one it
 * passed on.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
