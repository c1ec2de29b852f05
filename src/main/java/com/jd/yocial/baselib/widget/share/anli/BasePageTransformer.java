/*
 * Chains two transformers: transformPage first runs mPageTransformer, then the subclass's
 * pageTransform. The subclass's property changes are applied last and therefore win. Subclasses
 * may replace mPageTransformer or set it to null to skip it.
 */
package com.jd.yocial.baselib.widget.share.anli;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer that first applies mPageTransformer, then its own pageTransform.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    protected ViewPager.PageTransformer mPageTransformer = NonPageTransformer.INSTANCE;

    @Override
    public void transformPage(View view, float position) {
        if (mPageTransformer != null) {
            mPageTransformer.transformPage(view, position);
        }
        pageTransform(view, position);
    }

    protected abstract void pageTransform(View view, float position);
}
