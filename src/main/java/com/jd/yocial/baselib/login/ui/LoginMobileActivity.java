/*
 * Runs phone-number login. The number field enables the code button only while it holds exactly 11
 * characters and the policy box is checked. A tap validates the number and asks the login helper
 * for a captcha session. A plain success sends the SMS request with an empty sid and token. A
 * failure that carries a sid starts a Verify check, and verifyCallback then resends the request
 * with that sid and the returned token. The SMS outcomes open VerifySmsCodeActivity for a result,
 * and an OK result there finishes this screen with RESULT_OK.
 */
package com.jd.yocial.baselib.login.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.jd.android.sdk.partnerlib.R;
import com.jd.verify.SSLDialogCallback;
import com.jd.verify.Verify;
import com.jd.verify.model.IninVerifyInfo;
import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.login.vm.LoginViewModel;
import com.jd.yocial.baselib.router.RouterConfig;
import com.jd.yocial.baselib.ui.debug.DebugConfigActivity;
import com.jd.yocial.baselib.util.KeyboardUtil;
import com.jd.yocial.baselib.util.LogUtils;
import com.jd.yocial.baselib.util.ScreenUtil;
import com.jd.yocial.baselib.util.UserUtil;
import com.jd.yocial.baselib.util.Util;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

public class LoginMobileActivity extends ProjectActivity<LoginViewModel> implements View.OnClickListener {
	/**
	 * Request code used when opening VerifySmsCodeActivity; onActivityResult matches on it to know
	 * the SMS step reported back.
	 */
	private static int REQ_CODE_SMS = 111;
	public static final int LOGIN_REQUEST_CDOE = 155;

	private FrameLayout flLottieLayout;
	private LottieAnimationView lottieAnimationView;
	private EditText etPhoneNum;
	private CheckBox checkboxReadPolicy;
	private TextView tvReadPolicy;
	private ImageView ivClearNumber;
	private Button tvGetVerificationCode;
	/**
	 * Assigned only here in this class, so this default picks the validation branch in
	 * checkCanGetCode and is the code sent to the helper and the SMS screen.
	 */
	private String countryCode = "86";
	private WJLoginHelper helper;
	/**
	 * Captured in checkCanGetCode and read later by the async session and verify callbacks, so
	 * they use the number as it was when the button was tapped.
	 */
	private String phoneNum;
	/**
	 * Holds the session id from a failed captcha-sid call; verifyCallback.onSuccess sends it with
	 * the verify token.
	 */
	private String sid = "";
	private Verify verify;
	/**
	 * Counts taps on the animation area in debug builds; it goes back to 0 when the fifth tap
	 * opens the debug screen.
	 */
	int hitCount;


	@Override
	protected int getPlaceholderViewId() {
		return 0;
	}

	@Override
	protected void initData() {
		initLoginSdk();
	}

	/**
	 * Both objects are dereferenced in getSessionId and its callbacks, so they must be set before
	 * the code button can be used.
	 */
	private void initLoginSdk() {
		helper = UserUtil.getWJLoginHelper();
		verify = Verify.getInstance();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.baselib_activity_mobile_login;
	}

