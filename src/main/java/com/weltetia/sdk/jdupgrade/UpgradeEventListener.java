package com.weltetia.sdk.jdupgrade;

/**
 * Hears the prompts shown and closed and the package downloads started and finished.
 */
public interface UpgradeEventListener {
    void onShowRemindDialog(RemindType remindType, UpgradeType upgradeType);

    void onCloseRemindDialog(RemindType remindType, UpgradeType upgradeType);

    void onDownloadStart(boolean retry);

    void onDownloadFinish(boolean success);
}
