/*
 * Shows the device's photos in a three-column grid and lets the user pick up to a limit, take a
 * camera shot, preview or crop, then hands the result back. Setup reads the launch arguments into
 * the limit, the camera and crop flags and the preselected list. Once storage permission is held,
 * the view model scans the photo folders, and its LiveData feeds setUI, which loads the current
 * folder into the adapter. The adapter holds the selected list, which clicks, preview results and
 * restored state rewrite. Results leave through the host activity's result when it is a
 * PhotoPickerActivity, and through OnAlbumPickListener callbacks.
 */
package com.jd.yocial.baselib.image.photopicker.fragment;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.fragment.ProjectFragment;
import com.jd.yocial.baselib.image.clip.ClipImageActivity;
import com.jd.yocial.baselib.image.imageloader.OnListScrollListener;
import com.jd.yocial.baselib.image.photopicker.activity.PhotoPickerActivity;
import com.jd.yocial.baselib.image.photopicker.activity.PhotoPreviewActivity;
import com.jd.yocial.baselib.image.photopicker.adapter.PhotoPickerAdapter;
import com.jd.yocial.baselib.image.photopicker.model.LocalPhotosModel;
import com.jd.yocial.baselib.image.photopicker.model.PhotoFolderModel;
import com.jd.yocial.baselib.image.photopicker.model.PhotoInfo;
import com.jd.yocial.baselib.image.photopicker.pw.PhotoFolderPw;
import com.jd.yocial.baselib.image.photopicker.util.PhotoHelper;
import com.jd.yocial.baselib.image.photopicker.util.PhotoPickerUtil;
import com.jd.yocial.baselib.image.photopicker.viewmodel.LocalPhotoViewModel;
import com.jd.yocial.baselib.permission.MPermission;
import com.jd.yocial.baselib.permission.annotation.OnMPermissionDenied;
import com.jd.yocial.baselib.permission.annotation.OnMPermissionGranted;
import com.jd.yocial.baselib.permission.annotation.OnMPermissionNeverAskAgain;
import com.jd.yocial.baselib.rv.adapter.BaseAdapterUtil;
import com.jd.yocial.baselib.rv.adapter.OnItemChildClickListener;
import com.jd.yocial.baselib.rv.decoration.SpacesItemDecoration;
import com.jd.yocial.baselib.util.CollectionUtils;
import com.jd.yocial.baselib.util.PathUtils;
import com.jd.yocial.baselib.util.PermissionUtils;
import com.jd.yocial.baselib.widget.view.EmptyView;
import com.jd.yocial.baselib.widget.view.MultiStateView;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PhotoPickerFragment extends ProjectFragment<LocalPhotoViewModel> implements OnItemChildClickListener, EmptyView.IClickEmptyListener {
    /**
     * Used both for the MPermission request and in the annotations on the grant and denial
     * handlers, so these must stay equal for the callbacks to fire.
     */
    private static final int BASIC_PERMISSION_REQUEST_CODE = 100;

    private static final int RC_CROP = 3;
    private static final String STATE_SELECTED_PHOTOS = "STATE_SELECTED_PHOTOS";

    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    /**
     * 预览照片
     */
    private static final int RC_PREVIEW = 2;
    private RecyclerView mContentRv;
    private ArrayList<PhotoFolderModel> mPhotoFolderModels;
    private static final int SPAN_COUNT = 3;

    private PhotoPickerAdapter mPicAdapter;
    private PhotoHelper mPhotoHelper;

    /**
     * Raised to at least 1 by initData; a value of 1 also switches selection clicks into
     * single-choice toggling.
     */
    private int mMaxChooseCount = 1;
    private boolean mTakePhotoEnabled;
    /**
     * When set, tapping a photo or finishing a camera shot goes straight to ClipImageActivity
     * instead of the preview screen.
     */
    private boolean needCrop;
    private PhotoFolderPw mPhotoFolderPw;
    /**
     * Set by reloadPhotos; changeToPreview reads it to know which folder to preview and whether
     * its first grid cell is the camera tile.
     */
    private PhotoFolderModel mCurrentPhotoFolderModel;
    private String[] requiredPermissions;
    private OnAlbumPickListener mOnAlbumPickListener;

    public void setOnPhotoPickListener(OnAlbumPickListener listener) {
        mOnAlbumPickListener = listener;
    }

    /**
     * Lets an embedding screen follow the selection without depending on the activity result;
     * every call site null-checks the listener, so registering one is optional.
     */
    public interface OnAlbumPickListener {

        /**
         * 选择的图片变化
         * @param imageList 选择的图片
         */
        void onChoiceChanged(List<PhotoInfo> imageList);

        /**
         * 点击确定
         * @param imageList 选择的图片
         */
        void onImagePicked(List<PhotoInfo> imageList);

        /**
         * 读取系统的照片完成
         * @param photoFolderModel 照片
         */
        void onScanResult(PhotoFolderModel photoFolderModel);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only non-null on recreation: the selection saved under STATE_SELECTED_PHOTOS is put back
        // into the adapter, and the listener is told so that its view matches.
        if (savedInstanceState != null) {
            PhotoHelper.onRestoreInstanceState(mPhotoHelper,savedInstanceState);
            if (mPicAdapter != null) {
                mPicAdapter.setSelectedPhotos((List<PhotoInfo>) savedInstanceState.get(STATE_SELECTED_PHOTOS));
                if (mOnAlbumPickListener != null) {
                    mOnAlbumPickListener.onChoiceChanged(mPicAdapter.getSelectedPhotos());
                }
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PhotoHelper.onSaveInstanceState(mPhotoHelper,outState);
        // onViewStateRestored reads the selection back under this same key.
        outState.putSerializable(STATE_SELECTED_PHOTOS, (Serializable) mPicAdapter.getSelectedPhotos());
    }
    @Override
    protected int getPlaceholderViewId() {
        return R.id.rv_photo_picker_content;
    }
    @Override
    protected void initData() {
        Bundle extras = getArguments();
        if (extras != null) {
            // Math.max lifts a zero or negative count to 1; crop mode then forces 1, because
            // exactly one image is cropped.
            mMaxChooseCount = Math.max(1, extras.getInt("EXTRA_MAX_CHOOSE_COUNT", 1));
            mTakePhotoEnabled = extras.getBoolean("EXTRA_SHOW_CAMERA", false);
            needCrop = extras.getBoolean("need-crop",false);
            if (needCrop) {
                mMaxChooseCount = 1;
            }
            List<PhotoInfo> selectedPhotos = (List<PhotoInfo>) extras.getSerializable("selected_image_list");
            // Example: with a limit of 3 and 5 photos passed in, the list is cut in place to its
            // first item only, not to 3.
            if (selectedPhotos != null && selectedPhotos.size() > mMaxChooseCount) {
                // 防止启动参数传进来的已选图片超过最大值
                PhotoInfo first = selectedPhotos.get(0);
                selectedPhotos.clear();
                selectedPhotos.add(first);
            }
            // Uses the adapter built in initView, so initView has to run before initData.
            mPicAdapter.setSelectedPhotos(selectedPhotos);
            if (mTakePhotoEnabled) {
                // The camera helper is only created here, when the camera is enabled and arguments
                // exist; its shots go under the app's internal cache directory.
                mPhotoHelper = new PhotoHelper(new File(PathUtils.getInternalAppCachePath()));
            }
        }
        mPicAdapter.setSelectUpperLimit(mMaxChooseCount);
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // bindData uses this array both to check the permissions and to request them.
        requiredPermissions = permissions.toArray(new String[permissions.size()]);
    }

    @Override
    protected void initView() {
        mContentRv = mRootView.findViewById(R.id.rv_photo_picker_content);
        mPicAdapter = new PhotoPickerAdapter(mContentRv);
        GridLayoutManager layoutManager = new GridLayoutManager(mRootView.getContext(), SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        mContentRv.setLayoutManager(layoutManager);

        mContentRv.addItemDecoration(new SpacesItemDecoration(BaseAdapterUtil.getDimensionPixelOffset(R.dimen.size_photo_divider)));
        mContentRv.setAdapter(mPicAdapter);

        // The loading flag stays true until setUI receives scan results; setUserVisibleHint uses
        // it to decide whether to retry bindData.
        showLoadingView();
        viewModel.setPageLoading(true);
    }



    @Override
    protected void initListener() {
        mPicAdapter.setOnItemChildClickListener(this);
        mContentRv.addOnScrollListener(new OnListScrollListener(getActivity()));

        // Observed with the fragment as lifecycle owner; each scan result, including a null one,
        // goes through setUI.
        viewModel.getLiveData(LocalPhotosModel.class).observe(this, new Observer<LocalPhotosModel>() {
            @Override
            public void onChanged(@Nullable LocalPhotosModel localPhotosModel) {
                setUI(localPhotosModel);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_photo_picker;
    }



    @Override
    protected void bindData() {

        // Without permission only the request is made; the grant callback calls bindData again,
        // and that second pass starts the scan.
        if (!PermissionUtils.hasPermission(getActivity(), requiredPermissions)) {
            MPermission.with(this)
                    .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(requiredPermissions)
                    .request();
        }else {
            viewModel.scanLocalPhotoFolder(getContext(),mTakePhotoEnabled);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page made visible before any scan result arrives runs the permission check and scan
        // again.
        if (isVisibleToUser && viewModel.isPageLoading()) {
            bindData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermission dispatches to the annotated method whose request code matches.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        bindData();
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        // Reached both on plain denial and on never-ask-again; the grid is left showing the empty
        // view.
        Toasts.text( "未全部授权，部分功能可能无法正常运行！");
        showEmptyView();
    }
    private void setUI(LocalPhotosModel localPhotosModel) {
        mPhotoFolderModels = localPhotosModel!=null?localPhotosModel.getLocalPhotos():null;
        viewModel.setPageLoading(false);
        // Only the first folder is checked for photos; the empty view's button offers a camera
        // shot and leads to go().
        if (CollectionUtils.isEmpty(mPhotoFolderModels)
                || CollectionUtils.isEmpty(mPhotoFolderModels.get(0).getPhotos())) {
            showEmptyView(R.mipmap.baselib_empty_no_item_data, getString(R.string.local_no_photo), getString(R.string.take_photo));
        }else {
            // Keeps the folder chosen in the folder popup across rescans, falling back to the
            // first folder when no popup was set.
            reloadPhotos(mPhotoFolderPw == null ? 0 : mPhotoFolderPw.getCurrentPosition());
            showSuccessView();
        }

    }

    @Override
    protected MultiStateView.IEmptyView getEmptyView() {
        return new EmptyView(getContext(), this);
    }

    @Override
    public void go() {
        handleTakePhoto();
    }

    private void crop(String finalImagePath){
        // An empty path starts nothing, so no RC_CROP result follows.
        if (TextUtils.isEmpty(finalImagePath)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipImageActivity.class);
        intent.setData(Uri.fromFile(new File(finalImagePath)));
        startActivityForResult(intent, RC_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The camera app wrote the shot into the helper's camera file. It is re-opened in
            // preview as TYPE_PREVIEW_CAMERA_IMAGE so the user can confirm it before it is added.
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {//拍照返回
                // Crop mode skips the preview and sends the new camera file straight to cropping.
                if (needCrop) { //裁剪
                    crop(mPhotoHelper.getCameraFilePath());
                }else {
                    //预览拍摄的照片
                    List<PhotoInfo> photoInfos = new ArrayList<>();
                    PhotoInfo shot = new PhotoInfo();
                    shot.setAbsolutePath(mPhotoHelper.getCameraFilePath());
                    shot.setUrlPath("file://" + mPhotoHelper.getCameraFilePath());
                    photoInfos.add(shot);
                    if (!CollectionUtils.isEmpty(photoInfos)) {
                        Intent photoPickerPreviewIntent = new PhotoPreviewActivity.IntentBuilder(getContext())
                                .maxChooseCount(1)
                                .previewPhotos(photoInfos)
                                .selectedPhotos(photoInfos)
                                .currentPosition(0)
                                .previewType(PhotoPreviewActivity.TYPE_PREVIEW_CAMERA_IMAGE)
                                .build();
                        startActivityForResult(photoPickerPreviewIntent, RC_PREVIEW);
                    }
                }

            } else if (requestCode == RC_PREVIEW) {//预览返回
                List<PhotoInfo> photoList = PhotoPreviewActivity.getSelectedPhotos(data);
                int previewType = PhotoPreviewActivity.getPreviewType(data);
                // TYPE_PREVIEW_CAMERA_IMAGE is what this fragment sends when previewing a fresh
                // camera shot. The gallery is refreshed so the new file shows up, and earlier
                // selections are put in front. For example, 2 selected photos plus the shot give a
                // list of 3.
                if (previewType == PhotoPreviewActivity.TYPE_PREVIEW_CAMERA_IMAGE) {
                    // 拍照
                    mPhotoHelper.refreshGallery();
                    photoList.addAll(0, getSelectedPhotos());
                }
                // The preview's selection replaces the adapter's selection and is returned at
                // once, which also finishes a PhotoPickerActivity host.
                mPicAdapter.setSelectedPhotos(photoList);
                returnSelectedPhotos(photoList);
            }else if (requestCode == RC_CROP) {//裁剪返回
                // The cropped image's URI comes back as the intent data and is passed on
                // unchecked; returnCroppedPhotos handles a null value.
                Uri outUri = data.getData();
                returnCroppedPhotos(outUri);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {//预览取消返回
            int previewType = PhotoPreviewActivity.getPreviewType(data);
            if (previewType == PhotoPreviewActivity.TYPE_PREVIEW_CAMERA_IMAGE) {
                // 拍照
                mPhotoHelper.deleteCameraFile();
            } else {
                mPicAdapter.setSelectedPhotos(PhotoPreviewActivity.getSelectedPhotos(data));
            }
        }
    }

    /**
     * 主要用来返回当前fragment选择图片集合
     */
    private void returnSelectedPhotos(List<PhotoInfo> selectedPhotos) {
        // The host is finished only when it is a PhotoPickerActivity; the listener is notified in
        // both cases.
        if (getActivity() instanceof PhotoPickerActivity) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("selected_image_list", (Serializable) selectedPhotos);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
        if(mOnAlbumPickListener!=null){
            mOnAlbumPickListener.onImagePicked(selectedPhotos);
        }
    }

    /**
     * 主要用来返回当前fragment选择图片集合 裁剪后的
     */
    private void returnCroppedPhotos(Uri outUri) {
        Intent returnIntent = new Intent();
        // A null URI still yields RESULT_OK, but with no selected_image_list extra.
        if (outUri != null) {
            String imagePath = PhotoHelper.getFilePathFromUri(outUri);
            List<PhotoInfo> photoInfos = new ArrayList<>();
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setUrlPath("file://" + imagePath);
            photoInfo.setAbsolutePath(imagePath);
            photoInfos.add(photoInfo);
            returnIntent.putExtra("selected_image_list", (Serializable) photoInfos);
        }
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * 当选择的图片超过最大可选数时，提示文案
     */
    private void toastMaxCountTip() {
        // The message is formatted with the current limit, for example 9.
        PhotoPickerUtil.show(getString(R.string.toast_photo_picker_max, mMaxChooseCount));
    }



    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // Clicks are routed by the id of the child view that was tapped.
        if (childView.getId() == R.id.iv_item_photo_camera_camera) { // 点击了拍照 item
            handleTakePhoto();
        } else if (childView.getId() == R.id.iv_item_photo_picker_photo) { // 点击了图片 item
            if (needCrop) {
                // In crop mode the tapped photo is cropped at once, looked up by its raw position
                // in the adapter data.
                crop(mPicAdapter.getData().get(position).getAbsolutePath());
            }else {
                changeToPreview(position);
            }
        } else if (childView.getId() == R.id.layout_item_photo_picker_flag) { // 点击了图片的选择按钮
            handleClickSelectFlagIv(position);
        }
    }

    private void handleTakePhoto() {
        // In single-choice mode the shot replaces the selection, so it is never blocked; in
        // multi-choice mode, for example a limit of 9 with 9 already selected, only the tip is
        // shown.
        if (mMaxChooseCount == 1) {
            takePhoto();
        } else if (mPicAdapter.getSelectedCount() == mMaxChooseCount) {
            toastMaxCountTip();
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        try {
            Intent takePhotoIntent = mPhotoHelper.getTakePhotoIntent(getContext());
            startActivityForResult(takePhotoIntent, REQUEST_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            PhotoPickerUtil.show(R.string.not_support_take_photo);
        }
    }


    private void changeToPreview(int position) {
        // Example: with the camera tile in cell 0, tapping grid position 4 previews photo 3 of the
        // folder.
        if (mCurrentPhotoFolderModel.isTakePhotoEnabled()) {
            // 如果当前目录允许拍照，则点击后的位置需要减去第一项
            position--;
        }
        Intent photoPickerPreviewIntent = new PhotoPreviewActivity.IntentBuilder(getContext())
                .previewPhotoFolder(mCurrentPhotoFolderModel)
                .selectedPhotos(mPicAdapter.getSelectedPhotos())
                .maxChooseCount(mMaxChooseCount)
                .currentPosition(position)
                .previewType(PhotoPreviewActivity.TYPE_PREVIEW_PICK)
                .build();
        startActivityForResult(photoPickerPreviewIntent, RC_PREVIEW);
    }

    private void handleClickSelectFlagIv(int position) {
        PhotoInfo imageInfo = mPicAdapter.getItem(position);
        // Single-choice mode toggles: the one previous choice is removed first, then either the
        // same photo stays deselected or the tapped photo takes its place.
        if (mMaxChooseCount == 1) { // 单选模式
            if (mPicAdapter.getSelectedCount() > 0) {
                PhotoInfo preSelectedImageInfo = mPicAdapter.getSelectedPhotos().remove(0);
                // Compared by identity, so tapping the photo already chosen just clears the choice
                // and repaints that cell.
                if (preSelectedImageInfo == imageInfo) {
                    mPicAdapter.notifyItemChanged(position);
                } else {
                    // The previously chosen photo's cell is found by its index in the adapter data
                    // and repainted as unselected.
                    int preSelectedImagePosition = mPicAdapter.getData().indexOf(preSelectedImageInfo);
                    mPicAdapter.notifyItemChanged(preSelectedImagePosition);
                    mPicAdapter.getSelectedPhotos().add(imageInfo);
                    mPicAdapter.notifyItemChanged(position);
                }
            } else {
                mPicAdapter.getSelectedPhotos().add(imageInfo);
                mPicAdapter.notifyItemChanged(position);
            }
            if(mOnAlbumPickListener!=null){
                mOnAlbumPickListener.onChoiceChanged(mPicAdapter.getSelectedPhotos());
            }
            //小于0表示，图片没有被选中
        } else if (mPicAdapter.getSelectedPhotoIndex(imageInfo) < 0 && mPicAdapter.getSelectedCount() == mMaxChooseCount) {
            toastMaxCountTip();
        } else {

            // Removing an entry shifts every later entry in the selected list down by one, so each
            // remaining selected photo's cell is repainted, not only the tapped one.
            int index = mPicAdapter.getSelectedPhotoIndex(imageInfo);
            if (index >= 0) { // 多选模式下，取消选择图片
                mPicAdapter.getSelectedPhotos().remove(index);
                // 更新其他正在显示的 item
                for (PhotoInfo photoInfo : mPicAdapter.getSelectedPhotos()) {
                    mPicAdapter.notifyItemChanged(mPicAdapter.getPhotoIndex(photoInfo));
                }
            } else { // 多选模式下，选择图片
                mPicAdapter.getSelectedPhotos().add(imageInfo);
            }
            mPicAdapter.notifyItemChanged(position);
            if(mOnAlbumPickListener!=null){
                mOnAlbumPickListener.onChoiceChanged(mPicAdapter.getSelectedPhotos());
            }
        }
    }

    /**
     * The listener receives null, not an empty list, after a clear.
     */
    public void clearSelectedPhotos() {
        if (mPicAdapter != null) {
            mPicAdapter.getSelectedPhotos().clear();
            mPicAdapter.notifyDataSetChangedWrapper();
        }
        if (mOnAlbumPickListener != null){
            mOnAlbumPickListener.onChoiceChanged(null);
        }
    }

    public void reloadPhotos(int position) {
        // Positions past the end are ignored; setUI must have filled mPhotoFolderModels before
        // this is called, or the size check fails on null.
        if (position < mPhotoFolderModels.size()) {
            mCurrentPhotoFolderModel = mPhotoFolderModels.get(position);
            mPicAdapter.setPhotoFolderModel(mCurrentPhotoFolderModel);
            if (mOnAlbumPickListener != null){
                mOnAlbumPickListener.onScanResult(mCurrentPhotoFolderModel);
            }
        }
    }

    public void setPhotoFolderPw(PhotoFolderPw photoFolderPw) {
        mPhotoFolderPw = photoFolderPw;
    }

    public PhotoFolderModel getCurrentPhotoFolderModel() {
        return mCurrentPhotoFolderModel;
    }

    public ArrayList<PhotoFolderModel> getPhotoFolderModels() {
        return mPhotoFolderModels;
    }

    /**
     * Delegates to the adapter, so it can only be used after initView has created it.
     */
    public List<PhotoInfo> getSelectedPhotos() {
        return mPicAdapter.getSelectedPhotos();
    }

}
