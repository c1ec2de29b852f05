package com.weltetia.sdk.jdupgrade;

import com.weltetia.sdk.jdupgrade.inner.DialogView;

import org.json.JSONObject;

/**
 * A view for the upgrade, install and unknown-source prompts. Its texts come from the prompt's
 * remind info; confirm goes on to the next step, cancel closes the prompt.
 */
public abstract class RemindView extends DialogView {

    /** Hands the dialog to the step waiting on this prompt. */
    public final void confirm() {
        if (getDialog() != null) {
            getDialog().attachCallback();
        }
    }

    /** Closes the prompt; notRemindUpgrade keeps this version from being reminded again. */
    public final void cancel(boolean notRemindUpgrade) {
        if (getDialog() != null) {
            getDialog().closeDialog(notRemindUpgrade);
        }
    }

    public final String getRemindTitle() {
        return text("title");
    }

    public final String getRemindSubTitle() {
        return text("subtitle");
    }

    public final String getRemindContent() {
        return text("content");
    }

    public final String getConfirmButtonText() {
        return text("confirmButton");
    }

    public final String getCancelButtonText() {
        return text("cancelButton");
    }

    private String text(String key) {
        JSONObject remindInfo = getRemindInfo();
        return remindInfo != null ? remindInfo.optString(key) : "";
    }
}
