/*
 * Stand-in for the analytics SDK, which isn't served: keeps the members the app calls. Each event
 * it is handed is recorded with its kind ("click", "pv", "property", "order", "custom",
 * "exposure") and its fields (the common info's and the event's), written to the log (tag "JDMa")
 * and kept in memory, where queryCount counts the events of a kind. Session, source, mta, unpl and
 * jdv values are kept as given. Nothing is sent anywhere.
 */
package com.weltetia.jdma;

import android.content.Context;
import android.util.Log;

import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.CustomInterfaceParam;
import com.weltetia.jdma.minterface.ExposureInterfaceParam;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.minterface.OrderInterfaceParam;
import com.weltetia.jdma.minterface.PropertyInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JDMaInterface {
    private static final String TAG = "JDMa";
    private static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private static String sessionInfo = "";
    private static String mtaContent = "";
    private static String unpl = "";
    private static String jdv = "";

    public static void acceptProtocal(boolean accept) {
    }

    public static void setShowLog(boolean show) {
    }

    public static void init(Context context, MaInitCommonInfo info) {
        Log.i(TAG, "init site_id=" + (info == null ? null : info.site_id));
    }

    public static void sendClickData(Context context, MaInitCommonInfo info, ClickInterfaceParam param) {
        record("click", info, param);
    }

    public static void sendPvData(Context context, MaInitCommonInfo info, PvInterfaceParam param) {
        record("pv", info, param);
    }

    public static void sendPropertyData(Context context, MaInitCommonInfo info, PropertyInterfaceParam param) {
        record("property", info, param);
    }

    public static void sendOrderData(Context context, MaInitCommonInfo info, OrderInterfaceParam param) {
        record("order", info, param);
    }

    public static boolean sendCustomData(Context context, MaInitCommonInfo info, CustomInterfaceParam param) {
        return record("custom", info, param);
    }

    public static boolean sendExposureData(Context context, MaInitCommonInfo info, ExposureInterfaceParam param) {
        return record("exposure", info, param);
    }

    /** Counts the recorded events of the kind tableName. */
    public static long queryCount(Context context, MaInitCommonInfo info, String tableName) {
        long count = 0;
        for (Map<String, String> event : events) {
            if (event.get("kind").equals(tableName)) {
                count++;
            }
        }
        return count;
    }

    private static boolean record(String kind, Object info, Object param) {
        if (info == null || param == null) {
            return false;
        }
        Map<String, String> event = new LinkedHashMap<>();
        event.put("kind", kind);
        try {
            for (Object part : new Object[]{info, param}) {
                for (Field field : part.getClass().getFields()) {
                    event.put(field.getName(), (String) field.get(part));
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        events.add(event);
        Log.i(TAG, kind + " " + event);
        return true;
    }

    public static void destroy() {
        events.clear();
    }

    public static void onPause() {
    }

    public static void onResume(Context context) {
    }

    public static void setMtaContent4Inside(String content) {
        mtaContent = content;
    }

    public static void setMtaContent4OpenApp(Context context, String content) {
        mtaContent = content;
    }

    public static void clearMtaSource() {
        mtaContent = "";
    }

    public static void setSessionInfo(Context context, String content) {
        sessionInfo = content;
    }

    public static String getSessionInfo(Context context) {
        return sessionInfo;
    }

    public static void setSourceData(String sourceType, String sourceValue, Context context) {
        Log.i(TAG, "source " + sourceType + "=" + sourceValue);
    }

    public static void updateUnpl(String mParam, String se, String si) {
        unpl = mParam + "|" + se + "|" + si;
    }

    public static String getUnpl() {
        return unpl;
    }

    public static void setJdv(String value) {
        jdv = value;
    }

    public static String getJdv() {
        return jdv;
    }
}
