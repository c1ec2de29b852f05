/*
 * Holder that takes its click listener at construction and reports the clicked view together with
 * the holder's adapter position at click time.
 */
package com.jd.yocial.baselib.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表 ViewHolder，点击时把 item 及其下标交给 OnItemClickListener
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public BaseViewHolder(View itemView, final OnItemClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position can be NO_POSITION (-1), so listeners must check it before
                    // indexing.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }
}
