/*
 * Shows five preset share cards in a paged carousel, each with WeChat, Moments, QQ and Weibo
 * buttons. A button tap passes the channel and card index to shareCardImage. That method asks for
 * storage permission, inflates an offscreen copy of the card with the user's avatar, and waits for
 * Glide to finish or fail loading the avatar. Either way, View2BitmapUtils renders the card to a
 * local JPEG, and share sends it through that channel's ShareSDK platform. The platform listener
 * shows a toast and reports the outcome, card index and channel to analytics; only success also
 * completes a points task.
 */
package com.jd.yocial.baselib.widget.share.anli;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.base.activity.CommonActivity;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.support.UserHelper;
import com.jd.yocial.baselib.util.JDMaUtils;
import com.jd.yocial.baselib.util.ScreenUtil;
import com.jd.yocial.baselib.util.upload.ImageUploadClient;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;
import com.jd.yocial.baselib.widget.share.ShareKit;
import com.jd.yocial.baselib.widget.share.View2BitmapUtils;
import com.jd.yocial.baselib.widget.view.CircleImageView;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.util.HashMap;

public class AnliAppShareActivity extends ProjectActivity<ProjectViewModel> {

    /**
     * Carousel order of the cards. The pager's page count and the index carried in each button tag
     * both index into this array.
     */
    public static int[] CARD_RES_ARRAY = {R.drawable.baselib_image_anli_app_1, R.drawable.baselib_image_anli_app_2,R.drawable.baselib_image_anli_app_3
            , R.drawable.baselib_image_anli_app_4 , R.drawable.baselib_image_anli_app_5};
    private WrapViewPager viewpager;
    /**
     * Set by ShareCardAdapter's constructor to 300/375 of the screen width and reused for the
     * offscreen card in shareCardImage.
     */
    private int imageWidth;

