package com.jd.yocial.baselib.api;

import com.jd.yocial.baselib.bean.LabelListBean;
import com.jd.yocial.baselib.net.response.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * 用户页接口
 */
public interface UserPageApi {
    /** 兴趣标签分类及标签列表 */
    @GET("user/tag/list")
    Observable<BaseResponse<LabelListBean>> getLabelList();
}
