/*
 * Draws a single vertical dashed line down the horizontal centre of the view. init builds one
 * Paint from the styleable attributes, falling back to a 1 dp line, 3 dp dashes, 3 dp gaps and a
 * fixed default color; onLayout records the bounds and onDraw uses their width and height.
 */
package com.jd.yocial.baselib.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.jd.android.sdk.partnerlib.R;

/**
 * 这是画带虚线的竖线
 */
public class VerticalDashView extends View {

    private Paint mDashPaint;
    private Rect mRect;

    public VerticalDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void init(Context context, AttributeSet attrs) {
        // Forces a software layer so the dash PathEffect is drawn by the software canvas;
        // setLayerType exists only from Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Defaults are converted to pixels, e.g. at density 3.0 the 1 dp width becomes 3 px and
        // each 3 dp dash or gap becomes 9 px; the int casts drop fractions.
        int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        int dashWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        int color = 0xFFECECEC;

        // Attributes set in the layout replace these defaults, and getDimensionPixelSize returns
        // whole pixels.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalDashView);
        lineWidth = a.getDimensionPixelSize(R.styleable.VerticalDashView_line_width, lineWidth);
        gap = a.getDimensionPixelSize(R.styleable.VerticalDashView_dash_gap, gap);
        dashWidth = a.getDimensionPixelSize(R.styleable.VerticalDashView_dash_width, dashWidth);
        color = a.getColor(R.styleable.VerticalDashView_dash_color, color);
        a.recycle();

        mDashPaint = new Paint();
        mDashPaint.setColor(color);
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(lineWidth);
        mDashPaint.setAntiAlias(true);
        // Intervals alternate on and off: a dashWidth-long dash, then a gap-long space, starting
        // at phase 0.
        PathEffect effects = new DashPathEffect(new float[]{dashWidth, gap}, 0);
        mDashPaint.setPathEffect(effects);
        mRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These bounds are in parent coordinates, so onDraw only uses their differences, the
        // view's width and height.
        mRect.left = left;
        mRect.top = top;
        mRect.right = right;
        mRect.bottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on x, so x = width / 2 puts the line in the middle of the view.
        float x = (mRect.right - mRect.left) / 2f;
        canvas.drawLine(x, 0, x, mRect.bottom - mRect.top, mDashPaint);
    }
}
