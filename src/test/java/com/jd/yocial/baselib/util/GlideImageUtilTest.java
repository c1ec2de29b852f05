/*
 * Checks that GlideImageUtil builds image URLs and loads images into ImageViews by drawing each
 * view's drawable into a small bitmap and reading its pixels. The test backend serves the image
 * files. NATIVE graphics mode makes drawing produce real pixels, and waitFor polls until the
 * asynchronous loads have set drawables before any colours are compared.
 */
package com.jd.yocial.baselib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.jd.yocial.baselib.widget.share.ShareKitTest.servedImage;
import static com.jd.yocial.baselib.widget.share.ShareKitTest.waitFor;
import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GlideImageUtilTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A relative path is loaded from the image host; one the host hasn't got shows ic_empty_photo;
     * loadCircleImage cuts the image round.
     */
    @Test
    public void loadsFromTheImageHostOrShowsTheEmptyPhoto() throws Exception {
        // A bare file name is prefixed with the local image host, and an absolute URL passes
        // through unchanged.
        assertEquals("http://127.0.0.1:8090/image/a.png", GlideImageUtil.getUrl(null, "a.png", null));
        assertEquals("https://cdn.example.org/a.png", GlideImageUtil.getUrl(null, "https://cdn.example.org/a.png", null));
        servedImage("glide-test.png");
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageView found = imageView(activity);
        // The views are never attached to the activity; their 40 by 40 layout params are the only
        // size they carry.
        ImageView missing = imageView(activity);
        ImageView circle = imageView(activity);
        GlideImageUtil.loadImage(activity, "glide-test.png", found);
        GlideImageUtil.loadImage(activity, "no-such-image.png", missing);
        GlideImageUtil.loadCircleImage(activity, "glide-test.png", circle);
        // A centre of 0 means no drawable yet, so the wait ends only once all three loads, the
        // failing one included, have set something.
        waitFor(() -> centre(found.getDrawable()) != 0 && centre(missing.getDrawable()) != 0 && centre(circle.getDrawable()) != 0);
        assertEquals(Color.RED, centre(found.getDrawable()));
        assertEquals(Color.RED, centre(circle.getDrawable()));
        assertEquals(Color.RED, pixel(found.getDrawable(), 1, 1));
        // (1,1) lies about 12.7 pixels from the centre (10,10) of the 20 by 20 drawing, outside
        // the circle's 10-pixel radius, so the circle leaves it transparent while the plain image
        // stays red there.
        assertEquals(0, pixel(circle.getDrawable(), 1, 1));
        // The missing image gets the empty-photo drawable, whose centre has this colour.
        assertEquals(0xFFE4E6EA, centre(missing.getDrawable()));
    }

    private static ImageView imageView(Activity activity) {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    /** The colour in the middle of the drawable, 0 while there is none. */
    private static int centre(Drawable drawable) {
        return pixel(drawable, 10, 10);
    }

    /** The colour at (x, y) of the drawable drawn 20 by 20, 0 while there is none. */
    private static int pixel(Drawable drawable, int x, int y) {
        if (drawable == null) {
            return 0;
        }
        // Every drawable is drawn at a fixed 20 by 20 whatever its own size, so (10,10) is the
        // centre for any image.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
