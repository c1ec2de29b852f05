package com.jd.yocial.baselib.base.bean;

/**
 * A backend answer that only says whether the call was carried out.
 */
public class SimpleResultBean {
    private boolean result;

    public boolean isResultOk() {
        return result;
    }
}
