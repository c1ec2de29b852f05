/*
 * Stand-in for the sign-in SDK's error reply (not served): a call that could not be made.
 */
package jd.wjlogin_sdk.model;

public class ErrorResult {
    private final int errorCode;
    private final String errorMsg;

    public ErrorResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorMsg;
    }
}
