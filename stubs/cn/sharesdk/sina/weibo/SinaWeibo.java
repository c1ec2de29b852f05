/*
 * Stand-in for the share SDK's SinaWeibo platform (the SDK isn't served): its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
