package com.jd.yocial.baselib.widget.share.anli;

import android.view.View;

/**
 * The page in the middle is shown at full size; a page shrinks to mMinScale as it moves one page
 * away.
 */
public class ScaleInTransformer extends BasePageTransformer {
    private float mMinScale;

    public ScaleInTransformer(float minScale) {
        mMinScale = minScale;
    }

    @Override
    public void pageTransform(View view, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - mMinScale) * distance;
        view.setPivotY(view.getHeight() / 2f);
        // A page on the left shrinks towards its right edge and one on the right towards its
        // left edge, so the neighbours stay close to the middle page.
        view.setPivotX(position < 0 ? view.getWidth() : position > 0 ? 0 : view.getWidth() / 2f);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
