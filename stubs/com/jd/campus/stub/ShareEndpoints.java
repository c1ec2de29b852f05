/*
 * The backend stand-in's share endpoints: the user's points tasks (each completion is counted per
 * user and task) and the images under /image/, served from the folder of the system property
 * backend.images (default: backend-images in the temp folder).
 */
package com.jd.campus.stub;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareEndpoints {
    public static final String COMPLETE_TASK = "/user/points/task/complete";

    private final Map<String, Integer> completions = new ConcurrentHashMap<>();

    public static void register(BackendServer backend) {
        ShareEndpoints endpoints = new ShareEndpoints();
        backend.route(COMPLETE_TASK, endpoints::completeTask);
        backend.serve("/image/", exchange -> {
            File file = new File(imageFolder(), exchange.getRequestURI().getPath().substring("/image/".length()));
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(imageFolder().getCanonicalPath());
            byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            String type = Files.probeContentType(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public static File imageFolder() {
        return new File(System.getProperty("backend.images", System.getProperty("java.io.tmpdir") + "/backend-images"));
    }

    Object completeTask(BackendServer.Request request) throws BackendServer.ApiError {
        Map<String, String> form;
        try {
            form = BackendServer.parseQuery(request.body);
        } catch (java.io.IOException e) {
            throw new BackendServer.ApiError("400", "bad form");
        }
        String taskId = form.get("taskId");
        if (!"POST".equals(request.method) || taskId == null || form.get("type") == null) {
            throw new BackendServer.ApiError("400", "type and taskId are needed");
        }
        String user = form.containsKey("userId") ? form.get("userId") : "guest";
        int times = completions.merge(user + "/" + form.get("type") + "/" + taskId, 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user);
        data.put("type", Integer.parseInt(form.get("type")));
        data.put("taskId", Integer.parseInt(taskId));
        data.put("bizType", form.get("bizType") != null ? Integer.parseInt(form.get("bizType")) : null);
        data.put("times", times);
        return data;
    }
}
