/*
 * Screen that shows one push message. startActivity packs a PushMsgBean into the "data" extra.
 * onCreate binds the title, time and body views before initData fills them from that extra.
 */
package com.jd.push.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.push.lib.adapter.PushMsgBean;

public class MsgActivity extends AppCompatActivity {

    //标题
    private TextView mTvTitle;
    //时间
    private TextView mTvTime;
    //消息体
    private TextView mTvBody;

    /**
     * 启动
     *
     * @param context
     * @param bean
     */
    public static void startActivity(Activity context, PushMsgBean bean) {
        Intent intent = new Intent(context, MsgActivity.class);
        // initData reads this back with getSerializableExtra under the same "data" key and casts
        // it to PushMsgBean, so the two keys must match.
        intent .putExtra("data", bean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTime = findViewById(R.id.tv_time);
        mTvBody = findViewById(R.id.tv_body);
        // This must follow the findViewById calls, since initData writes into those view fields.
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            PushMsgBean bean = (PushMsgBean) getIntent().getSerializableExtra("data");
            // Without a bean, the three views keep their layout defaults.
            if (bean != null) {
                mTvTitle.setText(bean.getTITLE());
                mTvTime.setText(bean.getDateStr());
                mTvBody.setText(bean.getALERT());
            }
        }
    }
}
