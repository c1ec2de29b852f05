/*
 * Exercises a set of utility classes against Robolectric shadows, one test per area: analytics
 * events, device and network info, device fingerprints, map navigation, the countdown, number
 * formatting and animation, URL and JSON helpers, toasts and the process name. Each test
 * configures the shadows it needs, such as network info, installed packages, processes or a
 * virtual RxJava clock, then calls the utilities and checks their results, their log lines or the
 * latest toast. The only shared setup is the device's ANDROID_ID. The countdown test restores
 * RxJava's schedulers in a finally block.
 */
package com.jd.yocial.baselib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.campus.R;
import com.jd.yocial.baselib.widget.view.Toasts;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "6f1e2d3c4b5a6978");
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns an empty string when nothing was logged under the tag, so a contains or
        // startsWith check fails instead of throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private static String toastText() {
        // Reads the msg TextView inside the toast's own view, because these toasts are built from
        // a layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void analyticsEventsReachTheSdkWithTheirFields() {
        JDMaUtils.init(app);
        JDMaUtils.setPin("student1");
        // Counts before and after, so the test checks only that one click was added, whatever
        // earlier calls logged.
        long clicks = JDMaUtils.queryCount(app, "click");
        JDMaUtils.sendClickData(app, "tab_1|1", "encounter", "一级tab", "{\"tab\":\"me\"}");
        assertEquals(clicks + 1, JDMaUtils.queryCount(app, "click"));
        String click = lastLog("JDMa");
        // The JDMa log line is the event kind followed by its fields; the checks pin the opening,
        // the app fields and the event fields at the end.
        assertTrue(click, click.startsWith("click {kind=click, site_id="));
        assertTrue(click, click.contains("appv=2.0.0, appc=449, channel=default, guid=" + UserUtil.getDeviceId()));
        assertTrue(click, click.endsWith("event_id=tab_1|1, event_param={\"tab\":\"me\"}, page_id=encounter, page_name=一级tab}"));

        JDMaUtils.sendPagePv(app, "interest", "兴趣标签填写页", null);
        assertTrue(lastLog("JDMa").contains("page_id=interest, page_name=兴趣标签填写页, pin=student1"));
        JDMaUtils.sendPropertyData(app, "1", "home", "p", "2");
        assertTrue(lastLog("JDMa").contains("end_ts=2, ldns_ip=" + JDMaUtils.getIPAddress()));
        JDMaUtils.sendOrderData(app, "order-7");
        assertTrue(lastLog("JDMa").contains("sale_ord_id=order-7, pin=student1"));
        assertTrue(JDMaUtils.sendCustomData(app));

        JDMaUtils.setMtaContent(app, "{\"event_series\":1}");
        assertEquals("{\"event_series\":1}", JDMaUtils.getSessionInfo(app));
        // Text that isn't JSON is dropped, and the earlier session info stays.
        JDMaUtils.setMtaContent(app, "not json");
        assertEquals("{\"event_series\":1}", JDMaUtils.getSessionInfo(app));
        JDMaUtils.updateUnpl("m", "se", "si");
        // The three parts are joined with '|'.
        assertEquals("m|se|si", JDMaUtils.getUnpl());
    }

    @Test
    public void deviceInfoReadsTheAppAndTheDevice() {
        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals("2.0.0", info.getAppVersion());
        assertEquals("449", info.getVersionCode(app));
        // Only checks that an OS version of at least 5 characters is returned.
        assertTrue(info.getOsVersion().length() >= 5);
        assertEquals("campus", info.getChannel());
        assertEquals("campus", info.getAppName());
        String uuid = info.getDeviceUUID(app);
        assertEquals(uuid, info.loadLocalDeviceUUID(app));
        // 36 is the length of a hyphenated UUID string, and loading it back gives the same value.
        assertEquals(36, uuid.length());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile LTE network is reported as "4g", and with no Wi-Fi the Wi-Fi name is
        // empty.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", info.getNetType());
        assertEquals("", info.getWifiName());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("campus-net");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("wifi", info.getNetType());
        assertEquals("campus-net", info.getWifiName());
        // With no active network the type is "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", info.getNetType());
    }

    @Test
    public void fingerprintsComeFromTheDevice() throws Exception {
        DeviceFingerUtils.initAsync(app);
        JSONObject merged = new JSONObject(DeviceFingerUtils.getMergeLogo(app));
        // Fingerprints are computed in the background, so the merged JSON is read again every 50
        // ms, for up to about 5 seconds, until devicefinger appears.
        for (int i = 0; i < 100 && !merged.has("devicefinger"); i++) {
            Thread.sleep(50);
            merged = new JSONObject(DeviceFingerUtils.getMergeLogo(app));
        }
        assertTrue(merged.getString("devicefinger").matches("[0-9a-f]{64}"));
        assertTrue(merged.getString("jmafinger").matches("[0-9a-f]{32}"));
    }

    @Test
    public void mapNavigationStartsTheChosenApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapUtil.navigateTo(activity, 39.9, 116.4, "West Gate");
        // With no map package installed, navigation only shows a toast.
        assertEquals("还没有地图应用呢", toastText());

        // Installing two map packages makes both available, and the chooser dialog lists them.
        for (String pkg : new String[]{"com.autonavi.minimap", "com.tencent.map"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertEquals(2, MapUtil.getAvailableMap(activity).size());
        MapUtil.navigateTo(activity, 39.9, 116.4, "West Gate");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) items.add(item.toString());
        // The entry is found by its label, so the test doesn't depend on the order of the items.
        shadowOf(dialog).clickOnItem(items.indexOf("高德地图"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        // The destination name is percent-encoded, with the space as %20, and the coordinates pass
        // through as given.
        assertEquals("amapuri://route/plan?&dname=West%20Gate&dlat=39.9&dlon=116.4&dev=0&t=0", intent.getData().toString());
    }

    @Test
    public void countDownTicksToZeroUnlessCancelled() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler request gets the TestScheduler, so advancing it moves the
        // countdown's timer without real waiting.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            final List<String> seen = new ArrayList<>();
            CountDownUtil.OnCountDownListener listener = new CountDownUtil.OnCountDownListener() {
                public void onCountDownStart(int time) { seen.add("start" + time); }
                public void onTimeTick(int i) { seen.add("" + i); }
                public void onCountDownFinished() { seen.add("done"); }
            };
            CountDownUtil.getInstance().start(3, listener);
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            // Idling the main looper after each advance lets callbacks posted there run.
            shadowOf(Looper.getMainLooper()).idle();
            // From 3 the listener hears the start, four ticks from 3 down to 0, then done; 5
            // seconds is more than enough.
            assertEquals("[start3, 3, 2, 1, 0, done]", seen.toString());

            seen.clear();
            CountDownUtil.getInstance().start(5, listener);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            CountDownUtil.getInstance().cancel();
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // After one second only 5 and 4 had arrived; the cancel stops the rest, and ten more
            // seconds bring no further tick and no done.
            assertEquals("[start5, 5, 4]", seen.toString());

            seen.clear();
            CountDownUtil.getInstance().start(5, listener);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            CountDownUtil.getInstance().start(1, listener);
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // Starting again while running replaces the first countdown: after start1 come only
            // its 1, 0 and done, and nothing more from the five.
            assertEquals("[start5, 5, 4, start1, 1, 0, done]", seen.toString());
        } finally {
            // Restores the default schedulers even if an assertion fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void numbersAreFormattedAndAnimated() {
        assertEquals("1.50", NumUtil.FormatFloat(1.5f, 2));
        // true rounds 3.6 up to 4, and false gives 3.
        assertEquals("4", NumUtil.FormatRoundUp(true, 3.6f));
        assertEquals("3", NumUtil.FormatRoundUp(false, 3.6f));
        // 3000000000 exceeds int's maximum of 2147483647, so it yields 0, as unparsable text does
        // for getFloat.
        assertEquals(0, NumUtil.getInt("3000000000"));
        assertEquals(0f, NumUtil.getFloat("x"), 0f);

        TextView a = new TextView(app), b = new TextView(app), c = new TextView(app);
        AutoIncrementUtil.floatIncrementUnit(a, 0f, 12.5f, "%", true, 2);
        AutoIncrementUtil.intIncrement(b, 0f, 7.9f);
        AutoIncrementUtil.doubleIncrement(c, 10, 20, "￥", 300, 1);
        // One second of looper time lets all three animations reach their end values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("12.50%", a.getText().toString());
        // 7.9 shows as 7, with the fraction dropped.
        assertEquals("7", b.getText().toString());
        assertEquals("￥20.0", c.getText().toString());
    }

    @Test
    public void textAndDataHelpers() throws Exception {
        Map<String, Object> params = UrlUtil.getParams("https://m.example/a/b?x=1&y=%E4%B8%AD&x=2");
        // The repeated x keeps its first value, and y is percent-decoded.
        assertEquals("{x=1, y=中}", params.toString());
        assertEquals("", UrlUtil.getParamByKey("https://m.example/a?x=1", "z"));
        assertEquals("https://m.example/a", UrlUtil.getRealUrl("https://m.example/a?x=1"));
        assertEquals("a b/中", UrlUtil.decode(UrlUtil.encode("a b/中")));

        JsonObject gson = new JsonObject();
        gson.addProperty("name", "Li");
        assertEquals("Li", JsonParseUtil.parseString(gson, "name"));
        // A missing key counts as null.
        assertTrue(JsonParseUtil.isNull(gson, "age"));
        JsonObject odd = JsonParser.parseString("{\"age\":null,\"home\":{},\"tags\":[1,2]}").getAsJsonObject();
        // Null, object and array values all read as an empty string.
        for (String key : new String[]{"age", "home", "tags"}) assertEquals("", JsonParseUtil.parseString(odd, key));
        JSONObject json = new JSONObject("{\"name\":\"Li\",\"age\":null}");
        assertEquals("Li", JsonParseUtil.parseJSONString(json, "name"));
        assertTrue(JsonParseUtil.isJSONNull(json, "age"));
        assertTrue(CollectionUtils.isEmpty(null));
        assertFalse(CollectionUtils.isEmpty(Collections.singleton(1)));

        ToastUtil.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        ToastUtil.show(app, "first");
        ToastUtil.show(app, "second");
        // After two quick calls, the latest toast shows the second text.
        assertEquals("second", ShadowToast.getTextOfLatestToast());

        Toasts.fail("no network");
        assertEquals("no network", toastText());
        Toasts.text("plain");
        // Toasts.text hides the icon in the toast's view.
        assertEquals(View.GONE, ShadowToast.getLatestToast().getView().findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void processNameIsTheApps() {
        ShadowProcess.setPid(4242);
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("com.jd.campus", 4242, null);
        // The shadow's pid and the process list agree, so the current process resolves to this
        // name.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        assertTrue(ProcessUtil.isMainProcess(app, "com.jd.campus"));
        assertFalse(ProcessUtil.isSafeModeProcess(app, "com.jd.campus"));
        assertEquals("com.jd.campus", ProcessUtil.getCurProcessName(app));
    }
}
