/*
 * Writes framed messages to the persistent push socket owned by PushConnection. send() serializes
 * callers, writes one frame and passes the outcome to onSendResult, whose body is empty. A frame
 * is a 2-byte length that counts the 4 header bytes plus the encrypted body, then a 2-byte
 * command, then the encrypted body. When no socket exists, a connection is requested instead and
 * the write counts as failed.
 */
package com.weltetia.jdpush_new.connect;

import android.content.Context;
import android.text.TextUtils;

import com.jd.push.PushCommand;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.NumberUtil;
import com.weltetia.jdpush_new.util.SecurityUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 消息发送类
 *
 */
public class MessageSender {

    private final String TAG = MessageSender.class.getSimpleName();

    private static MessageSender instance;

    private MessageSender() {
    }

    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    /**
     * 给一个socket链接写数据
     *
     * @return true:成功;false:失败
     */
    private synchronized boolean writePacket(Context context, MessagePage page) {
        boolean written = false;
        // Only commands that PushCommand accepts as send commands are written; anything else
        // returns false without touching the socket.
        if (context == null || page == null || !PushCommand.isSendCommand(page.getCommand())) {
            return false;
        }
        OutputStream os = null;
        Socket socket = PushConnection.getInstance().getSocket();
        try {
            if (null != socket) {
                os = socket.getOutputStream();
                byte[] body = null;
                if (!TextUtils.isEmpty(page.getMsgBody())) {//Msg包体不为空
                    // The length includes the 4 header bytes, so a body that encrypts to 20 bytes
                    // gives 24. Because of the short cast, the encrypted body must stay under
                    // 32764 bytes for the length to remain positive.
                    byte[] length = NumberUtil.get2ByteArray((short) (SecurityUtil.encrypt(page.getMsgBody()).getBytes().length + 4));//将length转换成byte[]
                    byte[] command = NumberUtil.get2ByteArray(page.getCommand());//将command转换成byte[]
                    byte[] msgBody = SecurityUtil.encrypt(page.getMsgBody()).getBytes();
                    body = new byte[4 + msgBody.length];//包体数组
                    System.arraycopy(length, 0, body, 0, length.length);
                    // Offset 2 puts the command right after the length field, and the body starts
                    // at offset 4.
                    System.arraycopy(command, 0, body, 1 + 1, command.length);
                    System.arraycopy(msgBody, 0, body, 1 + 1 + 2, msgBody.length);
                } else {
                    // An empty body produces a bare 4-byte header whose length field is 4.
                    body = new byte[4];//包体数组
                    byte[] length = NumberUtil.get2ByteArray((short) 4);//将length转换成byte[]
                    byte[] command = NumberUtil.get2ByteArray(page.getCommand());//将command转换成byte[]
                    System.arraycopy(length, 0, body, 0, length.length);
                    System.arraycopy(command, 0, body, 1 + 1, command.length);
                }
                os.write(body);
                os.flush();
                written = true;
            } else {
                // With no socket, this starts a connection attempt or wakes a sleeping retry and
                // returns false; the page itself is not retried here.
                PushConnection.getInstance().connect(context);
            }
        } catch (Exception ex) {
            // On a write failure both the stream and the shared socket are closed, which makes
            // PushConnection's blocked read fail so its connect loop starts over.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ey) {
                    // closing a failed stream is best effort
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ey) {
                    ey.printStackTrace();
                }
            }
        }
        return written;
    }

    public void onSendResult(Context context, boolean result, MessagePage page) {

    }

    /**
     * 发送消息
     *
     * @param context
     * @param page
     */
    public synchronized boolean send(Context context, MessagePage page) {
        // writePacket synchronizes on the same instance, so frames from different threads never
        // interleave on the socket.
        boolean writeResult = writePacket(context, page);
        onSendResult(context, writeResult, page);
        return writeResult;
    }
}
