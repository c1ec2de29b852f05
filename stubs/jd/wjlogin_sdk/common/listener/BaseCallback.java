/*
 * Stand-in for the sign-in SDK's callbacks (not served): the part they share. A failure goes to
 * the failure sorter when the callback has one, else to onFail.
 */
package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

public abstract class BaseCallback {
    private final PhoneLoginFailProcessor processor;

    BaseCallback(PhoneLoginFailProcessor processor) {
        this.processor = processor;
    }

    public void beforeHandleResult() {
    }

    public abstract void onError(ErrorResult errorResult);

    public abstract void onFail(FailResult failResult);

    public void deliverFail(FailResult failResult) {
        if (processor != null) {
            processor.handle(failResult);
        } else {
            onFail(failResult);
        }
    }
}
