/*
 * Finishes in its own onCreate, so starting it shows no screen of its own.
 */
package com.weltetia.jdpush_new;

import android.app.Activity;
import android.os.Bundle;

/**
 * 推送服务在发广播前启动它, 使应用进程起来接收广播; 自身立即关闭
 */
public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
