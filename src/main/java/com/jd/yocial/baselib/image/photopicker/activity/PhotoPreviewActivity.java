/*
 * Full-screen pager that previews a list of PhotoInfo images and returns a selection to its
 * caller. IntentBuilder writes extras under the same keys that initData reads. The preview type
 * decides which controls are shown: a save button, a camera send/confirm bar, or pick mode with a
 * page counter, a numbered select flag, an original-image toggle and a send button. Page changes
 * refresh the counter and flag, and taps on a page slide or fade the bars in and out. Confirm or
 * send finishes with RESULT_OK carrying the selection; back finishes with RESULT_CANCELED.
 */
package com.jd.yocial.baselib.image.photopicker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.image.imageloader.JDImage;
import com.jd.yocial.baselib.image.imageloader.delegate.ImageDownloadDelegate;
import com.jd.yocial.baselib.image.photopicker.adapter.PhotoPageAdapter;
import com.jd.yocial.baselib.image.photopicker.model.PhotoFolderModel;
import com.jd.yocial.baselib.image.photopicker.model.PhotoInfo;
import com.jd.yocial.baselib.image.photopicker.util.PhotoPickerUtil;
import com.jd.yocial.baselib.rv.adapter.BaseAdapterUtil;
import com.jd.yocial.baselib.util.CollectionUtils;
import com.jd.yocial.baselib.util.ImageUtil;
import com.jd.yocial.baselib.util.PathUtils;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;
import com.jd.yocial.baselib.widget.HackyViewPager;
import com.jd.yocial.baselib.widget.view.OnNoDoubleClickListener;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：图片预览
 */

public class PhotoPreviewActivity extends ProjectActivity<ProjectViewModel> {
    /**
     * Extra key for the page to open on; IntentBuilder.currentPosition writes it and initData
     * reads it with a default of 0.
     */
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";
    private static final String FLAG_ORIGINAL_IMAGE = "FLAG_ORIGINAL_IMAGE";

    /**
     * 只保存图片
     */
    public static final int TYPE_PREVIEW_IMAGE = 5;
    /**
     * 发送的相机图片
     */
    public static final int TYPE_PREVIEW_CAMERA_IMAGE = 6;
    /**
     * 选择好图片预览
     */
    public static final int TYPE_PREVIEW_PICK = 7;

    private View mBackView;
    private TextView mTitleTv;

    /**
     * Top bar that hiding slides up by its own height and showing slides back to translation 0.
     */
    private View mPreviewTopView;
    private AppCompatCheckedTextView mChoiceTv;
    private View mChoiceLayout;
    private HackyViewPager mContentHvp;
    private View mConfirmArea;
    private TextView mConfirmTv;
    private View mSendArea;
    private TextView mSendTv;
    /**
     * Bottom bar that hiding fades to alpha 0 and then sets INVISIBLE, so showing has to make it
     * VISIBLE again before fading it in.
     */
    private View mPhotoPreviewBottomView;

    private ImageView mSaveAlbumIvLeft;
    private ImageView mSaveAlbumIvRight;
    private AppCompatCheckedTextView mRawImageCheckTv;
    private TextView mSendInfoTv;

    private PhotoPageAdapter mPhotoPageAdapter;

    /**
     * Kept at 1 or more by initData; 1 means single-select, where picking a photo replaces the
     * current selection.
     */
    private int mMaxChooseCount = 1;
    /**
     * Never null once initData has run; list order gives the number shown on the flag (index + 1).
     * It is sent back in the result intent, and the camera path changes its first element in
     * place.
     */
    private ArrayList<PhotoInfo> mSelectedPhotos;
    /**
     * Changed only in the animation end callbacks, so a tap while an animation is running still
     * sees the old value.
     */
    private boolean mIsHidden = false;
    private int mPreviewType;
    private long mLastShowHiddenTime;
    /**
     * Taken from the "data" extra and used only to fill the send-to text.
     */
    private String targetUserName;

