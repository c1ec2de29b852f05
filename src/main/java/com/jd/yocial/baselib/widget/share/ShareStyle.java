package com.jd.yocial.baselib.widget.share;

/**
 * Share layout variants. Each constant's comment names the page it serves.
 */
public enum  ShareStyle {
    MOMENTS,//动态分享样式
    ACTIVITY,//活动页面分享样式
    USER,//用户分享
    INVITE;//邀请好友分享样式
}
