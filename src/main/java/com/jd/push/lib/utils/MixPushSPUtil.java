/*
 * A single shared instance that keeps PushSPUtil's storage methods for mixed push code.
 */
package com.jd.push.lib.utils;

import com.weltetia.jdpush_new.util.PushSPUtil;

/**
 * 混合推送的SP存储, 与 PushSPUtil 同一文件
 */
public class MixPushSPUtil extends PushSPUtil {

    private static final MixPushSPUtil instance = new MixPushSPUtil();

    public static MixPushSPUtil getInstance() {
        return instance;
    }
}
