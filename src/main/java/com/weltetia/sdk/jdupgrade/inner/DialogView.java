/*
 * Base for the content of a prompt screen. The RemindDialog activity hands itself over in
 * onAttach, asks onCreateView for the view, and forwards its lifecycle and key events. Every data
 * getter reads through the attached dialog, so between onAttach and onDetach they return the
 * prompt's data. Otherwise they fall back to defaults: null, an empty custom string,
 * UPGRADE_REMIND or false.
 */
package com.weltetia.sdk.jdupgrade.inner;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.UpgradeType;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeInfo;
import com.weltetia.sdk.jdupgrade.inner.ui.RemindDialog;

import org.json.JSONObject;

/**
 * The content of one RemindDialog: attached to it, then asked for its view, then told of the
 * dialog's lifecycle. Reads the prompt's data from the dialog.
 */
public abstract class DialogView {
    private RemindDialog dialog;

    public void onAttach(Activity activity) {
        // The cast requires the activity to be a RemindDialog; any other activity throws
        // ClassCastException here.
        dialog = (RemindDialog) activity;
    }

    public abstract View onCreateView(Context context);

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
        // After this, finish does nothing and every getter returns its default.
        dialog = null;
    }

    public void onDestroy() {
    }

    /** Back closes the prompt (a forced one exits the app); other keys are not handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.handleBackKey(keyCode, event);
    }

    protected final RemindDialog getDialog() {
        return dialog;
    }

    public final boolean isAttached() {
        return dialog != null;
    }

    /**
     * Does nothing when detached, so it can be called after onDetach without effect.
     */
    public final void finish() {
        if (dialog != null) {
            dialog.finish();
        }
    }

    public final boolean isForceUpgrade() {
        return dialog != null && dialog.isForceUpgrade();
    }

    public final RemindType getRemindType() {
        // Detached, the upgrade prompt type is reported rather than null.
        return dialog != null ? dialog.getRemindType() : RemindType.UPGRADE_REMIND;
    }

    public final UpgradeType getUpgradeType() {
        return dialog != null ? dialog.getUpgradeType() : null;
    }

    public final JSONObject getRemindInfo() {
        return dialog != null ? dialog.getRemindInfo() : null;
    }

    public final JSONObject getPackageCopyWriting() {
        return dialog != null ? dialog.getPackageCopyWriting() : null;
    }

    public final String getCustom() {
        return dialog != null ? dialog.getCustom() : "";
    }

    public final UpgradeInfo getUpgradeInfo() {
        return dialog != null ? dialog.getUpgradeInfo() : null;
    }
}
