/*
 * Adds a runtime permission request that reports one combined result to a callback.
 */
package com.jd.yocial.baselib.base.activity;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * The base of the app's screens: asks for permissions and reports whether all were granted.
 */
public class CommonActivity extends AppCompatActivity {

    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    @SuppressLint("CheckResult")
    public void requestPermission(final PermissionCallback callback, String... permissions) {
        // requestEachCombined emits one combined Permission for all the names, so granted is true
        // only when every one was granted.
        new RxPermissions(this).requestEachCombined(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                // A null callback is allowed; the request still runs but the result is dropped.
                if (callback != null) {
                    callback.onPermissionResult(permission.granted);
                }
            }
        });
    }
}
