package com.jd.yocial.baselib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves images into the public pictures folder and tells the media scanner, so they show in the
 * gallery.
 */
public class ImageUtil {

    /**
     * Copies the image into the gallery.
     *
     * @return the path of the copy, or null when it could not be written
     */
    public static String saveImageToGallery(Context context, File image) {
        String name = image.getName();
        if (!name.contains(".")) {
            name = name + ".jpg";
        }
        File dest = newGalleryFile(name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(image);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e("ImageUtil", "save image failed: " + e.getMessage());
            return null;
        } finally {
            close(in);
            close(out);
        }
        scan(context, dest);
        return dest.getAbsolutePath();
    }

    /**
     * Writes the bitmap into the gallery as a JPEG.
     *
     * @return the path of the file, or null when it could not be written
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        File dest = newGalleryFile("IMG.jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.e("ImageUtil", "save image failed: " + e.getMessage());
            return null;
        } finally {
            close(out);
        }
        scan(context, dest);
        return dest.getAbsolutePath();
    }

    private static File newGalleryFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + name);
    }

    private static void scan(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
