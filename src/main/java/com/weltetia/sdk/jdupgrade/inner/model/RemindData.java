package com.weltetia.sdk.jdupgrade.inner.model;

/**
 * What one prompt shows: the remind info JSON (title, subtitle, content, confirmButton,
 * cancelButton).
 */
public class RemindData {
    public final String remindInfo;

    public RemindData(String remindInfo) {
        this.remindInfo = remindInfo;
    }
}
