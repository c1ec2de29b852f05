package com.jd.yocial.baselib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.android.sdk.partnerlib.R;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.LoginEndpoints;
import com.jd.yocial.baselib.base.bean.VerifyUserBean;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.login.ui.JDCheckHistoryPersonActivity;
import com.jd.yocial.baselib.login.ui.LoginMobileActivity;
import com.jd.yocial.baselib.login.ui.LoginPolicyFragment;
import com.jd.yocial.baselib.login.ui.LoginWebActivity;
import com.jd.yocial.baselib.login.ui.VerifySmsCodeActivity;
import com.jd.yocial.baselib.login.vm.LoginViewModel;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.ui.webview.BaseWebViewActivity;
import com.jd.yocial.baselib.util.SPUtils;
import com.jd.yocial.baselib.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jd.wjlogin_sdk.common.WJLoginHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String NEW_NUMBER = "13800000001";
    static final String KNOWN_NUMBER = "13900000002";
    final List<String> routed = new ArrayList<>();
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = new BackendServer(BackendServer.DEFAULT_PORT).start();
            } catch (java.net.BindException busy) {
                // Another build's tests hold the port for a while.
                if (i == 120) throw busy;
                Thread.sleep(1000);
            }
        }
        WJLoginHelper.resendWaitSeconds = 0;
        // The device's id, which a phone has and Robolectric doesn't.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        VerifyUserBean.getInstance().setData(null);
        LoginEndpoints.users.clear();
        RouterManger.register(new RouterManger.IPageRouter() {
            public boolean handle(Context context, String url) {
                routed.add(url);
                return false;
            }

            public String getName() {
                return "test";
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView msg = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.msg);
        return msg != null ? msg.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Asks for a code on the phone screen and opens the SMS screen it starts. */
    static VerifySmsCodeActivity smsScreen(String phone) throws InterruptedException {
        LoginMobileActivity login = Robolectric.setupActivity(LoginMobileActivity.class);
        ((TextView) login.findViewById(R.id.login_et_phonenum)).setText(phone);
        ((CheckBox) login.findViewById(R.id.login_checkbox_read_policy)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.login_tv_get_verification_code).performClick();
        return start(VerifySmsCodeActivity.class, started());
    }

    static void enterCode(Activity sms, String code) {
        ((TextView) sms.findViewById(R.id.login_verificationcodeview)).setText(code);
        sms.findViewById(R.id.login_sms_code_btn_login).performClick();
    }

    @Test
    public void phoneLogin() throws Exception {
        LoginMobileActivity login = Robolectric.setupActivity(LoginMobileActivity.class);
        TextView phone = login.findViewById(R.id.login_et_phonenum);
        Button getCode = login.findViewById(R.id.login_tv_get_verification_code);
        CheckBox policy = login.findViewById(R.id.login_checkbox_read_policy);
        phone.setText(NEW_NUMBER);
        assertFalse(getCode.isEnabled());
        policy.setChecked(true);
        assertTrue(getCode.isEnabled());
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        login.findViewById(R.id.login_iv_clear_number).performClick();
        assertEquals("", phone.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_iv_clear_number).getVisibility());

        phone.setText("23800000001");
        getCode.performClick();
        assertEquals("手机号码格式错误", toast());

        TextView policyText = login.findViewById(R.id.login_tv_read_policy);
        ((Spanned) policyText.getText()).getSpans(0, policyText.length(), ClickableSpan.class)[0].onClick(policyText);
        shadowOf(Looper.getMainLooper()).idle();
        LoginPolicyFragment sheet = (LoginPolicyFragment) login.getSupportFragmentManager().findFragmentByTag("policy");
        sheet.getDialog().findViewById(R.id.login_policy_dialog_tv_lwwuser).performClick();
        Intent web = started();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://support.app.example/support/user-agreement", web.getStringExtra(BaseWebViewActivity.H5_URL));

        WJLoginHelper.resendWaitSeconds = 60;
        WJLoginHelper.addAccount("13600000004", null);
        Intent sms = null;
        for (String number : new String[]{"13700000003", "13600000004"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            phone.setText(number);
            getCode.performClick();
            sms = started();
            assertEquals(VerifySmsCodeActivity.class.getName(), sms.getComponent().getClassName());
            assertEquals(number, sms.getStringExtra("phoneNum"));
            assertEquals("86", sms.getStringExtra("countryCode"));
            assertEquals("1", sms.getStringExtra("autoNavigate"));
            assertEquals(60, sms.getIntExtra("pwdExpireTime", 0));
            assertEquals(number.startsWith("136"), sms.getBooleanExtra("hasRegister", false));
            assertNotNull(WJLoginHelper.lastSentCode(number));
        }
        // The second number is known; its code came a moment after the first, past the captcha.
        assertFalse(sms.getStringExtra("sid").isEmpty());
        assertFalse(sms.getStringExtra("token").isEmpty());
        shadowOf(login).receiveResult(new Intent(login, VerifySmsCodeActivity.class), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void smsCodeLoginOfANewUser() throws Exception {
        VerifySmsCodeActivity bare = Robolectric.setupActivity(VerifySmsCodeActivity.class);
        bare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("点击“返回”将中断操作，确定返回？", ((TextView) confirm.findViewById(R.id.baselib_dialog_title)).getText().toString());
        assertFalse(bare.isFinishing());
        confirm.findViewById(R.id.baselib_dialog_btn_positive).performClick();
        assertTrue(bare.isFinishing());

        WJLoginHelper.resendWaitSeconds = 2;
        VerifySmsCodeActivity sms = smsScreen(NEW_NUMBER);
        TextView tips = sms.findViewById(R.id.login_sms_code_tv_tips);
        Button login = sms.findViewById(R.id.login_sms_code_btn_login);
        assertEquals("验证码已发送至" + NEW_NUMBER, ((TextView) sms.findViewById(R.id.login_sms_code_tv_phone_num)).getText().toString());
        waitFor(() -> "重新发送".equals(tips.getText().toString()) && tips.isEnabled());
        String first = WJLoginHelper.lastSentCode(NEW_NUMBER);
        tips.performClick();
        waitFor(() -> !first.equals(WJLoginHelper.lastSentCode(NEW_NUMBER)) && !tips.isEnabled());

        String code = WJLoginHelper.lastSentCode(NEW_NUMBER);
        ((TextView) sms.findViewById(R.id.login_verificationcodeview)).setText(code.substring(1));
        assertFalse(login.isEnabled());
        enterCode(sms, code.startsWith("0") ? "111111" : "000000");
        assertTrue(login.isEnabled());
        waitFor(() -> "验证码错误，请重新输入".equals(toast()));
        assertTrue(routed.isEmpty());

        enterCode(sms, code);
        waitFor(() -> routed.contains("yocial://newcommer_test"));
        String pin = UserUtil.getWJLoginHelper().getPin();
        assertEquals(pin, SPUtils.get("yocial_pin_key", ""));
        assertTrue(UserInfoBean.getInstance().isLogin());
        assertEquals(LoginEndpoints.users.get(pin).nickName, UserInfoBean.getInstance().getInfo().getNickName());
    }

    @Test
    public void knownUserGoesWhereItsIndicatorsSay() throws Exception {
        String[] expected = {"yocial://newcommer_test", "yocial://fill_profile/", "yocial://encounter/"};
        for (int i = 0; i < expected.length; i++) {
            VerifySmsCodeActivity sms = smsScreen(NEW_NUMBER);
            routed.clear();
            enterCode(sms, WJLoginHelper.lastSentCode(NEW_NUMBER));
            waitFor(() -> !routed.isEmpty());
            LoginEndpoints.User user = LoginEndpoints.users.get(UserUtil.getWJLoginHelper().getPin());
            assertEquals(expected[i], routed.get(0));
            // The newcomer test, then the profile, get done.
            user.completeInfo = user.userMeasure;
            user.userMeasure = true;
        }
        assertEquals("com.jd.campus.android.yocial.MainActivity", started().getComponent().getClassName());
    }

    @Test
    public void historyCheck() throws Exception {
        WJLoginHelper.addAccount(KNOWN_NUMBER, "张三");
        VerifySmsCodeActivity sms = smsScreen(KNOWN_NUMBER);
        enterCode(sms, WJLoginHelper.lastSentCode(KNOWN_NUMBER));
        Intent next = started();
        assertEquals(KNOWN_NUMBER, next.getStringExtra("phoneNum"));
        JDCheckHistoryPersonActivity history = start(JDCheckHistoryPersonActivity.class, next);
        TextView name = history.findViewById(R.id.history_person_et_person);
        name.setText("李四");
        history.findViewById(R.id.history_person_tv_check_login).performClick();
        waitFor(() -> "历史收货人信息不正确".equals(ShadowToast.getTextOfLatestToast()));

        name.setText("张三");
        history.findViewById(R.id.history_person_tv_check_login).performClick();
        waitFor(() -> routed.contains("yocial://encounter/"));
        assertEquals("com.jd.campus.android.yocial.MainActivity", started().getComponent().getClassName());
        assertEquals(LoginEndpoints.users.get(UserUtil.getWJLoginHelper().getPin()).userId,
                UserInfoBean.getInstance().getInfo().getUserId());
        assertTrue(history.isFinishing());
    }

    @Test
    public void webPageCompletesTheLogin() throws Exception {
        VerifySmsCodeActivity sms = smsScreen(NEW_NUMBER);
        for (int i = 0; i < 3; i++) {
            enterCode(sms, "wrong!");
            shadowOf(Looper.getMainLooper()).idle();
        }
        enterCode(sms, "wrong!");
        LoginWebActivity web = start(LoginWebActivity.class, started());
        WebView view = web.findViewById(R.id.login_webview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(WJLoginHelper.RISK_URL + "?appid=927&token="));
        String token = android.net.Uri.parse(url).getQueryParameter("token");
        UserUtil.getWJLoginHelper().clearLocalOnlineState();

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "com.jd.yocial.zp.login://communication?typelogin_in=wjlogin&status=true&token=" + token);
        waitFor(() -> UserUtil.getWJLoginHelper().getPin() != null);
        assertEquals("com.jd.campus.android.yocial.MainActivity", started().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        VerifySmsCodeActivity sms = Robolectric.setupActivity(VerifySmsCodeActivity.class);
        LoginViewModel model = ViewModelProviders.of(sms).get(LoginViewModel.class);
        model.submitFeedbackData("收不到验证码");
        waitFor(() -> "您的问题反馈已提交成功".equals(toast()));
        assertEquals("收不到验证码", LoginEndpoints.feedback.get(LoginEndpoints.feedback.size() - 1).get("content").getAsString());
        model.submitFeedbackData(" ");
        waitFor(() -> "问题反馈提交失败".equals(toast()));
    }

    @Test
    public void studentAuthOpensTheWebPageWithAJumpToken() throws Exception {
        BaseWebViewActivity page = Robolectric.setupActivity(BaseWebViewActivity.class);
        UserUtil.getWJLoginHelper().clearLocalOnlineState();
        RouterManger.jumpToStudentAuth(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        enterCode(smsScreen(NEW_NUMBER), WJLoginHelper.lastSentCode(NEW_NUMBER));
        waitFor(() -> !routed.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RouterManger.jumpToStudentAuth(page);
        Intent auth = started();
        assertEquals(BaseWebViewActivity.class.getName(), auth.getComponent().getClassName());
        android.net.Uri uri = android.net.Uri.parse(auth.getStringExtra(BaseWebViewActivity.H5_URL));
        assertEquals(WJLoginHelper.JUMP_URL, uri.buildUpon().clearQuery().build().toString());
        assertFalse(uri.getQueryParameter("wjmpkey").isEmpty());
        assertTrue(uri.getQueryParameter("to").startsWith("http://bt.example/v3/mobile/zoneAuth?source=157&backURL="));
    }
}
