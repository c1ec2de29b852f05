/*
 * Button whose background is a GradientDrawable with a corner radius and color read from the
 * RoundButton styleable attributes. Each constructor runs init, which reads the radius and the
 * color, then builds the drawable and sets it as the background.
 */
package com.jd.yocial.baselib.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jd.android.sdk.partnerlib.R;

public class RoundButton extends AppCompatButton {


    final int DEFAULT_CORNER_RADIUS = 0;
    final int DEFAULT_BACKGROUND = Color.WHITE;//白色

    /**
     * Only meaningful during init; it is recycled right after the two reads.
     */
    TypedArray typedArray;
    GradientDrawable backgroundDrawable;

    Context mContext;

    float cornerRadius;
    int backgroundColor;

    public RoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }


    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
        // Attributes the layout does not set take the defaults: radius 0 and white.
        if (typedArray != null) {
            readRadius();
            readBackgroundColor();
            typedArray.recycle();
        }
        // The result is stored in backgroundDrawable, which the next line sets, so the return
        // value is not needed here.
        getBackgroundDrawable();

        setBackgroundDrawable(backgroundDrawable);
    }


    private void readRadius() {
        // getDimension already converts the styled dimension to pixels.
        cornerRadius = typedArray.getDimension(R.styleable.RoundButton_corner_radius, DEFAULT_CORNER_RADIUS);
    }

    private void readBackgroundColor(){
        backgroundColor = typedArray.getColor(R.styleable.RoundButton_background_color, DEFAULT_BACKGROUND);
    }

    private GradientDrawable getBackgroundDrawable() {

        // Returns the drawable already built, so a later change to radius or color fields is not
        // applied by calling this again.
        if (backgroundDrawable != null) {
            return backgroundDrawable;
        }
        // A color equal to white, whether defaulted or set in the layout, is replaced by a
        // left-to-right gradient from the app's primary light to primary dark color; any other
        // color becomes a flat fill by using it for both gradient stops.
        if(backgroundColor == DEFAULT_BACKGROUND) {
            backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getResources().getColor(R.color.app_primary_light),
                    getResources().getColor(R.color.app_primary_dark)});
        }else{
            backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{backgroundColor,
                            backgroundColor});
        }
        backgroundDrawable.setCornerRadius(cornerRadius);
        return backgroundDrawable;

    }
}
