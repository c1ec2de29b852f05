/*
 * Shows the base URL resource and the device id from UserUtil on two lines, in a TextView built in
 * code with no layout file.
 */
package com.jd.yocial.baselib.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.util.UserUtil;

/**
 * Debug builds only: shows the settings the app runs with.
 */
public class DebugConfigActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.backend_base_url) + "\n" + UserUtil.getDeviceId());
        setContentView(text);
    }
}
