/*
 * Category list for the left column. Each row shows a menu name, a badge with its count that hides
 * at zero, and a selected state for the row at selectedNum. Clicks come through BaseViewHolder to
 * this adapter, which passes the position and menu on to the listener. The adapter never changes
 * selectedNum itself, so the caller must call setSelectedNum to move the highlight.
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
 * 标签选择左侧分类菜单：分类名及其已选标签个数
 */
public class LeftMenuAdapter extends RecyclerView.Adapter<BaseViewHolder> implements BaseViewHolder.OnItemClickListener {

    public interface onItemSelectedListener {
        void onLeftItemSelected(int position, LabelMenuBean menu);
    }

    private final Context context;
    private final List<LabelMenuBean> list;
    private onItemSelectedListener listener;
    private int selectedNum = 0;

    public LeftMenuAdapter(Context context, List<LabelMenuBean> list) {
        this.context = context;
        this.list = list;
    }

    public void addItemSelectedListener(onItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedNum() {
        return selectedNum;
    }

    /**
     * Rebinds every row, so both the old and the new row update their selected state.
     */
    public void setSelectedNum(int selectedNum) {
        this.selectedNum = selectedNum;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_left_menu, parent, false);
        return new BaseViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LabelMenuBean menu = list.get(position);
        TextView name = holder.itemView.findViewById(R.id.tv_left_menu_name);
        TextView badge = holder.itemView.findViewById(R.id.tv_left_menu_badge);
        name.setText(menu.getMenuName());
        holder.itemView.setSelected(position == selectedNum);
        // The count is always written, but the badge is shown only above zero; e.g. 3 shows "3",
        // while 0 hides it.
        badge.setText(String.valueOf(menu.getBadgeCounts()));
        badge.setVisibility(menu.getBadgeCounts() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Drops clicks that report position -1, as from a row being removed.
        if (position >= 0 && listener != null) {
            listener.onLeftItemSelected(position, list.get(position));
        }
    }
}