    @Override
    protected void initData() {
        // initData reads view fields that initView assigns, so initView has to run before it.
        targetUserName = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(targetUserName)) {
            // The send-to text is set only for a non-empty name, and that text view is only made
            // visible for the camera type.
            mSendInfoTv.setText(getString(R.string.send_to_someone, targetUserName));
        }
        mMaxChooseCount = getIntent().getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 1);
        // Values such as 0 or -3 are raised to 1, which falls into the single-select branch of
        // handleChoiceClick.
        if (mMaxChooseCount < 1) {
            mMaxChooseCount = 1;
        }
        mSelectedPhotos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("selected_image_list");
        // A missing extra becomes an empty list, so the later size, add and clear calls never run
        // on null.
        if (mSelectedPhotos == null) {
            mSelectedPhotos = new ArrayList<>();
        }
        List<PhotoInfo> previewPhotos = null;
        // A folder extra wins over photo_list when both are present.
        if (getIntent().getSerializableExtra("photo_folder") != null) {
            PhotoFolderModel folderModel = (PhotoFolderModel) getIntent().getSerializableExtra("photo_folder");
            previewPhotos = folderModel.getPhotos();

        } else if (getIntent().getSerializableExtra("photo_list") != null) {
            previewPhotos = (List<PhotoInfo>) getIntent().getSerializableExtra("photo_list");
        }
        //去除空的第一项
        if (previewPhotos != null && previewPhotos.size() > 0 && TextUtils.isEmpty(previewPhotos.get(0).getAbsolutePath()) && TextUtils.isEmpty(previewPhotos.get(0).getUrlPath())) {
            previewPhotos.remove(0);
        }
        mPreviewType = getIntent().getIntExtra("preview_type", TYPE_PREVIEW_IMAGE);


        // Any type other than 5 or 6, including TYPE_PREVIEW_PICK, gets the pick-mode controls.
        if (mPreviewType == TYPE_PREVIEW_CAMERA_IMAGE) {
            mConfirmTv.setVisibility(View.VISIBLE);
            mSendInfoTv.setVisibility(View.VISIBLE);
        } else if (mPreviewType == TYPE_PREVIEW_IMAGE) {
            mSaveAlbumIvRight.setVisibility(View.VISIBLE);
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
            mChoiceLayout.setVisibility(View.VISIBLE);
            mRawImageCheckTv.setVisibility(View.VISIBLE);
            mSendTv.setVisibility(View.VISIBLE);
        }
        // 外界传递当前预览图片的position
        int currentPosition = getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0);
        // A tap on any page toggles the bars; mIsHidden decides whether this tap shows them or
        // hides them.
        mPhotoPageAdapter = new PhotoPageAdapter(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mIsHidden) {
                    showTitleBarAndChooseBar();
                } else {
                    hiddenToolBarAndChooseBar();
                }
            }
        }, previewPhotos);
        mContentHvp.setAdapter(mPhotoPageAdapter);
        mContentHvp.setCurrentItem(currentPosition);

        // Send and confirm are enabled only while at least one photo is selected.
        // handleChoiceClick repeats the same check after every change.
        mSendTv.setEnabled(BaseAdapterUtil.isListNotEmpty(mSelectedPhotos));
        mConfirmTv.setEnabled(BaseAdapterUtil.isListNotEmpty(mSelectedPhotos));
        // Fills in the title and flag for the starting page directly, instead of relying on a
        // page-change callback for it.
        handlePageSelectedStatus();
        // Sets up the BigImageViewer library with its Glide-based loader for this activity.
        BigImageViewer.initialize(GlideImageLoader.with(this));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initView() {
        // Hides the base activity's toolbar; the layout's own top view takes the place of a title
        // bar.
        hideToolBar();
        mBackView = findViewById(R.id.iv_back);
        mPreviewTopView = findViewById(R.id.layout_photo_preview_top);
        mTitleTv = findViewById(R.id.tv_photo_picker_preview_title);
        mChoiceTv = findViewById(R.id.iv_item_photo_picker_flag);
        mChoiceLayout = findViewById(R.id.layout_item_photo_picker_flag);
        mContentHvp = findViewById(R.id.hvp_photo_picker_preview_content);
        mConfirmArea = findViewById(R.id.fl_photo_picker_preview_confirm);
        mConfirmTv = findViewById(R.id.tv_photo_picker_preview_confirm);
        mSendArea = findViewById(R.id.fl_photo_picker_preview_send);
        mSendTv = findViewById(R.id.tv_photo_picker_preview_send);
        mSaveAlbumIvLeft = findViewById(R.id.iv_photo_save_album_left);
        mSaveAlbumIvRight = findViewById(R.id.iv_photo_save_album_right);
        mRawImageCheckTv = findViewById(R.id.tv_photo_raw_choice);
        mSendInfoTv = findViewById(R.id.tv_photo_send_info);
        mPhotoPreviewBottomView = findViewById(R.id.layout_photo_preview_bottom);

    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void initListener() {
        // Every clickable control shares one listener, which dispatches on the view id.
        mBackView.setOnClickListener(mOnClickPhotoPickerListener);
        mConfirmArea.setOnClickListener(mOnClickPhotoPickerListener);
        mSendArea.setOnClickListener(mOnClickPhotoPickerListener);
        mSaveAlbumIvLeft.setOnClickListener(mOnClickPhotoPickerListener);
        mSaveAlbumIvRight.setOnClickListener(mOnClickPhotoPickerListener);
        mChoiceLayout.setOnClickListener(mOnClickPhotoPickerListener);
        mRawImageCheckTv.setOnClickListener(mOnClickPhotoPickerListener);

        // Each page switch re-runs handlePageSelectedStatus, so the counter and the flag follow
        // the visible page.
        mContentHvp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 刷新选中图片
                handlePageSelectedStatus();
            }
        });
    }

    /**
     * Reads the result key that hanldeComplete writes; the unchecked cast returns null when the
     * extra is missing.
     */
    public static List<PhotoInfo> getSelectedPhotos(Intent intent) {
        return (List<PhotoInfo>) intent.getSerializableExtra("selected_image_list");
    }

    /**
     * Falls back to TYPE_PREVIEW_IMAGE when the result has no type, the same default initData
     * uses.
     */
    public static int getPreviewType(Intent intent) {
        return intent.getIntExtra("preview_type", TYPE_PREVIEW_IMAGE);
    }

    /**
     * Both the system back action and the back icon end here, with no result data.
     */
    @Override
    public void onBackPressed() {
        // No data intent is returned.
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Confirm and send both go to completion, both save icons go to saveToGallery, and any other
     * id is ignored.
     */
    private OnNoDoubleClickListener mOnClickPhotoPickerListener = new OnNoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.fl_photo_picker_preview_confirm
                    || id == R.id.fl_photo_picker_preview_send) {
                hanldeComplete();
            } else if (id == R.id.iv_photo_save_album_left
                    || id == R.id.iv_photo_save_album_right) {
                saveToGallery();
            } else if (id == R.id.layout_item_photo_picker_flag) {
                handleChoiceClick();
            } else if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.tv_photo_raw_choice) {
                // The original-image choice is kept only in this view's selected state;
                // hanldeComplete returns it as "is_original".
                mRawImageCheckTv.setSelected(!mRawImageCheckTv.isSelected());
            }
        }
    };

    private void hanldeComplete() {
        if (mPreviewType == TYPE_PREVIEW_CAMERA_IMAGE) {//发送相机
            if (!CollectionUtils.isEmpty(mSelectedPhotos)) {
                String filepath = ImageUtil.saveImageToGallery(this, new File(mSelectedPhotos.get(0).getAbsolutePath()));
                mSelectedPhotos.get(0).setUrlPath("file://" + filepath);
                mSelectedPhotos.get(0).setAbsolutePath(filepath);
            }

        }
        Intent intent = new Intent();
        // The result carries the selection list, the preview type and the original flag under keys
        // that callers read through the static helpers.
        intent.putExtra("selected_image_list", mSelectedPhotos);
        intent.putExtra("preview_type", mPreviewType);
        intent.putExtra("is_original", mRawImageCheckTv.isSelected());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adds the visible photo to the selection or removes it; membership is matched by URL path
     * through getPhotoIndex.
     */
    private void handleChoiceClick() {
        PhotoInfo mCurrentPhoto = mPhotoPageAdapter.getItem(mContentHvp.getCurrentItem());
        int photoIndex = getPhotoIndex(mCurrentPhoto);
        if (photoIndex >= 0) {
            // 删除
            mSelectedPhotos.remove(photoIndex);
            mChoiceTv.setChecked(false);
            mChoiceTv.setText("");
        } else {
            // 添加
            if (mMaxChooseCount == 1) {
                // 单选模式，清空之前的，保留自己
                mSelectedPhotos.clear();
                // Single-select example: with [A] selected, tapping on B's page gives [B]. The
                // flag is checked here but no number is written.
                mSelectedPhotos.add(mCurrentPhoto);
                mChoiceTv.setChecked(true);
            } else if (mMaxChooseCount == mSelectedPhotos.size()) {
                // 多选却满了，不能再添加
                PhotoPickerUtil.show(getString(R.string.toast_photo_picker_max, mMaxChooseCount));
            } else {
                // 多选没有满，直接添加
                mSelectedPhotos.add(mCurrentPhoto);
                // Reached only when the list size differs from the maximum. With a maximum of 3
                // and 2 selected, the photo is added third; with exactly 3 selected, the limit
                // toast runs instead and nothing changes.
                mChoiceTv.setChecked(true);
                // The number is the photo's new position plus one, for example "3" for the third
                // selection.
                mChoiceTv.setText(String.valueOf(getPhotoIndex(mCurrentPhoto) + 1));
            }
        }
        mSendTv.setEnabled(BaseAdapterUtil.isListNotEmpty(mSelectedPhotos));
        mConfirmTv.setEnabled(BaseAdapterUtil.isListNotEmpty(mSelectedPhotos));
    }

    private void handlePageSelectedStatus() {
        // Null guards cover any call made before initView or before initData has created the
        // adapter.
        if (mTitleTv != null && mPhotoPageAdapter != null) {
            // Shows a 1-based "current/total" counter; page index 1 of 5 gives "2/5".
            mTitleTv.setText((mContentHvp.getCurrentItem() + 1) + "/" + mPhotoPageAdapter.getCount());

            // A selected page is shown as checked with its 1-based order; any other page is
            // unchecked with empty text.
            int photoIndex = getPhotoIndex(mPhotoPageAdapter.getItem(mContentHvp.getCurrentItem()));
            if (photoIndex >= 0) {
                mChoiceTv.setChecked(true);
                mChoiceTv.setText(String.valueOf(photoIndex + 1));
            } else {
                mChoiceTv.setChecked(false);
                mChoiceTv.setText("");
            }
        }
    }

    /**
     * 显示title bar和choose bar
     */
    private void showTitleBarAndChooseBar() {
        if (mPreviewTopView != null) {
            // DecelerateInterpolator(2) gives a stronger ease-out than the default factor of 1;
            // mIsHidden is cleared only once the slide finishes.
            ViewCompat.animate(mPreviewTopView)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            mIsHidden = false;
                        }
                    })
                    .start();
        }
        // Set VISIBLE before animating alpha, because the hide path leaves this view INVISIBLE at
        // alpha 0.
        mPhotoPreviewBottomView.setVisibility(View.VISIBLE);
        ViewCompat.animate(mPhotoPreviewBottomView)
                .alpha(1)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
    }

    /**
     * 隐藏title bar和choose bar
     */
    private void hiddenToolBarAndChooseBar() {
        if (mPreviewTopView != null) {
            // The negative height moves the top bar fully above its starting position.
            ViewCompat.animate(mPreviewTopView)
                    .translationY(-mPreviewTopView.getHeight())
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            // The end of the top bar's slide also makes the already faded bottom
                            // bar INVISIBLE, so it no longer takes touches.
                            mIsHidden = true;
                            if (mPhotoPreviewBottomView != null) {
                                mPhotoPreviewBottomView.setVisibility(View.INVISIBLE);
                            }
                        }
                    })
                    .start();
        }
        // Starts at the same moment as the top bar's slide, so the two animations run together.
        ViewCompat.animate(mPhotoPreviewBottomView)
                .alpha(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
    }

    /**
     * Linear search that compares URL paths with TextUtils.equals, so two null URLs count as
     * equal. Returns -1 for a null photo, an empty selection or no match; for example, a selection
     * [A, B] gives 1 for B.
     */
    private int getPhotoIndex(PhotoInfo photo) {
        if (photo != null && BaseAdapterUtil.isListNotEmpty(mSelectedPhotos)) {
            int index = 0;
            for (PhotoInfo p : mSelectedPhotos) {
                if (TextUtils.equals(photo.getUrlPath(), p.getUrlPath())) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Chained setters that write extras onto a single Intent; build returns that same instance, so
     * any later setter call changes it.
     */
    public static class IntentBuilder {

        private Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, PhotoPreviewActivity.class);
        }

        /**
         * 设置最大选择数量
         *
         * @param maxChooseCount
         * @return {@link PhotoPreviewActivity.IntentBuilder}
         */
        public IntentBuilder maxChooseCount(int maxChooseCount) {
            mIntent.putExtra("EXTRA_MAX_CHOOSE_COUNT", maxChooseCount);
            return this;
        }

        /**
         * 设置选择了的图片集合
         *
         * @param selectedPhotos
         * @return {@link PhotoPreviewActivity.IntentBuilder}
         */
        public IntentBuilder selectedPhotos(List<PhotoInfo> selectedPhotos) {
            mIntent.putExtra("selected_image_list", (Serializable) selectedPhotos);
            return this;
        }

        /**
         * 设置预览的图片集合
         * {@link PhotoPreviewActivity.IntentBuilder}
         */
        public IntentBuilder previewPhotos(List<PhotoInfo> previewPhotos) {
            // A null or empty list leaves photo_list unset, so a folder extra or an empty pager is
            // used instead.
            if (!CollectionUtils.isEmpty(previewPhotos)) {
                mIntent.putExtra("photo_list", (Serializable) previewPhotos);
            }
            return this;
        }

        /**
         * 设置预览的图片文件夹
         *
         * @return {@link PhotoPreviewActivity.IntentBuilder}
         */
        public IntentBuilder previewPhotoFolder(PhotoFolderModel photoFolderModel) {
            // When this extra is set, initData uses it even if photo_list is also present.
            mIntent.putExtra("photo_folder", photoFolderModel);
            return this;
        }

        /**
         * 设置预览的图片链接集合
         *
         * @param previewPhotoUrls
         * @return {@link PhotoPreviewActivity.IntentBuilder}
         */
        public IntentBuilder previewPhotoUrls(List<String> previewPhotoUrls) {
            // Each URL becomes a PhotoInfo with only its URL path set. A null list throws
            // NullPointerException at size().
            List<PhotoInfo> previewPhotos = new ArrayList<>(previewPhotoUrls.size());
            for (String url : previewPhotoUrls) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setUrlPath(url);
                previewPhotos.add(photoInfo);
            }
            mIntent.putExtra("photo_list", (Serializable) previewPhotos);
            return this;
        }

        /**
         * 设置当前需要预览图片的位置
         *
         * @param currentPosition
         * @return {@link PhotoPreviewActivity.IntentBuilder}
         */
        public IntentBuilder currentPosition(int currentPosition) {
            mIntent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
            return this;
        }

        public IntentBuilder previewType(int previewType) {
            mIntent.putExtra("preview_type", previewType);
            return this;
        }

        /**
         * Read back in initData as the target name for the send-to text.
         */
        public IntentBuilder extraData(String extra) {
            mIntent.putExtra("data", extra);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }

    /**
     * Saves the visible image by trying three sources in turn: an existing local file for a "file"
     * URL, then a cached PNG named by the URL's MD5, then a network download.
     */
    private void saveToGallery() {
        PhotoInfo photoInfo = mPhotoPageAdapter.getItem(mContentHvp.getCurrentItem());
        String url = photoInfo.getUrlPath();
        if (url.startsWith("file")) {
            File file = new File(url.replace("file://", "")); //取得图片
            if (file.exists()) {
                ImageUtil.saveImageToGallery(PhotoPreviewActivity.this, file);
                Toasts.success(getString(R.string.save_img_success_folder));
                return;
            }
        }
        // The cache file name depends only on the full URL string, so equal URLs map to the same
        // file in the app pictures directory.
        File file = new File(PathUtils.getExternalAppPicturesPath(), PhotoPickerUtil.md5(url) + ".png");
        if (file.exists()) {
            ImageUtil.saveImageToGallery(PhotoPreviewActivity.this, file);
            Toasts.success(getString(R.string.save_img_success_folder));
        } else {

            // The download delegate reports the outcome: the success path saves the bitmap and
            // shows a success toast, and the failure path shows a failure toast.
            JDImage.download(url, new ImageDownloadDelegate() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    ImageUtil.saveImageToGallery(PhotoPreviewActivity.this, bitmap);
                    Toasts.success(getString(R.string.save_img_success_folder));
                }

                @Override
                public void onFailed(String url) {
                    Toasts.fail(getString(R.string.save_img_failure));
                }
            });
        }

    }

}
