package com.jd.yocial.baselib.rv.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * A click on a child view of a list item.
 */
public interface OnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View childView, int position);
}
