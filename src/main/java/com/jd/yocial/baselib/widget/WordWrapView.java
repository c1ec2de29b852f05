/*
 * Lays children out left to right and wraps to a new row when the next child would exceed the
 * padded width. Children and rows are separated by a fixed 8dp gap. onMeasure and onLayout repeat
 * the same wrapping walk, so their row breaks must stay in step: onMeasure computes the height and
 * onLayout places each child. Every added child gets a click handler that reports its current
 * index.
 */
package com.jd.yocial.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jd.yocial.baselib.util.DisPlayUtil;

/**
 * 自动换行排列子 View 的容器，点击子 View 时回调其下标
 */
public class WordWrapView extends ViewGroup {

    public interface OnWrapViewItemClickListener {
        void onWrapViewItemClick(View view, int position);
    }

    /**
     * Gap in pixels between neighbours in a row and between rows; 8dp is 24px at density 3.
     */
    private final int spacing;
    private OnWrapViewItemClickListener listener;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DisPlayUtil.dp2px(context, 8);
    }

    public void setOnWrapViewItemClickListener(OnWrapViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is looked up at click time, so it reflects children added or
                    // removed later. This handler replaces any click listener the child had before
                    // it was added.
                    listener.onWrapViewItemClick(v, indexOfChild(v));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may be at most the content width and may take any height it needs.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The x > 0 check keeps at least one child per row, so a child wider than the row gets
            // a row of its own instead of leaving an empty row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // The gap is added after every child, but the wrap test only compares x plus the
            // child's width. For example, with maxWidth 300, children 100 wide and spacing 8, the
            // third child starts at 216; 216 + 100 = 316 > 300, so it wraps.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Width always takes the spec size, even in UNSPECIFIED mode. Height is the last row's top
        // plus that row's height plus padding; the parent's height spec is ignored.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), y + lineHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual laid-out width rather than the measure spec, so if the two differ, rows
        // here can break differently from onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
