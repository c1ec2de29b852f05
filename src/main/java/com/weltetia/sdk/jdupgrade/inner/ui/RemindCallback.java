/*
 * Hooks that the remind dialog activity calls; only onAttach must be implemented, and the other
 * two do nothing by default.
 */
package com.weltetia.sdk.jdupgrade.inner.ui;

import android.app.Activity;
import android.content.Intent;

public abstract class RemindCallback {


    public abstract void onAttach(Activity activity);

    public void onCancel(boolean notRemindUpgrade) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
