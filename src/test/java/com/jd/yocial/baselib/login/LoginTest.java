/*
 * Robolectric tests that drive the login screens end to end against a stub backend: phone entry,
 * SMS code entry, the history-name check, the web risk page, feedback and the student-auth jump.
 * Each test gets a fresh backend from setUp and loses it in tearDown. setUp also registers a
 * router that records every URL it is asked to open into routed, which is how the tests see where
 * a login sends the user. Static state in WJLoginHelper, LoginEndpoints.users and the
 * VerifyUserBean singleton is shared across tests, so setUp resets it. The helpers chain together:
 * smsScreen asks for a code and opens the SMS screen, enterCode submits a code there, and started
 * and waitFor poll the main looper until the expected screen or state appears.
 */
package com.jd.yocial.baselib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.android.sdk.partnerlib.R;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.jd.campus.stub.LoginEndpoints;
import com.jd.campus.stub.PluginScreenActivity;
import com.jd.yocial.baselib.base.bean.VerifyUserBean;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.login.ui.JDCheckHistoryPersonActivity;
import com.jd.yocial.baselib.login.ui.LoginMobileActivity;
import com.jd.yocial.baselib.login.ui.LoginPolicyFragment;
import com.jd.yocial.baselib.login.ui.LoginWebActivity;
import com.jd.yocial.baselib.login.ui.VerifySmsCodeActivity;
import com.jd.yocial.baselib.login.vm.LoginViewModel;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.ui.debug.DebugConfigActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.FailResult;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * NUMBER has no account added before it logs in. historyCheck gives KNOWN an account with a
     * history name. MAIN is the class name expected to start when a login routes to the encounter
     * page.
     */
    static final String NUMBER = "13800000001", KNOWN = "13900000002", MAIN = "com.jd.campus.android.yocial.MainActivity";
    /**
     * Holds every URL the test router received, in arrival order. Tests clear it or check its
     * contents to tell which route a login took.
     */
    final List<String> routed = new ArrayList<>();
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Tests that depend on the resend wait set their own value. Zero applies to the rest.
        WJLoginHelper.resendWaitSeconds = 0;
        // The device's id, which a phone has and Robolectric doesn't.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        // Clears the singleton's data so that a verify result from an earlier test cannot carry
        // over.
        VerifyUserBean.getInstance().setData(null);
        LoginEndpoints.users.clear();
        RouterManger.register(new RouterManger.IPageRouter() {
            public boolean handle(Context context, String url) {
                // ArrayList.add always returns true, so this records the URL and returns false.
                return !routed.add(url);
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

    /**
     * Checks the condition up to 500 times, sleeping 20 ms and then idling the main looper after
     * each failed check, which is about ten seconds in all. The idle lets callbacks posted by
     * background work run. A condition that is already true returns at once, and one that never
     * comes true fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // The assignment inside the loop test keeps the last result, so the assertion sees the
        // final check.
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    static Intent started() throws InterruptedException {
        // A one-element array lets the lambda hand back the intent, because a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started activities in order and never see the same one twice.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String startedName() throws InterruptedException {
        return started().getComponent().getClassName();
    }

    /**
     * Returns the text of the msg view when the latest toast has a custom view containing one.
     * Otherwise it falls back to the plain toast text.
     */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView msg = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.msg);
        return msg != null ? msg.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass lets an intent captured by started() be launched directly. setup() runs the
        // activity through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static <V extends View> V view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Asks for a code on the phone screen and opens the SMS screen it starts. */
    static VerifySmsCodeActivity smsScreen(String phone) throws InterruptedException {
        LoginMobileActivity login = Robolectric.setupActivity(LoginMobileActivity.class);
        ((TextView) view(login, R.id.login_et_phonenum)).setText(phone);
        ((CheckBox) view(login, R.id.login_checkbox_read_policy)).setChecked(true);
        // Advances the main looper clock one second before asking for a code, as phoneLogin does
        // before each request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(login, R.id.login_tv_get_verification_code).performClick();
        // Launches the intent that the click started, so the returned screen gets the extras the
        // phone screen put in it.
        return start(VerifySmsCodeActivity.class, started());
    }

    static void enterCode(Activity sms, String code) {
        ((TextView) view(sms, R.id.login_verificationcodeview)).setText(code);
        // The code is typed first, because the login button's enabled state depends on the entered
        // code.
        view(sms, R.id.login_sms_code_btn_login).performClick();
    }

    @Test
    public void phoneLogin() throws Exception {
        LoginMobileActivity login = Robolectric.setupActivity(LoginMobileActivity.class);
        TextView phone = view(login, R.id.login_et_phonenum);
        View getCode = view(login, R.id.login_tv_get_verification_code);
        phone.setText(NUMBER);
        // An 11-digit number alone is not enough. The code button stays disabled until the policy
        // box is checked.
        assertFalse(getCode.isEnabled());
        ((CheckBox) view(login, R.id.login_checkbox_read_policy)).setChecked(true);
        assertTrue(getCode.isEnabled());
        // Ten digits disable the button again.
        phone.setText("1380000000");
        assertFalse(getCode.isEnabled());
        view(login, R.id.login_iv_clear_number).performClick();
        assertEquals("", phone.getText().toString());
        // This number has eleven digits but starts with 2, so the click reaches the format check
        // and shows the format-error toast.
        phone.setText("23800000001");
        getCode.performClick();
        assertEquals("手机号码格式错误", toast());

        TextView policy = view(login, R.id.login_tv_read_policy);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        shadowOf(Looper.getMainLooper()).idle();
        ((LoginPolicyFragment) login.getSupportFragmentManager().findFragmentByTag("policy")).getDialog()
                .findViewById(R.id.login_policy_dialog_tv_lwwuser).performClick();
        assertEquals("https://support.app.example/support/user-agreement", started().getStringExtra(BaseWebViewActivity.H5_URL));
        // Five taps on the animation area open the debug settings screen.
        for (int i = 0; i < 5; i++) {
            view(login, R.id.login_fl_lottie_layout).performClick();
        }
        assertEquals(DebugConfigActivity.class.getName(), startedName());

        // With a 60-second wait, the SMS intent carries 60 as pwdExpireTime.
        WJLoginHelper.resendWaitSeconds = 60;
        // Registering only the 136 number makes hasRegister true for it and false for the 137
        // number.
        WJLoginHelper.addAccount("13600000004", null);
        Intent sms = null;
        for (String number : new String[]{"13700000003", "13600000004"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            phone.setText(number);
            getCode.performClick();
            sms = started();
            assertEquals(VerifySmsCodeActivity.class.getName(), sms.getComponent().getClassName());
            // For 13700000003 the expected string is "13700000003 86 1 60": the phone, country
            // code 86, autoNavigate "1" and the 60-second wait.
            assertEquals(number + " 86 1 60", sms.getStringExtra("phoneNum") + " " + sms.getStringExtra("countryCode")
                    + " " + sms.getStringExtra("autoNavigate") + " " + sms.getIntExtra("pwdExpireTime", 0));
            assertEquals(number.startsWith("136"), sms.getBooleanExtra("hasRegister", false));
        }
        // The second code came a moment after the first, so it needed the captcha check.
        assertFalse(sms.getStringExtra("sid").isEmpty() || sms.getStringExtra("token").isEmpty());
        // The SMS screen has finished but is destroyed only after the phone screen gets its result.
        start(VerifySmsCodeActivity.class, sms).finish();
        // Simulates the SMS screen returning RESULT_OK. The phone screen must then set its own OK
        // result and finish.
        shadowOf(login).receiveResult(new Intent(login, VerifySmsCodeActivity.class), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsCodeLoginOfANewUser() throws Exception {
        VerifySmsCodeActivity bare = Robolectric.setupActivity(VerifySmsCodeActivity.class);
        // The back key on this screen shows a confirm dialog. Only the positive button finishes
        // the activity.
        bare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("点击“返回”将中断操作，确定返回？", ((TextView) confirm.findViewById(R.id.baselib_dialog_title)).getText().toString());
        assertFalse(bare.isFinishing());
        confirm.findViewById(R.id.baselib_dialog_btn_positive).performClick();
        assertTrue(bare.isFinishing());

        // A two-second resend wait lets the countdown end within waitFor's limit.
        WJLoginHelper.resendWaitSeconds = 2;
        VerifySmsCodeActivity sms = smsScreen(NUMBER);
        TextView tips = view(sms, R.id.login_sms_code_tv_tips);
        View login = view(sms, R.id.login_sms_code_btn_login);
        assertEquals("验证码已发送至" + NUMBER, ((TextView) view(sms, R.id.login_sms_code_tv_phone_num)).getText().toString());
        // The tips view turns into an enabled "resend" link once the countdown ends.
        waitFor(() -> "重新发送".equals(tips.getText().toString()) && tips.isEnabled());
        String first = WJLoginHelper.lastSentCode(NUMBER);
        tips.performClick();
        // A resend sends a new code and disables the link again while the next countdown runs.
        waitFor(() -> !first.equals(WJLoginHelper.lastSentCode(NUMBER)) && !tips.isEnabled());

        String code = WJLoginHelper.lastSentCode(NUMBER);
        ((TextView) view(sms, R.id.login_verificationcodeview)).setText(code.substring(1));
        assertFalse(login.isEnabled());
        // The chosen wrong code can never equal the real one. For a real code of 042317 the test
        // enters 111111, and for 518204 it enters 000000.
        enterCode(sms, code.startsWith("0") ? "111111" : "000000");
        assertTrue(login.isEnabled());
        waitFor(() -> "验证码错误，请重新输入".equals(toast()));
        // A rejected code must not route anywhere.
        assertTrue(routed.isEmpty());

        enterCode(sms, code);
        // A newly created user is routed to the newcomer test.
        waitFor(() -> routed.contains("yocial://newcommer_test"));
        String pin = UserUtil.getWJLoginHelper().getPin();
        // The logged-in pin is also stored under yocial_pin_key.
        assertEquals(pin, SPUtils.get("yocial_pin_key", ""));
        assertTrue(UserInfoBean.getInstance().isLogin());
        assertEquals(LoginEndpoints.users.get(pin).nickName, UserInfoBean.getInstance().getInfo().getNickName());
    }

    @Test
    public void knownUserGoesWhereItsIndicatorsSay() throws Exception {
        for (String expected : new String[]{"yocial://newcommer_test", "yocial://fill_profile/", "yocial://encounter/"}) {
            VerifySmsCodeActivity sms = smsScreen(NUMBER);
            // Cleared after smsScreen, so only this round's login route is counted.
            routed.clear();
            enterCode(sms, WJLoginHelper.lastSentCode(NUMBER));
            waitFor(() -> !routed.isEmpty());
            assertEquals(expected, routed.get(0));
            // The encounter route starts MAIN. The other two routes start the plugin screen.
            assertEquals(expected.contains("encounter") ? MAIN : PluginScreenActivity.class.getName(), startedName());
            // The newcomer test, then the profile, get done.
            LoginEndpoints.User user = LoginEndpoints.users.get(UserUtil.getWJLoginHelper().getPin());
            // completeInfo takes userMeasure's current value before userMeasure becomes true.
            // After the second round both flags are therefore true, and the third login reaches
            // encounter.
            user.completeInfo = user.userMeasure;
            user.userMeasure = true;
        }
    }

    @Test
    public void historyCheck() throws Exception {
        // An account with a history name makes the code login open the history-name check instead
        // of routing.
        WJLoginHelper.addAccount(KNOWN, "张三");
        enterCode(smsScreen(KNOWN), WJLoginHelper.lastSentCode(KNOWN));
        Intent next = started();
        assertEquals(KNOWN, next.getStringExtra("phoneNum"));
        JDCheckHistoryPersonActivity history = start(JDCheckHistoryPersonActivity.class, next);
        TextView name = view(history, R.id.history_person_et_person);
        name.setText("李四");
        view(history, R.id.history_person_tv_check_login).performClick();
        waitFor(() -> "历史收货人信息不正确".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong-name toast, no dialog may still be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        name.setText("张三");
        view(history, R.id.history_person_tv_check_login).performClick();
        waitFor(() -> routed.contains("yocial://encounter/"));
        assertEquals(MAIN, startedName());
        assertEquals(LoginEndpoints.users.get(UserUtil.getWJLoginHelper().getPin()).userId, UserInfoBean.getInstance().getInfo().getUserId());
        // The right name logs in, routes to encounter, stores that account's user id and closes
        // the history screen.
        assertTrue(history.isFinishing());
    }

    @Test
    public void historyCheckOfAMissingAccountAsksOnce() throws Exception {
        List<String> asked = new ArrayList<>();
        // Swaps the static helper in UserUtil through reflection for a stub that counts the names
        // it is asked about. The finally block restores the real helper so later tests are
        // unaffected.
        Field field = UserUtil.class.getDeclaredField("helper");
        field.setAccessible(true);
        Object real = field.get(null);
        field.set(null, new WJLoginHelper() {
            @Override
            public void checkHistory4JDPhoneNumLoginNew(String phone, String countryCode, String name, OnCommonCallback callback) {
                asked.add(name);
                callback.beforeHandleResult();
                // Only the first call fails, with ACCOUNT_NOT_EXIST. Later calls report nothing,
                // so a size of 1 shows the screen did not ask again.
                if (asked.size() == 1) callback.deliverFail(new FailResult(PhoneLoginFailProcessor.ACCOUNT_NOT_EXIST, "账号不存在", 0, null, null));
            }
        });
        try {
            JDCheckHistoryPersonActivity history = start(JDCheckHistoryPersonActivity.class, new Intent().putExtra("phoneNum", KNOWN));
            ((TextView) view(history, R.id.history_person_et_person)).setText("张三");
            view(history, R.id.history_person_tv_check_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, asked.size());
            assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        } finally {
            field.set(null, real);
        }
    }

    @Test
    public void webPageCompletesTheLogin() throws Exception {
        VerifySmsCodeActivity sms = smsScreen(NUMBER);
        for (int i = 0; i < 4; i++) { // the fourth try after three wrong codes goes to the web check
            enterCode(sms, "wrong!");
            shadowOf(Looper.getMainLooper()).idle();
        }
        LoginWebActivity web = start(LoginWebActivity.class, started());
        WebView page = view(web, R.id.login_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The risk page URL carries appid 927 and a token, which the test reuses below.
        assertTrue(url, url.startsWith(WJLoginHelper.RISK_URL + "?appid=927&token="));
        // Clears the online state so the pin wait below passes only once the web callback logs the
        // user in.
        UserUtil.getWJLoginHelper().clearLocalOnlineState();
        // Keys other than back must not close the web screen.
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());

        // Simulates the page redirecting to the app's callback scheme with status=true and the
        // same token.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "com.jd.yocial.zp.login://communication?typelogin_in=wjlogin&status=true&token=" + Uri.parse(url).getQueryParameter("token"));
        waitFor(() -> UserUtil.getWJLoginHelper().getPin() != null);
        assertEquals(MAIN, startedName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageAsksForLoginAgainOnlyAfterALogin() throws Exception {
        // Starting logged out makes the web screen open the phone login screen before it loads
        // anything.
        UserUtil.getWJLoginHelper().clearLocalOnlineState();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWebActivity.class).putExtra("url", "https://support.example/page").putExtra("reqH5", true);
        ActivityController<LoginWebActivity> backedOut = Robolectric.buildActivity(LoginWebActivity.class, intent).setup();
        assertEquals(LoginMobileActivity.class.getName(), startedName());
        backedOut.pause().resume(); // the user leaves the login screen without logging in
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming after leaving login without logging in must not open the login screen again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ActivityController<LoginWebActivity> web = Robolectric.buildActivity(LoginWebActivity.class, intent).setup();
        assertEquals(LoginMobileActivity.class.getName(), startedName());
        enterCode(smsScreen(NUMBER), WJLoginHelper.lastSentCode(NUMBER));
        // The new user's login starts the plugin screen.
        assertEquals(PluginScreenActivity.class.getName(), startedName());
        web.pause().resume();
        WebView page = view(web.get(), R.id.login_webview);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // After a login, resuming loads the jump URL carrying a wjmpkey.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(WJLoginHelper.JUMP_URL + "?wjmpkey="));
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        // The view model is taken from an SMS screen because submitting feedback shows toasts
        // through an activity.
        LoginViewModel model = ViewModelProviders.of(Robolectric.setupActivity(VerifySmsCodeActivity.class)).get(LoginViewModel.class);
        model.submitFeedbackData("收不到验证码");
        waitFor(() -> "您的问题反馈已提交成功".equals(toast()));
        // The last feedback entry the stub backend stored must hold the submitted content.
        assertEquals("收不到验证码", LoginEndpoints.feedback.get(LoginEndpoints.feedback.size() - 1).get("content").getAsString());
        // Content of a single space leads to the failure toast.
        model.submitFeedbackData(" ");
        waitFor(() -> "问题反馈提交失败".equals(toast()));
    }

    @Test
    public void studentAuthOpensTheWebPageWithAJumpToken() throws Exception {
        BaseWebViewActivity page = Robolectric.setupActivity(BaseWebViewActivity.class);
        UserUtil.getWJLoginHelper().clearLocalOnlineState();
        RouterManger.jumpToStudentAuth(page);
        shadowOf(Looper.getMainLooper()).idle();
        // When logged out, the student-auth jump starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        enterCode(smsScreen(NUMBER), WJLoginHelper.lastSentCode(NUMBER));
        assertEquals(PluginScreenActivity.class.getName(), startedName());
        RouterManger.jumpToStudentAuth(page);
        Uri uri = Uri.parse(started().getStringExtra(BaseWebViewActivity.H5_URL));
        // Once logged in, the H5 URL without its query must equal the jump URL, with a non-empty
        // wjmpkey and a to parameter pointing at the zone-auth page.
        assertEquals(WJLoginHelper.JUMP_URL, uri.buildUpon().clearQuery().build().toString());
        assertFalse(uri.getQueryParameter("wjmpkey").isEmpty());
        assertTrue(uri.getQueryParameter("to").startsWith("http://bt.example/v3/mobile/zoneAuth?source=157&backURL="));
    }
}
