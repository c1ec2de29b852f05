package com.jd.yocial.baselib.image.imageloader.delegate;

import android.graphics.Bitmap;

/**
 * The answer of an image download.
 */
public interface ImageDownloadDelegate {
    void onSuccess(String url, Bitmap bitmap);

    void onFailed(String url);
}
