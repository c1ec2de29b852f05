/*
 * initData decodes the picked image once, downsampled, and keeps it in mBitmap. When it has no
 * bitmap it closes the screen. On confirm, clip() cuts from that same bitmap, so it depends on
 * initData having filled mBitmap. The result is written as a new file, and only its Uri leaves the
 * screen.
 */
package com.jd.yocial.baselib.image.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.image.photopicker.util.PhotoHelper;
import com.jd.yocial.baselib.image.photopicker.util.PhotoPickerUtil;
import com.jd.yocial.baselib.util.PathUtils;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述：裁剪图片. Shows the image of getData() in a square window and, on confirm, cuts the
 * square it shows (the centre of the image) into a JPEG in the app's cache; its Uri is returned as
 * the result's getData().
 */
public class ClipImageActivity extends ProjectActivity<ProjectViewModel> {
    /**
     * Upper bound for the decoded bitmap's shorter side, reached by doubling inSampleSize.
     */
    private static final int MAX_SIZE = 1080;

    private ImageView mClipIv;
    private Bitmap mBitmap;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void initView() {
        mClipIv = findViewById(R.id.iv_clip_image);
        // The image view becomes a square one screen-width wide.
        int width = getResources().getDisplayMetrics().widthPixels;
        mClipIv.getLayoutParams().width = width;
        mClipIv.getLayoutParams().height = width;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });
    }

    @Override
    protected void initData() {
        String path = PhotoHelper.getFilePathFromUri(getIntent().getData());
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size into outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles until the shorter side fits, e.g. a 4000x3000 image: 3000 > 1080, then 1500
            // > 1080, then 750 ≤ 1080, so inSampleSize 4 gives about 1000x750. If the bounds
            // decode fails, outWidth is -1, the loop ends at once and the second decode returns
            // null.
            while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(path, options);
        }
        // Covers both a Uri with no file path and a failed decode. The toast and finish close the
        // screen instead of leaving it empty.
        if (mBitmap == null) {
            PhotoPickerUtil.show(R.string.clip_image_failure);
            finish();
            return;
        }
        mClipIv.setImageBitmap(mBitmap);
    }

    private void clip() {
        // Centre square, e.g. a 1000x750 bitmap gives size 750 and a cut starting at x 125, y 0.
        int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap clipped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2, (mBitmap.getHeight() - size) / 2, size, size);
        // The millisecond time in the name keeps successive clips from sharing a file.
        File out = new File(PathUtils.getInternalAppCachePath(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // JPEG at quality 90. The try-with-resources closes the stream before the Uri is
            // handed back.
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            // A write error keeps the screen open, so the user can confirm again or cancel.
            PhotoPickerUtil.show(R.string.clip_image_failure);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        finish();
    }
}
