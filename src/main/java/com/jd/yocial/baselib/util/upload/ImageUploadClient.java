package com.jd.yocial.baselib.util.upload;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.config.AppConfigLib;

/**
 * Where the backend's images are: a relative image path is appended to IMAGE_HOST (the setting
 * image_host).
 */
public class ImageUploadClient {
    public static final String IMAGE_HOST = AppConfigLib.getAppContext().getString(R.string.image_host);
}
