/*
 * Second login step: it asks for a past consignee name for a phone number that arrives in the
 * launch bundle, then checks the pair through WJLoginHelper. On success, toMainPre saves the SDK's
 * pin and A2 and asks the view model to verify the user. The observers registered in bindData then
 * chain further requests (create a default user, load user details) until a UserInfoBean arrives
 * and toMainActivity routes onward. Login failures are sorted by PhoneLoginFailProcessor callbacks
 * into toasts, a plain alert, or showTypeDialog. The dialog's tag decides whether its confirm
 * button opens a web page or returns to LoginMobileActivity.
 */
package com.jd.yocial.baselib.login.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.base.bean.VerifyUserBean;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.login.LoginUtils;
import com.jd.yocial.baselib.login.vm.LoginViewModel;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.ui.debug.DebugConfigActivity;
import com.jd.yocial.baselib.util.SPUtils;
import com.jd.yocial.baselib.util.UserUtil;
import com.jd.yocial.baselib.widget.view.Dialog;
import com.jd.yocial.baselib.widget.view.Toasts;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;

public class JDCheckHistoryPersonActivity extends ProjectActivity<LoginViewModel>  implements View.OnClickListener{
    ImageView ivBack;
    EditText etHistoryPerson;
    TextView tvCheckLogin;
    private String phoneNum;
    /**
     * Default dial code. initData replaces it with the bundle value, which is null if the bundle
     * has no countryCode entry.
     */
    private String countryCode="86";
    /**
     * Log tag used by the failure callbacks.
     */
    private final String TAG="历史收货人";

