package com.jd.yocial.baselib.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.util.upload.ImageUploadClient;

/**
 * @description glide加载图片工具类
 */
public class GlideImageUtil {

    String imageUrl;

    /**加载圆形图片
     * @param mContext
     * @param imageUrl
     * @param view
     */
    public static void loadCircleImage(Context mContext, String imageUrl, ImageView view) {
        // -1 means no caller placeholder; it becomes R.drawable.ic_empty_photo further down.
        loadCircleImage(mContext,imageUrl,-1,view);
    }

    /**加载圆形图片
     * @param mContext
     * @param imageUrl
     * @param defaultRes
     * @param view
     */
    public static void loadCircleImage(Context mContext, String imageUrl, int defaultRes, ImageView view) {
        loadCircleImage(mContext, null,imageUrl,defaultRes, null, view);
    }

    /**加载普通图片
     * @param mContext
     * @param imageUrl
     * @param view
     */
    public static void loadImage(Context mContext, String imageUrl, ImageView view) {
        loadImage(mContext,imageUrl,-1,view);
    }

    /**加载普通图片
     * @param mContext
     * @param imageUrl
     * @param defaultRes
     * @param view
     */
    public static void loadImage(Context mContext, String imageUrl, int defaultRes, ImageView view) {
        loadImage(mContext, null,imageUrl,defaultRes,null,view);
    }

    /**加载圆形图片
     * @param mContext
     * @param host 为空时使用ImageUploadClient.IMAGE_HOST
     * @param imageUrl
     * @param transform 加载前后的图片设置
     * @param view
     */
    public static void loadCircleImage(Context mContext,String  host,String imageUrl,
                                       int defaultRes,
                                       RequestOptions transform, ImageView view) {

        // -1 is the only sentinel value. Any other value is used as both the load target for an
        // empty URL and the error image.
        if (defaultRes ==-1){
            defaultRes = R.drawable.ic_empty_photo;
        }
        // A null transform means circle crop; a transform passed in is used as is.
        if (transform == null) {
            transform = RequestOptions.circleCropTransform();
        }
        // An empty or null URL loads the placeholder itself, so the view is reset rather than left
        // showing an earlier image.
        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext).load(defaultRes).error(defaultRes).apply(transform).into(view);
        } else {
            // Anything starting with "http" (https included) is used as is. Otherwise the host is
            // prepended with no separator added, so either the host must end with "/" or the path
            // must start with one.
            if (!imageUrl.startsWith("http")){
                if (TextUtils.isEmpty(host)){
                    host = ImageUploadClient.IMAGE_HOST;
                }
                imageUrl = host+imageUrl;
            }
            Glide.with(mContext).load(imageUrl).error(defaultRes).apply(transform).into(view);
        }
    }


    /**加载普通图片
     * @param mContext
     * @param host 为空时使用ImageUploadClient.IMAGE_HOST
     * @param imageUrl
     * @param defaultRes
     * @param view
     * @param transform 加载前后的图片设置
     */
    public static void loadImage(Context mContext,String host, String imageUrl, int defaultRes,
                                 RequestOptions transform, ImageView view) {
        if (defaultRes ==-1){
            defaultRes = R.drawable.ic_empty_photo;
        }
        if (transform == null) {
            transform = RequestOptions.centerCropTransform();
        }
        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext).load(defaultRes).error(defaultRes).apply(transform).into(view);
        } else {
            if (!imageUrl.startsWith("http")){
                if (TextUtils.isEmpty(host)){
                    host = ImageUploadClient.IMAGE_HOST;
                }
                imageUrl = host+imageUrl;
            }
            Glide.with(mContext).load(imageUrl).error(defaultRes).apply(transform).into(view);
        }
    }

    public static String getUrl(Context mContext,String imageUrl, ImageView view) {
        return getUrl(mContext,null,imageUrl,view);
    }

    public static String getUrl(Context mContext,String  host,String imageUrl, ImageView view) {
        // imageUrl must be non-null here; unlike the loaders, there is no empty check.
        if (!imageUrl.startsWith("http")) {
            if (TextUtils.isEmpty(host)) {
                host = ImageUploadClient.IMAGE_HOST;
            }
            imageUrl = host + imageUrl;
        }
        return imageUrl;
    }

}
