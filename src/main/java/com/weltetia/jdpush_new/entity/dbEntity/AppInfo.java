/*
 * A plain bean for the app's registration record, with a getter and setter for each field and no
 * checks or defaults.
 */
package com.weltetia.jdpush_new.entity.dbEntity;

/**
 * 本应用在推送中的登记记录
 */
public class AppInfo {

    /**
     * Boxed, so it stays null until a value is set.
     */
    private Integer id;
    private String appId;
    private String appSecret;
    /**
     * CommonUtil.registToken compares this with the device's own token; a difference there means
     * the token must be registered again.
     */
    private String deviceToken;
    private String packageName;
    private String updateStatus;
    private String version_app;
    private String version_os;
    /**
     * Kept as text; no format is enforced here.
     */
    private String time;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getVersion_app() {
        return version_app;
    }

    public void setVersion_app(String version_app) {
        this.version_app = version_app;
    }

    public String getVersion_os() {
        return version_os;
    }

    public void setVersion_os(String version_os) {
        this.version_os = version_os;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
