package com.jd.yocial.baselib.widget.share.anli;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.jd.android.sdk.partnerlib.R;
import com.jd.campus.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.jd.yocial.baselib.widget.share.ShareKitTest.startBackendWithWechat;
import static com.jd.yocial.baselib.widget.share.ShareKitTest.toastText;
import static com.jd.yocial.baselib.widget.share.ShareKitTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnliAppShareActivityTest {
    private BackendServer server;
    private final List<String> pointsTasks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackendWithWechat(pointsTasks);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Five cards; a channel asks for storage, then the card is drawn to a file and shared; close finishes. */
    @Test
    public void sharesTheCardAsAnImage() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // launch only starts an intent from the caller; the screen is then built from that same
        // intent so its extras reach onCreate.
        AnliAppShareActivity.launch(caller);
        Intent launched = shadowOf(caller).getNextStartedActivity();
        AnliAppShareActivity activity = Robolectric.buildActivity(AnliAppShareActivity.class, launched).setup().get();
        WrapViewPager pager = activity.findViewById(R.id.baselib_anli_app_viewpager);
        assertEquals(5, pager.getAdapter().getCount());

        // The WeChat icon on the first card starts the share by asking for storage permissions
        // first.
        pager.getChildAt(0).findViewById(R.id.anli_app_item_icon_wechat).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Robolectric does not deliver the permission result, so the test grants the permissions
        // in the shadow and calls onRequestPermissionsResult itself with the recorded request
        // code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "分享成功".equals(toastText()));

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        File card = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // A non-empty file whose path contains "tudu-share" shows the card was drawn to disk
        // before being sent.
        assertTrue(card.getPath().contains("tudu-share") && card.length() > 0);
        waitFor(() -> !pointsTasks.isEmpty());

        activity.findViewById(R.id.baselib_anli_app_btn_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
