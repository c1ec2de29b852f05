/*
 * Drives the SMS-code step of phone login: it shows a resend countdown, takes the typed code,
 * checks it through WJLoginHelper and then finishes the sign-in through LoginViewModel. A
 * successful check stores pin and A2, asks the view model to verify the user, and the observers in
 * bindData chain on from there. If the user list comes back empty, or the verify error is 3000, a
 * default user is created first. The user detail is then loaded, and the page either routes on or
 * closes. Resending goes through a captcha session id, an optional Verify challenge and the
 * send-SMS call, whose result restarts the countdown. The countdown is a java.util.Timer that
 * ticks off the UI thread and writes its text through runOnUiThread.
 */
package com.jd.yocial.baselib.login.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.gyf.immersionbar.ImmersionBar;
import com.jd.android.sdk.partnerlib.R;
import com.jd.verify.SSLDialogCallback;
import com.jd.verify.Verify;
import com.jd.verify.model.IninVerifyInfo;
import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.base.bean.SimpleResultBean;
import com.jd.yocial.baselib.base.bean.VerifyUserBean;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.login.LoginUtils;
import com.jd.yocial.baselib.login.view.VerificationCodeView;
import com.jd.yocial.baselib.login.vm.LoginViewModel;
import com.jd.yocial.baselib.router.RouterConfig;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.KeyboardUtil;
import com.jd.yocial.baselib.util.LogUtils;
import com.jd.yocial.baselib.util.SPUtils;
import com.jd.yocial.baselib.util.ScreenUtil;
import com.jd.yocial.baselib.util.UserUtil;
import com.jd.yocial.baselib.widget.view.Dialog;
import com.jd.yocial.baselib.widget.view.Toasts;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.SuccessResult;

import org.greenrobot.eventbus.EventBus;

/**
 * 短信验证输入页面
 */
