/*
 * Holds one crash record in public fields. generateCrashInfo fills in the time, thread name,
 * exception class and printed stack, and leaves msgType, busiType and both maps for callers to
 * set. toString writes every field as one JSON object, and parse reads the same keys back, so a
 * record survives a round trip through text.
 */
package com.weltetia.sdk.jdcrashreport.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One crash record: when and in which thread it happened, the exception's type and stack, and
 * the app's extra entries. toString() gives it as JSON, parse() reads that back.
 */
public class CrashInfo {
    public String msgType;
    public String busiType;
    public long crashTime;
    public String threadName;
    public String crashType;
    public String crashStack;
    public LinkedHashMap<String, String> extraInfo = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, String> feedback = new LinkedHashMap<String, String>();

    public static CrashInfo generateCrashInfo(Thread thread, Throwable throwable) {
        // Without a throwable no record is made, and the caller receives null.
        if (throwable == null) {
            return null;
        }
        CrashInfo info = new CrashInfo();
        info.crashTime = System.currentTimeMillis();
        // A null thread gives an empty name rather than failing.
        info.threadName = thread == null ? "" : thread.getName();
        info.crashType = throwable.getClass().getName();
        StringWriter sw = new StringWriter();
        // printStackTrace writes the message, the frames and any cause chain, so crashStack holds
        // the full printed trace.
        throwable.printStackTrace(new PrintWriter(sw));
        info.crashStack = sw.toString();
        return info;
    }

    public static CrashInfo parse(JSONObject json) throws JSONException {
        CrashInfo info = new CrashInfo();
        // A null default leaves a missing key as null, which is how toString's omitted null fields
        // come back.
        info.msgType = json.optString("msgType", null);
        info.busiType = json.optString("busiType", null);
        // A missing crashTime reads as 0.
        info.crashTime = json.optLong("crashTime");
        info.threadName = json.optString("threadName", null);
        info.crashType = json.optString("crashType", null);
        info.crashStack = json.optString("crashStack", null);
        readMap(json.optJSONObject("extraInfo"), info.extraInfo);
        readMap(json.optJSONObject("feedback"), info.feedback);
        return info;
    }

    private static void readMap(JSONObject json, Map<String, String> map) throws JSONException {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is read as a string, so a number stored under a key comes back as its
            // text form.
            map.put(key, json.getString(key));
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Putting a null value removes the key, so unset fields are left out of the output and
            // parse reads them back as null.
            json.put("msgType", msgType);
            json.put("busiType", busiType);
            json.put("crashTime", crashTime);
            json.put("threadName", threadName);
            json.put("crashType", crashType);
            json.put("crashStack", crashStack);
            // The maps become nested objects, which parse reads back through readMap.
            json.put("extraInfo", new JSONObject(extraInfo));
            json.put("feedback", new JSONObject(feedback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
