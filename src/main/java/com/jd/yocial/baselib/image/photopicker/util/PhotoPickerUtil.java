/*
 * Short toasts shown through the application context, for text or a string resource, and an MD5
 * hex helper.
 */
package com.jd.yocial.baselib.image.photopicker.util;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.jd.yocial.baselib.base.BaseLibApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PhotoPickerUtil {

    public static void show(String text) {
        Toast.makeText(BaseLibApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(@StringRes int resId) {
        show(BaseLibApplication.getAppContext().getString(resId));
    }

    /**
     * The lower-case hex MD5 of the text, the name an image's cached copy is stored under.
     */
    public static String md5(String text) {
        try {
            // UTF-8 and MD5 are required on every Java platform, so the catch only turns checked
            // exceptions into an unchecked one.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x always gives two digits.
                // E.g. byte -1 gives "ff" and 10 gives "0a". The 16 digest bytes give 32
                // characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