    @Override
    protected void initData() {

        // Without a bundle, phoneNum stays null, so checkHistoryAndlogin rejects every attempt
        // with the format toast.
        if (null!=mBundle){
            phoneNum = mBundle.getString("phoneNum");
            countryCode=mBundle.getString("countryCode");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.baselib_phonenum_login_checkhistory;
    }

    @Override
    protected void initView() {
        // Kept in a field because toMainPre reads pin and A2 from it after login, so initView must
        // have run before a check can succeed.
        helper=UserUtil.getWJLoginHelper();
        ivBack=findViewById(R.id.history_person_iv_back);
        etHistoryPerson=findViewById(R.id.history_person_et_person);
        tvCheckLogin=findViewById(R.id.history_person_tv_check_login);
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        tvCheckLogin.setOnClickListener(this);
        // A long press on the confirm button opens the debug configuration screen. Returning true
        // consumes the press, so onClick does not also fire.
        tvCheckLogin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activityHelper.openActivity(DebugConfigActivity.class);
                return true;
            }
        });
    }
    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.history_person_iv_back) {
            // Both the back icon and the hardware back key ask for confirmation first. The "back"
            // tag makes the dialog go to LoginMobileActivity.
            showTypeDialog("点击“返回”将中断操作，确定返回？", "", "确定", "back", "");
        } else if (v.getId()==R.id.history_person_tv_check_login){
            checkHistoryAndlogin();
        }
    }
    private void checkHistoryAndlogin() {
        String name = etHistoryPerson.getText().toString();
        // The phone is validated before the name, which is only tested once the phone passes. The
        // phone must start with 1 and be 11 or 12 characters long: a 1 followed by ten digits (11
        // characters) passes, while any value starting with 2 fails.
        if (TextUtils.isEmpty(phoneNum) || !phoneNum.startsWith("1") || phoneNum.length() < 11 || phoneNum.length() > 12) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "历史收货人不能为空", Toast.LENGTH_LONG).show();
        } else {

            // The loading dialog is shown before the request and hidden in beforeHandleResult.
            showBar(true);
            // Sends phone, country code and name. Results return through OnCommonCallback, and
            // failure codes are dispatched to the PhoneLoginFailProcessor overrides below.
            UserUtil.getWJLoginHelper().checkHistory4JDPhoneNumLoginNew(phoneNum, countryCode, name,
                    new OnCommonCallback(new PhoneLoginFailProcessor() {
                @Override
                protected void handle0xb4(FailResult failResult) {
                    super.handle0xb4(failResult);
                    String message =  failResult.getMessage();
                    Log.d(TAG,"getMsg handle0xb4 message"+message+"  code="+failResult.getReplyCode());
                }

                @Override
                protected void handle0x73(FailResult failResult) {
                    super.handle0x73(failResult);
                    intentToHistory(phoneNum);
                }

                @Override
                protected void onCommonHandler(FailResult failResult) {
                    super.onCommonHandler(failResult);
                    // A generic failure and an unknown account both just toast the server message.
                    Toast.makeText(JDCheckHistoryPersonActivity.this,failResult.getMessage(),Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void accountNotExist(FailResult failResult) {
                    super.accountNotExist(failResult);
                    Toast.makeText(JDCheckHistoryPersonActivity.this,failResult.getMessage(),Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void handleBetween0x7bAnd0x7e(FailResult failResult) {
                    super.handleBetween0x7bAnd0x7e(failResult);
                    Log.d(TAG,"getMessageCode handleBetween0x7bAnd0x7e Message");
                    // Codes 0x7b to 0x7e get a one-button system alert that only dismisses itself.
                    showOneBtnDialog(failResult.getMessage(), "确定");
                }

                @Override
                protected void handleBetween0x77And0x7a(FailResult failResult) {
                    super.handleBetween0x77And0x7a(failResult);
                    Log.d(TAG,"getMessageCode handleBetween0x77And0x7a Message");
                    // With no jump URL there is nothing to open, so only the message is shown.
                    // With one, the "upgrade" dialog opens it in LoginWebActivity on confirm.
                    if (TextUtils.isEmpty(failResult.getJumpResult().getUrl())) {
                        Toast.makeText(JDCheckHistoryPersonActivity.this, failResult.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            showTypeDialog(failResult.getMessage(), "", "确定", "upgrade", failResult.getJumpResult().getUrl());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onSendMsg(FailResult failResult) {
                    super.onSendMsg(failResult);
                    Log.d(TAG,"getMessageCode onSendMsg Message");
                    // jumpFengkongM needs both url and token to build the page link. If either is
                    // empty, the message is toasted instead.
                    if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                        Toast.makeText(JDCheckHistoryPersonActivity.this,failResult.getMessage(),Toast.LENGTH_SHORT).show();
                    } else {
                        String fullBindUrl = jumpFengkongM(failResult.getJumpResult().getUrl(), failResult.getJumpResult().getToken());
                        showTypeDialog(failResult.getMessage(), "", "确定", "fengkong", fullBindUrl);
                    }
                }

                @Override
                protected void onSendMsgWithoutDialog(FailResult failResult) {
                    super.onSendMsgWithoutDialog(failResult);
                    Log.d(TAG,"getMessageCode onSendMsgWithoutDialog Message");
                    // Same rule as onSendMsg, but the page opens right away with no confirm
                    // dialog.
                    if (TextUtils.isEmpty(failResult.getJumpResult().getUrl()) || TextUtils.isEmpty(failResult.getJumpResult().getToken())) {
                            Toast.makeText(JDCheckHistoryPersonActivity.this,failResult.getMessage(),Toast.LENGTH_SHORT).show();
                        } else {
                            String fullBindUrl = jumpFengkongM(failResult.getJumpResult().getUrl(), failResult.getJumpResult().getToken());
                        if (!TextUtils.isEmpty(fullBindUrl)){
                            LoginUtils.jumpToWebView(JDCheckHistoryPersonActivity.this, fullBindUrl);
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
                    // Success only starts the verification chain. The screen is left later, when
                    // toMainActivity runs.
                    toMainPre();
                }

                @Override
                public void onError(ErrorResult errorResult) {
                    // tip stays empty when the error carries no message, so the toast never reads
                    // "null".
                    String tip="";
                    if(errorResult.getErrorMsg()!=null){
                        tip=errorResult.getErrorMsg();
                    }
                    Toast.makeText(JDCheckHistoryPersonActivity.this, ""+tip, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail(FailResult failResult) {

                }
            });
        }

    }
    private void intentToHistory(String phone) {
    }
    private void showBar(boolean bshow) {
        if (bshow) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
    }
    private void toMainPre() {
        // Pin and A2 are persisted under fixed keys before the verification request is sent.
        String pin = helper.getPin();
        String a2 = helper.getA2();
        SPUtils.put("yocial_pin_key", pin);
        SPUtils.put("yocial_a2_key", a2);
        viewModel.getVerifyUserResult();
    }

    private void toMainActivity() {
        // A sticky post lets subscribers that register after this point still receive the current
        // user.
        EventBus.getDefault().postSticky(UserInfoBean.getInstance());
        HashMap<String, VerifyUserBean.CommonIndicatorListBean> verifyUserMap = VerifyUserBean.getInstance().getData();
        // user_measure is checked before complete_info. An indicator that is present with value
        // false sends the user to the newcomer test or the profile fill page. A null map, missing
        // entries or true values fall through to encounter. finish then removes this step from the
        // back stack.
        if (verifyUserMap != null && verifyUserMap.get(VerifyUserBean.Type.user_measure + "") != null && !verifyUserMap.get(VerifyUserBean.Type.user_measure + "").isValue()) {
            RouterManger.route("yocial://newcommer_test", this);
        } else if (verifyUserMap != null && verifyUserMap.get(VerifyUserBean.Type.complete_info + "") != null && !verifyUserMap.get(VerifyUserBean.Type.complete_info + "").isValue()) {
            RouterManger.route("yocial://fill_profile/", this);
        } else {
            RouterManger.route("yocial://encounter/", this);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the activity does not close directly. Here the prompt goes
        // in the title slot and the content is empty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTypeDialog( "", "点击“返回”将中断操作，确定返回？", "确定", "back","");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private String jumpFengkongM(String url, String token) {
        // Example: url "U" and token "T" give "U?appid=927&token=T&returnurl=" followed by
        // LoginWebActivity.RETURN_URL.
        short appid = 927;
        return String.format("%1$s?appid=%2$s&token=%3$s&returnurl=" + LoginWebActivity.RETURN_URL, url, appid, token);
    }
    private void showTypeDialog(String strMsg, String title, String buttonStr,final String tag,final String url) {
        new Dialog.Builder(this)
                .setIcon(Dialog.ICON_CRY)
                .setTitle(title)
                .setContent(strMsg)
                .setPositiveBtn(buttonStr, new Dialog.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        // "upgrade" and "fengkong" both open url in LoginWebActivity. "back" opens
                        // LoginMobileActivity and finishes this screen through activityHelper. Any
                        // other tag gives the button no action here.
                        if ("upgrade".equals(tag)) {
                            LoginUtils.jumpToWebView(JDCheckHistoryPersonActivity.this, url);
                        } else if ("fengkong".equals(tag)) {
                            LoginUtils.jumpToWebView(JDCheckHistoryPersonActivity.this, url);
                        }
                        if ("back".equals(tag)) {
                            startActivity(new Intent(JDCheckHistoryPersonActivity.this, LoginMobileActivity.class));
                            activityHelper.onFinishActivity();
                        }
                    }
                })
                .setCloseBtnVisible(true)
                .build().show();
    }
    private void showOneBtnDialog(String strMsg, String buttonStr) {
        // Uses the system AlertDialog rather than the project's Dialog. Its single button only
        // dismisses it.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(strMsg);
        builder.setPositiveButton(buttonStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();

    }
    private WJLoginHelper helper;
    @Override
    protected void bindData() {
        // Last link of the chain: a non-null user info result is marked logged in, merged into the
        // UserInfoBean singleton, and followed by toMainActivity.
        viewModel.getLiveData(UserInfoBean.class).observe(this, new Observer<UserInfoBean>() {
            @Override
            public void onChanged(@Nullable UserInfoBean result) {
                if (result != null) {
                    Toasts.success("获取用户信息成功");
                    result.setLogin(true);
                    UserInfoBean.getInstance().update(result);
                    toMainActivity();
                }
            }
        });
        // A non-null Object result is taken as a created user and triggers the user detail
        // request.
        viewModel.getLiveData(Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object result) {
                if (result != null) {
                    Toasts.success("创建用户成功");
                    viewModel.getShowUserDetailResult();
                }
            }
        });
        // Created once per bindData call and captured by the observer, so repeated VerifyUserBean
        // results write into the same map. Entries with the same name are replaced.
        HashMap<String, VerifyUserBean.CommonIndicatorListBean> verifyUserMap = new HashMap<>();
        viewModel.getLiveData(VerifyUserBean.class).observe(this, new Observer<VerifyUserBean>() {
            @Override
            public void onChanged(@Nullable VerifyUserBean resultBean) {
                // A non-empty indicator list is indexed by name, stored in the VerifyUserBean
                // singleton, and followed by the detail request. A null or empty result shows a
                // failure toast and falls back to creating a default user.
                if (resultBean != null && resultBean.getCommonIndicatorList() != null && resultBean.getCommonIndicatorList().size() > 0) {
                    for (VerifyUserBean.CommonIndicatorListBean bean : resultBean.getCommonIndicatorList()) {
                        verifyUserMap.put(bean.getName(), bean);
                    }
                    VerifyUserBean.getInstance().setData(verifyUserMap);
                    viewModel.getShowUserDetailResult();
                } else {
                    Toasts.fail("请求失败");
                    viewModel.getCreateDefaultUserResult();
                }
            }
        });
        viewModel.getLiveDataByKey(LoginViewModel.KEY_VERIFY_ERROR).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                String code = o.toString();
                // Only error code "3000" leads to creating a default user. Other codes are ignored
                // here.
                if ("3000".equals(code)) {
                    viewModel.getCreateDefaultUserResult();
                }
            }
        });
    }
}