public class VerifySmsCodeActivity extends ProjectActivity<LoginViewModel>
        implements View.OnClickListener {

    private LottieAnimationView lottieView;
    private TextView tvPhoneNum, tvTips, tvFeedback;
    private VerificationCodeView verificationcodeview;
    private Button btnLogin;
    private WJLoginHelper helper;
    private ImageView ivBack;
    private boolean hasRegister;

    /**
     * sid is replaced by getSessionId's failure path and later read by verifyCallback.onSuccess.
     * msgCode holds the last complete code reported by the code view, and checkMsgAndlogin sends
     * it.
     */
    private String phoneNum, countryCode, msg, sid, token, msgCode;
    private Verify verify;

    private int pwdExpireTime;

    private Timer timer;
    private TimerTask task;
    /**
     * Countdown seconds left before resend is allowed. The timer thread decrements it and the UI
     * runnables read it. It starts at 50 unless the bundle's pwdExpireTime, a send result or
     * getPassTime gives a nonzero value.
     */
    private int TIME_TAG = 50;
    /**
     * Set only by the create-user observer in bindData, then read by autoNavigate to send a
     * freshly created user straight to the newcomer test.
     */
    private boolean isNewRegister = false;//是否新 注册用户

    /**
     * Public static inputs to getPassTime: a moment in milliseconds and a wait in seconds. The
     * remaining wait is measured from exitTime.
     */
    public static long exitTime = 0;
    public static int remainTime = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.baselib_activity_verifiy_sms_code;
    }

    @Override
    protected void initView() {
        findViews();
        // Both SDK handles are fetched here, before any listener that uses them can fire.
        helper = UserUtil.getWJLoginHelper();
        verify = Verify.getInstance();
        String feedback = "收不到验证码？请拨打客服电话 955500";
        //收不到验证码？请拨打客服电话
        setTextSpannable(tvFeedback, feedback, "955500", "#7166F9");
        loadLottieView();
    }

    public static void setTextSpannable(TextView mText, String mAllText, String mSpantext, String mSpanColor) {
        // mSpantext must occur in mAllText: otherwise fStart is -1 and setSpan rejects the range.
        // For the feedback text the number starts after fifteen characters, so the span covers
        // indices 15 to 21.
        int fStart = mAllText.indexOf(mSpantext);
        int fend = fStart + mSpantext.length();
        SpannableStringBuilder style = new SpannableStringBuilder(mAllText);
        //设置文字颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor(mSpanColor)), fStart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mText.setText(style);
    }


    private void findViews() {
        ivBack = findViewById(R.id.login_smd_code_btn_back);
        lottieView = findViewById(R.id.verify_code_lottie);
        tvPhoneNum = findViewById(R.id.login_sms_code_tv_phone_num);
        verificationcodeview = findViewById(R.id.login_verificationcodeview);
        btnLogin = findViewById(R.id.login_sms_code_btn_login);
        tvTips = findViewById(R.id.login_sms_code_tv_tips);
        tvFeedback = findViewById(R.id.login_sms_code_tv_feedback);
        // Only the feedback view gets its listener here; the back and login buttons are wired in
        // initListener.
        tvFeedback.setOnClickListener(this);
    }

    private void loadLottieView() {
        final RelativeLayout flLottieLayout = findViewById(R.id.login_rl_code_layout);
        LottieCompositionFactory.fromRawRes(this, R.raw.login_no_words)
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition composition) {
                        int screenWidth = ScreenUtil.getScreenWidth(AppConfigLib.getAppContext());
                        int compWidth = composition.getBounds().width();
                        // Scales the animation's height to the full screen width while keeping its
                        // aspect ratio. For a 375x300 composition on a 1080 px wide screen,
                        // 300*1080/375 gives 864. Multiplying before dividing keeps the integer
                        // result exact.
                        int height = composition.getBounds().height() * screenWidth / compWidth;
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                        lp.height = height;
                        flLottieLayout.setLayoutParams(lp);

                        lottieView.setComposition(composition);
                        lottieView.setSpeed(0.7f);
                        // A repeat count of zero plays the animation once, at 0.7x speed.
                        lottieView.setRepeatCount(0);
                        lottieView.playAnimation();
                    }
                });
    }


    /**
     * 进行沉浸状态栏
     */
    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this).init();
    }


    @Override
    protected void initData() {

        // All screen inputs come from the launching bundle. Without it phoneNum stays null, and
        // checkMsgAndlogin will refuse to submit.
        if (mBundle != null) {
            phoneNum = mBundle.getString("phoneNum");
            countryCode = mBundle.getString("countryCode");
            msg = mBundle.getString("msg");
            sid = mBundle.getString("sid");
            token = mBundle.getString("token");
            pwdExpireTime = mBundle.getInt("pwdExpireTime");
            hasRegister = mBundle.getBoolean("hasRegister");
        }

        // An absent pwdExpireTime reads as 0, so the 50-second default is kept.
        if (pwdExpireTime != 0) {
            TIME_TAG = pwdExpireTime;
        }

        if (!TextUtils.isEmpty(msg)) {
            Toasts.text(msg);
        }
        tvPhoneNum.setText("验证码已发送至" + phoneNum);

        // Starts counting at once because the code was already sent before this page opened, as
        // the phone text above says.
        setTimer(TIME_TAG);

        verificationcodeview.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                msgCode = content;
                // The login button is enabled only while a full code is entered. onNotComplete
                // disables it again but leaves the old msgCode in place.
                btnLogin.setEnabled(true);
            }

            @Override
            public void onNotComplete() {
                btnLogin.setEnabled(false);
            }
        });

        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取短信之前先触发验证码SDK
                getSessionId();
            }
        });

        /**
         * 手动唤起键盘
         */
        KeyboardUtil.showKeyboard(verificationcodeview);
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }


    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_smd_code_btn_back) {
            showTypeDialog("点击“返回”将中断操作，确定返回？", "", "确定", "back", "");
        } else if (v.getId() == R.id.login_sms_code_btn_login) {
            // Both branches run the same check-and-login call. Whether a user must be created is
            // decided later, from the verify result in bindData, not from hasRegister.
            if (hasRegister) {
                //已注册 跳过注册 直接登录
                Log.d(TAG, "already register");
                checkMsgAndlogin();
            } else {
                //未注册 则注册
                Log.d(TAG, "no register");
                checkMsgAndlogin();
            }
        } else if (v.getId() == R.id.login_sms_code_tv_feedback) {//反馈
            Uri uri = Uri.parse("tel: 955500");
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);
        }
    }


    /**
     * Shows a one-button dialog whose positive action depends on tag. "upgrade" and "fengkong"
     * open url in the web view, "regist" retries the code check and "back" finishes the page. Any
     * other tag, including an empty one, only lets the dialog be dismissed.
     */
    private void showTypeDialog(String strMsg, String title, String buttonStr, final String tag, final String url) {
        new Dialog.Builder(this)
                .setIcon(Dialog.ICON_CRY)
                .setTitle(title)
                .setContent(strMsg)
                .setPositiveBtn(buttonStr, new Dialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        if ("upgrade".equals(tag)) {
                            LoginUtils.jumpToWebView(VerifySmsCodeActivity.this, url);
                        } else if ("fengkong".equals(tag)) {
                            LoginUtils.jumpToWebView(VerifySmsCodeActivity.this, url);
                        } else if ("regist".equals(tag)) {
                            checkMsgAndlogin();
                        } else if ("back".equals(tag)) {
                            activityHelper.onFinishActivity();

                        }
                    }
                })
                .setCloseBtnVisible(true)
                .build()
                .show();
    }


    /**
     * 校验短信验证码，并登录
     */
    private void checkMsgAndlogin() {
        // Accepts only numbers that start with 1 and have 11 or 12 characters. A 10-digit number,
        // or one starting with 0, is stopped here before any network call.
        if (TextUtils.isEmpty(phoneNum) || !phoneNum.startsWith("1") || phoneNum.length() < 11 || phoneNum.length() > 12) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(msgCode)) {
            Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // The loading dialog is closed by beforeHandleResult, which the callback runs before the
        // success or fail handlers.
        showBar(true);
        helper.checkMsgCodeForPhoneNumLogin4JD(phoneNum, msgCode, countryCode, new OnLoginCallback(new PhoneLoginFailProcessor() {
            @Override
            protected void handle0xb4(FailResult failResult) {
                super.handle0xb4(failResult);
                String message = failResult.getMessage();
                Log.d(TAG, "getMsg handle0xb4 message"+ message + "  code=" + failResult.getReplyCode());
            }

            @Override
            protected void handle0x73(FailResult fr) {
                super.handle0x73(fr);
                // 0x73 is decimal 115, the same reply code onFail sends to the history-check page.
                // Both paths hand the phone number over and finish this page.
                intentToHistory(phoneNum);
            }

            @Override
            protected void onCommonHandler(FailResult failResult) {
                super.onCommonHandler(failResult);
                // Reply code 49 is handled silently here; every other common failure shows the
                // server message.
                if (49 != failResult.getReplyCode()) {
                    Toasts.text(failResult.getMessage());
                }
            }

            @Override
            protected void accountNotExist(FailResult failResult) {
                super.accountNotExist(failResult);
            }

            @Override
            protected void handleBetween0x7bAnd0x7e(FailResult failResult) {
                super.handleBetween0x7bAnd0x7e(failResult);
                Log.d(TAG, "getMessageCode handleBetween0x7bAnd0x7e Message");
                Toasts.text(failResult.getMessage());
            }

            @Override
            protected void handleBetween0x77And0x7a(FailResult failResult) {
                super.handleBetween0x77And0x7a(failResult);
                Log.d(TAG, "getMessageCode handleBetween0x77And0x7a Message");
                // If no jump URL is given, only the message is shown. Otherwise the upgrade dialog
                // opens that URL in the web view.
                if (TextUtils.isEmpty(failResult.getJumpResult().getUrl())) {
                    Toasts.text(failResult.getMessage());
                } else {
                    //弹出版本升级框
                    try {
                        showTypeDialog(failResult.getMessage(), "", "确定", "upgrade", failResult.getJumpResult().getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onSendMsg(FailResult failResult) {
                super.onSendMsg(failResult);
                Log.d(TAG, "getMessageCode onSendMsg Message");
                // The web flow needs both a URL and a token; if either is empty, only the message
                // is shown.
                if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                    Toasts.text(failResult.getMessage());
                } else {
                    // The token-bearing URL is built first and then offered through the "fengkong"
                    // dialog, so the web view opens only after the user confirms.
                    String fullBindUrl = jumpFengkongM(failResult.getJumpResult().getUrl(), failResult.getJumpResult().getToken());
                    showTypeDialog(failResult.getMessage(), "", "确定", "fengkong", fullBindUrl);
                }
            }

            @Override
            protected void onSendMsgWithoutDialog(FailResult failResult) {
                super.onSendMsgWithoutDialog(failResult);
                Log.d(TAG, "getMessageCode onSendMsgWithoutDialog Message");
                if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                    Toasts.text(failResult.getMessage());
                } else {

                    // Unlike onSendMsg, this case skips the dialog and opens the built URL
                    // directly.
                    String fullBindUrl = jumpFengkongM(failResult.getJumpResult().getUrl(), failResult.getJumpResult().getToken());
                    //直接跳转
                    if (!TextUtils.isEmpty(fullBindUrl)) {
                        LoginUtils.jumpToWebView(VerifySmsCodeActivity.this, fullBindUrl);
                    }

                }
            }
        }) {

            @Override
            public void beforeHandleResult() {
                showBar(false);
            }

            @Override
            public void onSuccess() {
                // Success only means the SMS code was accepted. The app session is finished
                // through toMainPre and the observers in bindData.
                toMainPre();
            }

            @Override
            public void onError(ErrorResult error) {
                Toasts.text(error + "");
            }

            @Override
            public void onFail(FailResult failResult) {
                // 115 goes to the history-check page instead of showing a toast.
                if (failResult != null && 115 == failResult.getReplyCode()) {
                    intentToHistory(phoneNum);
                } else {
                    Toasts.text(failResult.getMessage());
                }
            }
        });
    }

    private String jumpFengkongM(String url, String token) {
        // Uses positional arguments: 1 is the base URL, 2 is the appid and 3 is the token.
        // returnurl is the app's own scheme used to come back after the web flow.
        return String.format("%1$s?appid=%2$s&token=%3$s&returnurl=" + LoginWebActivity.RETURN_URL, url, 927, token);
    }

    /**
     * 跳转到JD验证-历史完善
     */
    private void intentToHistory(String phone) {
        Bundle b = new Bundle();
        b.putString("phoneNum", phone);
        b.putString("countryCode", countryCode);

        // Passes the phone and country code on, then finishes this page, so going back from the
        // history page skips the code screen.
        activityHelper.openActivity(JDCheckHistoryPersonActivity.class, b, 0);
        activityHelper.onFinishActivity();
    }

    private void toMainPre() {
        // pin and A2 are the login SDK's session values after a successful code check. They are
        // saved before the verify request is made.
        String pin = helper.getPin();
        String a2 = helper.getA2();
        //上传服务器获取token 和用户信息
        SPUtils.put("yocial_pin_key", pin);
        SPUtils.put("yocial_a2_key", a2);
        // The answer arrives through the VerifyUserBean observer in bindData, not as a return
        // value.
        viewModel.getVerifyUserResult();
    }

    private void autoNavigate() {

        // Posted sticky so subscribers that register after this page routes away still get the
        // current user.
        EventBus.getDefault().postSticky(UserInfoBean.getInstance());

        // A user created during this login goes to the newcomer test without checking the
        // indicator map.
        if (isNewRegister) {
            LogUtils.w("跳转", "新注册用户");
            RouterManger.route("yocial://newcommer_test", this);

        } else {
            // The map comes from the VerifyUserBean singleton, which the VerifyUserBean observer
            // in bindData fills before the detail request that leads here.
            final HashMap<String, VerifyUserBean.CommonIndicatorListBean> verifyUserMap = VerifyUserBean.getInstance().getData();
            //检测用户资料完整度和判断是否为新人第一次服务测试
            // user_measure is checked before complete_info, so an unfinished newcomer test wins
            // over an incomplete profile. Keys are the string form of the enum constants, which
            // must match the names stored from getName() in bindData.
            if (verifyUserMap != null && verifyUserMap.get(VerifyUserBean.Type.user_measure + "") != null && !verifyUserMap.get(VerifyUserBean.Type.user_measure + "").isValue()) {
                //新人 测试
                LogUtils.w("跳转", "新人测试");
                RouterManger.route("yocial://newcommer_test", this);

            } else if (verifyUserMap != null && verifyUserMap.get(VerifyUserBean.Type.complete_info + "") != null && !verifyUserMap.get(VerifyUserBean.Type.complete_info + "").isValue()) {
                //完善资料
                LogUtils.w("跳转", "完善资料");
                RouterManger.route("yocial://fill_profile/", this);

            } else {
                LogUtils.w("跳转", "邂逅");
                // With neither indicator present and false, including when the map is null, the
                // user goes to the default page.
                RouterManger.route("yocial://encounter/", this);
            }

            // Only the non-new-user branch reaches this close call after routing.
            closePage();

        }

    }

    private void closePage() {
        // RESULT_OK tells a caller that started this page for a result that login succeeded.
        setResult(Activity.RESULT_OK);
        //直接结束掉当前页面
        AppManager.getInstance().finishCurrentActivity();
    }

    //能否跳转
    private boolean isAutoNavigate() {
        if (mBundle != null) {
            String autoJump = mBundle.getString(RouterConfig.PARAM_AUTO_JUMP);
            // Only the exact string "1" turns routing on. A missing key, a null bundle or any
            // other value means the page just closes.
            if (TextUtils.equals(autoJump, "1")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindData() {
        //关联用户基本信息
        viewModel.getLiveData(UserInfoBean.class)
                .observe(this, new Observer<UserInfoBean>() {
                    @Override
                    public void onChanged(@Nullable UserInfoBean result) {
                        // Marks the user as logged in before merging into the shared singleton, so
                        // autoNavigate posts an already-updated instance.
                        if (result != null) {
                            result.setLogin(true);
                            UserInfoBean.getInstance().update(result);
                            if (isAutoNavigate()) {
                                autoNavigate();
                            } else {
                                closePage();
                            }
                        }
                    }

                });

        //注册
        viewModel.getLiveData(Object.class)
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object result) {
                        if (result != null) {
                            // A non-null value here means the default user was just created. The
                            // flag is set before the detail request so autoNavigate sees it.
                            isNewRegister = true;
                            Toasts.success("创建用户成功");
                            //创建用户成功之后，获取用户信息
                            viewModel.getShowUserDetailResult();
                        }
                    }
                });

        //根据verifyUserMap 检测用户状态
        final HashMap<String, VerifyUserBean.CommonIndicatorListBean> verifyUserMap = new HashMap<>();
        viewModel.getLiveData(VerifyUserBean.class)
                .observe(this, new Observer<VerifyUserBean>() {
                    @Override
                    public void onChanged(@Nullable VerifyUserBean resultBean) {
                        // An empty or missing indicator list is treated as an unknown user, so the
                        // default-user creation call runs instead of loading details.
                        if (resultBean != null && resultBean.getCommonIndicatorList() != null && resultBean.getCommonIndicatorList().size() > 0) {
                            for (VerifyUserBean.CommonIndicatorListBean listBean : resultBean.getCommonIndicatorList()) {
                                // Keys are the indicator names from the server. autoNavigate looks
                                // them up by the Type enum's string form, so the two must match.
                                verifyUserMap.put(listBean.getName(), listBean);
                            }
                            VerifyUserBean.getInstance().setData(verifyUserMap);
                            viewModel.getShowUserDetailResult();
                        } else {
                            viewModel.getCreateDefaultUserResult();
                        }

                    }
                });
        viewModel.getLiveDataByKey(LoginViewModel.KEY_VERIFY_ERROR)
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        // Only error code 3000 is acted on; any other code leaves the flow where
                        // it stopped.
                        String code = o.toString();
                        if ("3000".equals(code)) {// 错误码返回3000时，认为用户还没创建，需要调创建用户接口
                            viewModel.getCreateDefaultUserResult();
                        }
                    }
                });

        //问题反馈
        viewModel.getLiveData(SimpleResultBean.class)
                .observe(this, new Observer<SimpleResultBean>() {
                    @Override
                    public void onChanged(@Nullable SimpleResultBean resultBean) {
                        // The loading dialog is hidden whatever the result. A null bean counts as
                        // a failure.
                        hideLoadingDialog();
                        if (resultBean != null && resultBean.isResultOk()) {
                            Toasts.success("您的问题反馈已提交成功");
                        } else {
                            Toasts.fail("问题反馈提交失败");
                        }
                    }
                });
    }

    private void showBar(boolean bshow) {
        if (bshow) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }

    }


    /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTypeDialog("", "点击“返回”将中断操作，确定返回？", "确定", "back", "");
            // Returning true consumes the back key, so the page stays open until the dialog's
            // "back" action finishes it.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
        // Cancelling stops further ticks, which would otherwise keep posting text updates to a
        // destroyed page.
        if (timer != null) {
            timer.cancel();
        }
    }

    private Disposable intervalDisposable;

    private void setTimer(int time) {
        // A time of 0 keeps the current TIME_TAG. After a finished countdown TIME_TAG is 0, so the
        // first tick at once shows the resend text again.
        if (time != 0) {
            TIME_TAG = time;
        }

        // Each call creates a new Timer and overwrites task and timer. The tick and the UI
        // runnables read the fields, not the locals.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {

                // The tick that finds zero re-enables resend and stops the timer. Cancelling runs
                // on the UI thread, where the fields are also nulled.
                if (TIME_TAG == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTips.setText("重新发送");
                            tvTips.setEnabled(true);
                            if (task != null) {
                                task.cancel();
                                task = null;
                            }

                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                            }
                        }
                    });
                } else {
                    // Decrement happens before the text update. Starting from 50, the tick at time
                    // 0 shows 49s, then one step a second down to 0s. The following tick shows the
                    // resend text, about 50 seconds after start.
                    TIME_TAG--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 设置按钮为灰色，这时是不能点击的
                            tvTips.setEnabled(false);
                            tvTips.setText(TIME_TAG + "s后重新获取");
                        }
                    });
                }

            }
        };
        // First run at once, then every 1000 ms on the Timer's own thread. That is why every view
        // change goes through runOnUiThread.
        timer.schedule(task, 0, 1000);//java定时器 ，异步  时间单位是毫秒

    }


    /**
     * 沉浸状态栏
     */
    private void resetStatusBar() {
        // From Lollipop on, the status bar is made transparent and the content is laid out under
        // it. Clearing the translucent flags first lets setStatusBarColor take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    private void getSessionId() {
        showBar(true);
        // 验证码业务码为3
        helper.getCaptchaSid(3, new OnCommonCallback() {
            @Override
            public void onSuccess() {
                showBar(false);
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

                Log.d("code----", "PPPPPPPPP444code :" + failResult.getReplyCode());
                // In this path the failure result carries the session id in strVal. The id is
                // stored in the field because verifyCallback.onSuccess reads it later. An empty id
                // ends the flow with only the loading dialog hidden.
                sid = failResult.getStrVal();

                System.out.println("999999999" + sid);
                if (!TextUtils.isEmpty(sid)) {
                    // Verify shows its challenge and reports back through verifyCallback, using
                    // the device id from UserUtil.
                    verify.init(sid, VerifySmsCodeActivity.this, UserUtil.getDeviceId(), verifyCallback, null);
                }
            }
        });

    }

    SSLDialogCallback verifyCallback = new SSLDialogCallback() {
        @Override
        public void onSSLError() {
            showBar(false);

            Log.d("code----", "PPPPPPPP555");
        }

        @Override
        public void showButton(int viewheight) {
            showBar(false);
            // 可以在这里根据验证码框的视图的大小，进行相应的布局
            //viewheight值为一像素值，需要自行在进行屏幕适配
            Log.d("code----", "PPPPPPPP666" + viewheight);

        }

        @Override
        public void invalidSessiongId() {
            // sessionID失效时候，重新请求sessionID
            Log.d("code----", "PPPPPPPP777" + "countryCode = " + countryCode);

            // An expired session restarts the whole captcha step. The loop goes on as long as
            // Verify keeps reporting the id as invalid.
            getSessionId();
        }

        @Override
        public void onSuccess(IninVerifyInfo verifyInfo) {
            showBar(false);
            Log.d("code----", "PPPPPPPPP888" + "countryCode = " + countryCode);
            // The vt value from the passed challenge goes with the stored sid into the SMS
            // request.
            getMsgCode(phoneNum, sid, verifyInfo.getVt());
        }

        @Override
        public void onFail(String msg) {
            showBar(false);
            Log.d("code----", "PPPPPPPPPPP999" + msg);
        }
    };


    /**
     * 发送短信验证码
     */
    private void getMsgCode(String phoneNum, String sid, String vt) {
        // phoneNum and sid here are the parameters, which hide the fields of the same name.
        // countryCode is still read from the field.
        helper.sendMsgCodeForPhoneNumLogin4JD(phoneNum, countryCode, sid, vt,
                new OnDataCallback<SuccessResult>(new PhoneLoginFailProcessor() {
                    @Override
                    protected void handle0xb4(FailResult failResult) {
                        super.handle0xb4(failResult);
                        showBar(false);
                        showBar(false);
                        Toasts.text(failResult.getMessage());

                        Log.d("code----", "PPPPPPPAA111" + failResult.getMessage() + "code=" + failResult.getReplyCode());
                    }

                    @Override
                    protected void onCommonHandler(FailResult failResult) {
                        super.onCommonHandler(failResult);
                        showBar(false);
                        failResult.getMessage();
                        // Reply codes 31 and -55 restart the countdown with the wait left from
                        // getPassTime. All codes still show the server message below.
                        if (failResult.getReplyCode() == 31) {
                            Log.d("code----", "PPPPPPPAA222HH" + failResult.getReplyCode());
                            int time = getPassTime();
                            setTimer(time);
                        } else if (failResult.getReplyCode() == -55) {
                            Log.d("code----", "PPPPPPPAA333HH" + failResult.getReplyCode());
                            int time = getPassTime();
                            setTimer(time);
                        } else {
                            Log.d("code----", "PPPPPPPAA444HH" + failResult.getReplyCode());
                        }

                        Toasts.text(failResult.getMessage());
                    }

                    @Override
                    protected void accountNotExist(FailResult failResult) {
                        super.accountNotExist(failResult);
                        showBar(false);
                        Log.d("code----", "PPPPPPPAA555HH" + failResult.getReplyCode());
                        // Here the wait in seconds comes from the failure's intVal. A value of 0
                        // keeps the current TIME_TAG.
                        setTimer(failResult.getIntVal());
                    }

                    @Override
                    protected void handleBetween0x7bAnd0x7e(FailResult failResult) {
                        super.handleBetween0x7bAnd0x7e(failResult);
                        showBar(false);
                        Log.d("code----", "PPPPPPPAA666HH" + failResult.getReplyCode());
                        Toasts.text(failResult.getMessage());
                    }

                    @Override
                    protected void handleBetween0x77And0x7a(FailResult failResult) {
                        super.handleBetween0x77And0x7a(failResult);
                        showBar(false);
                        Log.d("code----", "PPPPPPPAA777HH" + failResult.getReplyCode());
                        Toasts.text(failResult.getMessage());
                        // The message has already been shown just above; this shows it again when
                        // there is no jump URL.
                        if (TextUtils.isEmpty(failResult.getJumpResult().getUrl())) {
                            Toasts.text(failResult.getMessage());
                        }
                    }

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
                    protected void onSendMsgWithoutDialog(FailResult failResult) {
                        super.onSendMsgWithoutDialog(failResult);
                        showBar(false);
                        Log.d("code----", "PPPPPPPAA999HH" + failResult.getReplyCode());
                        Toasts.text(failResult.getMessage());
                        if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                            Toasts.text(failResult.getMessage());
                        }
                    }
                }) {
                    @Override
                    public void beforeHandleResult() {
                        showBar(false);
                    }

                    @Override
                    public void onSuccess(SuccessResult result) {
                        showBar(false);
                        //发送短信成功——返回下次发送的等待时间（单位：秒）
                        int time = 0;
                        if (result != null) {
                            time = result.getIntVal();
                        }
                        // Restarts the countdown with the server's wait. With a null result, time
                        // stays 0 and TIME_TAG is kept as it was.
                        setTimer(time);

                        Log.d("code----", "PPPPPPPBBB111HH");
                    }

                    @Override
                    public void onError(ErrorResult error) {
                        showBar(false);
                        Log.d("code----", "PPPPPPPBBB222HH" + error.getErrorCode());
                        Toasts.text(error.getErrorMsg());

                    }

                    @Override
                    public void onFail(FailResult fr) {
                        showBar(false);
                        // Codes 7, 31 and 23 are only logged differently. Every failure ends with
                        // the same message toast.
                        if (fr.getReplyCode() == 7) {
                            Log.d("code----", "PPPPPPPBBB333HH" + fr.getReplyCode());
                        } else if (fr.getReplyCode() == 31) {
                            Log.d("code----", "PPPPPPPBBB444HH" + fr.getReplyCode());
                        } else if (fr.getReplyCode() == 23) {
                            Log.d("code----", "PPPPPPPBBB555HH" + fr.getReplyCode());
                        } else {
                            Log.d("code----", "PPPPPPPBBB6661HH" + fr.getReplyCode());
                        }
                        Toasts.text(fr.getMessage());
                    }
                });

    }


    /**
     * 获取距离下次请求的时间
     */
    private int getPassTime() {

        long time = System.currentTimeMillis();
        // Subtracts the seconds passed since exitTime from remainTime and clamps at zero. With
        // remainTime 60 and exitTime 10,500 ms ago, dis/1000 gives 10 and the result is 50. Once
        // 60 or more seconds have passed it returns 0, which setTimer treats as keep the current
        // TIME_TAG.
        long dis = time - exitTime;
        int passTime = (int) (dis / 1000);
        int xTime = remainTime - passTime;
        if (xTime < 0) {
            xTime = 0;
        }
        return xTime;
    }

}
