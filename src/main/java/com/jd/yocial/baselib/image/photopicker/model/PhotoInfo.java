package com.jd.yocial.baselib.image.photopicker.model;

import java.io.Serializable;

/**
 * One photo: its file path on the device and the url it is shown from ("file://" + path for a
 * local photo). Both empty means the camera cell.
 */
public class PhotoInfo implements Serializable {
    private String urlPath;
    private String absolutePath;

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
