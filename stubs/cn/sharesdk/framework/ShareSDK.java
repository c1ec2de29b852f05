/*
 * Stand-in for the share SDK's entry (the SDK isn't served): gives the platform of a name, each
 * bound to the package of its app.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        String packageName = null;
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
            packageName = "com.tencent.mm";
        } else if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
            packageName = "com.tencent.mobileqq";
        } else if (SinaWeibo.NAME.equals(name)) {
            packageName = "com.sina.weibo";
        }
        return new Platform(name, packageName);
    }
}
