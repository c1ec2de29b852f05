package com.jd.yocial.baselib.image.photopicker.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of local photos. A folder that allows taking a photo holds the camera cell (an empty
 * PhotoInfo) as its first photo.
 */
public class PhotoFolderModel implements Serializable {
    private String name;
    private String coverPath;
    private boolean takePhotoEnabled;
    private ArrayList<PhotoInfo> photos = new ArrayList<>();

    public PhotoFolderModel(String name, String coverPath, boolean takePhotoEnabled) {
        this.name = name;
        this.coverPath = coverPath;
        this.takePhotoEnabled = takePhotoEnabled;
        if (takePhotoEnabled) {
            photos.add(new PhotoInfo());
        }
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isTakePhotoEnabled() {
        return takePhotoEnabled;
    }

    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    public void addPhoto(String path) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setAbsolutePath(path);
        photoInfo.setUrlPath("file://" + path);
        photos.add(photoInfo);
    }

    /**
     * The number of photos, without the camera cell.
     */
    public int getCount() {
        return takePhotoEnabled ? photos.size() - 1 : photos.size();
    }
}
