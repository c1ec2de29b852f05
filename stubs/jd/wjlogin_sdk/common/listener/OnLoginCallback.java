/*
 * Stand-in for the sign-in SDK's OnLoginCallback (not served): success without data.
 */
package jd.wjlogin_sdk.common.listener;

public abstract class OnLoginCallback extends BaseCallback {
    public OnLoginCallback(PhoneLoginFailProcessor processor) {
        super(processor);
    }

    public abstract void onSuccess();
}
