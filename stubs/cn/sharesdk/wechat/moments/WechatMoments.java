/*
 * Stand-in for the share SDK's WechatMoments platform (the SDK isn't served): its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
