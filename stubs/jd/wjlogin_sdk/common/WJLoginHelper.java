/*
 * Stand-in for the sign-in SDK's WJLoginHelper (not served): a plain in-memory sign-in service
 * with just the calls the app makes. It sends ("SMS", written to the log) a 6-digit code for a
 * number and signs in only with that code; a number with no account gets one on its first sign-in.
 * It asks for a captcha (com.jd.verify stand-in) when a code was asked for in the last 10 minutes,
 * refuses another code for the same number within resendWaitSeconds (reply 31), replies 0x73
 * when an account given a history name (addAccount) signs in, and after three wrong codes sends
 * the number to a web check whose token bindAccountLogin/h5BackToApp accept. Replies reach the
 * callbacks on the main thread (it is called there). It keeps the signed-in pin and A2.
 */
package jd.wjlogin_sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.jd.verify.Verify;

import jd.wjlogin_sdk.common.listener.BaseCallback;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.common.listener.PhoneLoginFailProcessor;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.ReqJumpTokenResp;
import jd.wjlogin_sdk.model.SuccessResult;

public class WJLoginHelper {
    public static final int REPLY_CAPTCHA = 0x1e;
    public static final int REPLY_TOO_OFTEN = 31;
    public static final int REPLY_WRONG_CODE = 0x0a;
    public static final int REPLY_CAPTCHA_FAILED = 0x0b;
    public static final int REPLY_HISTORY = 0x73;
    public static final int REPLY_NOT_LOGGED_IN = 13;
    public static final String RISK_URL = "https://plogin.example/risk/verify";
    public static final String JUMP_URL = "https://plogin.example/jump";
    private static final long CAPTCHA_WINDOW_MS = 10 * 60 * 1000L;
    private static final int MAX_WRONG_CODES = 3;

    /** Seconds a number waits before it may ask for another code. */
    public static int resendWaitSeconds = 60;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Long> sentAt = new HashMap<>();
    private static final Map<String, String> webTokens = new HashMap<>();
    private static long lastCodeAt;

    private String pin;
    private String a2;

    private static class Account {
        final String pin = "jd_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String historyName;
        boolean codeChecked;
        int wrongCodes;
    }

    /** Adds an account the service already knows, with the history name it asks for (or null). */
    public static void addAccount(String phone, String historyName) {
        account(phone).historyName = historyName;
    }

    private static Account account(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account();
            accounts.put(phone, account);
        }
        return account;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String getPin() {
        return pin;
    }

    public String getA2() {
        return a2;
    }

    public void clearLocalOnlineState() {
        pin = null;
        a2 = null;
    }

    private void login(Account account) {
        pin = account.pin;
        a2 = newToken();
    }

    public void getCaptchaSid(int type, OnCommonCallback callback) {
        if (System.currentTimeMillis() - lastCodeAt < CAPTCHA_WINDOW_MS) {
            fail(callback, new FailResult(REPLY_CAPTCHA, "请完成安全验证", 0, Verify.newSession(), null));
        } else {
            reply(callback, null);
        }
    }

    public void sendMsgCodeForPhoneNumLogin4JD(String phone, String countryCode, String sid, String token,
                                                           OnDataCallback<SuccessResult> callback) {
        long now = System.currentTimeMillis();
        if (now - lastCodeAt < CAPTCHA_WINDOW_MS && !Verify.checkPassed(sid, token)) {
            fail(callback, new FailResult(REPLY_CAPTCHA_FAILED, "安全验证未通过，请重试", 0, null, null));
            return;
        }
        Long last = sentAt.get(phone);
        int left = last == null ? 0 : (int) (resendWaitSeconds - (now - last) / 1000);
        if (left > 0) {
            fail(callback, new FailResult(REPLY_TOO_OFTEN, "验证码发送过于频繁，请" + left + "秒后再试", left, null, null));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sentAt.put(phone, now);
        lastCodeAt = now;
        Log.i("WJLoginHelper", "SMS to " + phone + ": " + code);
        if (accounts.containsKey(phone)) {
            reply(callback, new SuccessResult(resendWaitSeconds));
        } else {
            fail(callback, new FailResult(PhoneLoginFailProcessor.ACCOUNT_NOT_EXIST, "该手机号未注册，登录后将自动注册",
                    resendWaitSeconds, null, null));
        }
    }

    /** The last code sent to the number and not used yet: the phone's SMS inbox. */
    public static String lastSentCode(String phone) {
        return codes.get(phone);
    }

    public void checkMsgCodeForPhoneNumLogin4JD(String phone, String code, String countryCode, OnLoginCallback callback) {
        Account known = accounts.get(phone);
        int wrong = known == null ? 0 : known.wrongCodes;
        if (wrong >= MAX_WRONG_CODES) {
            String token = newToken();
            webTokens.put(token, phone);
            fail(callback, new FailResult(PhoneLoginFailProcessor.RISK_CONTROL_WITHOUT_DIALOG, "验证码错误次数过多，请在网页完成验证",
                    0, null, new JumpResult(RISK_URL, token)));
        } else if (code == null || !code.equals(codes.get(phone))) {
            account(phone).wrongCodes = wrong + 1;
            fail(callback, new FailResult(REPLY_WRONG_CODE, "验证码错误，请重新输入", 0, null, null));
        } else {
            codes.remove(phone);
            Account account = account(phone);
            account.wrongCodes = 0;
            if (account.historyName != null) {
                account.codeChecked = true;
                fail(callback, new FailResult(REPLY_HISTORY, "请验证历史收货人", 0, null, null));
            } else {
                login(account);
                reply(callback, null);
            }
        }
    }

    public void checkHistory4JDPhoneNumLoginNew(String phone, String countryCode, String name, OnCommonCallback callback) {
        Account account = accounts.get(phone);
        if (account == null || !account.codeChecked) {
            fail(callback, new FailResult(REPLY_WRONG_CODE, "请先验证短信验证码", 0, null, null));
        } else if (!name.equals(account.historyName)) {
            fail(callback, new FailResult(0x12, "历史收货人信息不正确", 0, null, null));
        } else {
            account.codeChecked = false;
            account.historyName = null;
            login(account);
            reply(callback, null);
        }
    }

    public void bindAccountLogin(String token, OnCommonCallback callback) {
        String phone = webTokens.remove(token);
        if (phone == null) {
            fail(callback, new FailResult(0x10, "关联帐号失败", 0, null, null));
        } else {
            Account account = account(phone);
            account.wrongCodes = 0;
            login(account);
            reply(callback, null);
        }
    }

    public void h5BackToApp(String token, OnCommonCallback callback) {
        bindAccountLogin(token, callback);
    }

    public void reqJumpToken(String jumpJson, OnDataCallback<ReqJumpTokenResp> callback) {
        if (pin == null) {
            fail(callback, new FailResult(REPLY_NOT_LOGGED_IN, "登录状态已失效，请重新登录", 0, null, null));
        } else {
            reply(callback, new ReqJumpTokenResp(JUMP_URL, newToken()));
        }
    }

    private static void fail(final BaseCallback callback, final FailResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.beforeHandleResult();
                callback.deliverFail(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void reply(final BaseCallback callback, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.beforeHandleResult();
                if (callback instanceof OnDataCallback) {
                    ((OnDataCallback<Object>) callback).onSuccess(result);
                } else if (callback instanceof OnCommonCallback) {
                    ((OnCommonCallback) callback).onSuccess();
                } else {
                    ((OnLoginCallback) callback).onSuccess();
                }
            }
        });
    }
}
