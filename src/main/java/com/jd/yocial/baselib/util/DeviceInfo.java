/*
 * Collects device, app and clock details through one lazily created shared instance from
 * getInstance. Most getters read a system value once, from Build, Settings.Secure, PackageManager,
 * network interfaces or the telephony service, and cache it in a field, so later calls return the
 * first non-null result. Methods without a Context argument read through
 * BaseLibApplication.getInstance(), so that application object must exist before they are called.
 * The device UUID is looked up in layers: the uuid field, then the value SPUtils stores under
 * "device_uuid", then a new one built from the Android ID and getBuildInfo and saved back.
 * Latitude and longitude are never read from the system here; callers set them and other code
 * reads them.
 */
package com.jd.yocial.baselib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jd.yocial.baselib.base.BaseLibApplication;
import com.orhanobut.logger.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {

    private String deviceType;
    private String deviceBrand;
    private String appVersion;
    private String androidId;
    private String macAddress;
    private String uuid;
    private String deviceName;
    private String osVersion;
    /**
     * Starts as "" rather than null; getSimSerialNumber tests with isEmpty, so both an empty and a
     * null result cause a new query on the next call.
     */
    String simSerialNumber = "";
    private String deviceVersion;
    private String longitude;
    private String latitude;
    /**
     * Returned by getMacAddress whenever no address can be read; it is never stored in macAddress.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:02";
    private String appName;
    private String appMfName;
    private String channel;

    /**
     * Private so that the only instance is the one held by DeviceHolder.
     */
    private DeviceInfo() {
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * A new SimpleDateFormat is built on each call because instances of that class must not be
     * shared across threads. The pattern zero-pads month and day, and the default time zone
     * applies.
     */
    public String getDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    public String getTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so every caller gets the same instance without explicit locking.
     */
    private static class DeviceHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static final DeviceInfo getInstance() {
        return DeviceHolder.INSTANCE;
    }

    /**
     * Seconds since the epoch; integer division drops the milliseconds, e.g. 1700000000999 ms
     * gives "1700000000".
     */
    public String getStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Unlike getDate, month and day are not zero-padded here.
     */
    public  String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        return simpleDateFormat.format(new Date());
    }

    //osVersion最少是5位，不足时补".0"
    public String getOsVersion() {
        if (osVersion != null) {
            return osVersion;
        }
        osVersion = String.valueOf(Build.VERSION.RELEASE);
        // Releases of five or more characters, such as "7.1.1", are cached unchanged.
        if (osVersion.length() >= 5) {
            return osVersion;
        }
        StringBuilder osVersionBuilder = new StringBuilder(osVersion);
        // Two characters are appended per pass, so the result can exceed five: "9" becomes "9.0.0"
        // (5), while "12" becomes "12.0" (4) and then "12.0.0" (6).
        while (osVersionBuilder.length() < 5) {
            osVersionBuilder.append(".").append("0");
        }
        osVersion = osVersionBuilder.toString();
        return osVersion;
    }

    public String getDevicUser() {
        if (deviceName != null) {
            return deviceName;
        }
        // Caches Build.USER in the deviceName field; if Build.USER is null, the field stays null
        // and is read again next time.
        deviceName = Build.USER;
        return deviceName;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceScreenInfo() {
        // Not cached; the width and height are joined with "*" on every call.
        return ScreenUtil.getScreenWidth(BaseLibApplication.getInstance()) + "*" + ScreenUtil.getScreenHeight(BaseLibApplication.getInstance());
    }

    public String getDeviceUUID(Context context) {
        String uuid;
        // The uuid field is used only when non-empty. Otherwise the stored preference is read, and
        // a UUID is built and persisted only if that is empty too, so a UUID saved by an earlier
        // run survives later changes to the Android ID or build.
        if (!TextUtils.isEmpty(this.uuid)) {
            uuid = this.uuid;
        } else {
            uuid = loadLocalDeviceUUID(context);
            if (TextUtils.isEmpty(uuid)) {
                uuid = buildDeviceUUID(context);
                saveDeviceUUID(context, uuid);
            }
        }
        return uuid;
    }

    private void saveDeviceUUID(Context context, String uuid) {
        SPUtils.put(context, "device_uuid", uuid);
    }

    private String buildDeviceUUID(Context context) {
        String androidId = getAndroidId();
        // When ANDROID_ID is null or equals this fixed value, it is replaced by three random ints
        // in hex, so each install gets a different id. Only the local variable changes; the cached
        // androidId field keeps the system value.
        if (androidId == null || "9774d56d682e549c".equals(androidId)) {
            Random random = new Random();
            androidId = Integer.toHexString(random.nextInt()) +
                    Integer.toHexString(random.nextInt()) +
                    Integer.toHexString(random.nextInt());
        }
        // Each int hashCode is sign-extended into a long half of the UUID. A hash of -1 gives an
        // all-ones half, and a hash of 5 gives 0x0000000000000005, so the upper 32 bits of each
        // half are all zeros or all ones.
        UUID u = new UUID(androidId.hashCode(), getBuildInfo().hashCode());
        return u.toString();
    }

    public String loadLocalDeviceUUID(Context context) {
        return (String) SPUtils.get(context, "device_uuid", "");
    }

    public String getBuildInfo() {
        // Joins twelve Build fields with "/"; a null field is appended as the text "null".
        StringBuffer buildSB = new StringBuffer();
        buildSB.append(Build.BRAND).append("/");
        buildSB.append(Build.PRODUCT).append("/");
        buildSB.append(Build.DEVICE).append("/");
        buildSB.append(Build.DISPLAY).append("/");
        buildSB.append(Build.HOST).append("/");
        buildSB.append(Build.MANUFACTURER).append("/");
        buildSB.append(Build.MODEL).append("/");
        buildSB.append(Build.TAGS).append("/");
        buildSB.append(Build.TYPE).append("/");
        buildSB.append(Build.USER).append("/");
        buildSB.append(Build.ID).append("/");
        buildSB.append(Build.VERSION.INCREMENTAL);
        return buildSB.toString();
    }

    public String getAndroidId() {
        if (androidId != null) {
            return androidId;
        }
        // A null result is not cached in effect: the null check above sends the next call back to
        // Settings.Secure.
        androidId = Settings.Secure.getString(BaseLibApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * sim卡ICCID
     */
    @SuppressLint("MissingPermission")
    public String getSimSerialNumber(Context context) {
        if (!TextUtils.isEmpty(simSerialNumber)) {
            return simSerialNumber;
        }
        // A missing service or a refused permission lands in the catch; the field then keeps its
        // previous value, usually "", and that value is returned.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simSerialNumber;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getDeviceType() {

        if (deviceType != null) {
            return deviceType;
        }
        // The size bits of screenLayout are compared as ordered constants, so LARGE and XLARGE
        // count as "pad", while SMALL, NORMAL and UNDEFINED count as "phone".
        boolean ispad = (BaseLibApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (ispad) {
            deviceType = "pad";
        } else {
            deviceType = "phone";
        }
        return deviceType;
    }

    public String getDeviceVersion() {
        if (deviceVersion != null) {
            return deviceVersion;
        }
        String model = Build.MODEL;
        if (model != null) {
            // Removes every whitespace character, e.g. "Pixel 4 XL" becomes "Pixel4XL". A null
            // MODEL caches "" instead.
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        deviceVersion = model;
        return deviceVersion;
    }

    public String getDeviceBrand() {

        if (deviceBrand == null) {
            deviceBrand = Build.BRAND;
        }
        return deviceBrand;
    }

    public String getIp() {
        return NetStateUtil.getIPAddress(true);
    }

    public String getMacAddress() {
        // eth1 is tried before wlan0. When neither exists or its address is hidden (null),
        // DEFAULT_MAC is returned without caching, so the lookup repeats on every call.
        if (!TextUtils.isEmpty(this.macAddress)) {
            return this.macAddress;
        }
        StringBuffer buf = new StringBuffer();
        try {
            NetworkInterface networkInterface =
                    NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return DEFAULT_MAC;
            }
            // getHardwareAddress may return null when the address cannot be read.
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return DEFAULT_MAC;
            }
            for (byte b : addr) {
                // %02X on a Byte prints the unsigned value, so the bytes 0x0A and 0xAB give
                // "0A:AB:" before the trailing colon is removed.
                buf.append(String.format("%02X:", b));
            }
            // Guards a zero-length address; the cached value is then "", which the isEmpty check
            // treats as uncached.
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString();
            return macAddress;
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    public String getNetType() {
        return NetStateUtil.getNetworkState(BaseLibApplication.getInstance());
    }

    public String getWifiName() {
        return NetStateUtil.getWifiName(BaseLibApplication.getInstance());
    }

    public String getAppVersion() {

        if (appVersion != null) {
            return appVersion;
        }
        PackageManager pm = BaseLibApplication.getInstance().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(BaseLibApplication.getInstance().getPackageName(), 0);
            // On a missing package, a fixed fallback text is cached instead, so the lookup is not
            // retried.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "未知版本";
        }
        return appVersion;
    }

    /**
     * 获取versionCode
     * @param context
     * @return
     */
    public String getVersionCode(Context context) {
        // Uses the caller's context, is not cached, and returns "" when the package lookup fails.
        PackageManager manager = context.getPackageManager();
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public String getAppName() {
        if (appName != null) {
            return appName;
        } else {
            try {
                PackageManager packageManager = BaseLibApplication.getInstance().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(BaseLibApplication.getInstance().getPackageName(),
                        0);
                // The label is cast to String; a missing package caches a fixed fallback text.
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                appName = "未知应用";
            }
        }
        return appName;
    }

    public String getChannel() {
        if (channel != null) return channel;
        else {
            try {
                PackageManager manager = BaseLibApplication.getInstance().getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(BaseLibApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                // Reads the channel from the manifest meta-data under the key named here. A null
                // value leaves the field null, so the next call reads it again; a lookup failure
                // caches "".
                channel = info.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(e, "getChannel");
                channel = "";
            }
        }
        return channel;
    }

    public String getMfAppName() {
        if (appMfName != null) {
            return appMfName;
        } else {
            try {
                ApplicationInfo info = BaseLibApplication.getInstance().getPackageManager().getApplicationInfo(BaseLibApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                // Same pattern as getChannel, using the "app_name" meta-data key.
                appMfName = info.metaData.getString("app_name");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(e, "appName");
                appMfName = "";
            }
        }
        return appMfName;
    }
}