    @Override
    protected boolean isSetScreenPortrait() {
        return false;
    }



    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,AnliAppShareActivity.class));
    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.baselib_activity_share_anli_app_layout;
    }

    @Override
    protected void initView() {
        viewpager = findViewById(R.id.baselib_anli_app_viewpager);
        // An offscreen limit of 3 keeps up to three pages alive on each side of the current one.
        viewpager.setPageMargin(30);
        viewpager.setOffscreenPageLimit(3);
        viewpager.setPageTransformer(true,new ScaleInTransformer(0.88f));
        // Must run after viewpager is assigned, because the adapter's constructor reads and
        // rewrites viewpager's layout params.
        viewpager.setAdapter(new ShareCardAdapter());
        findViewById(R.id.baselib_anli_app_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishCurrentActivity();
            }
        });
    }



    /**
     * postion is the card index from the tapped button's tag; it picks the image from
     * CARD_RES_ARRAY and is reported to analytics.
     */
    private void shareCardImage(final String flavor,final int postion){

        requestPermission(new CommonActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) {
                    showLoadingDialog();
                    // Inflated without a parent and never shown on screen; View2BitmapUtils
                    // measures and lays it out itself before drawing.
                    View rootView = LayoutInflater.from(AppConfigLib.getAppContext()).inflate(R.layout.baselib_anli_app_image_layout, null);
                    ViewGroup.LayoutParams cardParams = new ViewGroup.LayoutParams(imageWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
                    rootView.setLayoutParams(cardParams);
                    CircleImageView avatar= rootView.findViewById(R.id.share_anli_app_avatar);
                    ImageView image = rootView.findViewById(R.id.share_anli_app_image);
                    image.setImageResource(CARD_RES_ARRAY[postion]);

                    // Stays empty when no user info is present.
                    String headerURL = "";
                    if(UserInfoBean.getInstance().getInfo() != null){
                        headerURL = UserInfoBean.getInstance().getInfo().getYunDefImageUrl();
                    }
                    // Relative paths get the upload host prefixed, while values already starting
                    // with http are kept. Example: a path like a/b.jpg becomes IMAGE_HOST +
                    // a/b.jpg.
                    if (!TextUtils.isEmpty(headerURL) && !headerURL.startsWith("http")) {
                        headerURL = ImageUploadClient.IMAGE_HOST + headerURL;
                    }
                    // Both listener outcomes start the same render-and-share step, so a failed
                    // avatar load still shares the card. Returning false lets Glide go on to
                    // handle the avatar view itself.
                    Glide.with(AppConfigLib.getAppContext()).load(headerURL).error(R.drawable.baselib_image_default_avatar).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed( @Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            View2BitmapUtils.generateBitmap(rootView, new View2BitmapUtils.CallBack() {
                                @Override
                                public void callback(String imagePath) {
                                    // Runs on the main thread, since View2BitmapUtils posts its
                                    // callback there; imagePath is empty if saving failed.
                                    hideLoadingDialog();
                                    share(flavor, imagePath, postion);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            View2BitmapUtils.generateBitmap(rootView, new View2BitmapUtils.CallBack() {
                                @Override
                                public void callback(String imagePath) {
                                    hideLoadingDialog();
                                    share(flavor, imagePath, postion);
                                }
                            });
                            return false;
                        }
                    }).into(avatar);
                } else {
                    Toasts.fail("权限被拒了呢");
                }
            }

        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void share(String flavor, String imageLocalPath, final int postion){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(imageLocalPath);
        Platform shareClient = ShareSDK.getPlatform(flavor);
        // Only the two WeChat channels get an explicit image share type; the other platforms get
        // just the image path.
        if (flavor.equals(Wechat.NAME) || flavor.equals(WechatMoments.NAME)) {
            sp.setShareType(Platform.SHARE_IMAGE);
        }
        shareClient.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toasts.success("分享成功");
                // Result code 1 is reported for complete, and 2 for error and cancel. The
                // position is the shared card's.
                sendClick(1,postion,flavor);
                // Only the success path completes the points task; error and cancel just report.
                UserHelper.completeUserPointsTask(3,14,14);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toasts.fail("分享失败");
                sendClick(2,postion,flavor);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toasts.success("取消分享了呢");
                sendClick(2,postion,flavor);
            }
        });
        // The outcome arrives later through the listener set just above, so it must be attached
        // before this call.
        shareClient.share(sp);
    }


    /**
     * Picks a JSON template by channel, then fills banner_id with the card position and result
     * with the code. Any flavor other than QQ, Wechat or WechatMoments is reported as weibo.
     * Example: QQ at position 2 with result 1 gives {"banner_id":"2","channel":"qq","result":"1"}.
     */
    private void sendClick(int result,int position,String flavor){
      String shareJson = "";
       if(TextUtils.equals(flavor, QQ.NAME)){
           shareJson = "{\"banner_id\":\"%s\",\"channel\":\"qq\",\"result\":\"%s\"}";
       }else if(TextUtils.equals(flavor, Wechat.NAME)){
           shareJson = "{\"banner_id\":\"%s\",\"channel\":\"wechat\",\"result\":\"%s\"}";
       }else if(TextUtils.equals(flavor,WechatMoments.NAME)){
           shareJson = "{\"banner_id\":\"%s\",\"channel\":\"pyq\",\"result\":\"%s\"}";
       }else {
           shareJson = "{\"banner_id\":\"%s\",\"channel\":\"weibo\",\"result\":\"%s\"}";
       }
       String json = String.format(shareJson,position,result);
        JDMaUtils.sendClickData(AppConfigLib.getAppContext(),"me_1565070801045|2","me","我的",json);
    }


    /**
     * Builds one page per card image and routes every share-button tap on those pages back to
     * shareCardImage.
     */
    private class ShareCardAdapter extends  PagerAdapter implements View.OnClickListener{

        private final LayoutInflater inflater;
        private final int imageHeight;


        public ShareCardAdapter(){
            this.inflater = LayoutInflater.from(AppConfigLib.getAppContext());
            int screenWidth =  ScreenUtil.getScreenWidth(AppConfigLib.getAppContext());
            // Example on a 1080px-wide screen: imageWidth is 1080 * 300 / 375 = 864, and
            // imageHeight is 864 / 0.87 ≈ 993 after truncation.
            imageWidth= screenWidth*300/375;
            imageHeight = (int) (imageWidth/0.87);//隐藏vp 和 imageview  裁剪的比例

            // Centres the pager with equal side margins of half the leftover width, e.g. (1080 -
            // 864) / 2 = 108. The cast requires the pager's parent to supply margin layout params.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewpager.getLayoutParams();
            marginLayoutParams.leftMargin = (screenWidth - imageWidth)/2;
            marginLayoutParams.rightMargin = marginLayoutParams.leftMargin;
            viewpager.setLayoutParams(marginLayoutParams);
        }

        @Override
        public int getCount() {
            return CARD_RES_ARRAY.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Passing the container without attaching it gives the view layout params from that
            // container, so getLayoutParams below is not null; addView attaches it afterwards.
            View itemView = inflater.inflate(R.layout.baselib_anli_app_item_layout, container, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width =imageWidth;
            itemView.setLayoutParams(params);
            ImageView imageView = itemView.findViewById(R.id.baselib_anli_item_card_image);
            ViewGroup.LayoutParams layoutParams =  imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(CARD_RES_ARRAY[position]);
            container.addView(itemView);

            View btWechat = itemView.findViewById(R.id.anli_app_item_icon_wechat);
            // Each button's tag carries its page index, which onClick reads back to know which
            // card to share.
            btWechat.setTag(position);
            btWechat.setOnClickListener(this);

            View btMonment = itemView.findViewById(R.id.anli_app_item_icon_monment);
            btMonment.setTag(position);
            btMonment.setOnClickListener(this);

            View btQQ = itemView.findViewById(R.id.anli_app_item_icon_qq);
            btQQ.setTag(position);
            btQQ.setOnClickListener(this);


            View btSina = itemView.findViewById(R.id.anli_app_item_icon_sina);
            btSina.setTag(position);
            btSina.setOnClickListener(this);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public void onClick(View v) {
            int viewId  = v.getId();
            // Stays -1 only for a view without a tag; every button wired in instantiateItem has
            // one.
            int postion = -1;
            if(v.getTag() != null){
                postion = (int) v.getTag();
            }
            // The button id picks the ShareKit channel; any other id is ignored.
            if(viewId == R.id.anli_app_item_icon_wechat){
                shareCardImage(ShareKit.FLAVOR_WECHAT,postion);
            }else if(viewId == R.id.anli_app_item_icon_monment){
                shareCardImage(ShareKit.FLAVOR_WECHAT_MOMENTS,postion);
            }else if(viewId == R.id.anli_app_item_icon_qq){
                shareCardImage(ShareKit.FLAVOR_QQ,postion);

            }else if(viewId == R.id.anli_app_item_icon_sina){
                shareCardImage(ShareKit.FLAVOR_SINA,postion);
            }
        }
    }
}
