/*
 * Numeric text field capped at CODE_LENGTH characters. After each edit it calls onComplete with
 * the full text when the length equals CODE_LENGTH, and onNotComplete otherwise. The watcher reads
 * the listener field on every change, so the listener can be set after construction.
 */
package com.jd.yocial.baselib.login.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Entry of an SMS code of CODE_LENGTH digits; tells its listener when the code is complete and
 * when it no longer is.
 */
public class VerificationCodeView extends AppCompatEditText {
    public static final int CODE_LENGTH = 6;

    public interface OnCodeFinishListener {
        void onComplete(String content);

        void onNotComplete();
    }

    private OnCodeFinishListener listener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter keeps input from going past CODE_LENGTH, so the equality check below
        // is the only completion case.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are dropped, not replayed later.
                if (listener == null) {
                    return;
                }
                // Any edit that leaves fewer digits reports onNotComplete; e.g. deleting one of
                // six digits calls it with five left, and clearing the field calls it too.
                if (s.length() == CODE_LENGTH) {
                    listener.onComplete(s.toString());
                } else {
                    listener.onNotComplete();
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }
}
