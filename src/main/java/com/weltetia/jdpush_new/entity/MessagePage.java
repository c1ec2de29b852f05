/*
 * A plain holder pairing a short command with a body string. The no-argument constructor leaves
 * the command at 0 and the body null.
 */
package com.weltetia.jdpush_new.entity;

/**
 * 一个报文: 指令与(未编码的)报文体
 */
public class MessagePage {

    private short command;
    private String msgBody;

    public MessagePage() {
    }

    public MessagePage(short command, String msgBody) {
        this.command = command;
        this.msgBody = msgBody;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }
}
