/*
 * Stand-in for RxPermissions (not served for android.support): requests permissions through a
 * headless fragment of the activity and emits the combined result.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * One Permission for all: granted if every one is, asking again possible if any may be.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        // Checks and requests run on this call, not on subscription as in RxPermissions; an empty
        // list comes out granted here, where RxPermissions throws IllegalArgumentException.
        boolean all = true;
        for (String permission : permissions) {
            all &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        String name = android.text.TextUtils.join(", ", permissions);
        if (all) {
            return Observable.just(new Permission(name, true, false));
        }
        RequestFragment fragment = new RequestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(permissions, 42);
        return fragment.subject.take(1);
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> subject = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length == permissions.length;
            boolean rationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            subject.onNext(new Permission(android.text.TextUtils.join(", ", permissions), granted, rationale));
            // RxPermissions keeps its fragment; this one removes itself after one result.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
