/*
 * Turns a request command and an optional text payload into a MessagePage through MessageBuilder
 * and hands it to the shared PushConnection. Command 0 is special: when PushConfig.connectStatus
 * is 2 or higher it calls connect, and the built page is discarded. With a lower status, or for
 * any other command, the page is sent if one was built. buildMessagePage returns null for commands
 * rejected by PushCommand.isValidRequest or missing from its switch, so such commands send
 * nothing.
 */
package com.weltetia.jdpush_new.datahandle;

import android.content.Context;

import com.jd.push.MessageBuilder;
import com.jd.push.PushCommand;
import com.jd.push.PushConfig;
import com.weltetia.jdpush_new.connect.PushConnection;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.entity.dbEntity.PushMsg;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

public class MessageDispatcher {
    private static final String TAG = MessageDispatcher.class.getSimpleName();
    private static MessageDispatcher instance;
    private Log log;

    public MessageDispatcher() {
        log = LogImpl.getInstance();
    }


    /**
     * Created lazily without synchronization, and the constructor is public, so other instances
     * can exist alongside this one.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }


    /**
     * 打包消息并开始分发,当command等于0且连接状态值不小于2时直接建立链接,否则发送打包后的消息
     */
    public void dispatch(Context context, short command, String msg) {

        // Built before the branch, so for command 0 with status 2 or higher the page is created
        // but never used.
        MessagePage messagePage = buildMessagePage(context, command, msg);

        if (command==0) {
            if (PushConfig.connectStatus>=2) {
                PushConnection.getInstance().connect(context);
            } else {
                if (messagePage != null) {
                    PushConnection.getInstance().sendMessage(context, messagePage);
                }
            }

            return;

        }else{

            if (messagePage != null) {
                PushConnection.getInstance().sendMessage(context, messagePage);
            }

        }

    }


    /**
     * MessagePage打包工具
     */
    public MessagePage buildMessagePage(Context context, short command, String msg) {
        MessagePage messagePage = null;

        // Every build is logged at error level with the command and the raw payload.
        LogImpl.getInstance().e(TAG, command+"-------packageMessage:" + msg);
        if (PushCommand.isValidRequest(command)) {
            switch (command) {
                case 0:
                    // Commands 0, 2100 and 2102 ignore msg; their pages are built from the context
                    // alone.
                    messagePage = MessageBuilder.buildConnectPage(context);
                    break;

                case 2100:
                    messagePage = MessageBuilder.buildPage2100(context);
                    break;

                case 2102:
                    messagePage = MessageBuilder.buildPage2102(context);
                    break;

                case 2104:
                    messagePage = MessageBuilder.buildPage2104(context, msg);
                    break;

                case 2108:
                    messagePage = MessageBuilder.buildPage2108(context, msg);
                    break;

                case 2110:
                    messagePage = MessageBuilder.buildPage2110(context, msg);
                    break;

                case 2112:
                case 2122:
                    // These two commands share a generic builder that receives the command itself
                    // along with the payload.
                    messagePage = MessageBuilder.buildPage(context, command, msg);
                    break;

                case 2115:
                    // For 2115 and 2118, msg is JSON that is parsed into a PushMsg before
                    // building.
                    messagePage = MessageBuilder.buildPage2115(context, PushMsg.parseJson(msg));
                    break;

                case 2118:
                    messagePage = MessageBuilder.buildPage2118(context, PushMsg.parseJson(msg));
                    break;

                case 2124:
                    // The only builder here that takes no context, only the payload.
                    messagePage = MessageBuilder.buildPage2124(msg);
                    break;

                default:
                    break;
            }
        } else {
            log.e(TAG, "无效的指令");
        }

        return messagePage;

    }
}
