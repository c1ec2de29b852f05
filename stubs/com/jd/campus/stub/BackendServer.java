/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback that
 * holds its data in memory and answers the endpoints the app's clients call, computed from each
 * request. Answers are JSON: {"code":"0","msg":"success","data":...}, or an error code and
 * message. Start it with `mvn -q exec:java -Dexec.mainClass=com.jd.campus.stub.BackendServer`
 * (see README); tests start it themselves.
 */
package com.jd.campus.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The port of the setting backend_base_url. */
    public static final int DEFAULT_PORT = 8090;

    /** One endpoint: takes a request, gives the data of the answer or throws an ApiError. */
    public interface Endpoint {
        Object handle(Request request) throws ApiError;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    public static class ApiError extends Exception {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        // Each area's endpoints, in a class of its own beside this one.
        LabelEndpoints.register(this);
        ShareEndpoints.register(this);
        LoginEndpoints.register(this);
        CrashEndpoints.register(this);
        UpgradeEndpoints.register(this);
    }

    /** Adds the endpoint for a path. */
    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Serves a path and all below it with a handler of its own, e.g. for a file download. */
    public void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        if (endpoint == null) {
            status = 404;
            answer.put("code", "404");
            answer.put("msg", "no endpoint " + path);
        } else {
            Map<String, String> headers = new HashMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), headers, read(exchange.getRequestBody()));
            try {
                Object data = endpoint.handle(request);
                answer.put("code", "0");
                answer.put("msg", "success");
                answer.put("data", data);
            } catch (ApiError e) {
                answer.put("code", e.code);
                answer.put("msg", e.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                answer.put("code", "500");
                answer.put("msg", String.valueOf(e));
            }
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(port).start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + port);
    }
}
