package com.weltetia.sdk.jdupgrade;

/**
 * How the upgrade SDK checks, reminds, downloads and installs; made with {@link Builder}.
 */
public final class UpgradeConfig {
    String versionName;
    int versionCode;
    String userId = "";
    String uuid = "";
    boolean autoCheckUpgrade = true;
    boolean autoInstallAfterDownload = true;
    boolean autoDownloadWithWifi;
    UpgradeEventListener upgradeEventListener;
    Class<? extends RemindView> customRemindViewClass;
    Class<? extends DownloadView> customDownloadViewClass;

    private UpgradeConfig() {
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAutoCheckUpgrade() {
        return autoCheckUpgrade;
    }

    public boolean isAutoInstallAfterDownload() {
        return autoInstallAfterDownload;
    }

    public boolean isAutoDownloadWithWifi() {
        return autoDownloadWithWifi;
    }

    public UpgradeEventListener getUpgradeEventListener() {
        return upgradeEventListener;
    }

    public Class<? extends RemindView> getCustomRemindViewClass() {
        return customRemindViewClass;
    }

    public Class<? extends DownloadView> getCustomDownloadViewClass() {
        return customDownloadViewClass;
    }

    public static class Builder {
        private final UpgradeConfig config = new UpgradeConfig();

        public Builder setVersionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            config.versionCode = versionCode;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUuid(String uuid) {
            config.uuid = uuid;
            return this;
        }

        /** True: init starts a check that reminds by itself. */
        public Builder setAutoCheckUpgrade(boolean autoCheckUpgrade) {
            config.autoCheckUpgrade = autoCheckUpgrade;
            return this;
        }

        /** True: a package downloaded without a prompt on screen goes on to install. */
        public Builder setAutoInstallAfterDownload(boolean autoInstallAfterDownload) {
            config.autoInstallAfterDownload = autoInstallAfterDownload;
            return this;
        }

        /** True: on wifi the package is downloaded before the user is reminded. */
        public Builder setAutoDownloadWithWifi(boolean autoDownloadWithWifi) {
            config.autoDownloadWithWifi = autoDownloadWithWifi;
            return this;
        }

        public Builder setUpgradeEventListener(UpgradeEventListener listener) {
            config.upgradeEventListener = listener;
            return this;
        }

        /** The app's own view for the upgrade, install and unknown-source prompts. */
        public Builder setCustomRemindViewClass(Class<? extends RemindView> remindViewClass) {
            config.customRemindViewClass = remindViewClass;
            return this;
        }

        /** The app's own view for the download prompt. */
        public Builder setCustomDownloadViewClass(Class<? extends DownloadView> downloadViewClass) {
            config.customDownloadViewClass = downloadViewClass;
            return this;
        }

        public UpgradeConfig build() {
            return config;
        }
    }
}
