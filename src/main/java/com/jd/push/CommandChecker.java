/*
 * Accepts a command from the long connection only if it is one of the receive commands.
 */
package com.jd.push;

/**
 * 长连接收到的指令是否可处理
 */
public class CommandChecker {

    public static boolean isValidCommand(short command) {
        return PushCommand.isReceiveCommand(command);
    }
}
