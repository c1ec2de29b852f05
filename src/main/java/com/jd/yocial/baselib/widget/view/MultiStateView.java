/*
 * Stacks up to three optional state views (loading, error and empty) in one FrameLayout and
 * switches among them by calling show on one and hide on the others. Each state view comes through
 * a small interface that supplies its View and toggles its own visibility, so this class never
 * touches the child views directly. The constructor adds the non-null views in the order loading,
 * error, empty, so later ones are drawn above earlier ones. Every show method null-checks each
 * slot, so any of the three may be absent.
 */
package com.jd.yocial.baselib.widget.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class MultiStateView extends FrameLayout {
    private ILoadingView loadingView;

    private IErrorView errorView;

    private IEmptyView emptyView;

    /**
     * Builds a view with no empty state; the empty-view methods then only hide loading and error.
     */
    public MultiStateView(@NonNull Context context, ILoadingView loadingView, IErrorView errorView) {
        this(context, loadingView, errorView, null);
    }

    public MultiStateView(@NonNull Context context, ILoadingView loadingView, IErrorView errorView,
                          IEmptyView emptyView) {
        super(context);

        this.loadingView = loadingView;
        this.errorView = errorView;
        this.emptyView = emptyView;

        // setElevation exists only from Lollipop, so older versions get no elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(3.0f);
        }

        if (loadingView != null) {
            addView(loadingView.getView());
        }

        if (errorView != null) {
            addView(errorView.getView());
        }

        if (emptyView != null) {
            addView(emptyView.getView());
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }

        if (errorView != null) {
            errorView.hide();
        }

        if (emptyView != null) {
            emptyView.hide();
        }
    }

    /**
     * Hides only the loading view and leaves error and empty as they were, unlike showSuccess,
     * which hides all three.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public void showError() {
        if (loadingView != null) {
            loadingView.hide();
        }

        if (emptyView != null) {
            emptyView.hide();
        }

        if (errorView != null) {
            errorView.show();
        }
    }

    public void showEmptyView() {
        if (loadingView != null) {
            loadingView.hide();
        }

        if (errorView != null) {
            errorView.hide();
        }

        if (emptyView != null) {
            emptyView.show();
        }
    }

    public void showEmptyView(int drawableRes, String des) {
        showEmptyView(drawableRes, des, null);
    }

    public void showEmptyView(int drawableRes, String des, String buttonText) {
        showEmptyView(drawableRes, null, des, buttonText);
    }
    
    /**
     * Hides loading and error, then shows and fills the empty view; status is null when called
     * through the shorter overloads and is passed to showStatus as is.
     */
    public void showEmptyView(int drawableRes, String status, String des, String buttonText) {
        if (loadingView != null) {
            loadingView.hide();
        }

        if (errorView != null) {
            errorView.hide();
        }

        if (emptyView != null) {
            emptyView.show();
            emptyView.setEmptyDes(des);
            emptyView.setEmptyImage(drawableRes);
            emptyView.showStatus(status);
            // A null or empty button text means showClickButton is not called at all.
            if (!TextUtils.isEmpty(buttonText)) {
                emptyView.showClickButton(buttonText);
            }
        }
    }

    public void showSuccess() {
        if (loadingView != null) {
            loadingView.hide();
        }

        if (errorView != null) {
            errorView.hide();
        }

        if (emptyView != null) {
            emptyView.hide();
        }
    }

    public interface ILoadingView {
        View getView();

        void show();

        void hide();
    }

    public interface IErrorView {
        View getView();

        void show();

        void hide();
    }

    public interface IEmptyView {
        View getView();

        void showStatus(String status);

        void show();

        void hide();

        void setEmptyDes(String des);

        void setEmptyImage(@DrawableRes int drawableRes);

        void showClickButton(String buttonText);
    }
}
