/*
 * Gives each label a 4 dp margin on all four sides and leaves title items flush, judged by the
 * item's adapter position in the list passed in. That list must therefore be the same list, in the
 * same order, that the adapter shows.
 */
package com.jd.yocial.baselib.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jd.yocial.baselib.bean.LabelMenuBean;
import com.jd.yocial.baselib.util.DisPlayUtil;

import java.util.List;

/**
 * 标签网格的间隔：标签四周留白，分类标题不留
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final List<LabelMenuBean.LabelBean> list;

    public GridDividerItemDecoration(Context context, List<LabelMenuBean.LabelBean> list) {
        this.space = DisPlayUtil.dp2px(context, 4);
        this.list = list;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Positions outside the list, such as -1 for a child being removed, leave the offsets as
        // given.
        if (position >= 0 && position < list.size() && !list.get(position).isTitle()) {
            outRect.set(space, space, space, space);
        }
    }
}
