package com.jd.yocial.baselib.image.photopicker.model;

import java.util.ArrayList;

/**
 * The result of a scan of the device's photos: folder 0 holds all of them, then one folder per
 * directory.
 */
public class LocalPhotosModel {
    private final ArrayList<PhotoFolderModel> localPhotos;

    public LocalPhotosModel(ArrayList<PhotoFolderModel> localPhotos) {
        this.localPhotos = localPhotos;
    }

    public ArrayList<PhotoFolderModel> getLocalPhotos() {
        return localPhotos;
    }
}
