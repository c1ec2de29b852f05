/*
 * Supplies the custom reminder view that the upgrade library shows when an update is offered, as
 * registered in UpgradeUtil. The library calls onCreateView to inflate the layout, then onResume
 * fills it: initData copies the title, text and button labels out of the remind info JSON into
 * fields, and initView binds them to the widgets. The confirm button calls confirm(), and the
 * negative and close buttons share one listener that calls cancel(false). The view field set in
 * onCreateView is read by initView for every widget lookup, so onCreateView has to run before
 * onResume.
 */
package com.jd.yocial.baselib.upgrade;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.widget.OptimizedImageView;
import com.weltetia.sdk.jdupgrade.RemindView;

import org.json.JSONObject;

public class UpgradeDialog extends RemindView {

    /**
     * Holds the inflated root that initView searches for every widget; it is null until
     * onCreateView has run.
     */
    private View view = null;
    private String title;
    private String content;
    private String confirmButton;
    private String cancelButton;

    @Override
    public View onCreateView(Context context) {
        // No parent is passed, so the layout is not attached here; the caller places the returned
        // view.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData has to run before initView, because initView reads the fields that initData
        // fills.
        initData();
        initView();
    }

    private void initData() {
        JSONObject jsonObject = getRemindInfo();
        if (jsonObject == null) {
            // With no remind info the view closes itself, but onResume still goes on to initView,
            // where the null title and content hide their views.
            finish();
        } else {
            title = jsonObject.optString("title");
            // optString gives an empty string for a missing key, so content is never empty: with
            // neither key it is just the two newlines, and the content view stays visible.
            content = jsonObject.optString("subtitle") + "\n\n" + jsonObject.optString("content");
            confirmButton = jsonObject.optString("confirmButton");
            cancelButton = jsonObject.optString("cancelButton");
        }
    }

    private void initView() {

        // Each widget is bound in its own try block, so a missing or differently typed view skips
        // only that step and the rest still runs.
        try {
            OptimizedImageView iconView = view.findViewById(R.id.dialog_icon);
            iconView.setImageResource(R.mipmap.baselib_dialog_icon_info);
        } catch (Throwable e) {
        }

        try {
            TextView tv_Title = view.findViewById(R.id.dialog_title);
            if (!TextUtils.isEmpty(title)) {
                tv_Title.setText(title);
                tv_Title.setVisibility(View.VISIBLE);
            } else {
                tv_Title.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }

        try {
            TextView tv_content = view.findViewById(R.id.dialog_content);
            if (!TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(content);
            } else {
                tv_content.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }

        try {
            Button bt_confirm = view.findViewById(R.id.dialog_positive_btn);
            bt_confirm.setText(confirmButton);
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
        } catch (Throwable e) {
        }

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(false);
            }
        };

        try {
            TextView cb_reject = view.findViewById(R.id.dialog_negative_btn);
            // During a forced upgrade the negative button is hidden, though its listener is still
            // attached below.
            if (isForceUpgrade()) {
                cb_reject.setVisibility(View.GONE);
            } else {
                cb_reject.setText(cancelButton);
                cb_reject.setVisibility(View.VISIBLE);
            }
            cb_reject.setOnClickListener(cancelListener);
        } catch (Throwable e) {
        }

        try {
            Button ib_cancel = view.findViewById(R.id.dialog_close_btn);
            // The close button is hidden every time, yet it still gets the shared cancel listener.
            ib_cancel.setVisibility(View.GONE);
            ib_cancel.setOnClickListener(cancelListener);
        } catch (Throwable e) {
        }
    }
}
