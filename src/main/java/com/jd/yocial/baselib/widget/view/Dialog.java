/*
 * Builds a custom alert. Builder collects the icon, texts, button listeners and close-button flag,
 * and build() wraps them in a Dialog. onCreate inflates baselib_dialog_layout and applies these
 * values when the dialog is first created. Buttons with empty text are hidden; visible buttons
 * call their listener and then dismiss the dialog.
 */
package com.jd.yocial.baselib.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;

/**
 * The app's alert: an icon, a title, a content, a positive and a negative button and a close
 * button. A button click calls its listener, then closes the dialog.
 */
public class Dialog extends android.app.Dialog {
    /**
     * A ready-made drawable to pass to Builder.setIcon.
     */
    public static final int ICON_CRY = R.drawable.baselib_icon_dialog_cry;

    /**
     * Builder fields are only read in onCreate, so changes made to the builder after build() but
     * before the dialog is first created still take effect.
     */
    private final Builder builder;

    private Dialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselib_dialog_layout);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView icon = findViewById(R.id.baselib_dialog_icon);
        // 0, the Builder's default, means no icon; the icon view is then removed from the layout.
        if (builder.icon != 0) {
            icon.setImageResource(builder.icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.baselib_dialog_title)).setText(builder.title);
        ((TextView) findViewById(R.id.baselib_dialog_content)).setText(builder.content);
        bindButton((Button) findViewById(R.id.baselib_dialog_btn_positive), builder.positiveText, builder.positiveListener);
        bindButton((Button) findViewById(R.id.baselib_dialog_btn_negative), builder.negativeText, builder.negativeListener);
        View close = findViewById(R.id.baselib_dialog_btn_close);
        // The close button is hidden unless setCloseBtnVisible(true) was called. It dismisses the
        // dialog without calling either button listener.
        close.setVisibility(builder.closeVisible ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener) {
        // Null or empty text hides the button, so a button appears only if setPositiveBtn or
        // setNegativeBtn was given text.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before dismiss, so it still receives the open dialog. With
                    // a null listener, the click just closes the dialog.
                    listener.onClick(Dialog.this, v);
                }
                dismiss();
            }
        });
    }

    /**
     * The library's own listener type, which passes this Dialog and the clicked view; it is
     * distinct from android.content.DialogInterface.
     */
    public interface DialogInterface {
        interface OnClickListener {
            void onClick(Dialog dialog, View view);
        }
    }

    /**
     * Each setter returns the builder for chaining. Fields that are never set keep their Java
     * defaults: 0, null or false.
     */
    public static class Builder {
        private final Context context;
        private int icon;
        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean closeVisible;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveBtn(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeBtn(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCloseBtnVisible(boolean visible) {
            this.closeVisible = visible;
            return this;
        }

        public Dialog build() {
            return new Dialog(this);
        }
    }
}
