/*
 * Stand-in for the backend's user and feedback endpoints (LoginApi): users in memory, known by
 * the signed-in pin the app sends in the "pin" header. verify answers a user's indicators, or
 * error 3000 when the pin has no user yet; createDefault makes that user (default name, both
 * indicators false); detail answers the user; feedback/submit keeps the JSON the app posts.
 */
package com.jd.campus.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginEndpoints {
    /** The backend's users by pin, for every endpoint class of this stand-in. */
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** The feedback posted, as the JSON objects sent. */
    public static final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static final AtomicInteger nextId = new AtomicInteger(10001);

    public static class User {
        public String userId;
        public String nickName;
        public String yunDefImageUrl = "";
        /** Indicators: the newcomer test is done, the profile is filled in. */
        public boolean userMeasure;
        public boolean completeInfo;

        Map<String, Object> info() {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("userId", userId);
            info.put("nickName", nickName);
            info.put("yunDefImageUrl", yunDefImageUrl);
            return info;
        }
    }

    private LoginEndpoints() {
    }

    public static void register(BackendServer server) {
        server.route("/user/verify", request -> {
            User user = user(request);
            List<Map<String, Object>> list = Arrays.asList(indicator("user_measure", user.userMeasure),
                    indicator("complete_info", user.completeInfo));
            return Collections.singletonMap("commonIndicatorList", list);
        });
        server.route("/user/createDefault", request -> {
            User user = users.computeIfAbsent(pin(request), pin -> {
                User created = new User();
                created.userId = String.valueOf(nextId.getAndIncrement());
                created.nickName = "梨友" + created.userId;
                return created;
            });
            return user.info();
        });
        server.route("/user/detail", request -> Collections.singletonMap("info", user(request).info()));
        server.route("/feedback/submit", request -> {
            JsonObject body;
            try {
                body = new Gson().fromJson(BackendServer.parseQuery(request.body).get("body"), JsonObject.class);
            } catch (IOException | RuntimeException e) {
                body = null;
            }
            if (body == null || !body.has("content") || body.get("content").getAsString().trim().isEmpty()) {
                throw new BackendServer.ApiError("400", "反馈内容不能为空");
            }
            body.addProperty("pin", request.headers.get("pin"));
            feedback.add(body);
            return Collections.singletonMap("result", true);
        });
    }

    private static String pin(BackendServer.Request request) throws BackendServer.ApiError {
        String pin = request.headers.get("pin");
        if (pin == null || pin.isEmpty()) {
            throw new BackendServer.ApiError("401", "请先登录");
        }
        return pin;
    }

    private static User user(BackendServer.Request request) throws BackendServer.ApiError {
        User user = users.get(pin(request));
        if (user == null) {
            throw new BackendServer.ApiError("3000", "用户未创建");
        }
        return user;
    }

    private static Map<String, Object> indicator(String name, boolean value) {
        Map<String, Object> indicator = new LinkedHashMap<>();
        indicator.put("name", name);
        indicator.put("value", value);
        return indicator;
    }
}