	@Override
	protected void initListener() {
		tvGetVerificationCode.setOnClickListener(this);
		flLottieLayout.setOnClickListener(this);
		ivClearNumber.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		findViews();
		loadLottieView();
		// Starts disabled; the text watcher and checkbox listener below are the only places that
		// turn it on.
		tvGetVerificationCode.setEnabled(false);

		String policy = "我已阅读并同意“梨喔喔”相关政策与协议。";
		SpannableString spannableString = new SpannableString(policy);
		// Finds the curly quotes in the policy text, at 7 and 11, so the clickable span covers the
		// quoted name with both quotes.
		int start = policy.indexOf("“");
		int end = policy.lastIndexOf("”");

		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showPolicyDialog();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#7166F9"));
				ds.setUnderlineText(false);
			}
		}, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvReadPolicy.setText(spannableString);
		tvReadPolicy.setMovementMethod(LinkMovementMethod.getInstance());

		etPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();
				// The clear icon is shown only while the field has text.
				if (TextUtils.isEmpty(phone)) {
					ivClearNumber.setVisibility(View.GONE);
				} else {
					ivClearNumber.setVisibility(View.VISIBLE);
				}

				// Only the length is checked here, not digits: 10 characters keep the button off
				// whatever the checkbox says, and at exactly 11 the button follows the checkbox.
				if (TextUtils.isEmpty(phone) || phone.length() != 11) {
					tvGetVerificationCode.setEnabled(false);
					return;
				}
				tvGetVerificationCode.setEnabled(checkboxReadPolicy.isChecked());
			}
		});

		checkboxReadPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirrors the watcher so the button ends up right whichever comes last, typing the
				// number or ticking the box.
				if (!isChecked) {
					tvGetVerificationCode.setEnabled(false);
				} else {
					String phone = etPhoneNum.getText().toString();
					tvGetVerificationCode.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11);
				}
			}
		});
	}

	private void findViews() {
		flLottieLayout = findViewById(R.id.login_fl_lottie_layout);
		lottieAnimationView = findViewById(R.id.login_lottieAnimationView);
		etPhoneNum = findViewById(R.id.login_et_phonenum);
		ivClearNumber = findViewById(R.id.login_iv_clear_number);
		tvGetVerificationCode = findViewById(R.id.login_tv_get_verification_code);
		tvReadPolicy = findViewById(R.id.login_tv_read_policy);
		checkboxReadPolicy = findViewById(R.id.login_checkbox_read_policy);
	}


	private void showPolicyDialog() {
		LoginPolicyFragment policyFragment = new LoginPolicyFragment();
		policyFragment.show(getSupportFragmentManager(), "policy");
	}

	private void loadLottieView() {
		LottieCompositionFactory.fromRawRes(LoginMobileActivity.this, R.raw.login_has_text)
				.addListener(new LottieListener<LottieComposition>() {
					@Override
					public void onResult(LottieComposition composition) {

						// Scales the animation to screen width while keeping its aspect ratio: a
						// 375x300 composition on a 1080-pixel-wide screen gives 300 * 1080 / 375 =
						// 864 pixels of height.
						int screenWidth = ScreenUtil.getScreenWidth(LoginMobileActivity.this);
						int compWidth = composition.getBounds().width();
						int height = composition.getBounds().height() * screenWidth / compWidth;
						// Width matches the parent and only the height is replaced by the scaled
						// value; these are RelativeLayout params, so they suit a RelativeLayout
						// parent.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						lp.height = height;

						flLottieLayout.setLayoutParams(lp);
						lottieAnimationView.setComposition(composition);
						// Plays once at 0.7 speed; a repeat count of 0 means no replay.
						lottieAnimationView.setSpeed(0.7F);
						lottieAnimationView.setRepeatCount(0);
						lottieAnimationView.playAnimation();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_tv_get_verification_code) {
			// The fast-double-click guard keeps a second quick tap from starting a second session
			// request while the first is pending.
			if (!Util.isFastDoubleClick())
				checkCanGetCode();
		} else if (v.getId() == R.id.login_fl_lottie_layout){
			if (AppConfigLib.isDebug()) {
				hitCount++;
				// In debug builds the fifth tap on the animation opens DebugConfigActivity and
				// restarts the count.
				if (hitCount > 4) {
					hitCount = 0;
					activityHelper.openActivity(DebugConfigActivity.class);
				}
			}
		} else if (v.getId() == R.id.login_iv_clear_number) {
			// Clearing the text fires the watcher, which hides this icon and disables the code
			// button.
			etPhoneNum.setText("");
		}
	}

	private void checkCanGetCode() {
		// For code 86 the number must start with 1, have 11 or 12 characters and be all digits:
		// 13812345678 passes, 23812345678 and 1381234567 show the format toast.
		phoneNum = etPhoneNum.getText().toString();
		if ("86".equals(countryCode)) {
			if (!phoneNum.startsWith("1") || phoneNum.length() < 11 || phoneNum.length() > 12
					|| !isNumber(phoneNum)) {
				Toasts.text("手机号码格式错误");
				return;
			}

		} else if (!isNumber(phoneNum)) {
			Toasts.text("手机号码格式错误");
			return;
		} else if (TextUtils.equals("852", countryCode)
				|| TextUtils.equals("853", countryCode)
				|| TextUtils.equals("886", countryCode)) {
			if (!(phoneNum.length() >= 6 && phoneNum.length() <= 10)) {
				Toasts.text("手机号码格式错误");
				return;
			}
		}
		//隐藏输入法
		KeyboardUtil.hideKeyboard(etPhoneNum);
		// Only a number that passed the checks above reaches the session request.
		getSessionId();
	}

	/**
	 * matches() needs the whole string to be digits with at least one present, so an empty string
	 * or 138a returns false.
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 获取sessionid
	 */
	private void getSessionId() {
		// The loading dialog opened here is closed by the callbacks below or by those in
		// getMsgCode and verifyCallback.
		showBar(true);
		// On success no session check is needed, so the SMS request goes out with an empty sid and
		// token.
		helper.getCaptchaSid(3, new OnCommonCallback() {
			@Override
			public void onSuccess() {
				getMsgCode(phoneNum, "", "");
			}

			@Override
			public void onError(ErrorResult errorResult) {
				showBar(false);
				Toasts.text(errorResult.getErrorMsg());
			}

			@Override
			public void onFail(FailResult failResult) {
				showBar(false);
				int code = failResult.getReplyCode();
				LogUtils.d("code----", "PPPPPPPPP444code :" + code);
				// On failure the helper puts the session id in strVal; an empty value gets the
				// network toast instead of a verify check.
				sid = failResult.getStrVal();
				LogUtils.d("登陆sid", "---" + sid);
				if (!TextUtils.isEmpty(sid)) {
					// verifyCallback receives the outcome of this check, and its onSuccess
					// continues the flow.
					verify.init(sid, LoginMobileActivity.this, UserUtil.getDeviceId(), verifyCallback, null);
				} else {
					Toasts.text("网络好像有问题，请稍后试试吧～");
				}

			}
		});
	}


	/**
	 * The sid and token parameters hide the fields of the same name: they are empty after a plain
	 * captcha success, or the field sid and the verify token after a check.
	 */
	private void getMsgCode(final String phoneNum,final String sid,final String token) {
		// The fail processor's hooks get sorted failure cases from the helper, while the outer
		// callback overrides handle errors, other failures and success; every path hides the
		// loading dialog.
		helper.sendMsgCodeForPhoneNumLogin4JD(phoneNum, countryCode, sid,token, new OnDataCallback<SuccessResult>(new PhoneLoginFailProcessor() {
			@Override
			protected void onSendMsg(FailResult failResult) {
				super.onSendMsg(failResult);
				showBar(false);
				Log.d("code----", "PPPPPPPAA888HH" + failResult.getReplyCode());
				Toasts.text(failResult.getMessage());

				if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
					Toasts.text(failResult.getMessage());
				}
			}

			@Override
			protected void onCommonHandler(FailResult result) {
				super.onCommonHandler(result);
				showBar(false);
				String message = result.getMessage();
				// Code 31 opens the SMS screen with hasRegister false and -55 with true, both
				// using the countdown left from getPassTime; any other code only logs, and all of
				// them toast the message.
				if (result.getReplyCode() == 0x1f) {//31
					Log.d("code----", "PPPPPPPAA222HH" + result.getReplyCode());
					int time = getPassTime();
					intentToGetMsgCode(phoneNum, countryCode, time,false, message,sid,token);
				} else if (result.getReplyCode() == -0x37) {//-55
					Log.d("code----", "PPPPPPPAA333HH" + result.getReplyCode());
					int time = getPassTime();
					intentToGetMsgCode(phoneNum, countryCode, time,true,message,sid,token);
				} else {
					Log.d("code----", "PPPPPPPAA444HH" + result.getReplyCode());
				}
				Toasts.text(result.getMessage());
			}

			@Override
			protected void onSendMsgWithoutDialog(FailResult failResult) {
				super.onSendMsgWithoutDialog(failResult);
				showBar(false);
				Log.d("code----", "PPPPPPPAA999HH"+ failResult.getReplyCode());
				Toasts.text(failResult.getMessage());

				if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
					Toasts.text(failResult.getMessage());
				}
			}

			@Override
			protected void handleBetween0x77And0x7a(FailResult result) {
				super.handleBetween0x77And0x7a(result);
				showBar(false);
				Log.d("code----", "PPPPPPPAA777HH" + result.getReplyCode());
				Toasts.text(result.getMessage());
				if (TextUtils.isEmpty(result.getJumpResult().getUrl())) {
					Toasts.text(result.getMessage());
				}
			}

			@Override
			protected void handleBetween0x7bAnd0x7e(FailResult result) {
				super.handleBetween0x7bAnd0x7e(result);
				showBar(false);
				Log.d("code----", "PPPPPPPAA666HH" + result.getReplyCode());
				Toasts.text(result.getMessage());
			}

			@Override
			protected void accountNotExist(FailResult failResult) {
				super.accountNotExist(failResult);
				showBar(false);
				// Here the countdown comes from the failure's int value, and the SMS screen opens
				// with hasRegister false and an empty message.
				int time = failResult.getIntVal();
				Log.d("code----", "PPPPPPPAA555HH" + failResult.getReplyCode());
				intentToGetMsgCode(phoneNum, countryCode, time,false,"",sid,token);
			}

			@Override
			protected void handle0xb4(FailResult result) {
				super.handle0xb4(result);
				showBar(false);
				showBar(false);
				Toasts.text(result.getMessage());
				Log.d("code----", "PPPPPPPAA111" + result.getMessage() + "code=" + result.getReplyCode());

			}
		}) {
			@Override
			public void onError(ErrorResult errorResult) {
				showBar(false);
				LogUtils.d("code----", "PPPPPPPBBB222HH" + errorResult.getErrorCode());
				Toasts.text(errorResult.getErrorMsg());
			}

			@Override
			public void onFail(FailResult failResult) {
				showBar(false);
				if (failResult.getReplyCode() == 0x7) {
					Log.d("code----", "PPPPPPPBBB333HH" + failResult.getReplyCode());
				} else if (failResult.getReplyCode() == 0x1f) {
					Log.d("code----", "PPPPPPPBBB444HH" + failResult.getReplyCode());
				} else if (failResult.getReplyCode() == 0x17) {
					Log.d("code----", "PPPPPPPBBB555HH" + failResult.getReplyCode());
				} else {
					Log.d("code----", "PPPPPPPBBB6661HH" + failResult.getReplyCode());
				}

				Toasts.text(failResult.getMessage());
			}

			@Override
			public void beforeHandleResult() {
				showBar(false);
			}

			@Override
			public void onSuccess(SuccessResult successResult) {
				showBar(false);
				// Stays 0 when the result is null; a success always opens the SMS screen with
				// hasRegister true.
				int time = 0;
				if(successResult!=null){
					time = successResult.getIntVal();
				}
				intentToGetMsgCode(phoneNum, countryCode, time,true,"",sid,token);
				LogUtils.d("code----", "PPPPPPPBBB111HH");
			}
		});
	}

	/*
     * 获取登陆按钮需要倒计时的时间
     */
	private int getPassTime() {
		// Seconds since the SMS screen last exited are taken off its remaining countdown: with 60
		// remaining and an exit 25,000 ms ago, 60 - 25 = 35.
		int passTime = (int) ((System.currentTimeMillis() - VerifySmsCodeActivity.exitTime) / 1000L);
		int time = (VerifySmsCodeActivity.remainTime) - passTime;

		// After 70 seconds the result would be -10, so it is clamped to 0.
		if (time < 0) {
			time = 0;
		}

		return time;
	}


	private void intentToGetMsgCode(String phone, String countryCode, int remainTime, boolean hasRegister,String msg,String sid,String token) {
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phone);
		bundle.putString("countryCode", countryCode);
		// The countdown goes under the key pwdExpireTime, not a key named after the countdown.
		bundle.putInt("pwdExpireTime", remainTime);
		bundle.putBoolean("hasRegister", hasRegister);
		bundle.putString("msg", msg);
		bundle.putString("sid",sid);
		bundle.putString("token",token);
		bundle.putString(RouterConfig.PARAM_AUTO_JUMP, "1");
		// Opened for a result under REQ_CODE_SMS so onActivityResult can react when the SMS step
		// ends.
		activityHelper.openActivityForResult(VerifySmsCodeActivity.class,REQ_CODE_SMS, bundle,0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the SMS screen passes success upward and closes this screen; a
		// cancel leaves the user here to try again.
		if (requestCode == REQ_CODE_SMS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			AppManager.getInstance().finishCurrentActivity();
		}
	}

	private void showBar(boolean bshow) {
		if (bshow) {
			showLoadingDialog();
		} else {
			hideLoadingDialog();
		}
	}


	/**
	 * Built when the activity is constructed and passed to verify.init in getSessionId.
	 */
	SSLDialogCallback verifyCallback = new SSLDialogCallback() {
		@Override
		public void onSSLError() {
			showBar(false);
			Log.d("code----", "PPPPPPPP555");
		}

		@Override
		public void showButton(int buttonType) {
			showBar(false);
			Log.d("code----", "PPPPPPPP666" + buttonType);
		}

		@Override
		public void invalidSessiongId() {
			Log.d("code----", "PPPPPPPP777countryCode = " + countryCode);
			getSessionId();
		}

		@Override
		public void onSuccess(IninVerifyInfo verifyInfo) {
			showBar(false);
			Log.d("code----", "PPPPPPPPP888countryCode = " + countryCode);
			getMsgCode(phoneNum, sid, verifyInfo.getVt());//验证通过后，将verifyInfo.getVt()连同sid一并提交

		}

		@Override
		public void onFail(String errorMsg) {
			showBar(false);
			Log.d("code----", "PPPPPPPPPPP999" + errorMsg);
		}
	};
}
