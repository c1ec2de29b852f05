/*
 * Stand-in for the sign-in SDK's failure sorter (not served): hands a failure reply to the
 * handler its reply code belongs to; the screens override the handlers.
 */
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;

public abstract class PhoneLoginFailProcessor {
    public static final int ACCOUNT_NOT_EXIST = 0x24;
    public static final int RISK_CONTROL = 0x80;
    public static final int RISK_CONTROL_WITHOUT_DIALOG = 0x81;

    public void handle(FailResult result) {
        int code = result.getReplyCode();
        if (code == 0x73) {
            handle0x73(result);
        } else if (code >= 0x77 && code <= 0x7a) {
            handleBetween0x77And0x7a(result);
        } else if (code >= 0x7b && code <= 0x7e) {
            handleBetween0x7bAnd0x7e(result);
        } else if (code == 0xb4) {
            handle0xb4(result);
        } else if (code == ACCOUNT_NOT_EXIST) {
            accountNotExist(result);
        } else if (code == RISK_CONTROL) {
            onSendMsg(result);
        } else if (code == RISK_CONTROL_WITHOUT_DIALOG) {
            onSendMsgWithoutDialog(result);
        } else {
            onCommonHandler(result);
        }
    }

    protected void onCommonHandler(FailResult result) {
    }

    protected void accountNotExist(FailResult result) {
    }

    protected void onSendMsg(FailResult result) {
    }

    protected void onSendMsgWithoutDialog(FailResult result) {
    }

    protected void handle0x73(FailResult result) {
    }

    protected void handle0xb4(FailResult result) {
    }

    protected void handleBetween0x77And0x7a(FailResult result) {
    }

    protected void handleBetween0x7bAnd0x7e(FailResult result) {
    }
}
