/*
 * Encodes text as single-line Base64 of its UTF-8 bytes and decodes it back, passing null through.
 * tcpDecrypt wraps decoding for text read from the long connection.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * 报文体与本地存储的编码: UTF-8 文本的 Base64, 同一输入总得到同一输出
 */
public class SecurityUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed input, which is the case
        // tcpDecrypt catches.
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }

    /**
     * 长连接收到的报文体解码; 解不开的报文说明连接已错位, 关闭连接让其重连
     */
    public static String tcpDecrypt(String text, Context context, Socket socket) {
        try {
            return decrypt(text);
        } catch (IllegalArgumentException e) {
            try {
                // The caller gets null in place of a message. A failure while closing is ignored
                // because the socket is being given up either way.
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }
}
