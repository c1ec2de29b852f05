/*
 * Activity that, on creation, shows its layout, reads the "msg" string extra, forwards it through
 * PushMessageUtil.sendMsgBroadcast with the fixed arguments 6 and 0, and logs it at error level.
 */
package com.jd.push.lib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.jd.android.sdk.partnerlib.R;
import com.jd.push.lib.utils.PushMessageUtil;

public class HuaweiBridgeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bridge);

        String msg = getIntent().getStringExtra("msg");
        PushMessageUtil.sendMsgBroadcast(HuaweiBridgeActivity.this, 6, 0, msg);
        Log.e("HuaweiBridgeActivity", "----------------------:" + msg);
    }
}
