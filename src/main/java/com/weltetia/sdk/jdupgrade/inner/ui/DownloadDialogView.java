/*
 * Default download dialog content: it inflates a layout holding a description, a progress bar and
 * a retry button, then switches them between a downloading state and a failure state as the
 * inherited download callbacks arrive. A successful download goes straight to install with the
 * file path, and a retry click hands back to the inherited retry.
 */
package com.weltetia.sdk.jdupgrade.inner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltetia.sdk.jdupgrade.DownloadView;
import com.weltetia.sdk.jdupgrade.R;

public class DownloadDialogView extends DownloadView implements View.OnClickListener {

    private TextView descriptionText;
    private ProgressBar progressBar;
    private ImageButton retryButton;

    public DownloadDialogView() {
    }

    @Override
    public View onCreateView(Context context) {
        // The view fields are filled here, so every callback below relies on onCreateView having
        // run first.
        View view = LayoutInflater.from(context).inflate(R.layout.upgrade_download_dialog_layout, null);
        descriptionText = view.findViewById(R.id.upgrade_description);
        progressBar = view.findViewById(R.id.download_process);
        retryButton = view.findViewById(R.id.upgrade_retry);
        return view;
    }

    @Override
    public void onDownloadStart() {
        // 每当开始下载的时候--新的下载场景
        descriptionText.setText(R.string.upgrade_downloading);
        // Clears the failure state so a retry starts from an empty bar with the button hidden.
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onDownloadSuccess(String path) {
        install(path);
    }

    @Override
    public void onDownloadError(Throwable t) {
        descriptionText.setText(R.string.upgrade_download_fail);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade_retry) {
            retry();
        }
    }
}
