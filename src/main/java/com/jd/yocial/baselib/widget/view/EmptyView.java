/*
 * Provides MultiStateView with an empty-state overlay. The constructor inflates the layout, finds
 * the image, status, description and button, wires the button to the listener and starts the view
 * hidden. show and hide toggle the whole view, and the setters fill in its parts. The layout is
 * inflated with no parent, so its root layout params are not applied until the view is added to a
 * container.
 */
package com.jd.yocial.baselib.widget.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;

/**
 * The empty overlay of MultiStateView: an image, a status, a description and an optional button
 * that calls the listener's go().
 */
public class EmptyView implements MultiStateView.IEmptyView {

    public interface IClickEmptyListener {
        void go();
    }

    private final View view;
    private final ImageView image;
    private final TextView status;
    private final TextView des;
    private final Button button;

    public EmptyView(Context context, final IClickEmptyListener listener) {
        view = LayoutInflater.from(context).inflate(R.layout.baselib_view_empty, null);
        image = view.findViewById(R.id.baselib_empty_image);
        status = view.findViewById(R.id.baselib_empty_status);
        des = view.findViewById(R.id.baselib_empty_des);
        button = view.findViewById(R.id.baselib_empty_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, tapping the button has no effect.
                if (listener != null) {
                    listener.go();
                }
            }
        });
        // Starts hidden until show() is called.
        view.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void showStatus(String text) {
        status.setText(text);
        // Null or empty status text hides the status line instead of leaving a blank row.
        status.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        view.setVisibility(View.GONE);
    }

    @Override
    public void setEmptyDes(String text) {
        des.setText(text);
    }

    @Override
    public void setEmptyImage(@DrawableRes int drawableRes) {
        image.setImageResource(drawableRes);
    }

    @Override
    public void showClickButton(String buttonText) {
        button.setText(buttonText);
        // The button's starting visibility comes from the layout. It is made visible here, and no
        // method in this class hides it again.
        button.setVisibility(View.VISIBLE);
    }
}
