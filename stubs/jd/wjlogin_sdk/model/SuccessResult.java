/*
 * Stand-in for the sign-in SDK's success reply (not served): the int value it carries (the wait
 * in seconds before another code may be asked for).
 */
package jd.wjlogin_sdk.model;

public class SuccessResult {
    private final int intVal;

    public SuccessResult(int intVal) {
        this.intVal = intVal;
    }

    public int getIntVal() {
        return intVal;
    }
}
