/*
 * Performs one-off request and reply exchanges over a fresh socket, apart from the persistent push
 * connection. Each connectAndSend call queues a task on a single-thread executor, so exchanges run
 * one at a time. Each task connects, sends the page, then reads the reply for the given command
 * and app id through SocketMessageHandler.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;

import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketConnector {

    private static final String TAG = SocketConnector.class.getSimpleName();

    private static SocketConnector instance;

    public static SocketConnector getInstance() {
        if (instance == null) {
            instance = new SocketConnector();
        }
        return instance;
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the socket of the running exchange; each task overwrites it, and tasks use it one
     * after another on the single worker thread.
     */
    private Socket socket;

    /**
     * 创建SOCKET链接，发送消息并接收
     */
    public void connectAndSend(Context context, MessagePage page, int cmd, String appId) {
        ConnectRunnable connectRunnable = new ConnectRunnable(context, page, cmd, appId);
        executor.execute(connectRunnable);
    }

    private class ConnectRunnable implements Runnable {

        private Context context;
        private MessagePage page;
        private int cmd;
        private String appId;

        public ConnectRunnable(Context context, MessagePage page, int cmd, String appId) {
            this.context = context;
            this.page = page;
            this.cmd = cmd;
            this.appId = appId;
        }

        @Override
        public void run() {
            InetSocketAddress address;
            try {
                socket = new Socket();
                LogImpl.getInstance().e(TAG, "host=" + CommonUtil.getHost(context));
                LogImpl.getInstance().e(TAG, "port=" + CommonUtil.getPort(context));
                // Uses the configured host and port when both are present, otherwise the fallback
                // address on port 2002; a non-numeric port throws and is handled by the catch
                // below.
                if (CommonUtil.getHost(context) != null && CommonUtil.getPort(context) != null) {
                    address = new InetSocketAddress(CommonUtil.getHost(context), Integer.parseInt(CommonUtil.getPort(context)));
                } else {
                    address = new InetSocketAddress("msg-server.example", 2002);
                }
                // Ten-second connect timeout.
                socket.connect(address, 10000);
                // The reply gets ten seconds too, so a server that never answers does not hold
                // this worker thread.
                socket.setSoTimeout(10000);
                SocketMessageHandler.sendMessage(context, page, socket);
                SocketMessageHandler.receiveMessage(context, socket, cmd, appId);
            } catch (Exception e) {
                // Exceptions are logged and the socket is closed quietly; the socket is not closed
                // here after a normal exchange.
                LogImpl.getInstance().e(TAG, e.toString());
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            } catch (Error e) {
                // Errors are only logged, so they do not escape run(), and the socket is left as
                // it was.
                LogImpl.getInstance().e(TAG, e.toString());
            }
        }
    }
}
