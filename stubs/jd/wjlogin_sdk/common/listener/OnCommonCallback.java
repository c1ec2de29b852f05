/*
 * Stand-in for the sign-in SDK's OnCommonCallback (not served): success without data.
 */
package jd.wjlogin_sdk.common.listener;

public abstract class OnCommonCallback extends BaseCallback {
    public OnCommonCallback() {
        super(null);
    }

    public OnCommonCallback(PhoneLoginFailProcessor processor) {
        super(processor);
    }

    public abstract void onSuccess();
}
