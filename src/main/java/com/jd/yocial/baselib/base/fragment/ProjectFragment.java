/*
 * Base fragment that creates its view model from its type argument and may wrap a placeholder view
 * in a MultiStateView using the activity base's helper. The view model is made in onCreate, before
 * any view, and the init hooks run once the view exists. Visibility helpers do nothing when no
 * placeholder was set.
 */
package com.jd.yocial.baselib.base.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;
import com.jd.yocial.baselib.widget.view.MultiStateView;

import java.lang.reflect.ParameterizedType;

/**
 * A fragment with a view model made from its type argument. Once its view exists it calls, in
 * order, initView, initListener, initData and bindData.
 */
public abstract class ProjectFragment<VM extends ProjectViewModel> extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected VM viewModel;
    protected View mRootView;
    protected MultiStateView multiStateView;

    protected abstract int getContentViewId();

    protected abstract int getPlaceholderViewId();

    protected abstract void initView();

    protected abstract void initData();

    protected void initListener() {
    }

    protected void bindData() {
    }

    /**
     * Null by default, so the state view gets no empty view unless a subclass gives one.
     */
    protected MultiStateView.IEmptyView getEmptyView() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class directly extending this one must name its view model type; otherwise the cast
        // to ParameterizedType throws.
        Class<VM> clazz = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // Scoped to this fragment, so the same instance returns after configuration changes.
        viewModel = ViewModelProviders.of(this).get(clazz);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The extra frame gives the inflated root a parent, so the root itself can be the
        // placeholder that wrapPlaceholder swaps out.
        FrameLayout holder = new FrameLayout(inflater.getContext());
        // Inflated against the holder without attaching, so the root gets layout params for the
        // holder before it is added.
        mRootView = inflater.inflate(getContentViewId(), holder, false);
        holder.addView(mRootView);
        if (getPlaceholderViewId() != 0) {
            // Runs on each view creation, so a recreated view gets a new state view.
            multiStateView = ProjectActivity.wrapPlaceholder(mRootView.findViewById(getPlaceholderViewId()), getEmptyView());
        }
        return holder;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView, so the hooks can use mRootView and multiStateView.
        initView();
        initListener();
        initData();
        bindData();
    }

    public void showLoadingView() {
        if (multiStateView != null) {
            multiStateView.showLoading();
        }
    }

    public void showEmptyView() {
        if (multiStateView != null) {
            multiStateView.showEmptyView();
        }
    }

    public void showEmptyView(int drawableRes, String des, String buttonText) {
        if (multiStateView != null) {
            multiStateView.showEmptyView(drawableRes, des, buttonText);
        }
    }

    public void showSuccessView() {
        if (multiStateView != null) {
            multiStateView.showSuccess();
        }
    }
}
