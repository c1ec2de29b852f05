/*
 * Loads the user's label list through a UserPageApi service, obtained from NetWorkManager in the
 * constructor. It subscribes with a SimpleObsever that receives the inherited page status and the
 * LiveData keyed by LabelListBean.
 */
package com.jd.yocial.baselib.viewmodel;

import com.jd.yocial.baselib.api.UserPageApi;
import com.jd.yocial.baselib.bean.LabelListBean;
import com.jd.yocial.baselib.net.NetWorkManager;
import com.jd.yocial.baselib.net.callback.SimpleObsever;
import com.jd.yocial.baselib.net.response.ResponseTransformer;

/**
 * 用户页：兴趣标签
 */
public class UserPageViewModel extends ProjectViewModel {
    private UserPageApi userPageApi;

    public UserPageViewModel() {
        userPageApi = NetWorkManager.getInstance().getApiService(UserPageApi.class);
    }

    /**
     * 请求标签列表，结果发到 getLiveData(LabelListBean.class)，失败时为 null
     */
    public void getLabelListResult() {
        userPageApi.getLabelList().compose(ResponseTransformer.<LabelListBean>handleResult()).subscribe(
                new SimpleObsever<LabelListBean>(getPageStatus(), getLiveData(LabelListBean.class), false) {
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the base error handling runs, null is set on the same LiveData
                        // instance that getLiveData returns every time. Its observers can
                        // therefore tell that the request failed.
                        getLiveData(LabelListBean.class).setValue(null);
                    }
                }
        );
    }
}
