package com.jd.yocial.baselib.widget.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.jd.campus.stub.ShareEndpoints;
import com.weltetia.jdma.JDMaInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareKitTest {
    private BackendServer server;
    private final List<String> pointsTasks = new CopyOnWriteArrayList<>();
    private AppCompatActivity activity;
    /**
     * Listener outcomes in call order, compared as one string so that a second or wrong callback
     * also fails the check.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /** The share sheet's caller, hearing back the outcome. */
    private final PlatformActionListener caller = new PlatformActionListener() {
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            results.add("complete");
        }

        public void onError(Platform platform, int action, Throwable throwable) {
            results.add("error");
        }

        public void onCancel(Platform platform, int action) {
            results.add("cancel");
        }
    };

    /**
     * The backend stand-in, its points tasks collected into the list, on a device with WeChat
     * installed and QQ not.
     */
    public static BackendServer startBackendWithWechat(List<String> pointsTasks) throws Exception {
        BackendServer server = TestBackend.start();
        server.route(ShareEndpoints.COMPLETE_TASK, request -> pointsTasks.add(request.body));
        // A fixed secure ANDROID_ID, the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e0c3a7b9d214f68");
        // Only WeChat's package is installed in the shadow package manager, so the QQ channel
        // answers with its not-installed toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startBackendWithWechat(pointsTasks);
        activity = Robolectric.setupActivity(AppCompatActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The sheet shows the two channels asked for; QQ isn't installed, WeChat shares the image. */
    @Test
    public void sharesTheNetImageToAnInstalledChannel() throws Exception {
        servedImage("share-test.png");
        // Click count taken before the share, so the check at the end asks for exactly one more
        // event.
        long clicks = JDMaInterface.queryCount(activity, null, "click");
        // No blacklist or delete action is configured here, which is why those rows are expected
        // to be gone; showReport alone makes the report row visible.
        new ShareKit.Builder().flavors(ShareKit.FLAVOR_WECHAT, ShareKit.FLAVOR_QQ).shareStyle(ShareStyle.MOMENTS)
                .desc("a moment").linkUrl("http://example.org/moment?momentId=42").imageNetUrl("share-test.png")
                .uiStyle(ShareKit.ShareDialogStyle.DARK).showReport(() -> { }).callback(caller)
                .build().show(activity.getSupportFragmentManager());
        View sheet = showSheet();
        assertEquals(Color.WHITE, ((TextView) sheet.findViewById(R.id.share_tv_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_item_report).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_item_blacklist).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_item_delete).getVisibility());
        RecyclerView channels = sheet.findViewById(R.id.share_recyclerview);
        // Labels follow the order given to flavors.
        assertEquals("微信好友", label(channels, 0));
        assertEquals("QQ好友", label(channels, 1));

        // idle runs the posted toast so that it can be read right after the click.
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("还没有安装QQ", toastText());
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> "分享成功".equals(toastText()));

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        File shared = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The fetched image is written to a "liwowo" folder under the cache directory and sent as
        // the EXTRA_STREAM file.
        assertEquals(new File(activity.getCacheDir(), "liwowo"), shared.getParentFile());
        assertTrue(shared.length() > 0);
        // Keeping the high four bits of each channel tolerates small colour shifts: 0xFF0000 &
        // 0xF0F0F0 and 0xFE0202 & 0xF0F0F0 both give 0xF00000.
        assertEquals("the served red image", 0xF00000, ImageIO.read(shared).getRGB(5, 5) & 0xF0F0F0);
        waitFor(() -> !pointsTasks.isEmpty());
        assertEquals("type=3&taskId=14&bizType=14", pointsTasks.get(0));
        assertEquals(clicks + 1, JDMaInterface.queryCount(activity, null, "click"));
        assertEquals("[complete]", results.toString());
    }

    /** Light sheet with the blacklist item; an invite with nothing to send comes back cancelled. */
    @Test
    public void inviteWithNothingToSendIsCancelled() throws Exception {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] blacklisted = {false};
        new ShareKit.Builder().flavors(ShareKit.FLAVOR_WECHAT).shareStyle(ShareStyle.INVITE)
                .showBlackList(ShareKit.BlackListType.showRemoveBlackList, () -> blacklisted[0] = true)
                .build().show(activity.getSupportFragmentManager());
        View sheet = showSheet();
        assertEquals("移出黑名单", ((TextView) sheet.findViewById(R.id.share_negative_tv_blacklist)).getText().toString());
        // The action runs on the click itself, without the looper, so the flag can be checked at
        // once.
        sheet.findViewById(R.id.share_item_blacklist).performClick();
        assertTrue(blacklisted[0]);

        // An invite with no description, link or image still offers WeChat, but choosing it ends
        // as a cancelled share.
        new ShareKit.Builder().flavors(ShareKit.FLAVOR_WECHAT).shareStyle(ShareStyle.INVITE)
                .build().show(activity.getSupportFragmentManager());
        RecyclerView channels = showSheet().findViewById(R.id.share_recyclerview);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> "分享取消".equals(toastText()));
    }

    /** A sheet that the system restores after the app's process was killed closes itself. */
    @Test
    public void sheetRestoredInANewProcessCloses() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new ShareKit.Builder().flavors(ShareKit.FLAVOR_WECHAT).build().show(controller.get().getSupportFragmentManager());
        idle();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Nulling ShareKit's static builder field reproduces a new process in which the restored
        // sheet has no configuration.
        Field builder = ShareKit.class.getDeclaredField("builder");
        builder.setAccessible(true);
        builder.set(null, null); // the new process has built no share yet
        // setup(saved) recreates the sheet fragment from the bundle; idle lets it dismiss itself,
        // and "share" is the tag it was shown under.
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(saved).get();
        idle();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("share"));
    }

    /** An image of 40 x 40 red pixels that the backend stand-in serves under name. */
    public static void servedImage(String name) throws Exception {
        ShareEndpoints.imageFolder().mkdirs();
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics pen = image.getGraphics();
        pen.setColor(java.awt.Color.RED);
        pen.fillRect(0, 0, 40, 40);
        ImageIO.write(image, "png", new File(ShareEndpoints.imageFolder(), name));
    }

    /**
     * idle commits a just-shown dialog fragment first; the last added fragment is then the sheet,
     * even when an earlier sheet is still attached.
     */
    private View showSheet() {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    private static String label(RecyclerView channels, int position) {
        View item = channels.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.lib_item_share_tv_flavor)).getText().toString();
    }

    public static String toastText() {
        // A toast with a custom view keeps its text in the msg TextView; a plain toast has no
        // view, so its text comes from the shadow.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.msg)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A condition that is already true returns at once. Otherwise it is retried every 20 ms
        // with the main looper run between tries, and it fails with "timed out" after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
