/*
 * Built-in prompt for upgrade, install and install-permission reminders. onCreateView inflates one
 * of two layouts by remind type. Each onResume rereads the texts through the inherited getters and
 * rebinds them, so the texts and listeners are refreshed whenever the activity comes back. The
 * close and cancel buttons share one listener that passes the reject checkbox state to cancel,
 * while the confirm button calls confirm.
 */
package com.weltetia.sdk.jdupgrade.inner.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltetia.sdk.jdupgrade.R;
import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.RemindView;

public class UpgradeRemindView extends RemindView {

    // 页面标题
    private String title;
    // 页面副标题
    private String subtitle;
    // 取消按钮文字
    private String cancelText;
    // 确定按钮文字
    private String confirmText;
    // 升级内容
    private String content;

    // 拒绝提醒checkBox
    private CheckBox rejectCheckBox;

    // 整个页面的根View
    private View rootView = null;

    /**
     * Captured in onCreateView and read by bindViews, so onCreateView must run before the first
     * onResume.
     */
    private RemindType remindType;

    public UpgradeRemindView() {
    }

    @Override
    public View onCreateView(Context context) {
        remindType = getRemindType();
        // A type outside the three cases, such as DOWNLOADING_REMIND, leaves rootView null, and
        // bindViews then skips every block through its catch.
        switch (remindType) {
            case UPGRADE_REMIND:
                rootView = LayoutInflater.from(context).inflate(
                        R.layout.upgrade_remind_dialog_layout, null);
                break;
            case INSTALL_REMIND:
            case OPEN_UNKNOWN_SOURCE_REMIND:
                rootView = LayoutInflater.from(context).inflate(
                        R.layout.upgrade_install_dialog_layout, null);
                break;
        }
        return rootView;
    }

    private void loadRemindTexts() {
        title = getRemindTitle();
        subtitle = getRemindSubTitle();
        confirmText = getConfirmButtonText();
        cancelText = getCancelButtonText();
        content = getRemindContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRemindTexts();
        bindViews();
    }

    private void bindViews() {
        // Each view is bound in its own try, so an id missing from the inflated layout skips only
        // that piece and the rest still binds.
        try {
            TextView titleTextView = ((TextView) rootView.findViewById(R.id.upgrade_title));
            // Empty or null text hides the view instead of showing a blank line; the subtitle and
            // content follow the same rule.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }

        try {
            TextView subtitleTextView = ((TextView) rootView.findViewById(R.id.upgrade_subtitle));
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleTextView.setText(subtitle);
                subtitleTextView.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }

        try {
            TextView contentTextView = ((TextView) rootView.findViewById(R.id.upgrade_content));
            if (!TextUtils.isEmpty(content)) {
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(content);
            } else {
                contentTextView.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }

        try {
            // Kept in a field because the cancel listener reads it at click time. The checkbox is
            // not offered for the install-permission prompt or for a forced upgrade.
            rejectCheckBox = rootView.findViewById(R.id.upgrade_reject);
            if (!remindType.equals(RemindType.OPEN_UNKNOWN_SOURCE_REMIND) && !isForceUpgrade()) {
                rejectCheckBox.setVisibility(View.VISIBLE);
            } else {
                rejectCheckBox.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }


        View.OnClickListener cancel = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the checkbox was never found, the click counts as not checked.
                cancel(rejectCheckBox != null && rejectCheckBox.isChecked());
            }
        };

        try {
            ImageButton closeButton = ((ImageButton) rootView.findViewById(R.id.upgrade_close));
            // The close button is made visible even if the layout hides it.
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(cancel);
        } catch (Throwable ignored) {
        }

        try {
            Button confirm = ((Button) rootView.findViewById(R.id.upgrade_confirm));
            // The confirm and cancel texts are set unconditionally, so a null label gives an empty
            // button text.
            confirm.setText(confirmText);
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
        } catch (Throwable ignored) {
        }

        try {
            Button cancelButton = ((Button) rootView.findViewById(R.id.upgrade_cancel));
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(cancel);
        } catch (Throwable ignored) {
        }
    }
}
