/*
 * The activity owns the count limit and the submit label. The fragment owns the photo grid and the
 * choice, and reports changes through OnAlbumPickListener. The folder popup reports taps through
 * Delegate, and the activity forwards them to the fragment as reloads. initData creates or
 * reattaches the fragment, wires both callbacks, and shows the initial count from the incoming
 * selection.
 */
package com.jd.yocial.baselib.image.photopicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.image.photopicker.fragment.PhotoPickerFragment;
import com.jd.yocial.baselib.image.photopicker.model.PhotoFolderModel;
import com.jd.yocial.baselib.image.photopicker.model.PhotoInfo;
import com.jd.yocial.baselib.image.photopicker.pw.PhotoFolderPw;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：选择图片. Hosts PhotoPickerFragment with this screen's extras ("EXTRA_MAX_CHOOSE_COUNT",
 * "EXTRA_SHOW_CAMERA", "need-crop", "selected_image_list"); the title switches folders, the submit
 * button returns the chosen photos as "selected_image_list".
 */
public class PhotoPickerActivity extends ProjectActivity<ProjectViewModel>
        implements PhotoPickerFragment.OnAlbumPickListener, PhotoFolderPw.Delegate {
    private TextView mTitleTv;
    private TextView mSubmitTv;
    private PhotoPickerFragment mPhotoPickerFragment;
    private PhotoFolderPw mPhotoFolderPw;
    private int mMaxChooseCount;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void initView() {
        mTitleTv = findViewById(R.id.tv_photo_picker_title);
        mSubmitTv = findViewById(R.id.tv_photo_picker_submit);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null folder list leaves the popup closed. Otherwise the popup is refilled
                // before each show, so its rows match the fragment's current folders.
                if (mPhotoPickerFragment.getPhotoFolderModels() != null) {
                    mPhotoFolderPw.setData(mPhotoPickerFragment.getPhotoFolderModels());
                    mPhotoFolderPw.show();
                }
            }
        });
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The list is copied into an ArrayList, which is Serializable, as PhotoInfo is.
                // The result thus travels as a Serializable extra.
                intent.putExtra("selected_image_list", new ArrayList<>(mPhotoPickerFragment.getSelectedPhotos()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // A missing or non-positive extra becomes 1, e.g. 0 or -3 give 1 and 9 stays 9. A crop
        // request then forces 1.
        mMaxChooseCount = Math.max(1, getIntent().getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 1));
        if (getIntent().getBooleanExtra("need-crop", false)) {
            mMaxChooseCount = 1;
        }
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into its container. A new one is only added when none is found, which avoids stacking
        // two.
        mPhotoPickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fl_photo_picker_content);
        if (mPhotoPickerFragment == null) {
            mPhotoPickerFragment = new PhotoPickerFragment();
            Bundle args = getIntent().getExtras();
            // The whole extras bundle becomes the fragment's arguments, so the fragment reads the
            // same keys as this screen. Missing extras give an empty bundle.
            mPhotoPickerFragment.setArguments(args == null ? new Bundle() : args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_photo_picker_content, mPhotoPickerFragment).commit();
        }
        mPhotoPickerFragment.setOnPhotoPickListener(this);
        mPhotoFolderPw = new PhotoFolderPw(this, findViewById(R.id.layout_photo_picker_top), this);
        mPhotoPickerFragment.setPhotoFolderPw(mPhotoFolderPw);
        // Sets the label from the incoming selection before the user picks anything.
        onChoiceChanged((List<PhotoInfo>) getIntent().getSerializableExtra("selected_image_list"));
    }

    @Override
    public void onChoiceChanged(List<PhotoInfo> imageList) {
        // The shown count is clamped to the limit, e.g. 5 passed with limit 3 shows 3. A null list
        // counts as 0 and disables submit.
        int count = imageList == null ? 0 : Math.min(imageList.size(), mMaxChooseCount);
        mSubmitTv.setText(getString(R.string.photo_picker_submit, count, mMaxChooseCount));
        mSubmitTv.setEnabled(count > 0);
    }

    /**
     * Nothing happens here; the choice is returned only through the submit button.
     */
    @Override
    public void onImagePicked(List<PhotoInfo> imageList) {
    }

    @Override
    public void onScanResult(PhotoFolderModel photoFolderModel) {
        mTitleTv.setText(photoFolderModel.getName());
    }

    @Override
    public void onSelectedFolder(int position) {
        // position is the row index in the popup, which setData fills in the same order as
        // getPhotoFolderModels.
        mPhotoPickerFragment.reloadPhotos(position);
    }
}
