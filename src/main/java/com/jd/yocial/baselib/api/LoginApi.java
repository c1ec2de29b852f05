/*
 * Declares the Retrofit calls made at login: verify, create a default user, fetch details and
 * submit feedback. Each returns an Observable of the backend's wrapped response, with paths
 * relative to the client's base URL.
 */
package com.jd.yocial.baselib.api;

import com.jd.yocial.baselib.base.bean.SimpleResultBean;
import com.jd.yocial.baselib.base.bean.VerifyUserBean;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.net.response.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The backend's user calls made at login; the user is the signed-in pin the client sends.
 */
public interface LoginApi {
    @GET("user/verify")
    Observable<BaseResponse<VerifyUserBean>> getVerifyUserResult();

    @POST("user/createDefault")
    Observable<BaseResponse<Object>> getCreateDefaultUserResult();

    @GET("user/detail")
    Observable<BaseResponse<UserInfoBean>> getShowUserDetailResult();

    /**
     * The feedback text goes as the form field body in a URL-encoded POST.
     */
    @FormUrlEncoded
    @POST("feedback/submit")
    Observable<BaseResponse<SimpleResultBean>> submitFeedback(@Field("body") String body);
}
