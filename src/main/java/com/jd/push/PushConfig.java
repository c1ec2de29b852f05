package com.jd.push;

/**
 * 推送连接的运行状态
 */
public class PushConfig {

    /**
     * 连接状态: 2 未连接(需建立连接), 1 已连接
     */
    public static volatile int connectStatus = 2;

    /**
     * 连接成功后清零的重试次数
     */
    public static volatile int retryCount = 0;

    /**
     * 已发出而未收到回执的心跳数
     */
    public static volatile int heartbeatCounter = 0;
}
