/*
 * Stand-in for the push server, which can't be had here: a small TCP server on loopback speaking
 * the push frame protocol of com.weltetia.jdpush_new (a 2-byte big-endian length that counts the
 * 4-byte header, a 2-byte command, then the body: JSON, UTF-8, Base64 as SecurityUtil encodes it).
 * It answers login (2102 -> 2103), heartbeat (2100 -> 1) and each one-shot request (2104, 2108,
 * 2110, 2112, 2122, 2124 -> command + 1) with a STATUS computed from the request (0 = accepted),
 * sends push messages (2114 / 2121) to logged-in devices and records their 2115 acknowledgements.
 * Run it with its main() (see README), then type `send 2114 <msgSeq> <text>` to push a message to
 * every logged-in device.
 */
package com.jd.campus.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
    /** The port of the setting JDPUSH_PORT. */
    public static final int DEFAULT_PORT = 2002;

    private static class Device {
        final Socket socket;
        final String appId;
        final String packageName;
        final AtomicInteger heartbeats = new AtomicInteger();

        Device(Socket socket, String appId, String packageName) {
            this.socket = socket;
            this.appId = appId;
            this.packageName = packageName;
        }
    }

    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final List<String> acks = new CopyOnWriteArrayList<>();
    private final List<Integer> requests = new CopyOnWriteArrayList<>();

    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Lets an app (id and secret) log in. */
    public PushServer addApp(String appId, String secret) {
        apps.put(appId, secret);
        return this;
    }

    public PushServer start() {
        pool.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    sockets.add(socket);
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
        pool.shutdownNow();
    }

    /** Device tokens of the devices logged in on a connection that is still open. */
    public List<String> loggedIn() {
        List<String> tokens = new ArrayList<>();
        devices.forEach((token, device) -> {
            if (!device.socket.isClosed()) {
                tokens.add(token);
            }
        });
        return tokens;
    }

    public int heartbeats(String token) {
        Device device = devices.get(token);
        return device == null ? 0 : device.heartbeats.get();
    }

    /** The command of each frame received, in order. */
    public List<Integer> requests() {
        return requests;
    }

    /** MSGSEQ of each 2115 acknowledgement received, in order. */
    public List<String> acks() {
        return acks;
    }

    /** Sends a push message (2114 or 2121) to a logged-in device; false if it is not connected. */
    public boolean send(String token, int command, String msgSeq, String text) throws IOException {
        Device device = devices.get(token);
        if (device == null || device.socket.isClosed()) {
            return false;
        }
        JsonObject body = new JsonObject();
        body.addProperty("APPID", device.appId);
        body.addProperty("MSGSEQ", msgSeq);
        body.addProperty("MSG", text);
        body.addProperty("ECHO", "");
        body.addProperty("PKG_NAME", device.packageName);
        body.addProperty("SIGN", "");
        write(device.socket, command, body);
        return true;
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int command = in.readUnsignedShort();
                byte[] raw = new byte[length - 4];
                in.readFully(raw);
                JsonObject request = raw.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(Base64.getDecoder().decode(raw), StandardCharsets.UTF_8)).getAsJsonObject();
                System.out.println("push server: " + command + " " + request);
                handle(socket, command, request);
                requests.add(command);
            }
        } catch (EOFException e) {
            // the device closed the connection
        } catch (IOException | RuntimeException e) {
            System.out.println("push server: connection ended, " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private void handle(Socket socket, int command, JsonObject request) throws IOException {
        String appId = text(request, "APPID");
        String token = text(request, "DEVTOKEN");
        boolean known = apps.containsKey(appId) && !token.isEmpty();
        JsonObject reply = new JsonObject();
        switch (command) {
            case 2102: {
                boolean ok = known && apps.get(appId).equals(text(request, "APPSECRET"));
                if (ok) {
                    devices.put(token, new Device(socket, appId, text(request, "PKG_NAME")));
                }
                reply.addProperty("STATUS", ok ? 0 : 1);
                write(socket, 2103, reply);
                return;
            }
            case 2100: {
                Device device = devices.get(token);
                boolean ok = device != null && device.socket == socket;
                if (ok) {
                    device.heartbeats.incrementAndGet();
                }
                reply.addProperty("STATUS", ok ? 0 : 1);
                write(socket, 1, reply);
                return;
            }
            case 2115:
                acks.add(text(request, "MSGSEQ"));
                return;
            case 2104:
            case 2124:
                break;
            case 2108:
                known &= !text(request, "MSGSEQ").isEmpty();
                reply.addProperty("MSGSEQ", text(request, "MSGSEQ"));
                break;
            case 2110:
            case 2112:
                known &= !text(request, "CLIENTID").isEmpty();
                break;
            case 2122:
                if (known) {
                    devices.remove(token);
                }
                break;
            default:
                return;
        }
        reply.addProperty("STATUS", known ? 0 : 1);
        write(socket, command + 1, reply);
    }

    private static void write(Socket socket, int command, JsonObject body) throws IOException {
        byte[] data = Base64.getEncoder().encode(body.toString().getBytes(StandardCharsets.UTF_8));
        int length = data.length + 4;
        byte[] frame = new byte[length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        frame[2] = (byte) (command >> 8);
        frame[3] = (byte) command;
        System.arraycopy(data, 0, frame, 4, data.length);
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    /** Args: [port] [appId] [appSecret]; defaults are the app's settings. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PushServer server = new PushServer(port)
                .addApp(args.length > 1 ? args[1] : "1001", args.length > 2 ? args[2] : "campus-push-secret")
                .start();
        System.out.println("push server on 127.0.0.1:" + port + "; type: send <2114|2121> <msgSeq> <text>");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] parts = line.trim().split(" ", 4);
            if (parts.length == 4 && parts[0].equals("send")) {
                for (String token : server.loggedIn()) {
                    System.out.println(token + ": " + server.send(token, Integer.parseInt(parts[1]), parts[2], parts[3]));
                }
            }
            System.out.println("logged in: " + server.loggedIn() + ", acks: " + server.acks());
        }
        server.stop();
    }
}
