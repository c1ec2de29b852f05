/*
 * Stand-in for the upgrade server, which can't be had here: endpoints of the backend stand-in.
 * It holds the app's released versions (each with its package, made in memory, and that
 * package's MD5) and answers /upgrade/check from the request's version, user and device: the
 * newest release above the caller's version that the caller may have (a grayscale release only
 * for its listed users or devices), forced when the caller is below the release's minimum
 * version. The request must be signed with the app's secret. /upgrade/package/<code>.apk serves
 * the package file.
 */
package com.jd.campus.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UpgradeEndpoints {
    /** The apps this server knows: id -> secret. */
    private static final Map<String, String> APPS = new LinkedHashMap<>();

    static {
        APPS.put("YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    static class Release {
        final int versionCode;
        final String versionName;
        final int minVersionCode;
        final String notes;
        final Set<String> grayTargets;
        final byte[] apk;
        final String md5;

        Release(int versionCode, String versionName, int minVersionCode, String notes, String... grayTargets) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.minVersionCode = minVersionCode;
            this.notes = notes;
            this.grayTargets = new HashSet<>(Arrays.asList(grayTargets));
            StringBuilder content = new StringBuilder();
            while (content.length() < 64 * 1024) {
                content.append("campus ").append(versionName).append(" package\n");
            }
            this.apk = content.toString().getBytes(StandardCharsets.UTF_8);
            this.md5 = hex(digest("MD5", apk));
        }
    }

    /** Newest first. */
    private final List<Release> releases = Arrays.asList(
            new Release(460, "2.2.0", 440, "校园圈子上线", "gray-user", "gray-device"),
            new Release(450, "2.1.0", 440, "1. 首页视频更流畅\n2. 修复了已知问题"));

    public static void register(BackendServer server) {
        UpgradeEndpoints endpoints = new UpgradeEndpoints();
        server.route("/upgrade/check", endpoints::check);
        server.serve("/upgrade/package/", endpoints::download);
    }

    Object check(BackendServer.Request request) throws BackendServer.ApiError {
        Map<String, String> query = new TreeMap<>(request.query);
        String sign = query.remove("sign");
        String secret = APPS.get(query.get("appId"));
        if (secret == null || sign == null || !sign.equalsIgnoreCase(sign(query, secret))) {
            throw new BackendServer.ApiError("401", "签名错误");
        }
        int versionCode;
        try {
            versionCode = Integer.parseInt(query.get("versionCode"));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError("400", "版本号错误");
        }
        Release release = null;
        for (Release candidate : releases) {
            if (candidate.versionCode > versionCode && (candidate.grayTargets.isEmpty()
                    || candidate.grayTargets.contains(query.get("userId")) || candidate.grayTargets.contains(query.get("uuid")))) {
                release = candidate;
                break;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> detail = new LinkedHashMap<>();
        answer.put("detail", detail);
        if (release == null) {
            answer.put("state", "NO_UPGRADE");
            answer.put("message", "当前已是最新版本");
            return answer;
        }
        boolean force = versionCode < release.minVersionCode;
        answer.put("state", force ? "UPGRADE_FORCE" : release.grayTargets.isEmpty() ? "UPGRADE_ORDINARY" : "UPGRADE_GRAYSCALE");
        answer.put("message", "");
        answer.put("custom", "");
        answer.put("remindInfo", texts("发现新版本 " + release.versionName,
                force ? "当前版本已停止支持，请升级后使用" : "建议升级到最新版本", release.notes,
                "立即升级", force ? "退出应用" : "以后再说"));
        answer.put("packageCopyWriting", texts("新版本 " + release.versionName + " 已下载完成",
                "安装包已就绪，无需流量", release.notes, "立即安装", force ? "退出应用" : "以后再说"));
        detail.put("message", "发现新版本 " + release.versionName);
        detail.put("versionName", release.versionName);
        detail.put("versionCode", release.versionCode);
        detail.put("url", "http://" + request.headers.get("host") + "/upgrade/package/" + release.versionCode + ".apk");
        detail.put("md5", release.md5);
        return answer;
    }

    void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        for (Release release : releases) {
            if (path.equals("/upgrade/package/" + release.versionCode + ".apk")) {
                body = release.apk;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> texts(String title, String subtitle, String content, String confirm, String cancel) {
        Map<String, String> texts = new LinkedHashMap<>();
        texts.put("title", title);
        texts.put("subtitle", subtitle);
        texts.put("content", content);
        texts.put("confirmButton", confirm);
        texts.put("cancelButton", cancel);
        return texts;
    }

    /** HMAC-SHA256 of the sorted, URL-encoded query, as the client signs it. */
    private static String sign(Map<String, String> sortedQuery, String secret) {
        try {
            StringBuilder content = new StringBuilder();
            for (Map.Entry<String, String> param : sortedQuery.entrySet()) {
                if (content.length() > 0) {
                    content.append('&');
                }
                content.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] content) {
        try {
            return MessageDigest.getInstance(algorithm).digest(content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
