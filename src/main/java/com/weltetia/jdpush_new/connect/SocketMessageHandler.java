/*
 * Frames push messages on a socket, one packet per call. Each packet has a four-byte header, a
 * two-byte length and then a two-byte command, followed by the encrypted body. sendMessage builds
 * and writes such a packet. receiveMessage reads one, decrypts the body and routes it by response
 * command to PushDataHandler callbacks, then closes the socket. The header is read in a fixed
 * order (length bytes, then readCommand, then readBody), because all three consume the same stream
 * in sequence.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.PushCommand;
import com.weltetia.jdpush_new.datahandle.PushDataHandler;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.DateUtils;
import com.weltetia.jdpush_new.util.NumberUtil;
import com.weltetia.jdpush_new.util.SecurityUtil;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class SocketMessageHandler {
    private static final String TAG = SocketMessageHandler.class.getSimpleName();

    /**
     * 处理返回
     */
    public static void receiveMessage(Context context, Socket socket, int cmd, String appId) {

        Log log = LogImpl.getInstance();

        PushDataHandler dataHandler = PushDataHandler.getInstance();

        if (socket != null) {
            try {
                // 获得输入流
                InputStream is = socket.getInputStream();
                // These first two bytes hold the packet's total length, header included; readBody
                // later derives the body size from them.
                byte[] b = new byte[2];
                int read = is.read(b, 0, 2);
                // End of stream before any byte means nothing is dispatched, but the finally block
                // still closes the socket.
                if (read != -1) {
                    MessagePage messagePage = new MessagePage();

                    // The command must be read before the body: both come from the same stream,
                    // and the body follows the command.
                    messagePage.setCommand(readCommand(is));

                    messagePage.setMsgBody(SecurityUtil.decrypt(readBody(is, b)));

                    LogImpl.getInstance().e("===", "收到返回 command：%s，data：%s ，time：", messagePage.getCommand(), messagePage.getMsgBody(), DateUtils.currentTime());

                    // Commands rejected here are logged and dropped. Valid ones that are not
                    // listed below reach the default branch and are ignored without a log.
                    if (PushCommand.isValidResponse(messagePage.getCommand())) {
                        switch (messagePage.getCommand()) {
                            case 2105:
                                // cmd is the caller's value, passed through unchanged. The
                                // response command is used only to choose the handler.
                                dataHandler.onDevTokenResult(context, cmd, messagePage.getMsgBody(), appId);

                                break;

                            case 2109:
                                dataHandler.onRecordPushResult(context, cmd, messagePage.getMsgBody(), appId);

                                break;

                            case 2111:
                                dataHandler.onBindClientIdResult(context, cmd, messagePage.getMsgBody(), appId);

                                break;

                            // Both response codes share one handler.
                            case 2113:
                            case 2123:
                                dataHandler.onNecessaryPageResult(context, cmd, messagePage.getMsgBody(), appId);

                                break;

                            // Only this handler gets the body alone, with no context, cmd or
                            // appId.
                            case 2125:
                                dataHandler.readStatus(messagePage.getMsgBody());

                                break;

                            default:

                                break;
                        }
                    } else {
                        log.e(TAG, "command 无效,不合法的命令");
                    }
                }
            } catch (IOException e) {
                log.e(TAG, e.toString());
            } catch (Throwable e) {
                log.e(TAG, e.toString());
            } finally {


                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        log.e(TAG, e.toString());
                    }
                }
            }
        }
    }


    /**
     * 读取响应体内容并解码为String
     */
    private static String readBody(InputStream is, byte[] b) {
        String body = null;
        try {
            // The header's length counts the four header bytes, so the body is that minus 4. For
            // example, a header value of 20 gives a 16-byte body. A value of 4 or less leaves body
            // null.
            short bodySize = (short) (NumberUtil.getShort(b) - 4);
            if (bodySize > 0) {
                byte[] data = new byte[bodySize];
                int offset = 0;
                // A single read may return fewer bytes than requested, so reading continues at the
                // new offset until the whole body is filled.
                while (offset < bodySize) {
                    int len = is.read(data, offset, bodySize - offset);
                    offset += len;
                }

                // 解码数据即可得到返回内容
                body = new String(data, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            LogImpl.getInstance().e(TAG, e.toString());
        } catch (Exception e) {
            LogImpl.getInstance().e(TAG, e.toString());
        }
        // Null when there is no body or when any exception was caught.
        return body;
    }

    /**
     * 读取响应中的命令并返回
     */
    private static short readCommand(InputStream is) {
        byte[] b = new byte[2];
        try {
            // On an IOException the stack trace is printed and the buffer is still converted,
            // whatever it holds.
            is.read(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return NumberUtil.getShort(b);
    }


    /**
     * 向Socket发送请求数据
     */
    public static void sendMessage(Context context, MessagePage messagePage, Socket socket) throws IOException {

        // A null context or null message returns without writing anything and without logging.
        if (context == null) {
            return;
        }

        if (messagePage == null) {
            return;
        }

        OutputStream outputStream = null;
        // If the output stream cannot be obtained, the packet is still built, but the write below
        // is skipped.
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] headSize = null;
        byte[] command = null;

        byte[] data = null;

        // 包头: 2字节总长度 + 2字节命令, 其后为加密的消息体
        if (!TextUtils.isEmpty(messagePage.getMsgBody())) {
            // The length field counts the encrypted body bytes plus the four header bytes. For
            // example, 60 encrypted bytes give a header value of 64.
            headSize = NumberUtil.get2ByteArray((short) (SecurityUtil.encrypt(messagePage.getMsgBody()).getBytes().length + 4));
            command = NumberUtil.get2ByteArray(messagePage.getCommand());

            byte[] contentBodyByte = SecurityUtil.encrypt(messagePage.getMsgBody()).getBytes();

            data = new byte[contentBodyByte.length + 4];

            System.arraycopy(headSize, 0, data, 0, headSize.length);
            System.arraycopy(command, 0, data, 2, command.length);
            System.arraycopy(contentBodyByte, 0, data, 4, contentBodyByte.length);
        } else {
            // A null or empty body gives a four-byte packet: length 4 followed by the command.
            headSize = NumberUtil.get2ByteArray((short) (4));
            command = NumberUtil.get2ByteArray(messagePage.getCommand());

            data = new byte[4];

            System.arraycopy(headSize, 0, data, 0, headSize.length);
            System.arraycopy(command, 0, data, 2, command.length);
        }

        if (outputStream != null) {
            // An IOException from write or flush propagates to the caller through the throws
            // clause.
            outputStream.write(data);
            outputStream.flush();
        }

        LogImpl.getInstance().e("===", "发送请求 command：%s,data：%s，time：%s", messagePage.getCommand(), messagePage.getMsgBody(), DateUtils.currentTime());

    }


}
