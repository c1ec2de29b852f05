/*
 * The first onResume takes the upgrade info and starts a download on a new thread through the
 * current UpgradeStrategy, and retry starts another with the same info. Progress and the final
 * result are posted to the main looper and reach the subclass callbacks only while the view is
 * attached. The event listener, if set, hears of each start and finish. install closes the prompt
 * and hands the file to the strategy.
 */
package com.weltetia.sdk.jdupgrade;

import android.os.Handler;
import android.os.Looper;

import com.weltetia.sdk.jdupgrade.inner.AppContext;
import com.weltetia.sdk.jdupgrade.inner.DialogView;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeInfo;
import com.weltetia.sdk.jdupgrade.inner.task.UpgradeStrategy;

import java.io.File;

/**
 * A view for the download prompt. The package download starts when the prompt is first shown;
 * its start, progress (0-100) and result are reported on the main thread. A download that ends
 * after the prompt was closed installs by itself when the config says so.
 */
public abstract class DownloadView extends DialogView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first onResume, so later resumes, such as coming back from another screen, do not
     * start a second download.
     */
    private boolean started;
    private UpgradeInfo upgradeInfo;

    public abstract void onDownloadStart();

    public abstract void onDownloadProgress(int progress);

    public abstract void onDownloadSuccess(String path);

    public abstract void onDownloadError(Throwable t);

    @Override
    public void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            // Captured once here; retry and install reuse this value.
            upgradeInfo = getUpgradeInfo();
            download(false);
        }
    }

    /** Downloads the package again after a failure. */
    public final void retry() {
        // The listener hears this start with retry set to true.
        download(true);
    }

    /** Closes the prompt and installs the downloaded package. */
    public final void install(String path) {
        // The prompt closes before the strategy is asked to install the file.
        finish();
        AppContext.getStrategy().install(upgradeInfo, new File(path));
    }

    private void download(final boolean retry) {
        // The strategy and listener are read on the calling thread, so the worker uses the ones
        // current when the download began.
        final UpgradeStrategy strategy = AppContext.getStrategy();
        // onDownloadStart runs on the calling thread before the worker thread exists.
        onDownloadStart();
        final UpgradeEventListener listener = AppContext.getUpgradeEventListener();
        if (listener != null) {
            listener.onDownloadStart(retry);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Throwable error = null;
                try {
                    file = strategy.download(upgradeInfo, new UpgradeStrategy.ProgressListener() {
                        @Override
                        public void onProgress(final int progress) {
                            // Progress arrives on the download thread, and posting moves it to the
                            // main thread where the view callbacks run.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A progress update that lands after the prompt has closed is
                                    // dropped.
                                    if (isAttached()) {
                                        onDownloadProgress(progress);
                                    }
                                }
                            });
                        }
                    });
                } catch (Throwable t) {
                    error = t;
                }
                // Final copies let the posted runnable read the outcome; failure stays null when
                // strategy.download returns normally.
                final File result = file;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The listener hears every finish, whether or not the prompt is still
                            // attached.
                            listener.onDownloadFinish(failure == null);
                        }
                        if (failure != null) {
                            if (isAttached()) {
                                onDownloadError(failure);
                            }
                        } else if (isAttached()) {
                            onDownloadSuccess(result.getAbsolutePath());
                        } else if (AppContext.getConfig().isAutoInstallAfterDownload()) {
                            strategy.install(upgradeInfo, result);
                        }
                    }
                });
            }
        }, "upgrade-download").start();
    }
}
