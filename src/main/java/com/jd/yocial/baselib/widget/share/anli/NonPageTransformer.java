package com.jd.yocial.baselib.widget.share.anli;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer that leaves the page as it is.
 */
public class NonPageTransformer implements ViewPager.PageTransformer {
    public static final ViewPager.PageTransformer INSTANCE = new NonPageTransformer();

    @Override
    public void transformPage(View page, float position) {
    }
}
