/*
 * Stand-in for the sign-in SDK's failure reply (not served): a reply code, a message, an int
 * and a string value, and the web page to continue on.
 */
package jd.wjlogin_sdk.model;

public class FailResult {
    private final int replyCode;
    private final String message;
    private final int intVal;
    private final String strVal;
    private final JumpResult jumpResult;

    public FailResult(int replyCode, String message, int intVal, String strVal, JumpResult jumpResult) {
        this.replyCode = replyCode;
        this.message = message;
        this.intVal = intVal;
        this.strVal = strVal;
        this.jumpResult = jumpResult != null ? jumpResult : new JumpResult(null, null);
    }

    public int getReplyCode() {
        return replyCode;
    }

    public String getMessage() {
        return message;
    }

    public int getIntVal() {
        return intVal;
    }

    public String getStrVal() {
        return strVal;
    }

    public JumpResult getJumpResult() {
        return jumpResult;
    }
}
