package com.weltetia.sdk.jdupgrade.inner.task;

import android.os.Handler;
import android.os.Looper;

import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.UpgradeCallback;
import com.weltetia.sdk.jdupgrade.inner.AppContext;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeInfo;
import com.weltetia.sdk.jdupgrade.inner.util.Logger;

import java.io.File;

/**
 * One check-and-remind run, driven through the strategy's steps. Checking: the request is out.
 * Started: past the request, working out which prompt to show. The network and file steps run on
 * a worker thread; their results come back on the main thread and are dropped when the run was
 * cancelled, stopped, paused or restarted meanwhile.
 */
public abstract class BaseUpgradeTask {
    private static final int IDLE = 0;
    private static final int CHECKING = 1;
    private static final int STARTED = 2;
    private static final int PAUSED = 3;
    private static final int FINISHED = 4;
    /** A failed automatic check is tried again after this many milliseconds. */
    private static final long RETRY_DELAY = 60 * 1000L;

    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int state = IDLE;
    private int run;
    private TaskState type = TaskState.NORMAL;
    private UpgradeStrategy strategy = AppContext.getStrategy();
    private UpgradeCallback callback;

    protected BaseUpgradeTask(String name) {
        this.name = name;
    }

    public abstract void setUpgradeInfo(Object upgradeInfo);

    public abstract Object getInfo();

    public abstract void setAvailable(Object available);

    public TaskState getType() {
        return type;
    }

    public void setType(TaskState type) {
        this.type = type;
    }

    public BaseUpgradeTask setStrategy(UpgradeStrategy upgradeStrategy) {
        this.strategy = upgradeStrategy;
        return this;
    }

    public UpgradeCallback getCallback() {
        return callback;
    }

    public void setCallback(UpgradeCallback upgradeCallback) {
        this.callback = upgradeCallback;
    }

    public boolean isChecking() {
        return state == CHECKING || state == STARTED || state == PAUSED;
    }

    public boolean isStarted() {
        return state == STARTED || state == PAUSED;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    public boolean isFinished() {
        return state == FINISHED;
    }

    public void start() {
        reset();
        if (TaskState.TRY_INSTALL.equals(type)) {
            state = STARTED;
            remind((UpgradeInfo) getInfo());
            return;
        }
        state = CHECKING;
        final int current = run;
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeInfo info = null;
                Throwable error = null;
                try {
                    info = strategy.answer(strategy.request(AppContext.getConfig()));
                } catch (Throwable t) {
                    error = t;
                }
                final UpgradeInfo answer = info;
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == run && state == CHECKING) {
                            onChecked(answer, failure);
                        }
                    }
                });
            }
        }, name).start();
    }

    private void onChecked(UpgradeInfo info, Throwable error) {
        if (error != null) {
            Logger.error(name, error);
            UpgradeInfo failed = new UpgradeInfo();
            failed.message = String.valueOf(error.getMessage());
            setUpgradeInfo(failed);
            setAvailable(false);
            if (TaskState.NORMAL.equals(type)) {
                UpgradeTask.scheduleRetry(RETRY_DELAY);
            }
            onFinish();
            return;
        }
        setUpgradeInfo(info);
        setAvailable(info.hasUpgrade());
        if (TaskState.NORMAL.equals(type) && info.hasUpgrade()) {
            state = STARTED;
            remind(info);
        } else {
            onFinish();
        }
    }

    /**
     * Nothing is shown for no upgrade or a version the user asked not to be reminded of. A package
     * already downloaded (or, on wifi when the config says so, downloaded now) gets the install
     * prompt, else the upgrade prompt.
     */
    private void remind(final UpgradeInfo info) {
        if (info == null || !info.hasUpgrade() || strategy.isNotReminded(info)) {
            onFinish();
            return;
        }
        final int current = run;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = strategy.packageFile(info);
                boolean downloaded = strategy.check(info, file);
                if (!downloaded && AppContext.getConfig().isAutoDownloadWithWifi() && strategy.isWifi()) {
                    try {
                        file = strategy.download(info, null);
                        downloaded = true;
                    } catch (Exception e) {
                        Logger.error(name, e);
                    }
                }
                final boolean install = downloaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == run && state == STARTED) {
                            strategy.remind(info, install ? RemindType.INSTALL_REMIND : RemindType.UPGRADE_REMIND);
                            onFinish();
                        }
                    }
                });
            }
        }, name).start();
    }

    public void pause() {
        if (state == CHECKING || state == STARTED) {
            state = PAUSED;
        }
    }

    /** Drops a pending request; a run past its request goes on. */
    public void cancel() {
        if (state == CHECKING) {
            reset();
        }
    }

    public void stop() {
        reset();
    }

    public void reset() {
        run++;
        state = IDLE;
    }

    public void onFinish() {
        if (isChecking()) {
            state = FINISHED;
        }
    }
}
