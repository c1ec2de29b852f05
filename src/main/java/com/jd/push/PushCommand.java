/*
 * Sorts command numbers into the sets the push link sends, receives on the long connection, and
 * gets back as short-connection replies. Each check is a membership test on a fixed array.
 */
package com.jd.push;

/**
 * 推送指令. 请求: 0 建立连接(登录), 2100 心跳, 2102 登录, 2104 设备token登记, 2108 推送打开记录,
 * 2110 绑定clientId, 2112 解绑clientId, 2115 消息回执, 2118 应用未安装, 2122 注销, 2124 状态上报.
 * 长连接收到: 1 心跳回执, 2103 登录结果, 2114 / 2121 推送消息.
 * 短连接应答: 请求指令 + 1 (2105, 2109, 2111, 2113, 2123, 2125).
 */
public class PushCommand {

    private static final short[] SEND = {2100, 2102, 2104, 2108, 2110, 2112, 2115, 2118, 2122, 2124};
    private static final short[] RECEIVE = {1, 2103, 2114, 2121};
    private static final short[] RESPONSE = {2105, 2109, 2111, 2113, 2123, 2125};

    /**
     * Linear scan; the arrays hold ten entries at most, so this stays cheap.
     */
    private static boolean in(short[] commands, short command) {
        for (short c : commands) {
            if (c == command) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSendCommand(short command) {
        return in(SEND, command);
    }

    /**
     * Differs from isSendCommand only in also accepting 0; for example 0 passes here but fails
     * isSendCommand.
     */
    public static boolean isValidRequest(short command) {
        return command == 0 || in(SEND, command);
    }

    public static boolean isReceiveCommand(short command) {
        return in(RECEIVE, command);
    }

    public static boolean isValidResponse(short command) {
        return in(RESPONSE, command);
    }
}
