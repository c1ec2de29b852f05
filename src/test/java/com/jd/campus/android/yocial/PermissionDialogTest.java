package com.jd.campus.android.yocial;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.jd.campus.R;
import com.jd.yocial.baselib.permission.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private final List<Boolean> results = new ArrayList<>();
    private final PermissionDialog.PermissionCallback callback = new PermissionDialog.PermissionCallback() {
        @Override
        public void onPermissionResult(boolean result) {
            results.add(result);
        }
    };

    /** Clicks "enable" in the dialog on screen and answers the system's request with the result. */
    private static void enable(MainActivity main, int result) {
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_btn_enable).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void mainScreenAsksWithOneRowPerKindAndCallsBack() {
        MainActivity main = MainActivityTest.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        // location, storage and phone: one row each
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.permission_dialog_items)).getChildCount());

        main.requestPermissionWithDialog(callback, Manifest.permission.CAMERA);
        enable(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(true, results.get(0));
        main.requestPermissionWithDialog(callback, Manifest.permission.CAMERA);
        assertEquals(2, results.size());
    }

    @Test
    public void deniedForGoodOffersTheSettings() {
        MainActivity main = MainActivityTest.launch().get();
        main.requestPermissionWithDialog(callback, Manifest.permission.CAMERA);
        enable(main, PackageManager.PERMISSION_DENIED);
        assertFalse(results.get(0));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof com.jd.yocial.baselib.widget.view.Dialog);
        settings.findViewById(R.id.baselib_dialog_btn_positive).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
    }
}
