/*
 * mData is the current folder's photo list and mSelectedPhotos is the ordered choice. Both are
 * compared by urlPath only. When the folder allows taking photos, mData's first entry is the
 * camera cell, an empty PhotoInfo, so grid positions equal folder list indices. Every click, on
 * the camera icon, a photo or a flag, goes to one OnItemChildClickListener with the adapter
 * position. That listener decides how the choice changes, then calls notifyDataSetChangedWrapper
 * to redraw.
 */
package com.jd.yocial.baselib.image.photopicker.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.image.photopicker.model.PhotoFolderModel;
import com.jd.yocial.baselib.image.photopicker.model.PhotoInfo;
import com.jd.yocial.baselib.rv.adapter.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of a folder: the camera cell first when the folder allows taking photos, then
 * the photos, each with its choice flag (the order number in multiple choice).
 */
public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.Holder> {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    /**
     * Handed to the click listener as the parent view.
     */
    private final RecyclerView mRecyclerView;
    private List<PhotoInfo> mData = new ArrayList<>();
    /**
     * List order is the choice order; a flag shows its entry's index + 1.
     */
    private ArrayList<PhotoInfo> mSelectedPhotos = new ArrayList<>();
    private boolean mTakePhotoEnabled;
    /**
     * 1 means single choice: the flag is checked but shows no number.
     */
    private int mSelectUpperLimit = 1;
    private OnItemChildClickListener mOnItemChildClickListener;

    public PhotoPickerAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setPhotoFolderModel(PhotoFolderModel photoFolderModel) {
        mTakePhotoEnabled = photoFolderModel.isTakePhotoEnabled();
        // The folder's own list is used, not a copy.
        mData = photoFolderModel.getPhotos();
        notifyDataSetChanged();
    }

    public void setSelectedPhotos(List<PhotoInfo> selectedPhotos) {
        // Copied, so later edits to the caller's list don't reach the grid; null clears the
        // choice.
        mSelectedPhotos = selectedPhotos == null ? new ArrayList<PhotoInfo>() : new ArrayList<>(selectedPhotos);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller's changes show after the next notify.
     */
    public List<PhotoInfo> getSelectedPhotos() {
        return mSelectedPhotos;
    }

    public int getSelectedCount() {
        return mSelectedPhotos.size();
    }

    public void setSelectUpperLimit(int selectUpperLimit) {
        mSelectUpperLimit = selectUpperLimit;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public List<PhotoInfo> getData() {
        return mData;
    }

    public PhotoInfo getItem(int position) {
        // Position counts the camera cell, so in a camera folder position 0 gives the empty
        // PhotoInfo.
        return mData.get(position);
    }

    /**
     * The photo's place in the choice order (matched by its url), -1 when it is not chosen.
     */
    public int getSelectedPhotoIndex(PhotoInfo photoInfo) {
        return indexOf(mSelectedPhotos, photoInfo);
    }

    /**
     * The photo's position in the grid (matched by its url), -1 when it is not shown.
     */
    public int getPhotoIndex(PhotoInfo photoInfo) {
        return indexOf(mData, photoInfo);
    }

    private static int indexOf(List<PhotoInfo> list, PhotoInfo photoInfo) {
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals treats two nulls as equal. A PhotoInfo with a null url therefore
            // matches the first entry whose url is null, such as the camera cell.
            if (TextUtils.equals(list.get(i).getUrlPath(), photoInfo.getUrlPath())) {
                return i;
            }
        }
        return -1;
    }

    public void notifyDataSetChangedWrapper() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only for folders that allow taking photos.
        return mTakePhotoEnabled && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.item_photo_camera : R.layout.item_photo_picker;
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        View.OnClickListener childClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since items may have moved after binding.
                // NO_POSITION during a pending change drops the click.
                int position = holder.getAdapterPosition();
                if (mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemChildClickListener.onItemChildClick(mRecyclerView, v, position);
                }
            }
        };
        // The camera cell hooks only its camera icon. A photo cell hooks both the image and the
        // flag area, which the listener tells apart by the clicked view.
        if (viewType == TYPE_CAMERA) {
            holder.itemView.findViewById(R.id.iv_item_photo_camera_camera).setOnClickListener(childClick);
        } else {
            holder.photo.setOnClickListener(childClick);
            holder.itemView.findViewById(R.id.layout_item_photo_picker_flag).setOnClickListener(childClick);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            return;
        }
        PhotoInfo photoInfo = mData.get(position);
        // Glide loads from the file path; into() on a reused holder replaces the earlier load.
        Glide.with(holder.photo).load(photoInfo.getAbsolutePath()).into(holder.photo);
        int index = getSelectedPhotoIndex(photoInfo);
        holder.flag.setChecked(index >= 0);
        // E.g. the third chosen photo with limit 9 shows "3"; with limit 1 the flag is only
        // checked.
        holder.flag.setText(index >= 0 && mSelectUpperLimit > 1 ? String.valueOf(index + 1) : "");
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final AppCompatCheckedTextView flag;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_item_photo_picker_photo);
            flag = itemView.findViewById(R.id.iv_item_photo_picker_flag);
        }
    }
}
