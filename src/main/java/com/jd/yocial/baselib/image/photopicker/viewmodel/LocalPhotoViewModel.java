/*
 * scanLocalPhotoFolder runs queryPhotoFolders on an io thread and posts the result to the
 * LocalPhotosModel LiveData on the main thread. On any error it posts null instead, so observers
 * must treat null as a failed scan. queryPhotoFolders walks MediaStore JPEG and PNG rows newest
 * first and skips rows whose file is gone. It builds the "all" folder and per-directory folders in
 * a single pass. pageLoading is a plain flag that the scan never touches.
 */
package com.jd.yocial.baselib.image.photopicker.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jd.yocial.baselib.image.photopicker.model.LocalPhotosModel;
import com.jd.yocial.baselib.image.photopicker.model.PhotoFolderModel;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the device's photos from MediaStore off the main thread and posts them, grouped by
 * folder, as a LocalPhotosModel.
 */
public class LocalPhotoViewModel extends ProjectViewModel {
    private boolean pageLoading;

    public boolean isPageLoading() {
        return pageLoading;
    }

    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    public void scanLocalPhotoFolder(Context context, final boolean takePhotoEnabled) {
        // Only the application context reaches the background task, so no screen is held while it
        // runs.
        final Context appContext = context.getApplicationContext();
        Observable.fromCallable(new Callable<LocalPhotosModel>() {
            @Override
            public LocalPhotosModel call() {
                return new LocalPhotosModel(queryPhotoFolders(appContext, takePhotoEnabled));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LocalPhotosModel>() {
                    @Override
                    public void accept(LocalPhotosModel localPhotosModel) {
                        // setValue is safe here because observeOn moved the delivery to the main
                        // thread.
                        getLiveData(LocalPhotosModel.class).setValue(localPhotosModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error posts null rather than an empty model.
                        getLiveData(LocalPhotosModel.class).setValue(null);
                    }
                });
    }

    /**
     * Folder 0 holds every photo (with the camera cell first when taking photos is enabled), then
     * one folder per directory. No photo at all gives no folder.
     */
    private static ArrayList<PhotoFolderModel> queryPhotoFolders(Context context, boolean takePhotoEnabled) {
        ArrayList<PhotoFolderModel> folders = new ArrayList<>();
        // Only the DATA column (the file path) is read, filtered to two MIME types, newest added
        // first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return folders;
        }
        try {
            PhotoFolderModel all = null;
            // LinkedHashMap keeps directories in the order their newest photo appears.
            LinkedHashMap<String, PhotoFolderModel> byDir = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or a deleted file are skipped, so the counts only cover files
                // present.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                if (all == null) {
                    // Created at the first usable row, so its cover is the newest photo. With
                    // takePhotoEnabled, its list starts with the camera cell.
                    all = new PhotoFolderModel("所有图片", path, takePhotoEnabled);
                }
                all.addPhoto(path);
                File dir = new File(path).getParentFile();
                // Every path without a parent falls into one shared group.
                String dirPath = dir == null ? "" : dir.getAbsolutePath();
                PhotoFolderModel folder = byDir.get(dirPath);
                if (folder == null) {
                    // Directory folders never get the camera cell, and their cover is their newest
                    // photo, since rows come newest first.
                    folder = new PhotoFolderModel(dir == null ? "" : dir.getName(), path, false);
                    byDir.put(dirPath, folder);
                }
                folder.addPhoto(path);
            }
            // all stays null when no row was usable, leaving the list empty. E.g. photos in
            // DCIM/Camera and Download give [all, Camera, Download], ordered by each directory's
            // newest photo.
            if (all != null) {
                folders.add(all);
                folders.addAll(byDir.values());
            }
        } finally {
            cursor.close();
        }
        return folders;
    }
}
