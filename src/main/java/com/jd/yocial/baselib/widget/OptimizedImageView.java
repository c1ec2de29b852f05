/*
 * Extends AppCompatImageView without changing any behavior. All three constructors simply pass
 * through; the two-argument one is the constructor that layout inflation calls, which lets the
 * view be declared in XML.
 */
package com.jd.yocial.baselib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The app's image view.
 */
public class OptimizedImageView extends AppCompatImageView {

    public OptimizedImageView(Context context) {
        super(context);
    }

    public OptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptimizedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
