package com.jd.yocial.baselib.login.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.router.RouterManger;

public class LoginPolicyFragment extends BottomSheetDialogFragment implements View.OnClickListener {

	private String POLICY_JD_USER = "https://help.store.example/app/register_info.html";
	private String POLICY_JD_HIDE = "https://help.store.example/app/private_policy.html";
	private String POLICY_LWW_USER = "https://support.app.example/support/user-agreement";
	private String POLICY_LWW_HIDE = "https://support.app.example/support/privacy-policy";

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View mRootView = inflater.inflate(R.layout.baselib_login_dialog_policy_layout, container, false);
		View btnJdUser = mRootView.findViewById(R.id.login_policy_dialog_tv_jduser);
		View btnJdHide = mRootView.findViewById(R.id.login_policy_dialog_tv_jdhide);
		TextView btnLwwUser = mRootView.findViewById(R.id.login_policy_dialog_tv_lwwuser);
		TextView btnLwwHide = mRootView.findViewById(R.id.login_policy_dialog_tv_lwwhide);

		// The labels are built at run time by joining the host application name with a fixed
		// suffix.
		btnLwwUser.setText(String.format("%s用户协议", getResources().getString(R.string.host_application_name)));
		btnLwwHide.setText(String.format("%s隐私协议", getResources().getString(R.string.host_application_name)));


		btnJdUser.setOnClickListener(this);
		btnJdHide.setOnClickListener(this);
		btnLwwUser.setOnClickListener(this);
		btnLwwHide.setOnClickListener(this);

		return mRootView;
	}

	@Override
	public void onClick(View v) {
		// A click on any view other than these four does nothing.
		int clickedId = v.getId();
		if (clickedId == R.id.login_policy_dialog_tv_jduser) {
			openPolicy(POLICY_JD_USER);
		} else if (clickedId == R.id.login_policy_dialog_tv_jdhide) {
			openPolicy(POLICY_JD_HIDE);
		} else if (clickedId == R.id.login_policy_dialog_tv_lwwuser) {
			openPolicy(POLICY_LWW_USER);
		} else if (clickedId == R.id.login_policy_dialog_tv_lwwhide) {
			openPolicy(POLICY_LWW_HIDE);
		}
	}


	private void openPolicy(String url) {
		String host = "yocial://webview";
		// The policy address goes through Uri.encode before appendQueryParameter adds it under
		// url.
		Uri uri = Uri.parse(host).buildUpon()
				.appendQueryParameter("url", Uri.encode(url))
				.build();
		// With no activity attached, nothing is routed, but the sheet is still dismissed.
		if (getActivity() != null)
			RouterManger.route(uri.toString(), getActivity());
		dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// design_bottom_sheet is the design library's container for the sheet; a transparent
		// background there leaves only the inflated layout's own background visible.
		getDialog().getWindow()
				.findViewById(android.support.design.R.id.design_bottom_sheet)
				.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}
}
