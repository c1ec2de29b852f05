/*
 * Fades ViewPager pages by their distance from the centre. A page at position 0 is fully opaque,
 * alpha falls linearly to mMinAlpha at position -1 or 1, and it stays at mMinAlpha beyond that.
 * The float-only constructor chains NonPageTransformer.INSTANCE, and the transformer-only
 * constructor uses a minimum alpha of 0.5.
 */
package com.jd.yocial.baselib.widget.share.anli;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 视图出现的时候是逐渐显现的
 */
public class AlphaPageTransformer extends BasePageTransformer {
    private static final float DEFAULT_MIN_ALPHA = 0.5f;

    private float mMinAlpha = DEFAULT_MIN_ALPHA;

    public AlphaPageTransformer() {
    }

    public AlphaPageTransformer(float minAlpha, ViewPager.PageTransformer pageTransformer) {
        mMinAlpha = minAlpha;
        mPageTransformer = pageTransformer;
    }

    public AlphaPageTransformer(float minAlpha) {
        this(minAlpha, NonPageTransformer.INSTANCE);
    }

    public AlphaPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this(DEFAULT_MIN_ALPHA, pageTransformer);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pageTransform(View view, float position) {
        view.setScaleX(.999f);

        if (position < -1f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(mMinAlpha);

        } else if (position <= 1f) { // [-1,1]
            if (position < 0) { // [-1,0)
                // With the default 0.5, position -0.5 gives 0.5 + 0.5 * 0.5 = 0.75. At -1 it gives
                // exactly 0.5, the same as the off-screen value, so alpha does not jump at the
                // boundary.
                float factor = mMinAlpha + (1f - mMinAlpha) * (1f + position);
                view.setAlpha(factor);
            } else { // [0,1]
                // Mirror of the left side: position 0 gives 1, position 0.5 gives 0.75, and
                // position 1 gives mMinAlpha.
                float factor = mMinAlpha + (1f - mMinAlpha) * (1f - position);
                view.setAlpha(factor);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(mMinAlpha);
        }
    }
}
