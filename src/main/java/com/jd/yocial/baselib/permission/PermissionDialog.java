/*
 * A dialog that lists an icon-and-text row for each requested permission and, when its enable
 * button is tapped, asks the system for those permissions through RxPermissions. A caller fills a
 * Builder with the activity, permission names, callback and cancelable flag, then builds and shows
 * the dialog; onCreate and the click handler read that builder state. setPermissions maps each
 * name to a PermissionDesc through PermissionHelper. It drops names that have no description, and
 * duplicate descriptions. The combined result reaches the callback as true or false. If a
 * permission was denied with never-ask-again, a second dialog offers to open the app's system
 * settings page.
 */
package com.jd.yocial.baselib.permission;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PermissionDialog extends Dialog {
    /**
     * The click handler turns builder.permissions into an array, so setPermissions must have been
     * given a non-null list before the button is tapped.
     */
    public PermissionDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    /**
     * Only a reference to the builder is kept, so onCreate and the click handler see the builder's
     * state at the moment they run.
     */
    private PermissionDialog.Builder builder;
    /**
     * Filled with one inflated row per description in initView.
     */
    private LinearLayout permissonItemContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselib_permission_dialog_layout);
        permissonItemContainer = findViewById(R.id.permission_dialog_items);
        findViewById(R.id.permission_dialog_btn_enable).setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onClick(View v) {
                        // A new RxPermissions is built on every tap, bound to the builder's
                        // FragmentActivity.
                        RxPermissions rxPermissions = new RxPermissions(builder.context);
                        // requestEachCombined merges the results for all the names into one
                        // Permission, so the consumer below runs once per request.
                        rxPermissions.requestEachCombined(builder.permissions.toArray(new String[0]))
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(final Permission permission) throws Exception {
                                        if (permission.granted) {
                                            // All permissions are granted !!!
                                            if (null != builder.callback) {
                                                builder.callback.onPermissionResult(true);
                                            }
                                        } else if (permission.shouldShowRequestPermissionRationale) {
                                            // At least one denied permission without ask never again
                                            if (null != builder.callback) {
                                                builder.callback.onPermissionResult(false);
                                            }
                                        } else {
                                            // At least one denied permission with ask never again
                                            // Need to go to the settings

                                            if (null != builder.callback) {
                                                builder.callback.onPermissionResult(false);
                                            }
                                            // The settings prompt appears only in this branch,
                                            // because the system no longer shows its own request
                                            // dialog for a permission marked never-ask-again.
                                            showAlertDialog();
                                        }
                                        // This dialog closes after any outcome, so the settings
                                        // prompt has to be its own dialog, raised from the
                                        // builder's activity.
                                        dismiss();
                                    }
                                });
                    }
                });
        // Clears the default window background so only the inflated layout is drawn.
        // requireNonNull throws NullPointerException if getWindow returns null.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run after setContentView, because it adds rows to the container found just above.
        initView();
    }

    /**
     * 显示警告弹框
     */
    private void showAlertDialog(){
        // The app's display label is read from the package manager and placed into the prompt
        // text.
        String appName = builder.context.getApplicationInfo().loadLabel(builder.context.getPackageManager()).toString();
        String content = String.format("您设置了\"不再提醒\"%s的权限申请，是否要去设置页面开启？", appName);

        new com.jd.yocial.baselib.widget.view.Dialog.Builder(builder.context)
                .setIcon(com.jd.yocial.baselib.widget.view.Dialog.ICON_CRY)
                .setTitle("温馨提醒")
                .setContent(content)
                .setPositiveBtn("去开启", new com.jd.yocial.baselib.widget.view.Dialog.DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(com.jd.yocial.baselib.widget.view.Dialog dialog, View view) {
                        launchSettings();
                    }
                })
                .setNegativeBtn("不，谢谢", new com.jd.yocial.baselib.widget.view.Dialog.DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(com.jd.yocial.baselib.widget.view.Dialog dialog, View view) {

                    }
                })
                .build()
                .show();
    }

    /**
     * 跳转到设置
     */
    private void launchSettings(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI built from the app's own package name points the details-settings screen
        // at this app.
        Uri uri = Uri.fromParts("package", builder.context.getPackageName(), null);
        intent.setData(uri);
        builder.context.startActivity(intent);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        // With an empty listPermission the container stays empty, but the enable button still
        // requests every name in permissions.
        for(int i=0;i<builder.listPermission.size();i++){
            View view = inflater.inflate(R.layout.baselib_item_permission_layout, permissonItemContainer, false);
            ImageView icon = view.findViewById(R.id.item_permission_icon);
            TextView tvDesc = view.findViewById(R.id.item_permission_tv_desc);
            icon.setImageResource(builder.listPermission.get(i).resid);
            tvDesc.setText(builder.listPermission.get(i).desc);
            permissonItemContainer.addView(view);
        }
        // Touching outside never dismisses the dialog. Cancelling with back follows
        // builder.cancelable, which defaults to false.
        setCanceledOnTouchOutside(false);

        setCancelable(builder.cancelable);

    }

    public static class Builder {
        private FragmentActivity context;
        private List<String> permissions;
        /**
         * Starts empty and is never cleared. A second call to setPermissions appends to it, while
         * permissions itself is replaced.
         */
        private List<PermissionDesc> listPermission = new ArrayList<>();
        private PermissionCallback callback;
        private boolean cancelable;

        public Builder(FragmentActivity activity) {
            context = activity;
        }

        public Builder setPermissions(List<String> permissions) {
            this.permissions = permissions;
            if (permissions != null && permissions.size() > 0) {
                for (int i = 0; i < permissions.size(); i++) {
                    PermissionDesc permissionBean = PermissionHelper.get(permissions.get(i));
                    // Permissions without a description are not listed
                    if (permissionBean != null && !listPermission.contains(permissionBean)) {
                        listPermission.add(permissionBean);
                    }
                }
            }
            return this;
        }

        public Builder setCancelbale(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPermissionCallback(PermissionCallback callback){
            this.callback = callback;
            return this;
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }

    }

    /**
     * Receives true only when every requested permission was granted, and false otherwise. It is
     * called at most once per tap, and only if a callback was set.
     */
    public interface PermissionCallback {
        void onPermissionResult(boolean result);
    }
}
