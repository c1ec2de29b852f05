/*
 * Stand-in for the plug-ins' screens that login and the guide route to (other programs, not
 * available): yocial://newcommer_test and yocial://fill_profile. A plain screen showing the
 * route's name, declared for both deep links in the manifest.
 */
package com.jd.campus.stub;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PluginScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(getIntent().getData() == null ? "" : getIntent().getData().getHost());
        setContentView(view);
    }
}
