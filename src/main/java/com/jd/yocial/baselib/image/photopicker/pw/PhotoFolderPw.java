/*
 * A focusable, full-width popup whose ListView shows one "name (count)" row per folder. setData
 * must run with the folder list before show, so rows and the positions handed to the delegate
 * follow that list's order. mCurrentPosition keeps the last tapped row and starts at 0.
 */
package com.jd.yocial.baselib.image.photopicker.pw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jd.yocial.baselib.image.photopicker.model.PhotoFolderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup list of photo folders under the picker's title; a tapped folder becomes the current
 * one and is handed to the delegate.
 */
public class PhotoFolderPw extends PopupWindow {
    private final View mAnchorView;
    private final ArrayAdapter<String> mAdapter;
    private int mCurrentPosition;

    public interface Delegate {
        void onSelectedFolder(int position);
    }

    public PhotoFolderPw(Activity activity, View anchorView, final Delegate delegate) {
        // The last argument makes the popup focusable, so Back closes it.
        super(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAnchorView = anchorView;
        ListView listView = (ListView) getContentView();
        listView.setBackgroundColor(Color.WHITE);
        mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before dismiss and the callback, so getCurrentPosition already gives the
                // new folder inside onSelectedFolder.
                mCurrentPosition = position;
                dismiss();
                delegate.onSelectedFolder(position);
            }
        });
        // A translucent dark background. Older Android versions do not close a popup on an outside
        // touch unless it has a background.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setData(List<PhotoFolderModel> folders) {
        mAdapter.clear();
        if (folders != null) {
            for (PhotoFolderModel folder : folders) {
                // E.g. folder "Camera" with 12 photos shows "Camera (12)". getCount leaves the
                // camera cell out.
                mAdapter.add(folder.getName() + " (" + folder.getCount() + ")");
            }
        }
    }

    public void show() {
        showAsDropDown(mAnchorView);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
