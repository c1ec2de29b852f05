/* Stand-in (security data SDK, not served): the settings SecurityInit is started with. */
package com.jd.stat.security;

public class TrackBaseData {
    final boolean useRemoteConfig;

    private TrackBaseData(boolean useRemoteConfig) {
        this.useRemoteConfig = useRemoteConfig;
    }

    public static class TrackBaseDataBuilder {
        private boolean useRemoteConfig;

        public TrackBaseDataBuilder useRemoteConfig(boolean use) {
            useRemoteConfig = use;
            return this;
        }

        public TrackBaseData build() {
            return new TrackBaseData(useRemoteConfig);
        }
    }
}
