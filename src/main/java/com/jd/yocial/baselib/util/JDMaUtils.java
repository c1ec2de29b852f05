/*
 * Wraps the JDMaInterface analytics SDK. Every send method first rebuilds the shared
 * MaInitCommonInfo through getMaInitCommonInfo, then fills one event parameter object and hands
 * both to the matching JDMaInterface call. The user pin lives in a static field and is copied into
 * page-view, property, order, custom and exposure events, so setPin must run before reports that
 * should carry it. init builds the common info, enables SDK logging and initializes the SDK;
 * onPause, onResume and destroy forward lifecycle calls. The rest pass session, source, unpl and
 * jdv values straight through to the SDK.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.weltetia.jdma.JDMaInterface;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.CustomInterfaceParam;
import com.weltetia.jdma.minterface.ExposureInterfaceParam;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.minterface.OrderInterfaceParam;
import com.weltetia.jdma.minterface.PropertyInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JDMaUtils {

    private static String lastEventId;
    private static String lastEventParam;

    /**
     * 点击事件上报
     * @param context
     * @param event_id
     * @param pageid
     * @param pageName 页面名称比如SplashActivity对应闪屏页
     * @param jsonParams
     */
    public static void sendClickData(Context context, String event_id, String pageid, String pageName, String jsonParams) {
        // Refreshes the static maInitCommonInfo field, which the send call below reads.
        getMaInitCommonInfo(context);
        /**
         * 发送点击统计
         */
        ClickInterfaceParam clickInterfaceParam = new ClickInterfaceParam();
        //事件ID
        clickInterfaceParam.event_id = event_id;
        //事件参数
        clickInterfaceParam.event_param = jsonParams;
        //页面ID
        clickInterfaceParam.page_id = pageid;
        //页面名称
        clickInterfaceParam.page_name = pageName;
        // Click events carry no pin, unlike the other reports.
        JDMaInterface.sendClickData(context, maInitCommonInfo, clickInterfaceParam);
    }

    public static void sendPagePv(Context context, String pageId, String pageName, String pageParam) {
        // With a null context nothing is built or sent.
        if (context != null) {
            getMaInitCommonInfo(context);
            /**
             * 发送页面统计
             */
            PvInterfaceParam pvInterfaceParam = new PvInterfaceParam();
            //页面ID
            pvInterfaceParam.page_id = pageId;
            //页面名称
            pvInterfaceParam.page_name = pageName;
            //用户pin
            pvInterfaceParam.pin = pin;
            //页面参数
            pvInterfaceParam.page_param = pageParam;
            JDMaInterface.sendPvData(context, maInitCommonInfo, pvInterfaceParam);
        }
    }

    /**
     * 页面停留信息上报
     * @param context
     */
    public static void sendPropertyData(Context context, String page_ts, String page_name, String page_param, String end_time) {
        // Runs before the null check below, so the common info is rebuilt even when no event is
        // sent.
        getMaInitCommonInfo(context);

        /**
         * 页面停留信息
         */
        if (context != null && page_name != null) {
            PropertyInterfaceParam propertyInterfaceParam = new PropertyInterfaceParam();
            /** PIN码*/
            propertyInterfaceParam.pin = JDMaUtils.pin;
            /**经度*/
            propertyInterfaceParam.lon = DeviceInfo.getInstance().getLongitude();
            /** 纬度 */
            propertyInterfaceParam.lat = DeviceInfo.getInstance().getLatitude();
            /** 页面名称 */
            propertyInterfaceParam.page_name = page_name;
            /** 页面参数 */
            propertyInterfaceParam.page_param = page_param;
            /** 页面结束时间 */
            propertyInterfaceParam.end_ts = end_time;
            //ldns的ip地址
            propertyInterfaceParam.ldns_ip = JDMaUtils.getIPAddress();
            /**上报数据*/
            JDMaInterface.sendPropertyData(context, maInitCommonInfo, propertyInterfaceParam);
        }
    }

    private static String ipAddress = "";
    /**
     * Walks every interface and address and keeps the last non-loopback one in enumeration order,
     * so the result may be IPv4 or IPv6. Upper-casing affects only IPv6 hex letters. Once
     * non-empty, the value is cached for the process; failures are printed and leave "" so the
     * next call retries.
     */
    public static String getIPAddress() {
        if (TextUtils.isEmpty(ipAddress)) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            ipAddress = addr.getHostAddress().toUpperCase();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ipAddress;
    }

    /**
     * 唯一事件上报
     * @param context
     * @param order
     */
    public static void sendOrderData(Context context, String order) {
        getMaInitCommonInfo(context);
        /**
         * 新增唯一事件统计
         */
        OrderInterfaceParam orderInterfaceParam = new OrderInterfaceParam();
        /** 事件时间*/
        orderInterfaceParam.order_ts = System.currentTimeMillis() + "";
        /** 订单ID */
        orderInterfaceParam.sale_ord_id = order;
        /** 用户ID */
        orderInterfaceParam.pin = pin;
        JDMaInterface.sendOrderData(context, maInitCommonInfo, orderInterfaceParam);
    }

    /**
     * 自定义事件上报
     * @param context
     * @return
     */
    public static boolean sendCustomData(Context context) {
        getMaInitCommonInfo(context);
        // Apart from pin, every field is a fixed literal; the boolean is the SDK's own result.
        CustomInterfaceParam customInterfaceParam = new CustomInterfaceParam();
        /** 事件ID */
        customInterfaceParam.eid = "test_eid";
        /** 页面id */
        customInterfaceParam.ela = "test_ela";
        /** 经度 */
        customInterfaceParam.lon = "134.7";
        /** 纬度 */
        customInterfaceParam.lat = "178.7";
        /** 用户id */
        customInterfaceParam.pin = pin;
        /** 分类id */
        customInterfaceParam.ctp = "test_ctp";
        /** 拓展事件信息 */
        customInterfaceParam.par = "test_par";
        /** 店铺ID*/
        customInterfaceParam.shp = "test_shp";
        customInterfaceParam.sku = "test_sku";
        customInterfaceParam.ord = "test_ord";

        return JDMaInterface.sendCustomData(context, maInitCommonInfo, customInterfaceParam);
    }

    /**
     * 曝光事件上报
     * @param context
     * @return
     */
    public static boolean sendExposureData(Context context) {
        getMaInitCommonInfo(context);

        // As with sendCustomData, all fields except pin are fixed literals, and the SDK result is
        // returned.
        ExposureInterfaceParam exposureInterfaceParam = new ExposureInterfaceParam();
        /** 页面ID */
        exposureInterfaceParam.page_id = "test_page_id";
        /** 页面名称 */
        exposureInterfaceParam.page_name = "test_page_name";
        /** 经度 */
        exposureInterfaceParam.lon = "134.7";
        /** 纬度 */
        exposureInterfaceParam.lat = "178.7";
        /** 用户ID */
        exposureInterfaceParam.pin = pin;
        /** 页面参数 */
        exposureInterfaceParam.page_param = "test_page_param";
        /** 店铺ID*/
        exposureInterfaceParam.shopId = "test_shopId";
        exposureInterfaceParam.sku = "test_sku";
        exposureInterfaceParam.orderId = "test_order_id";
        exposureInterfaceParam.eventId = "test_event_id";
        exposureInterfaceParam.eventParam = "test_event_param";

        return JDMaInterface.sendExposureData(context, maInitCommonInfo, exposureInterfaceParam);
    }

    /**
     * 销毁统计SDK
     */
    public static void destroy() {
        JDMaInterface.destroy();
    }

    /**
     * 获取当前时间（秒，保留6位小数）
     * @return
     */
    public static String getCurrentMicrosecond(){
        int microSecond = 1000;
        // For example, 1700000000123 ms becomes "1700000000.123000"; only the first three decimals
        // carry information. Locale.US keeps the decimal separator a dot in every locale.
        return "" + String.format(Locale.US, "%.6f", (System.currentTimeMillis() + 0.0) / microSecond);
    }

    /**
     * 设置APP外部唤醒策略
     * @param context
     * @param content
     */
    public static void setMtaContent(Context context, String content) {
        // The content reaches setMtaContent4Inside before it is parsed, so malformed JSON is still
        // passed to the SDK; the JSONException then skips setSessionInfo.
        if (!TextUtils.isEmpty(content)) {
            try {
                JDMaInterface.setMtaContent4Inside(content);
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("event_series")) {
                }
                setSessionInfo(context, content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置APP外部唤醒策略
     * @param context
     * @param content
     */
    public static void setMtaContent4OpenApp(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                // The SDK call happens first; the parse afterwards only prints a JSONException for
                // malformed content.
                JDMaInterface.setMtaContent4OpenApp(context, content);
                JSONObject jsonObject = new JSONObject(content);
                jsonObject.has("event_series");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除外部数据唤醒策略
     */
    public static void clearMtaContent() {
        JDMaInterface.clearMtaSource();
    }

    private static void setSessionInfo(Context context, String content) {
        JDMaInterface.setSessionInfo(context, content);
    }

    /**
     * 获取Session信息
     *
     * @param context
     * @return
     */
    public static String getSessionInfo(Context context) {
        return JDMaInterface.getSessionInfo(context);
    }

    /**
     * 设置来源数据
     * @param sourceType
     * @param sourceValue
     * @param context
     */
    public static void setSourceData(String sourceType, String sourceValue, Context context) {
        // Both values must be non-empty, otherwise nothing is sent.
        if (!TextUtils.isEmpty(sourceType) && !TextUtils.isEmpty(sourceValue)) {
            JDMaInterface.setSourceData(sourceType, sourceValue, context);
        }
    }

    /**
     * Replaced by every getMaInitCommonInfo call; volatile so that a reader on another thread sees
     * the most recent object.
     */
    public static volatile MaInitCommonInfo maInitCommonInfo;
    private static String pin;
    private static int uid = -1;
    private static String uuid;
    private static String buildId;
    private static boolean isEncry = false;

    /**
     *
     * 上报前端可获取到的上报参数
     *
     * @param context
     * @return
     */
    public synchronized static MaInitCommonInfo getMaInitCommonInfo(Context context) {
        /**
         * 配置数据接口信息
         */
        JDMaInterface.acceptProtocal(true);
        // A new object is built each time, so instances handed out earlier are not modified, and
        // it is published to the field only once filled. A failed package lookup leaves version
        // name "" and code 0.
        MaInitCommonInfo maInitCommonInfo = new MaInitCommonInfo();
        String appVersionName = "";
        int appVersionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;
            appVersionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //站点ID
        maInitCommonInfo.site_id = "YOUR_JDMA_SITE_ID";

        maInitCommonInfo.app_device = "ANDROID";
        maInitCommonInfo.appv = appVersionName;
        maInitCommonInfo.appc = appVersionCode + "";
        // ChannelID is read on each rebuild, so assigning it takes effect from the next report
        // onward.
        maInitCommonInfo.channel = ChannelID;
        //设备ID
        maInitCommonInfo.guid = UserUtil.getDeviceId();
        // The method is synchronized, so concurrent callers build one at a time and the last to
        // finish defines the field.
        JDMaUtils.maInitCommonInfo = maInitCommonInfo;
        return maInitCommonInfo;

    }

    /**
     * Public and mutable; it holds "default" until assigned.
     */
    public static String ChannelID = "default";
    public static void init(Context context){
        // Must run before JDMaInterface.init, which receives the maInitCommonInfo field this call
        // fills.
        getMaInitCommonInfo(context);

        //开启调试日志
        JDMaInterface.setShowLog(true);

        JDMaInterface.acceptProtocal(true);
        // The application context is passed rather than the caller's, so the SDK keeps a context
        // that lives as long as the process.
        JDMaInterface.init(context.getApplicationContext(), maInitCommonInfo);
    }

    public static void onPause(){
        JDMaInterface.onPause();
    }

    public static void onResume(Context context){
        JDMaInterface.onResume(context);
    }

    public static long queryCount(Context context, String tableName) {
        // The only caller that reuses an existing common info instead of rebuilding it.
        if(maInitCommonInfo == null){
            getMaInitCommonInfo(context);
        }
        return JDMaInterface.queryCount(context, maInitCommonInfo, tableName);
    }

    /**
     * 设置当前用户的pin
     * @param pinStr 用户pin
     */
    public static void setPin(String pinStr)
    {
        // Read by later reports; it stays null until this is called.
        pin=pinStr;
    }

    /**
     * 设置当前用户的uuid
     * @param uuid 用户uuid
     */
    public static void setUuid(String uuid)
    {
        JDMaUtils.uuid = uuid;
    }

    /**
     * 设置当前app的buildId
     * @param buildId 当前app的buildId
     */
    public static void setBuildId(String buildId)
    {
        JDMaUtils.buildId = buildId;
    }

    /**
     * 设置当前app的isEncry
     * @param isEncry 是否加密
     */
    public static void setIsEncry(boolean isEncry)
    {
        JDMaUtils.isEncry = isEncry;
    }

    /**
     * 更新unpl
     * @param mParam
     * @param se
     * @param si
     */
    public static void updateUnpl(String mParam, String se, String si) {
        JDMaInterface.updateUnpl(mParam, se, si);
    }

    public static String getUnpl() {
        return JDMaInterface.getUnpl();
    }

    /**
     * 设置jdv
     */
    public static void setJdv(String jdv) {
        JDMaInterface.setJdv(jdv);
    }

    public static String getJdv() {
        return JDMaInterface.getJdv();
    }

}
