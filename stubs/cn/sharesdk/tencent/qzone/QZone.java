/*
 * Stand-in for the share SDK's QZone platform (the SDK isn't served): its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
