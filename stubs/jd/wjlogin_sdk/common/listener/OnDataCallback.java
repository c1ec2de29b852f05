/*
 * Stand-in for the sign-in SDK's OnDataCallback (not served): success with a result.
 */
package jd.wjlogin_sdk.common.listener;

public abstract class OnDataCallback<T> extends BaseCallback {
    public OnDataCallback() {
        super(null);
    }

    public OnDataCallback(PhoneLoginFailProcessor processor) {
        super(processor);
    }

    public abstract void onSuccess(T result);
}
