package com.jd.yocial.baselib.rv.adapter;

/**
 * Click on a whole item of a CommonAdapter.
 */
public interface OnItemClickListener {
    void onItemClick(ViewHolder holder, Object item, int position);
}
