/*
 * Base adapter that subclasses fill in by giving a layout per view type and binding each item in
 * convert. Each new holder gets one click listener, which reads the holder's current position when
 * clicked. mList is protected and starts null, so subclasses must set it and notify the adapter
 * when it changes.
 */
package com.jd.yocial.baselib.rv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over mList: each item is inflated from getLayoutId and filled by
 * convert; a click on an item goes to the OnItemClickListener.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mList;
    private OnItemClickListener onItemClickListener;

    public CommonAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at creation, because holders are reused.
                // NO_POSITION, which a holder reports while it is being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder, mList.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero items, so the adapter can be attached before the data arrives.
        return mList == null ? 0 : mList.size();
    }
}
