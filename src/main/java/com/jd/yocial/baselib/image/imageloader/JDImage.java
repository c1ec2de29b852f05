/*
 * Runs one-off bitmap downloads through Glide with the application context. The request is
 * therefore tied to the application's lifecycle rather than to a screen's. Each outcome is
 * reported to the ImageDownloadDelegate together with the url it was started for.
 */
package com.jd.yocial.baselib.image.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jd.yocial.baselib.base.BaseLibApplication;
import com.jd.yocial.baselib.image.imageloader.delegate.ImageDownloadDelegate;

/**
 * Image loading through Glide.
 */
public class JDImage {

    /**
     * Loads the image at url as a bitmap and hands it to the delegate on the main thread.
     */
    public static void download(final String url, final ImageDownloadDelegate delegate) {
        // SimpleTarget without a size loads the bitmap at its original size. Passing the url back
        // lets one delegate serve several downloads.
        Glide.with(BaseLibApplication.getAppContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                delegate.onSuccess(url, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                delegate.onFailed(url);
            }
        });
    }
}
