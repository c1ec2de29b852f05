/*
 * Exposes login-related server calls to the UI through LiveData. Each method sends a LoginApi
 * request, unwraps it with ResponseTransformer.handleResult, and publishes the result into
 * LiveData keyed by the result class. The three query methods also hide the progress dialog on
 * error and post an ApiException's code under their own key, so the UI can tell which step failed.
 * submitFeedbackData instead reports failure by posting null into the SimpleResultBean LiveData.
 */
package com.jd.yocial.baselib.login.vm;

import com.alibaba.fastjson.JSONObject;
import com.jd.yocial.baselib.api.LoginApi;
import com.jd.yocial.baselib.base.bean.PageStatus;
import com.jd.yocial.baselib.base.bean.SimpleResultBean;
import com.jd.yocial.baselib.base.bean.VerifyUserBean;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.net.NetWorkManager;
import com.jd.yocial.baselib.net.callback.SimpleObsever;
import com.jd.yocial.baselib.net.exception.ApiException;
import com.jd.yocial.baselib.net.response.ResponseTransformer;
import com.jd.yocial.baselib.util.DeviceInfo;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginViewModel extends ProjectViewModel {
    HashMap<String, String> params = new HashMap<>();
    private LoginApi loginApi;
    /**
     * Keys passed to getLiveDataByKey for the error codes; an observer must use the same key
     * string to receive them.
     */
    public static String KEY_VERIFY_ERROR = "verify_error";
    public static String KEY_CREATE_USER_ERROR = "create_user_error";
    public static String KEY_USER_DETAIL_ERROR = "user_detail_error";

    public LoginViewModel() {
        // The API service is obtained once per view model and shared by every call below.
        loginApi = NetWorkManager.getInstance().getApiService(LoginApi.class);
    }

    /**
     * Success reaches the VerifyUserBean LiveData through SimpleObsever; an error that is not an
     * ApiException only hides the dialog, and nothing is posted under KEY_VERIFY_ERROR.
     */
    public void getVerifyUserResult() {
        loginApi.getVerifyUserResult().compose(ResponseTransformer.handleResult()).subscribe(
                new SimpleObsever<VerifyUserBean>(getPageStatus(), getLiveData(VerifyUserBean.class), true) {
                    public void onError(Throwable e) {
                        // super.onError runs first, so any page status it sets is then replaced
                        // with DialogHideStatus.
                        super.onError(e);
                        getPageStatus().setValue(PageStatus.DialogHideStatus);
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            getLiveDataByKey(KEY_VERIFY_ERROR).setValue(apiException.getCode());
                        }
                    }
                }
        );
    }

    /**
     * Same shape as getVerifyUserResult, but the result type is Object, so it lands in the
     * LiveData keyed by Object.class; error codes go under KEY_CREATE_USER_ERROR.
     */
    public void getCreateDefaultUserResult() {
        loginApi.getCreateDefaultUserResult().compose(ResponseTransformer.handleResult()).subscribe(
                new SimpleObsever<Object>(getPageStatus(), getLiveData(Object.class), true) {
                    public void onError(Throwable e) {
                        super.onError(e);
                        getPageStatus().setValue(PageStatus.DialogHideStatus);
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            getLiveDataByKey(KEY_CREATE_USER_ERROR).setValue(apiException.getCode());
                        }
                    }
                }
        );
    }

    /**
     * Same pattern again: the user detail is published as UserInfoBean and error codes go under
     * KEY_USER_DETAIL_ERROR.
     */
    public void getShowUserDetailResult() {
        loginApi.getShowUserDetailResult().compose(ResponseTransformer.handleResult()).subscribe(
                new SimpleObsever<UserInfoBean>(getPageStatus(), getLiveData(UserInfoBean.class), true) {
                    public void onError(Throwable e) {
                        super.onError(e);
                        getPageStatus().setValue(PageStatus.DialogHideStatus);
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            getLiveDataByKey(KEY_USER_DETAIL_ERROR).setValue(apiException.getCode());
                        }
                    }
                }
        );
    }

    /**
     * Builds a fastjson body with the content, app version, device model, OS version and os fixed
     * at 1, and sends it as a string. Success and failure both land in the SimpleResultBean
     * LiveData, so observers must treat null as failure; the page status is never touched here.
     */
    public void submitFeedbackData(String content) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appVersion", DeviceInfo.getInstance().getAppVersion());
        jsonObject.put("content", content);
        jsonObject.put("model", DeviceInfo.getInstance().getDeviceModel());
        jsonObject.put("os", 1);
        jsonObject.put("osVersion", DeviceInfo.getInstance().getOsVersion());
        loginApi.submitFeedback(jsonObject.toJSONString())
                .compose(ResponseTransformer.handleResult())
                .subscribe(new Observer<SimpleResultBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SimpleResultBean simpleResultBean) {
                        getLiveData(SimpleResultBean.class).setValue(simpleResultBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, ApiException included, is reported the same way, as null.
                        getLiveData(SimpleResultBean.class).setValue(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
