/*
 * Stand-in for the captcha SDK's callback (not served): the outcomes of a captcha check.
 */
package com.jd.verify;

import com.jd.verify.model.IninVerifyInfo;

public interface SSLDialogCallback {
    void onSSLError();

    void showButton(int viewHeight);

    void invalidSessiongId();

    void onSuccess(IninVerifyInfo info);

    void onFail(String msg);
}
