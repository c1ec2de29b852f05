/*
 * Right-column list that mixes title rows and label rows from one list, picking the type per item
 * with isTitle. Both kinds are bound the same way: the label name is set on the item view itself
 * and its selected state comes from the bean. Clicks go straight to the listener with the raw
 * position.
 */
package com.jd.yocial.baselib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.bean.LabelMenuBean;
import com.jd.yocial.baselib.ui.BaseViewHolder;

import java.util.List;

/**
 * 标签选择右侧列表：分类标题和标签，选中的标签高亮
 */
public class RightLabelListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_LABEL = 1;

    private final Context context;
    private final List<LabelMenuBean.LabelBean> list;
    private BaseViewHolder.OnItemClickListener listener;

    public RightLabelListAdapter(Context context, List<LabelMenuBean.LabelBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Holders take the listener when they are created and keep it, so it must be set before the
     * first layout; holders made earlier keep whatever listener they got.
     */
    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isTitle() ? TYPE_TITLE : TYPE_LABEL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TITLE ? R.layout.item_right_label_title : R.layout.item_right_label;
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Both layouts must have a TextView as their root view, since the item view is cast
        // directly.
        LabelMenuBean.LabelBean bean = list.get(position);
        ((TextView) holder.itemView).setText(bean.getLabelName());
        holder.itemView.setSelected(bean.isSelected());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
