/*
 * getTakePhotoIntent picks a new timestamped file in the camera folder and remembers its path in
 * mCameraFilePath. refreshGallery and deleteCameraFile act on that remembered path, and
 * getCameraFilePath exposes it. The static save and restore methods carry the path through
 * activity recreation, so it is still known when the camera result arrives. getFilePathFromUri
 * stands apart and turns a Uri into a file path.
 */
package com.jd.yocial.baselib.image.photopicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jd.yocial.baselib.base.BaseLibApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes photos with the camera app into a file of its own folder.
 */
public class PhotoHelper {
    private static final String STATE_CAMERA_FILE_PATH = "STATE_CAMERA_FILE_PATH";

    private final File mCameraFileDir;
    private String mCameraFilePath;

    public PhotoHelper(File cameraFileDir) {
        mCameraFileDir = cameraFileDir;
    }

    /**
     * A capture intent that writes the shot into a new file of the camera folder, handed to the
     * camera app through the app's FileProvider.
     */
    public Intent getTakePhotoIntent(Context context) throws IOException {
        // A folder that cannot be created becomes an IOException, and the caller gets no intent.
        if (!mCameraFileDir.exists() && !mCameraFileDir.mkdirs()) {
            throw new IOException("cannot create " + mCameraFileDir);
        }
        // The name has second resolution, so two shots in the same second map to the same file.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        File cameraFile = new File(mCameraFileDir, name);
        // Stored before the intent leaves, so the path is known when the camera returns.
        mCameraFilePath = cameraFile.getAbsolutePath();
        // The authority must match a FileProvider declared as the package name + ".fileprovider";
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the shot through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public String getCameraFilePath() {
        return mCameraFilePath;
    }

    /**
     * Tells the media scanner about the shot.
     */
    public void refreshGallery() {
        // With no remembered path, nothing is broadcast.
        if (mCameraFilePath != null) {
            // The scan broadcast lets the media store index the new file.
            BaseLibApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(mCameraFilePath))));
        }
    }

    public void deleteCameraFile() {
        if (mCameraFilePath != null) {
            // The path is cleared after the delete, so later refreshGallery and deleteCameraFile
            // calls do nothing.
            new File(mCameraFilePath).delete();
            mCameraFilePath = null;
        }
    }

    public static void onSaveInstanceState(PhotoHelper photoHelper, Bundle savedInstanceState) {
        if (photoHelper != null && savedInstanceState != null) {
            // Both null checks make the call a no-op when the helper or the bundle is missing.
            savedInstanceState.putString(STATE_CAMERA_FILE_PATH, photoHelper.mCameraFilePath);
        }
    }

    public static void onRestoreInstanceState(PhotoHelper photoHelper, Bundle savedInstanceState) {
        if (photoHelper != null && savedInstanceState != null) {
            // A bundle without the key restores null.
            photoHelper.mCameraFilePath = savedInstanceState.getString(STATE_CAMERA_FILE_PATH);
        }
    }

    /**
     * The file path behind a file: or content: Uri, null when there is none.
     */
    public static String getFilePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = BaseLibApplication.getAppContext().getContentResolver()
                    .query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // An empty cursor gives null, and the finally closes the cursor on every path.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }
}
