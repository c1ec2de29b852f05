/*
 * Stand-in for the captcha SDK's pass (not served): the token of a passed captcha check.
 */
package com.jd.verify.model;

public class IninVerifyInfo {
    private final String vt;

    public IninVerifyInfo(String vt) {
        this.vt = vt;
    }

    public String getVt() {
        return vt;
    }
}
