/*
 * The kind of upgrade a prompt reports to UpgradeEventListener and DialogView.
 */
package com.weltetia.sdk.jdupgrade;

public enum UpgradeType {
    UPGRADE_FORCE,
    UPGRADE_GRAYSCALE,
    UPGRADE_ORDINARY
}
