/*
 * Reports a completed points task for the current user with a Retrofit form POST on the shared
 * network manager, unwrapped by ResponseTransformer. The call is fire and forget: nothing is
 * returned, the subscription is not kept, and success or failure is only written to the log.
 */
package com.jd.yocial.baselib.support;

import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.net.NetWorkManager;
import com.jd.yocial.baselib.net.response.BaseResponse;
import com.jd.yocial.baselib.net.response.ResponseTransformer;
import com.jd.yocial.baselib.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The user's tasks on the backend.
 */
public class UserHelper {
    private static final String TAG = "UserHelper";

    /**
     * Package-private Retrofit interface; each parameter is sent as a form field with the name in
     * its annotation.
     */
    interface Api {
        @FormUrlEncoded
        @POST("user/points/task/complete")
        Observable<BaseResponse<Object>> completeTask(@Field("userId") String userId, @Field("type") int type,
                                                     @Field("taskId") int taskId, @Field("bizType") int bizType);
    }

    /**
     * Tells the backend that the user did a points task; the answer is only logged.
     */
    public static void completeUserPointsTask(int type, int taskId, int bizType) {
        // The profile is read once, when the request is built. With no profile loaded, null is
        // passed as the userId.
        UserInfoBean.InfoBean info = UserInfoBean.getInstance().getInfo();
        NetWorkManager.getInstance().getApiService(Api.class)
                .completeTask(info != null ? info.getUserId() : null, type, taskId, bizType)
                .compose(ResponseTransformer.<Object>handleResult())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object data) {
                        LogUtils.d(TAG, "points task done: " + data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Backend codes other than "0" arrive here as an ApiException carrying the
                        // backend's message, next to network errors.
                        LogUtils.w(TAG, "points task failed: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
