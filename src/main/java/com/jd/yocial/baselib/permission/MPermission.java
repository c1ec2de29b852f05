/*
 * Fluent request builder plus a static result handler. with picks an Activity or support Fragment,
 * and setRequestCode and permissions must be called before request. request calls the granted
 * method at once when every permission is already held, and otherwise asks the system. The host
 * must forward its onRequestPermissionsResult to the static method, which sorts the answer into
 * granted, never-ask-again or denied. It then reflects onto the target's public method that
 * carries the matching annotation with the same request code.
 */
package com.jd.yocial.baselib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.jd.yocial.baselib.permission.annotation.OnMPermissionDenied;
import com.jd.yocial.baselib.permission.annotation.OnMPermissionGranted;
import com.jd.yocial.baselib.permission.annotation.OnMPermissionNeverAskAgain;
import com.jd.yocial.baselib.util.PermissionUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for an Activity or a support Fragment, and reports the answer to
 * the target's method annotated with {@link OnMPermissionGranted}, {@link OnMPermissionDenied} or
 * {@link OnMPermissionNeverAskAgain} for the same request code.
 */
public class MPermission {
    private final Object target;
    private int requestCode;
    private String[] permissions;

    private MPermission(Object target) {
        this.target = target;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public static MPermission with(Fragment fragment) {
        return new MPermission(fragment);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        Activity activity = getActivity(target);
        // When the permissions are already held, no dialog is shown and the granted method runs
        // synchronously inside request.
        if (PermissionUtils.hasPermission(activity, permissions)) {
            invoke(target, OnMPermissionGranted.class, requestCode);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // A permission counts as denied when its result is not PERMISSION_GRANTED or is missing;
        // e.g. permissions [A, B] with results [GRANTED] leave B denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty permissions array is not treated as a grant. With no denied entries it skips
        // the loop below and reaches the denied callback.
        if (permissions.length > 0 && denied.isEmpty()) {
            invoke(target, OnMPermissionGranted.class, requestCode);
            return;
        }
        // A denied permission the system no longer explains was refused with "never ask again".
        Activity activity = getActivity(target);
        for (String permission : denied) {
            // One such permission is enough to choose never-ask-again over denied for the whole
            // request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                invoke(target, OnMPermissionNeverAskAgain.class, requestCode);
                return;
            }
        }
        invoke(target, OnMPermissionDenied.class, requestCode);
    }

    private static Activity getActivity(Object target) {
        return target instanceof Fragment ? ((Fragment) target).getActivity() : (Activity) target;
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // getMethods lists only public methods, inherited ones included, so handlers must be
        // public. The first match wins, and when nothing matches no callback runs.
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null && requestCode == requestCodeOf(annotation)) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // Errors thrown by the handler, or from reflective access, come back wrapped
                    // in a RuntimeException.
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    private static int requestCodeOf(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        } else if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        }
        // Any annotation that is not one of the first two is cast to OnMPermissionNeverAskAgain.
        // invoke only looks up the three annotation types, so the cast holds.
        return ((OnMPermissionNeverAskAgain) annotation).value();
    }
}
