/*
 * Stand-in for the crash server: the backend stand-in takes the crash uploads (a JSON array of
 * crash records POSTed to /crash/upload) and keeps every record it received, in order.
 */
package com.jd.campus.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashEndpoints {
    /** Every crash record received so far. */
    public static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();

    public static void register(BackendServer server) {
        server.route("/crash/upload", request -> {
            JsonElement body;
            try {
                body = JsonParser.parseString(request.body);
            } catch (RuntimeException e) {
                throw new BackendServer.ApiError("400", "not JSON");
            }
            if (!body.isJsonArray()) {
                throw new BackendServer.ApiError("400", "expected an array of crash records");
            }
            int count = 0;
            for (JsonElement record : body.getAsJsonArray()) {
                if (record.isJsonObject()) {
                    RECEIVED.add(record.getAsJsonObject());
                    count++;
                }
            }
            return count;
        });
    }
}
