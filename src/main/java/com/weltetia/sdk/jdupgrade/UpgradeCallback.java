package com.weltetia.sdk.jdupgrade;

/**
 * Result of a check: whether a newer version exists, and the server's message.
 */
public interface UpgradeCallback {
    void onChecked(boolean hasUpgrade, String message);
}
