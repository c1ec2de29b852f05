package com.jd.yocial.baselib.base.bean;

import java.util.HashMap;
import java.util.List;

/**
 * The backend's indicators of a user (by name, see Type); the login keeps the last ones, by
 * name, in the instance.
 */
public class VerifyUserBean {
    private static final VerifyUserBean INSTANCE = new VerifyUserBean();
    private List<CommonIndicatorListBean> commonIndicatorList;
    private transient HashMap<String, CommonIndicatorListBean> data;

    public static VerifyUserBean getInstance() {
        return INSTANCE;
    }

    public List<CommonIndicatorListBean> getCommonIndicatorList() {
        return commonIndicatorList;
    }

    public HashMap<String, CommonIndicatorListBean> getData() {
        return data;
    }

    public void setData(HashMap<String, CommonIndicatorListBean> data) {
        this.data = data;
    }

    /**
     * user_measure: the newcomer test is done; complete_info: the profile is filled in.
     */
    public enum Type {
        user_measure, complete_info
    }

    public static class CommonIndicatorListBean {
        private String name;
        private boolean value;

        public String getName() {
            return name;
        }

        public boolean isValue() {
            return value;
        }
    }
}
