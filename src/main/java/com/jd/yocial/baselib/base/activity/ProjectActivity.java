/*
 * Base screen that creates its view model from the class's type argument, builds its layout with
 * an optional toolbar, and wraps a chosen placeholder view in a MultiStateView. The view model's
 * page status LiveData drives the loading dialog and the placeholder's loading, error, empty and
 * content states. Subclasses give the layout and placeholder ids and fill the init hooks, which
 * run after the view model and placeholder exist. The static wrapPlaceholder is shared with the
 * fragment base.
 */
package com.jd.yocial.baselib.base.activity;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.ActivityHelper;
import com.jd.yocial.baselib.base.bean.PageStatus;
import com.jd.yocial.baselib.permission.PermissionDialog;
import com.jd.yocial.baselib.util.PermissionUtils;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;
import com.jd.yocial.baselib.widget.view.EmptyView;
import com.jd.yocial.baselib.widget.view.MultiStateView;

import java.lang.reflect.ParameterizedType;
import java.util.Arrays;

/**
 * A screen with a view model made from its type argument. Its start calls, in order,
 * initStatusBar, initView, initListener, initData and bindData.
 */
public abstract class ProjectActivity<VM extends ProjectViewModel> extends CommonActivity {
    protected final String TAG = getClass().getSimpleName();
    protected VM viewModel;
    protected Bundle mBundle;
    protected Context mContext;
    protected Toolbar mToolbar;
    protected ActivityHelper activityHelper;
    protected MultiStateView multiStateView;
    /**
     * Created on first show and reused afterwards.
     */
    private Dialog loadingDialog;

    protected abstract int getContentViewId();

    protected abstract int getPlaceholderViewId();

    protected abstract void initView();

    protected abstract void initData();

    protected void initListener() {
    }

    protected void bindData() {
    }

    protected void initStatusBar() {
    }

    protected boolean isShowToolBar() {
        return false;
    }

    protected boolean isSetScreenPortrait() {
        return true;
    }

    protected int getMenuLayoutId() {
        return 0;
    }

    protected void initMenu(Menu menu) {
    }

    protected MultiStateView.IEmptyView getEmptyView() {
        return new EmptyView(this, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activityHelper = new ActivityHelper(this);
        // Null when the starting intent carried no extras.
        mBundle = getIntent().getExtras();
        if (isSetScreenPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // With the toolbar, the subclass layout goes inside the base layout's content container,
        // and the base toolbar becomes the action bar.
        if (isShowToolBar()) {
            setContentView(R.layout.baselib_activity_toolbar);
            getLayoutInflater().inflate(getContentViewId(), (ViewGroup) findViewById(R.id.baselib_content), true);
            mToolbar = findViewById(R.id.baselib_toolbar);
            setSupportActionBar(mToolbar);
        } else {
            setContentView(getContentViewId());
        }
        // Created after the content view, before the hooks, so initView and later hooks can use
        // viewModel.
        viewModel = createViewModel();
        // Runs after setContentView so the placeholder id can be found, and before initView so
        // subclasses see multiStateView.
        initPlaceholder();
        initStatusBar();
        initView();
        initListener();
        initData();
        bindData();
    }

    @SuppressWarnings("unchecked")
    private VM createViewModel() {
        // Fallback when the direct superclass has no type argument, for example a screen that
        // extends another screen subclass.
        Class<VM> clazz = (Class<VM>) ProjectViewModel.class;
        // Only the direct superclass is checked, so the type argument must be written on the class
        // that directly extends this one.
        if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
            clazz = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        // The provider is scoped to this activity, so the same view model instance comes back
        // after a configuration change.
        VM model = ViewModelProviders.of(this).get(clazz);
        // Observed with this activity as owner, so statuses arrive only while it is started and
        // the observer goes away on destroy.
        model.getPageStatus().observe(this, new Observer<PageStatus>() {
            @Override
            public void onChanged(@Nullable PageStatus status) {
                onPageStatus(status);
            }
        });
        return model;
    }

    private void initPlaceholder() {
        if (getPlaceholderViewId() != 0) {
            multiStateView = wrapPlaceholder(findViewById(getPlaceholderViewId()), getEmptyView());
        }
    }

    /**
     * Puts a MultiStateView where the placeholder view was, with the placeholder as its content
     * under the loading, error and empty overlays.
     */
    public static MultiStateView wrapPlaceholder(View placeholder, MultiStateView.IEmptyView emptyView) {
        // Needs a placeholder that already has a ViewGroup parent; the state view takes its place
        // in that parent.
        Context context = placeholder.getContext();
        TextView error = new TextView(context);
        error.setText(R.string.baselib_load_error);
        // The loading overlay is a plain progress bar and the error overlay a text view with the
        // load-error string.
        MultiStateView stateView = new MultiStateView(context, new StateView(new ProgressBar(context)), new StateView(error), emptyView);
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        // Keeping the index and layout params lets the state view sit where the placeholder was
        // with its layout rules; for example a third child (index 2) with weight 1 becomes a state
        // view at index 2 with weight 1.
        int index = parent.indexOfChild(placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        parent.removeViewAt(index);
        // The placeholder goes in at index 0, under the overlays, and fills the state view.
        stateView.addView(placeholder, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(stateView, index, params);
        return stateView;
    }

    /**
     * Null statuses are ignored.
     */
    protected void onPageStatus(PageStatus status) {
        if (status == null) {
            return;
        }
        switch (status) {
            case DialogShowStatus:
                showLoadingDialog();
                break;
            case DialogHideStatus:
                hideLoadingDialog();
                break;
            case LoadingStatus:
                showLoadingView();
                break;
            case ErrorStatus:
                showErrorView();
                break;
            case EmptyStatus:
                showEmptyView();
                break;
            // Covers SuccessStatus, which shows the content view.
            default:
                showSuccessView();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means no menu of its own, leaving the default behavior.
        if (getMenuLayoutId() != 0) {
            getMenuInflater().inflate(getMenuLayoutId(), menu);
            initMenu(menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps the toolbar title in step when a toolbar was set up.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void showLoadingDialog() {
        // Built once and not cancelable, so back does not close it; only hideLoadingDialog or
        // onDestroy does.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // Skips showing while finishing and does not show it twice.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideToolBar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        if (multiStateView != null) {
            multiStateView.showLoading();
        }
    }

    public void showErrorView() {
        if (multiStateView != null) {
            multiStateView.showError();
        }
    }

    public void showEmptyView() {
        if (multiStateView != null) {
            multiStateView.showEmptyView();
        }
    }

    public void showSuccessView() {
        if (multiStateView != null) {
            multiStateView.showSuccess();
        }
    }

    /**
     * Asks for the permissions through the permission dialog, unless all are granted already.
     */
    public void requestPermissionWithDialog(PermissionDialog.PermissionCallback callback, String... permissions) {
        // When every permission is already granted, the callback gets true at once and no dialog
        // appears.
        if (PermissionUtils.hasPermission(this, permissions)) {
            callback.onPermissionResult(true);
            return;
        }
        new PermissionDialog.Builder(this)
                .setPermissions(Arrays.asList(permissions))
                .setPermissionCallback(callback)
                .build()
                .show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window is not left attached to a dead
        // activity.
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * A loading or error overlay of the placeholder.
     */
    public static class StateView implements MultiStateView.ILoadingView, MultiStateView.IErrorView {
        private final View view;

        public StateView(View view) {
            this.view = view;
            // Centered at its own size inside the state view, and hidden until shown.
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setVisibility(View.GONE);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            view.setVisibility(View.GONE);
        }
    }
}
