/*
 * Wraps one shared BaseUpgradeTask instance behind static entry points: a normal check, a check
 * that only reports through a callback, and an install attempt once a check has found an upgrade.
 * Each entry point reads the instance's checking and started state and its TaskState type, then
 * calls cancel, stop or start. Before a new start it sets the available flag to false and sets the
 * type. A main-thread Handler posts one reusable RestartRunnable, so scheduleRetry replaces a
 * pending retry instead of adding another. onFinish passes the result to the callback only for
 * JUST_CALLBACK runs.
 */
package com.weltetia.sdk.jdupgrade.inner.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weltetia.sdk.jdupgrade.UpgradeCallback;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeInfo;
import com.weltetia.sdk.jdupgrade.inner.util.Logger;

public final class UpgradeTask extends BaseUpgradeTask {
    private UpgradeInfo upgradeInfo;
    /**
     * Created when the class loads, and the constructor also assigns mainHandler at that point;
     * getInstance builds a new instance only if this field is null.
     */
    private static volatile UpgradeTask instance = new UpgradeTask("Upgrade");
    private static RestartRunnable restartRunnable;
    /**
     * Static but set in the constructor, so scheduleRetry depends on the eager instance above
     * having been constructed.
     */
    private static Handler mainHandler;
    private boolean upgradeAvailable = false;

    private UpgradeTask(String name) {
        super(name);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Any pending restart is removed before reposting, so only the latest delay counts: calling
     * with 5000 and then with 1000 leaves a single run, 1000 ms after the second call.
     */
    static void scheduleRetry(long delay) {
        if (restartRunnable != null) {
            mainHandler.removeCallbacks(restartRunnable);
        } else {
            restartRunnable = new RestartRunnable();
        }
        mainHandler.postDelayed(restartRunnable, delay);
    }

    /**
     * While a check runs, the current run is cancelled if cancelCurrentRequest is true or its type
     * is NORMAL. If it still reports started after that, it is stopped and no new run begins. A
     * new NORMAL run starts only once isChecking reports false.
     */
    public static void startCheck(boolean cancelCurrentRequest) {
        if (getInstance().isChecking()) {
            if (cancelCurrentRequest) {
                cancelTask();
            }

            if (getInstance().getType().equals(TaskState.NORMAL)) {
                cancelTask();
            }

            if (getInstance().isStarted()) {
                stopTask();
                Logger.debug("Upgrade", "Task has started, do nothing.");
                return;
            }
        }

        if (!getInstance().isChecking()) {
            getInstance().setUpgradeAvailable(false);
            getInstance().setType(TaskState.NORMAL);
            getInstance().start();
        }
    }

    /**
     * Gating is the same as in startCheck, but the new run is JUST_CALLBACK. The caller's callback
     * is wrapped so that a null callback is skipped and anything it throws is swallowed.
     */
    public static void startCheckWithCallback(boolean cancelCurrentRequest, final UpgradeCallback callback) {
        if (getInstance().isChecking()) {
            if (cancelCurrentRequest) {
                cancelTask();
            }

            if (getInstance().getType().equals(TaskState.NORMAL)) {
                cancelTask();
            }

            if (getInstance().isStarted()) {
                stopTask();
                return;
            }
        }

        if (!getInstance().isChecking()) {
            getInstance().setCallback(new UpgradeCallback() {
                @Override
                public void onChecked(boolean isUpgradeAvailable, String errMsg) {
                    try {
                        if (callback != null) {
                            callback.onChecked(isUpgradeAvailable, errMsg);
                        }
                    } catch (Throwable t) {
                        //no-op
                    }

                }
            });
            getInstance().setUpgradeAvailable(false);
            getInstance().setType(TaskState.JUST_CALLBACK);
            getInstance().start();
        }
    }

    /**
     * Runs only when no check is active and an earlier check left upgradeAvailable true. Clearing
     * the flag first means a repeat call does nothing until a later check sets it again.
     */
    public static void tryInstall() {
        if (!getInstance().isChecking() && getInstance().getUpgradeAvailable()) {
            getInstance().setUpgradeAvailable(false);
            getInstance().setType(TaskState.TRY_INSTALL);
            getInstance().start();
        }
    }

    /**
     * Like cancelTask, this only logs when nothing is checking.
     */
    public static void stopTask() {
        if (!getInstance().isChecking()) {
            Logger.debug("Upgrade", "Task has not started yet, do nothing.");
            return;
        }
        getInstance().stop();
    }

    public static void cancelTask() {
        if (!getInstance().isChecking()) {
            Logger.debug("Upgrade", "Task has not started yet, do nothing.");
            return;
        }
        getInstance().cancel();
    }

    private static synchronized UpgradeTask getInstance() {
        if (null == instance) {
            synchronized (BaseUpgradeTask.class) {
                if (null == instance) {
                    instance = new UpgradeTask("Upgrade");
                }
            }
        }
        return instance;
    }

    @Override
    public TaskState getType() {
        return super.getType();
    }

    @Override
    public BaseUpgradeTask setStrategy(UpgradeStrategy upgradeStrategy) {
        return super.setStrategy(upgradeStrategy);
    }

    @Override
    public void setCallback(UpgradeCallback upgradeCallback) {
        super.setCallback(upgradeCallback);
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public void setType(TaskState type) {
        super.setType(type);
    }

    /**
     * A null argument becomes false, so the primitive field is never assigned by unboxing null.
     */
    public void setUpgradeAvailable(Boolean upgradeAvailable) {
        this.upgradeAvailable = upgradeAvailable != null && upgradeAvailable;
    }

    /**
     * The cast throws ClassCastException if the argument is not an UpgradeInfo; setAvailable
     * likewise needs a Boolean.
     */
    @Override
    public void setUpgradeInfo(Object upgradeInfo) {
        setUpgradeInfo((UpgradeInfo) upgradeInfo);
    }

    @Override
    public Object getInfo() {
        return getUpgradeInfo();
    }

    @Override
    public void setAvailable(Object available) {
        setUpgradeAvailable((Boolean) available);
    }

    @Override
    public boolean isChecking() {
        return super.isChecking();
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }

    @Override
    public boolean isFinished() {
        return super.isFinished();
    }

    @Override
    public boolean isPaused() {
        return super.isPaused();
    }

    @Override
    public UpgradeCallback getCallback() {
        return super.getCallback();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Callback, flag and info are captured before super.onFinish runs, so the callback receives
     * the values as they stood at finish. The message is info.message if it is non-empty,
     * otherwise info.detail.message, and "" when there is no info.
     */
    @Override
    public void onFinish() {
        UpgradeCallback callback = getCallback();
        boolean available = getUpgradeAvailable();
        UpgradeInfo info = getUpgradeInfo();
        super.onFinish();
        if (isFinished() && TaskState.JUST_CALLBACK.equals(getType())) {
            if (callback != null) {
                callback.onChecked(available, info != null ? (TextUtils.isEmpty(info.message) ? info.detail.message : info.message) : "");
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void reset() {
        super.reset();
    }

    public Boolean getUpgradeAvailable() {
        return upgradeAvailable;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Cancels any running check and then starts a fresh NORMAL check with cancelCurrentRequest set
     * to true.
     */
    private static class RestartRunnable implements Runnable {
        @Override
        public void run() {
            cancelTask();
            startCheck(true);
        }
    }
}
