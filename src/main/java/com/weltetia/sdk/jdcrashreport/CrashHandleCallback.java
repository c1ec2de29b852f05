package com.weltetia.sdk.jdcrashreport;

import java.util.LinkedHashMap;

/**
 * Lets the app add its own entries to each crash record before it is queued.
 */
public interface CrashHandleCallback {
    LinkedHashMap<String, String> appendExtraData(String crashType, String crashStack);
}
