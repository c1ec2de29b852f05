package com.jd.yocial.baselib.image.photopicker.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.github.piasy.biv.view.BigImageView;
import com.jd.yocial.baselib.image.photopicker.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the photo preview, each photo shown zoomable by a BigImageView; a tap on a page
 * goes to the click listener.
 */
public class PhotoPageAdapter extends PagerAdapter {
    private final View.OnClickListener mOnClickListener;
    private final List<PhotoInfo> mPhotos;

    public PhotoPageAdapter(View.OnClickListener onClickListener, List<PhotoInfo> photos) {
        mOnClickListener = onClickListener;
        // A null list becomes empty, so getCount is 0.
        mPhotos = photos == null ? new ArrayList<PhotoInfo>() : photos;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    /**
     * The photo of the page, null when there is no such page.
     */
    public PhotoInfo getItem(int position) {
        // Bounds-checked, e.g. -1 or getCount() give null.
        return position >= 0 && position < mPhotos.size() ? mPhotos.get(position) : null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BigImageView imageView = new BigImageView(container.getContext());
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setOnClickListener(mOnClickListener);
        PhotoInfo photo = mPhotos.get(position);
        String url = TextUtils.isEmpty(photo.getUrlPath()) ? "file://" + photo.getAbsolutePath() : photo.getUrlPath();
        imageView.showImage(Uri.parse(url));
        return imageView;
    }

    /**
     * The load is cancelled before the view leaves the container, so a dropped page stops loading.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BigImageView) object).cancel();
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself, so identity decides the match.
        return view == object;
    }
}
