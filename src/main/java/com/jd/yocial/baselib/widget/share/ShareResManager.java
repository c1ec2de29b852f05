/*
 * Static lookup tables keyed by the share SDK's platform NAME constants. One table gives each
 * channel's Chinese display label, and two give its icon resource for the light and dark dialog
 * styles. The static initializer fills all three once, when the class loads, with the same five
 * keys, and nothing in this class changes them afterwards.
 */
package com.jd.yocial.baselib.widget.share;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jd.android.sdk.partnerlib.R;

import java.util.HashMap;

public class ShareResManager {
    private static HashMap<String,String> nameMap = new HashMap<>(16);
    private static HashMap<String,Integer> lightIconMap = new HashMap<>(16);
    private static HashMap<String,Integer> darkIconMap = new HashMap<>(16);
    static {
       nameMap.put(Wechat.NAME,"微信好友");
       nameMap.put(WechatMoments.NAME,"朋友圈");
       nameMap.put(QQ.NAME,"QQ好友");
       nameMap.put(QZone.NAME,"QQ空间");
       nameMap.put(SinaWeibo.NAME,"微博");
       //light icons
       lightIconMap.put(Wechat.NAME, R.mipmap.lib_icon_share_wechat);
       lightIconMap.put(WechatMoments.NAME,R.mipmap.lib_icon_share_moment);
       lightIconMap.put(QQ.NAME,R.mipmap.lib_icon_share_qq);
       lightIconMap.put(QZone.NAME,R.mipmap.lib_icon_share_zone);
       lightIconMap.put(SinaWeibo.NAME,R.mipmap.lib_icon_share_weibo);
       //dark icons
        darkIconMap.put(Wechat.NAME,R.mipmap.lib_share_icon_wechat_dark);
        darkIconMap.put(WechatMoments.NAME,R.mipmap.lib_share_icon_moment_dark);
        darkIconMap.put(QQ.NAME,R.mipmap.lib_share_icon_qq_dark);
        darkIconMap.put(QZone.NAME,R.mipmap.lib_share_icon_qzone_dark);
        darkIconMap.put(SinaWeibo.NAME,R.mipmap.lib_share_icon_sina_dark);
    }
    /**
     * Returns null for any key not registered above.
     */
    public static String getName(String flavor){
       return nameMap.get(flavor);
    }

    /**
     * Any style other than LIGHT, null included, reads the dark table. The Integer found is
     * unboxed on return, so flavor must be one of the five registered keys; a missing entry would
     * throw NullPointerException.
     */
    public static int getIcon(String flavor,ShareKit.ShareDialogStyle style) {
        if (style == ShareKit.ShareDialogStyle.LIGHT) {
            return lightIconMap.get(flavor);
        } else {
            return darkIconMap.get(flavor);
        }
    }
}
