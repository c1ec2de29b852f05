/*
 * Hosts every upgrade prompt as a full-screen activity. Static builders pack the prompt's text,
 * remind type, upgrade state and force flag into intent extras, and onCreate reads them back to
 * pick a download view or a remind view, preferring one cached in AppContext when the caller asked
 * for it. The chosen view receives each lifecycle event and key press, and reads the extras
 * through the public getters. The callback and cache flag are static: the builders set them before
 * launch and the next instance reads them, so they hold only the latest caller's choice.
 */
package com.weltetia.sdk.jdupgrade.inner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.weltetia.sdk.jdupgrade.R;
import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.UpgradeEventListener;
import com.weltetia.sdk.jdupgrade.UpgradeType;
import com.weltetia.sdk.jdupgrade.inner.AppContext;
import com.weltetia.sdk.jdupgrade.inner.DialogView;
import com.weltetia.sdk.jdupgrade.inner.model.RemindData;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeInfo;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeState;
import com.weltetia.sdk.jdupgrade.inner.util.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindDialog extends Activity {

    private DialogView dialogView = null;
    private Bundle extras;

    private String remindInfoJson;

    private String packageCopyWritingJson;

    /**
     * Shared by all instances; startDownloadingRemind leaves both this and useCachedView
     * unchanged, so a downloading dialog reuses the values from the last builder call.
     */
    private static RemindCallback callback;

    private static boolean useCachedView = false;

    /**
     * Builds the intent with createRemindIntent and starts it from the app context, which is why
     * the builders add FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startRemind(final RemindData data, String packageCopyWriting,
                                   RemindCallback callback, boolean cache, RemindType remindType,
                                   String custom, boolean forceUpgrade, UpgradeState state) {
        Intent intent = createRemindIntent(data, packageCopyWriting, callback, cache, remindType, custom, forceUpgrade, state);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Carries the whole UpgradeInfo so the download view can read it through getUpgradeInfo. No
     * remindInfo or forceUpgrade extra is set, so getRemindInfo yields an empty object and
     * isForceUpgrade yields false.
     */
    public static void startDownloadingRemind(UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(AppContext.getContext(), RemindDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Bundle data = new Bundle();
        data.putParcelable("upgradeInfo", upgradeInfo);
        data.putString("custom", upgradeInfo.custom);
        data.putString("packageCopyWriting", upgradeInfo.packageCopyWriting);
        data.putParcelable("state", upgradeInfo.state);
        data.putParcelable("remindType", RemindType.DOWNLOADING_REMIND);
        intent.putExtras(data);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Builds a prompt asking for the install-unknown-sources permission, taking its subtitle and
     * button labels from string resources instead of caller data. If a put throws, the remaining
     * keys are skipped and the intent is still built.
     */
    public static Intent createOpenUnknownSourceIntent(RemindCallback callback, boolean cached,
                                                       String packageCopyWriting, String custom,
                                                       boolean forceUpgrade, UpgradeState state) {
        useCachedView = cached;
        RemindDialog.callback = callback;
        Intent intent = new Intent(AppContext.getContext(), RemindDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Bundle data = new Bundle();
        JSONObject remindInfo = new JSONObject();

        try {
            remindInfo.put("subtitle", AppContext.getContext().getString(R.string.upgrade_install_permission));
            remindInfo.put("confirmButton", AppContext.getContext().getString(R.string.upgrade_permission_confirm));
            remindInfo.put("cancelButton", AppContext.getContext().getString(R.string.upgrade_permission_reject));
        } catch (JSONException ignored) {
        }

        data.putString("remindInfo", remindInfo.toString());
        data.putString("custom", custom);
        data.putString("packageCopyWriting", packageCopyWriting);
        data.putParcelable("remindType", RemindType.OPEN_UNKNOWN_SOURCE_REMIND);
        data.putBoolean("forceUpgrade", forceUpgrade);
        data.putParcelable("state", state);
        intent.putExtras(data);

        return intent;
    }

    /**
     * Unlike the permission variant, this passes the caller's remindInfo JSON string through
     * unparsed; the activity parses it lazily in getRemindInfo.
     */
    public static Intent createRemindIntent(final RemindData data, String packageCopyWriting,
                                            RemindCallback callback, boolean cached,
                                            RemindType remindType, String custom,
                                            boolean forceUpgrade, UpgradeState state) {
        useCachedView = cached;
        RemindDialog.callback = callback;
        Intent intent = new Intent(AppContext.getContext(), RemindDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Bundle extra = new Bundle();
        extra.putString("remindInfo", data.remindInfo);
        extra.putString("custom", custom);
        extra.putString("packageCopyWriting", packageCopyWriting);
        extra.putParcelable("remindType", remindType);
        extra.putParcelable("state", state);
        extra.putBoolean("forceUpgrade", forceUpgrade);
        intent.putExtras(extra);

        return intent;
    }

    public final void attachCallback() {
        if (callback != null) {
            callback.onAttach(this);
        }

    }

    /**
     * Without a callback nothing else can act on the result, so the dialog closes itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onActivityResult(this, requestCode, resultCode, data);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, and the content is set
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Any failure reading the extras leaves them null, and every getter then returns its
        // fallback value.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                extras = intent.getExtras();
            }
        } catch (Throwable ignored) {
        }

        RemindType remindType = getRemindType();
        switch (remindType) {
            case DOWNLOADING_REMIND:
                // A cached view is used only when the launching builder passed cached as true and
                // AppContext reports one; otherwise the built-in view is created.
                if (useCachedView && AppContext.isDownloadViewCached()) {
                    //使用下载缓存的view
                    dialogView = AppContext.getCachedDownloadView();
                }
                if (dialogView == null) {
                    //弹出默认ui
                    dialogView = new DownloadDialogView();
                }
                break;
            case INSTALL_REMIND:
            case UPGRADE_REMIND:
            case OPEN_UNKNOWN_SOURCE_REMIND:
                if (useCachedView && AppContext.isRemindViewCached()) {
                    //使用提醒缓存的View
                    dialogView = AppContext.getCachedRemindView();
                }
                if (dialogView == null) {
                    //弹出默认ui
                    dialogView = new UpgradeRemindView();
                }
                break;
        }

        // onAttach runs before onCreateView, and UpgradeRemindView's onCreateView already calls
        // the inherited getRemindType. A remind type outside the cases above leaves dialogView
        // null, so this block throws and the activity finishes without notifying the listener.
        try {
            dialogView.onAttach(this);
            setContentView(dialogView.onCreateView(this), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (Throwable e) {
            finish();
            return;
        }

        UpgradeEventListener listener = AppContext.getUpgradeEventListener();
        if (listener != null) {
            listener.onShowRemindDialog(getRemindType(), getUpgradeType());
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialogView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialogView.onStop();
    }

    /**
     * The view is detached, then destroyed, and then the close event is sent with the same remind
     * and upgrade types that were reported on open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogView.onDetach();
        dialogView.onDestroy();

        UpgradeEventListener listener = AppContext.getUpgradeEventListener();
        if (listener != null) {
            listener.onCloseRemindDialog(getRemindType(), getUpgradeType());
        }
        dialogView = null;
    }

    /**
     * Only builders that put a forceUpgrade extra can make this true; the downloading intent never
     * does.
     */
    public final boolean isForceUpgrade() {
        if (extras != null) {
            return extras.getBoolean("forceUpgrade", false);
        }
        return false;
    }

    /**
     * Missing extras (the null dereference is caught) and a missing remindType extra both fall
     * back to UPGRADE_REMIND, so callers never get null.
     */
    @NonNull
    public final RemindType getRemindType() {
        // 默认是提醒升级
        RemindType remindType;
        try {
            remindType = extras.getParcelable("remindType");
        } catch (Throwable e) {
            remindType = RemindType.UPGRADE_REMIND;
        }
        if (remindType == null) {
            remindType = RemindType.UPGRADE_REMIND;
        }
        return remindType;
    }

    /**
     * Maps the stored UpgradeState onto the public UpgradeType; missing extras, a missing state or
     * any state other than the three listed give null.
     */
    public final UpgradeType getUpgradeType() {
        if (extras == null) {
            return null;
        }
        UpgradeState state = extras.getParcelable("state");
        if (state != null) {
            switch (state) {
                case UPGRADE_FORCE:
                    return UpgradeType.UPGRADE_FORCE;
                case UPGRADE_GRAYSCALE:
                    return UpgradeType.UPGRADE_GRAYSCALE;
                case UPGRADE_ORDINARY:
                    return UpgradeType.UPGRADE_ORDINARY;
            }
        }
        return null;
    }

    /**
     * @return 提醒框ui描述的json对象，获取错误时返回null
     */
    public final JSONObject getRemindInfo() {
        // The string read from the extras is kept in remindInfoJson, so later calls reparse it
        // without touching the extras; if it fails to parse, the extras are read again. A missing
        // key gives the default "{}", so the result is an empty object rather than null. Null
        // comes only from missing extras or unparsable JSON. Each call builds a new object, so
        // changes to a returned object are not seen by later calls.
        JSONObject remindInfo = null;
        if (!TextUtils.isEmpty(remindInfoJson)) {
            try {
                remindInfo = new JSONObject(remindInfoJson);
                return remindInfo;
            } catch (JSONException ignored) {
            }
        }

        if (extras == null) {
            return null;
        }

        try {
            remindInfoJson = extras.getString("remindInfo", "{}");
            remindInfo = new JSONObject(remindInfoJson);
        } catch (Throwable ignored) {
        }

        return remindInfo;
    }

    /**
     * Follows the same caching and fallback rules as getRemindInfo, using packageCopyWritingJson
     * and the packageCopyWriting extra.
     */
    public final JSONObject getPackageCopyWriting() {
        JSONObject packageCopyWriting = null;
        if (!TextUtils.isEmpty(packageCopyWritingJson)) {
            try {
                packageCopyWriting = new JSONObject(packageCopyWritingJson);
                return packageCopyWriting;
            } catch (JSONException ignored) {
            }
        }
        if (extras == null) {
            return null;
        }

        try {
            packageCopyWritingJson = extras.getString("packageCopyWriting", "{}");
            packageCopyWriting = new JSONObject(packageCopyWritingJson);
        } catch (Throwable ignored) {
        }

        return packageCopyWriting;
    }

    /**
     * Returns an empty string, never null, when the extras or the custom key are missing or the
     * stored value is null.
     */
    public final String getCustom() {
        if (extras == null) {
            return "";
        }

        return extras.getString("custom", "");
    }

    public final UpgradeInfo getUpgradeInfo() {
        if (extras == null) {
            return null;
        }
        Parcelable p =  extras.getParcelable("upgradeInfo");
        if (p instanceof  UpgradeInfo){
            return (UpgradeInfo)p;
        } else {
            return null;
        }
    }

    /**
     * For a forced upgrade, closing exits the whole app and onCancel is not called.
     */
    public final void closeDialog(boolean notRemindUpgrade) {
        if (isForceUpgrade()) {
            AppInfo.exitApp();
        } else {
            if (callback != null) {
                callback.onCancel(notRemindUpgrade);
            }
            finish();
        }
    }

    /**
     * Closes the dialog before deciding. A forced upgrade reports the key as consumed; otherwise
     * the default Activity handling decides the return value.
     */
    public final boolean handleBackKey(int keyCode, KeyEvent event) {
        closeDialog(false);
        return isForceUpgrade() || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is delegated to the current view, and its return value is passed on
        // unchanged.
        return dialogView.onKeyDown(keyCode, event);
    }
}
