/*
 * Robolectric tests of the photo picker, its preview screen and the crop screen, run against real
 * PNG files on the emulated external storage. Before each test putPhotos writes three images in
 * two folders, lists them in the static photos list and registers the Media provider under the
 * MediaStore authority, so the picker's scan reads them from there. startPicker builds
 * PhotoPickerActivity, answers its storage permission request, waits for the scan and drains the
 * queued permission screen. settle, click and awaitScan idle the main looper so that background
 * loads and posted UI updates land before each assertion, and picked reads the chosen photos back
 * from a result intent.
 */
package com.jd.yocial.baselib.image.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.piasy.biv.view.BigImageView;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.image.clip.ClipImageActivity;
import com.jd.yocial.baselib.image.photopicker.activity.PhotoPickerActivity;
import com.jd.yocial.baselib.image.photopicker.activity.PhotoPreviewActivity;
import com.jd.yocial.baselib.image.photopicker.model.PhotoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /** What the device's MediaStore holds: image paths, newest first. */
    static final List<String> photos = new ArrayList<>();

    /**
     * Serves MediaStore queries once registered in putPhotos: every query, whatever its URI,
     * projection, selection or order, returns one DATA column with a row per path in photos, in
     * list order, and writes change nothing.
     */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : photos) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Absolute paths of the three images written before each test, compared with the paths the
     * picker returns.
     */
    private String camera1, camera2, shot;
    /**
     * Kept so that a test can recreate the same picker it started.
     */
    private ActivityController<PhotoPickerActivity> controller;

    @Before
    public void putPhotos() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Sizes 40×30, 30×30 and 20×50 in two folders, Camera with two images and Screenshots with
        // one, so the folder list has three entries: all images plus each folder.
        camera1 = png(new File(root, "DCIM/Camera/a.png"), 40, 30);
        camera2 = png(new File(root, "DCIM/Camera/b.png"), 30, 30);
        shot = png(new File(root, "Pictures/Screenshots/c.png"), 20, 50);
        // photos is static, so it is emptied before the three paths are added in this order, which
        // is the order the picker lists them in.
        photos.clear();
        Collections.addAll(photos, camera1, camera2, shot);
        // Registered under MediaStore.AUTHORITY, the provider receives the picker's queries of
        // MediaStore URIs through the content resolver.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // FileProvider keeps its roots in a static cache; each test has another cache folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static String png(File file, int w, int h) throws Exception {
        // Missing parent folders are created first; ImageIO then writes a black RGB PNG of the
        // given size, and the absolute path is returned for comparison with PhotoInfo paths.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    static void settle() {
        // idleFor advances the main looper's clock by one second, running messages posted with
        // delays up to then, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the picker, answers its storage permission request and waits for the scan. */
    PhotoPickerActivity startPicker(Intent extras, boolean grant) throws Exception {
        Intent intent = new Intent(app, PhotoPickerActivity.class).putExtras(extras);
        // setup takes the picker to resumed, and it requests storage permission along the way, as
        // checked below.
        controller = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
        PhotoPickerActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Granting in the shadow too keeps checkSelfPermission in line with the result passed to
        // the callback.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        // The callback is called directly with the recorded request code, with the same result in
        // each slot.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        awaitScan(activity);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // the permission screen
        // The empty loop above pops every queued for-result start, so a test's next
        // getNextStartedActivityForResult sees only what its own clicks caused.
        return activity;
    }

    /** Waits for the picker's photo scan to fill the list or show the empty view. */
    static void awaitScan(Activity activity) throws InterruptedException {
        // Polls up to 1000 times 10 ms apart, about 10 s, until the adapter has items or the empty
        // view is shown, then settles for one more second.
        RecyclerView rv = activity.findViewById(R.id.rv_photo_picker_content);
        View empty = activity.findViewById(R.id.baselib_empty_des);
        for (int i = 0; i < 1000 && rv.getAdapter().getItemCount() == 0 && !empty.isShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    static View cell(Activity activity, int position, int id) {
        RecyclerView rv = activity.findViewById(R.id.rv_photo_picker_content);
        // findViewHolderForAdapterPosition gives null for a position with no bound view holder, so
        // only laid-out cells can be reached.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void click(View view) {
        view.performClick();
        // Settling after each click lets the toast, popup or result it posts appear before the
        // next assertion.
        settle();
    }

    @SuppressWarnings("unchecked")
    static List<PhotoInfo> picked(Intent result) {
        // The picker's result carries its chosen photos under "selected_image_list" as a
        // serializable list of PhotoInfo.
        return (List<PhotoInfo>) result.getSerializableExtra("selected_image_list");
    }

    @Test
    public void picksPhotosUpToTheLimitAcrossFolders() throws Exception {
        // With the camera shown, position 0 is the camera cell and the three photos follow at 1 to
        // 3, so the adapter holds 4 items.
        PhotoPickerActivity activity = startPicker(new Intent().putExtra("EXTRA_MAX_CHOOSE_COUNT", 2).putExtra("EXTRA_SHOW_CAMERA", true), true);
        RecyclerView rv = activity.findViewById(R.id.rv_photo_picker_content);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(4, rv.getAdapter().getItemCount());
        assertTrue(cell(activity, 0, R.id.iv_item_photo_camera_camera).isShown());
        TextView title = activity.findViewById(R.id.tv_photo_picker_title);
        assertEquals("所有图片", title.getText().toString());

        // Picking shot at 3 and then camera1 at 1 numbers them by order of choice, so camera1's
        // badge reads "2".
        click(cell(activity, 3, R.id.layout_item_photo_picker_flag));
        click(cell(activity, 1, R.id.layout_item_photo_picker_flag));
        assertEquals("2", ((TextView) cell(activity, 1, R.id.iv_item_photo_picker_flag)).getText().toString());
        // A third pick over the limit of 2 is refused with a toast naming the limit, and the
        // submit text still counts 2 of 2.
        click(cell(activity, 2, R.id.layout_item_photo_picker_flag));
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        TextView submit = activity.findViewById(R.id.tv_photo_picker_submit);
        assertEquals("完成(2/2)", submit.getText().toString());

        // The title opens a popup list of folders; entry 2 is Screenshots, which lists only its
        // one image and no camera cell.
        click(title);
        ListView folders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(3, folders.getCount());
        folders.performItemClick(null, 2, 0);
        settle();
        assertEquals("Screenshots", title.getText().toString());
        assertEquals(1, rv.getAdapter().getItemCount());

        // The result keeps both choices across the folder switch, in the order chosen: shot, then
        // camera1.
        click(submit);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PhotoInfo> result = picked(shadowOf(activity).getResultIntent());
        assertEquals(shot, result.get(0).getAbsolutePath());
        assertEquals(camera1, result.get(1).getAbsolutePath());
    }

    @Test
    public void refusedPermissionShowsToastAndEmptyView() throws Exception {
        // Refused storage leaves the picker without photos: it shows a toast and the empty view.
        PhotoPickerActivity activity = startPicker(new Intent(), false);
        // The toast uses a custom view, so its text is read from that view's msg TextView.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals("未全部授权，部分功能可能无法正常运行！", toast.getText().toString());
        assertTrue(activity.findViewById(R.id.baselib_empty_des).isShown());
    }

    @Test
    public void takesPhotoConfirmsItAndSavesItToTheGallery() throws Exception {
        PhotoPickerActivity picker = startPicker(new Intent().putExtra("EXTRA_SHOW_CAMERA", true), true);
        // No EXTRA_MAX_CHOOSE_COUNT is given, so after the second click camera2 is the only
        // choice.
        click(cell(picker, 1, R.id.layout_item_photo_picker_flag));
        click(cell(picker, 2, R.id.layout_item_photo_picker_flag)); // single choice moves the mark
        click(cell(picker, 0, R.id.iv_item_photo_camera_camera));
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture output is a content URI under the app's FileProvider authority, not a file
        // URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jd.campus.fileprovider", output.getAuthority());
        // The URI's last path segment names the file in the app's cache folder, where the test
        // writes the shot before answering.
        png(new File(app.getCacheDir(), output.getLastPathSegment()), 8, 8); // the camera app writes it
        // A successful capture returns no data; the picker then opens the preview of the shot
        // instead of finishing.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        settle();

        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup();
        PhotoPreviewActivity preview = controller.get();
        // In camera preview mode the confirm button shows and the selection badge is GONE.
        assertTrue(preview.findViewById(R.id.tv_photo_picker_preview_confirm).isShown());
        assertEquals(View.GONE, preview.findViewById(R.id.layout_item_photo_picker_flag).getVisibility());
        click(preview.findViewById(R.id.fl_photo_picker_preview_confirm));
        Intent confirmed = shadowOf(preview).getResultIntent();
        controller.pause().stop().destroy(); // finished, as the system would end it
        assertEquals(PhotoPreviewActivity.TYPE_PREVIEW_CAMERA_IMAGE, confirmed.getIntExtra("preview_type", 0));

        // Returning the confirmed preview makes the picker finish with the earlier choice,
        // camera2, first and the shot second.
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, confirmed);
        settle();
        List<PhotoInfo> result = picked(shadowOf(picker).getResultIntent());
        assertEquals(2, result.size());
        assertEquals(camera2, result.get(0).getAbsolutePath());
        File saved = new File(result.get(1).getAbsolutePath());
        // The shot has been saved into the public Pictures folder and is not empty, and the first
        // broadcast asks the media scanner to scan it.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void recreatedPickerKeepsTheChoiceAndTheShot() throws Exception {
        // camera2 at position 2 is chosen and a capture is under way when recreate destroys the
        // picker and builds a new one from its saved state.
        PhotoPickerActivity picker = startPicker(new Intent().putExtra("EXTRA_MAX_CHOOSE_COUNT", 2).putExtra("EXTRA_SHOW_CAMERA", true), true);
        click(cell(picker, 2, R.id.layout_item_photo_picker_flag));
        click(cell(picker, 0, R.id.iv_item_photo_camera_camera));
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        File file = new File(app.getCacheDir(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        png(file, 8, 8); // the camera app writes it while the picker is recreated
        picker = controller.recreate().get();
        awaitScan(picker);
        // After recreation camera2 is still chosen, and the pending capture's file is still known:
        // its result opens the preview on that file.
        assertEquals("1", ((TextView) cell(picker, 2, R.id.iv_item_photo_picker_flag)).getText().toString());
        assertEquals("完成(1/2)", ((TextView) picker.findViewById(R.id.tv_photo_picker_submit)).getText().toString());
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        Intent preview = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(file.getAbsolutePath(), PhotoPreviewActivity.getSelectedPhotos(preview).get(0).getAbsolutePath());
    }

    @Test
    public void noPhotosOffersTheCameraInTheEmptyView() throws Exception {
        // With no images the scan finds nothing, and the empty view offers a take-photo button.
        photos.clear();
        PhotoPickerActivity picker = startPicker(new Intent().putExtra("EXTRA_SHOW_CAMERA", true), true);
        TextView takePhoto = picker.findViewById(R.id.baselib_empty_button);
        assertEquals("拍照", takePhoto.getText().toString());
        // The button starts the same capture intent as the camera cell.
        click(takePhoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cropsTheTappedPhoto() throws Exception {
        // With need-crop, room for 9 and no camera cell, tapping the image at position 0, camera1,
        // opens the crop screen on that file's URI instead of selecting it.
        PhotoPickerActivity picker = startPicker(new Intent().putExtra("need-crop", true).putExtra("EXTRA_MAX_CHOOSE_COUNT", 9), true);
        click(cell(picker, 0, R.id.iv_item_photo_picker_photo));
        Intent clipIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(new File(camera1)), clipIntent.getData());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        // Confirming writes the cropped image to a file, returned as the result's data URI.
        click(clip.findViewById(R.id.tv_clip_confirm));
        Intent clipped = shadowOf(clip).getResultIntent();
        File out = new File(clipped.getData().getPath());
        assertTrue(out.length() > 0);

        // The crop result makes the picker finish at once with the cropped file as its first
        // entry.
        shadowOf(picker).receiveResult(clipIntent, Activity.RESULT_OK, clipped);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(out.getAbsolutePath(), picked(shadowOf(picker).getResultIntent()).get(0).getAbsolutePath());
    }

    @Test
    public void previewsPickedPhotosAndSavesAViewedOne() throws Exception {
        // camera1 at position 1 is chosen; tapping the image of camera2 at 2 opens the preview of
        // all three photos on the second one, so its title reads "2/3".
        PhotoPickerActivity picker = startPicker(new Intent().putExtra("EXTRA_MAX_CHOOSE_COUNT", 9).putExtra("EXTRA_SHOW_CAMERA", true), true);
        click(cell(picker, 1, R.id.layout_item_photo_picker_flag));
        click(cell(picker, 2, R.id.iv_item_photo_picker_photo));
        Intent pickIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, pickIntent).setup().get();
        settle();
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tv_photo_picker_preview_title)).getText().toString());
        ViewGroup pager = preview.findViewById(R.id.hvp_photo_picker_preview_content);
        // The page's image is loaded off the main thread; the loop waits up to about 10 s for its
        // file.
        BigImageView page = (BigImageView) pager.getChildAt(0);
        for (int i = 0; i < 1000 && page.getCurrentImageFile() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.getSSIV() != null); // the page was loaded and is shown
        // Choosing the previewed camera2 makes it the second pick, so its badge is checked and
        // reads "2".
        click(preview.findViewById(R.id.layout_item_photo_picker_flag));
        CheckedTextView badge = preview.findViewById(R.id.iv_item_photo_picker_flag);
        assertTrue(badge.isChecked());
        assertEquals("2", badge.getText().toString());
        // With the original-image toggle on, the sent result carries is_original true and the type
        // TYPE_PREVIEW_PICK.
        click(preview.findViewById(R.id.tv_photo_raw_choice));
        click(preview.findViewById(R.id.fl_photo_picker_preview_send));
        Intent sent = shadowOf(preview).getResultIntent();
        assertEquals(PhotoPreviewActivity.TYPE_PREVIEW_PICK, sent.getIntExtra("preview_type", 0));
        assertTrue(sent.getBooleanExtra("is_original", false));
        // Handing the preview's result back makes the picker finish with camera2 as the second
        // photo.
        shadowOf(picker).receiveResult(pickIntent, Activity.RESULT_OK, sent);
        List<PhotoInfo> result = picked(shadowOf(picker).getResultIntent());
        assertEquals(camera2, result.get(1).getAbsolutePath());

        // Built from a URL list, the preview only views the image: the counter title is GONE and a
        // save button stores a copy.
        Intent viewIntent = new PhotoPreviewActivity.IntentBuilder(app)
                .previewPhotoUrls(Collections.singletonList("file://" + shot)).build();
        PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class, viewIntent).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_photo_picker_preview_title).getVisibility());
        click(viewer.findViewById(R.id.iv_photo_save_album_right));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
        assertEquals("图片已保存到相册", toast.getText().toString());
        // The copy saved into Pictures has the same byte length as the source image.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(new File(shot).length(), saved[0].length());
    }
}
