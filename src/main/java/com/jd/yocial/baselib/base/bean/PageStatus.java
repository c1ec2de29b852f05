package com.jd.yocial.baselib.base.bean;

/**
 * What a page shows while its view model works.
 */
public enum PageStatus {
    LoadingStatus, SuccessStatus, ErrorStatus, EmptyStatus, DialogShowStatus, DialogHideStatus
}
