/*
 * Holds the login flag and the user's profile in one shared instance. Readers take it from
 * getInstance, and writers copy new values into it with update, so references held elsewhere see
 * the change.
 */
package com.jd.yocial.baselib.interfaces;

/**
 * The logged-in user, as the backend's user detail gives it; one instance for the app.
 */
public class UserInfoBean {
    private static final UserInfoBean INSTANCE = new UserInfoBean();
    private boolean login;
    private InfoBean info;

    public static UserInfoBean getInstance() {
        return INSTANCE;
    }

    public InfoBean getInfo() {
        return info;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * Copies both fields by reference from other into this instance; other must not be null, since
     * its fields are read directly.
     */
    public void update(UserInfoBean other) {
        this.login = other.login;
        this.info = other.info;
    }

    public static class InfoBean {
        private String userId;
        private String nickName;
        private String yunDefImageUrl;

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getYunDefImageUrl() {
            return yunDefImageUrl;
        }
    }
}
