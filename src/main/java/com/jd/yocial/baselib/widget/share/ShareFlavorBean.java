/*
 * Plain data holder that pairs a share channel key with its display label and icon resource id. It
 * does no validation, so fields never set stay null or zero.
 */
package com.jd.yocial.baselib.widget.share;

public class ShareFlavorBean {
    private String flavor; //分享渠道的名称，如ShareKit.FLAVOR_WECHAT
    private String flavorDesc; //item的名称，如“微信好友”
    private  int iconRes;//图标

    public String getFlavorDesc() {
        return flavorDesc;
    }

    public void setFlavorDesc(String flavorDesc) {
        this.flavorDesc = flavorDesc;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

}
