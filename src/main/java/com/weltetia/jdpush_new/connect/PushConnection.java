/*
 * Owns the single persistent push socket. connect() runs a loop on a single-thread executor that
 * opens the socket, reports the connection through the event handler, then reads frames until the
 * socket fails, and then connects again. Failed connection attempts wait on a lock with growing
 * delays, and a later connect() call wakes that wait rather than queuing another loop. Outgoing
 * pages go through a second single-thread executor to MessageSender, which writes to this same
 * static socket. Each inbound body is decrypted before it is passed to the event handler.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;

import com.jd.push.PushCommand;
import com.jd.push.PushConfig;
import com.weltetia.jdpush_new.datahandle.JDPushEventHandler;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.NetWorkUtil;
import com.weltetia.jdpush_new.util.NumberUtil;
import com.weltetia.jdpush_new.util.SecurityUtil;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushConnection {

    private static final String TAG = PushConnection.class.getSimpleName();

    private static PushConnection instance;

    public static PushConnection getInstance() {
        if (instance == null) {
            instance = new PushConnection();
        }
        return instance;
    }

    /**
     * Static and shared with MessageSender through getSocket(); the connect loop replaces it on
     * every attempt.
     */
    private static Socket socket;

    private ExecutorService connectExecutor = Executors.newSingleThreadExecutor();

    private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    private Log log = LogImpl.getInstance();

    /**
     * Monitor for the backoff wait; connect() notifies it to cut a wait short.
     */
    private final String lock = "flag";

    private ConnectThread connectThread;

    /**
     * Index into the backoff schedule; it is static so it carries across connect loops, and it is
     * reset to 0 on each successful connection.
     */
    private static int retryStage = 0;

    /**
     * While connected is true the connect loop stops making new sockets; sleeping marks a backoff
     * wait in progress; running gates the loop and is set each time the loop starts.
     */
    private boolean connected = false;
    private boolean sleeping = false;
    private boolean running;

    /**
     * 读取body
     */
    private String readBody(InputStream is, byte[] length) {
        String body = null;
        try {
            short frameLength = NumberUtil.getShort(length);
            // The frame length counts the 4 header bytes, so a length of 24 yields 20 body bytes;
            // a size of zero or less gives a null body.
            short bodySize = (short) (frameLength - 4);
            if (bodySize > 0) {
                byte[] response = new byte[bodySize];
                int off = 0;
                // read may return fewer bytes than asked, so this loops until the buffer is full
                // or the stream ends; at end of stream the partly filled buffer is still decoded.
                while (off < response.length) {
                    int bytesRead = is.read(response, off, response.length - off);
                    if (bytesRead == -1) {
                        break;
                    }
                    off += bytesRead;
                }
                body = new String(response, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // an unreadable body is returned as null
        } catch (Exception e) {
            // an unreadable body is returned as null
        }
        return body;
    }

    /**
     * Reads the frame's 2-byte command field.
     */
    private short readCommand(InputStream is) {
        byte[] command = new byte[2];
        try {
            // A single read fills the 2-byte buffer; after a short or failed read the unfilled
            // bytes stay zero.
            is.read(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return NumberUtil.getShort(command);
    }

    private void connectLoop(Context context) {
        running = true;
        // Each pass discards any earlier socket before creating a new one; after a read loop ends,
        // connected is false again, so the loop reconnects.
        while (running && !connected) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    log.e(TAG, ex.toString());
                }
                socket = null;
            }
            try {
                int type = NetWorkUtil.getNetWorkType(context);
                // Network types 0 and 1 stop the loop entirely instead of retrying.
                if (type == 0 || type == 1) {
                    log.e(TAG, "不支持的网络类型，type: %s", type);
                    break;
                }
                createSocket(context);
            } catch (Exception e) {
                log.e(TAG, "创建Socket异常，Exception: %s", e.toString());
                // Only failures to create the socket back off; a connection that is made and later
                // drops reconnects at once.
                backoffWait();
                continue;
            }
            onConnected(context);
            readLoop(context);
        }
    }

    /**
     * Waits 3 s, 10 s, 60 s, 3 min, 5 min and then 7 min on successive failures, advancing the
     * stage each time, and 10 min on every failure after that. For example, the third failure in a
     * row waits 60000 ms and moves the stage to 3.
     */
    private void backoffWait() {
        int millis = 0;
        switch (retryStage) {
            case 0:
                millis = 3000;
                retryStage++;
                break;
            case 1:
                millis = 10000;
                retryStage++;
                break;
            case 2:
                millis = 60000;
                retryStage++;
                break;
            case 3:
                millis = 180000;
                retryStage++;
                break;
            case 4:
                millis = 300000;
                retryStage++;
                break;
            case 5:
                millis = 420000;
                retryStage++;
                break;
            case 6:
                millis = 600000;
                break;
        }
        try {
            // sleeping is set before the wait so that connect() can see it and notify the lock
            // instead of queuing another connect thread.
            sleeping = true;
            synchronized (lock) {
                lock.wait(millis);
            }
            sleeping = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void createSocket(Context context) throws IOException {
        log.d(TAG, "创建Socket链接 》》》》》》");
        if (socket != null) {
            log.d(TAG, "创建Socket链接，》》》》》》关闭现有链接");
            socket.close();
            socket = null;
        }
        socket = new Socket();
        InetSocketAddress address;
        if (CommonUtil.getHost(context) != null && CommonUtil.getPort(context) != null) {
            address = new InetSocketAddress(CommonUtil.getHost(context), Integer.parseInt(CommonUtil.getPort(context)));
        } else {
            // Used when the configured host or port is missing; a non-numeric configured port
            // makes parseInt throw, which sends the loop into backoff.
            address = new InetSocketAddress("msg-server.example", 2002);
        }
        // Connect timeout of 30 seconds; no read timeout is set, so the read loop blocks until
        // data arrives or the socket fails.
        socket.connect(address, 30 * 1000);
        log.d(TAG, "创建Socket链接,host:%s", address);
        socket.setKeepAlive(false);
    }

    private void onConnected(Context context) {
        log.d(TAG, "Socket链接成功!");
        // A successful connection resets both retry counters and reports event 2 through the event
        // handler.
        retryStage = 0;
        connected = true;
        PushConfig.retryCount = 0;
        JDPushEventHandler.getInstance().sendJDMessage(2, context);
    }

    private void readLoop(Context context) {
        InputStream is = null;
        try {
            if (getSocket() != null) {
                is = getSocket().getInputStream();
                byte[] lengthBytes = new byte[2];
                // Each frame starts with a 2-byte length read into a reused buffer; end of stream
                // ends the loop.
                while (!getSocket().isClosed()) {
                    int bytesRead = is.read(lengthBytes);
                    if (bytesRead != -1) {
                        MessagePage page = new MessagePage();
                        page.setCommand(readCommand(is));
                        // The body is decrypted using the context and socket before dispatch; a
                        // null body from readBody is passed to the decrypt call unchanged.
                        page.setMsgBody(SecurityUtil.tcpDecrypt(readBody(is, lengthBytes), context, socket));
                        // Only commands that PushCommand recognises as receive commands are
                        // dispatched; others are logged and skipped, and their body has already
                        // been consumed.
                        if (PushCommand.isReceiveCommand(page.getCommand())) {
                            JDPushEventHandler.getInstance()
                                    .sendJDMessage(1,
                                            page.getCommand(),
                                            page.getMsgBody(),
                                            context);
                        } else {
                            log.e(TAG, "不合法的command");
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure ends the read loop silently
        } finally {
            // Clearing connected here lets connectLoop open a new connection after any exit from
            // reading.
            connected = false;
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void connect(Context context) {
        // A pending backoff wait is woken so the existing loop retries at once; otherwise a new
        // connect loop is queued, and it runs only after any current loop on the single-thread
        // executor returns.
        if (sleeping) {
            synchronized (lock) {
                lock.notifyAll();
            }
        } else {
            connectThread = new ConnectThread(context);
            connectExecutor.execute(connectThread);
        }
    }

    public void sendMessage(Context context, MessagePage page) {
        SendTask sendTask = new SendTask(context, page);
        // Sends run in order on their own thread, so a blocked read never delays a write.
        sendExecutor.execute(sendTask);
    }

    class SendTask implements Runnable {

        private Context context;
        private MessagePage page;

        public SendTask(Context context, MessagePage page) {
            this.context = context;
            this.page = page;
        }

        @Override
        public void run() {
            MessageSender.getInstance().send(context, page);
        }
    }

    /**
     * Only handed to the executor as a Runnable; it is never started as its own thread.
     */
    class ConnectThread extends Thread {

        private Context context;

        private ConnectThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            connectLoop(context);
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
