/*
 * Stand-in for the share SDK's Wechat platform (the SDK isn't served): its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
