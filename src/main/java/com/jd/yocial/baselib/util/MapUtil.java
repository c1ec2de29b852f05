/*
 * Offers navigation to a coordinate through whichever of three known map apps is installed.
 * navigateTo asks getAvailableMap for the installed subset of pkgs, each entry checked by
 * checkAppInstalled, then lists their display labels in a dialog. The tapped label selects one of
 * the three open*NaviMap methods, each of which fires an ACTION_VIEW intent with an app-specific
 * URI scheme. The labels in pkgs double as dispatch keys, so they must match the case strings in
 * navigateTo exactly.
 */
package com.jd.yocial.baselib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.util.HashMap;
import java.util.List;

/**
 * 地图工具类
 *
 */
public class MapUtil{
    /**
     * Maps package name to display label; iteration follows HashMap order, not insertion order, so
     * the dialog's item order is unspecified.
     */
    public static HashMap<String,String> pkgs = new HashMap<>();
    static{
        pkgs.put("com.baidu.BaiduMap","百度地图");
        pkgs.put("com.tencent.map","腾讯地图");
        pkgs.put("com.autonavi.minimap","高德地图");
    }
    /**
     * 跳转到地图导航界面
     *
     */
    public static void navigateTo(final Context context, final double lat, final double lng, final String destName) {
        // Each installed check fetches the full installed-package list, so this scans it once per
        // entry in pkgs.
        final HashMap<String, String> availableMaps = getAvailableMap(context);
        if(availableMaps.size() == 0) {
            Toasts.fail("还没有地图应用呢");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.map_choice_title));
        // Only the labels go into the dialog; the package names are dropped, and the click index
        // which points into this array.
        final String[] items =  availableMaps.values().toArray(new String[availableMaps.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dispatches on the label text; a label added to pkgs without a matching case here
                // shows in the list but does nothing when tapped.
                switch (items[which]) {
                    case "百度地图":
                        // Coordinates pass as Double.toString text, e.g. 39.9 becomes "39.9".
                        openBaiduNaviMap(context, Double.toString(lat), Double.toString(lng), destName);
                        break;
                    case "高德地图":
                        openGaodeNaviMap(context, Double.toString(lat), Double.toString(lng), destName);
                        break;
                    case "腾讯地图":
                        openTencentNaviMap(context, Double.toString(lat), Double.toString(lng), destName);
                        break;
                }


            }
        });
        builder.show();
    }

    /**
     * 获取可通过intent访问的地图
     * @param context
     * @return
     */
    public static HashMap<String,String> getAvailableMap(Context context){
        final HashMap<String,String> apps = new HashMap<>();
        for(String pkg : pkgs.keySet()){
            if(checkAppInstalled(context, pkg)){
                apps.put(pkg,pkgs.get(pkg));
            }
        }
        return apps;
    }

    /**
     * 检查应用是否存在
     *
     * @return
     */
    public static boolean checkAppInstalled(Context context,String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        boolean result = false;
        for (PackageInfo packageInfo : packageInfos) {
            if (packageName.equals(packageInfo.packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 打开百度地图
     * @param context
     * @param lat
     * @param lng
     * @param destName
     */
    public static void openBaiduNaviMap(Context context, String lat, String lng, String destName){
        // coord_type=gcj02 tells the app how to read lat and lng; only the name is URI-encoded,
        // the coordinates go in as given. No package is set, so any app handling the baidumap
        // scheme may answer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?coord_type=gcj02&&destination=name:" + Uri.encode(destName)+ "|latlng:" + lat + "," + lng));
        context.startActivity(intent); //启动调用
    }

    /**
     * 打开高德地图
     * @param context
     * @param lat
     * @param lng
     * @param destName
     */
    public static void openGaodeNaviMap(Context context, String lat, String lng, String destName){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan?&dname="+Uri.encode(destName)+"&dlat="+lat
                +"&dlon="+lng+"&dev=0&t=0"));
        // Restricts the intent to this package, unlike the Baidu and Tencent intents.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 打开腾讯地图
     * @param context
     * @param lat
     * @param lng
     * @param destName
     */
    public static void openTencentNaviMap(Context context, String lat, String lng, String destName){
        // type=drive asks for a driving route; tocoord takes lat then lng, comma-separated.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&to="+Uri.encode(destName)+"&tocoord=" +lat+","+lng));
        context.startActivity(intent);
    }

}
