/*
 * Tests RouterActivity's handling of yocial deep links: it finishes and starts the screen the link
 * names, whether login, the main screen on a given tab or a web page, and starts nothing for an
 * unknown link. open runs the router with a view intent and returns the next activity the
 * application saw started, or null. The last test also builds BaseWebViewActivity from the
 * returned intent to check which page it loads.
 */
package com.jd.campus.android.yocial;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jd.yocial.baselib.login.ui.LoginMobileActivity;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.ui.webview.BaseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {
    /** Opens the deep link as a browser or another app would; gives the screen it starts. */
    static Intent open(String uri) {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        // The router finishes after each link, whether or not it started anything.
        assertTrue(router.isFinishing());
        // Pops the application-wide queue, so each call consumes one started activity, or gives
        // null when the link started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenLoginTabsOrNothing() {
        assertEquals(LoginMobileActivity.class.getName(), open("yocial://login").getComponent().getClassName());
        // Each tab name reaches MainActivity with the deep-link flag set and the name in the "tab"
        // extra.
        String[] tabs = {"encounter", "plaza", "chat_room", "me"};
        for (String tab : tabs) {
            Intent main = open("yocial://" + tab);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(main.getBooleanExtra("is_deep_link_flag", false));
            assertEquals(tab, main.getStringExtra("tab"));
        }
        // An unknown host starts nothing at all.
        assertNull(open("yocial://nowhere/1"));
    }

    @Test
    public void loginAnswersItsCallerAndPagesOpenFromTheApplication() {
        Intent login = open("yocial://login?autoNavigate=1");
        // Started from the router activity, login carries no FLAG_ACTIVITY_NEW_TASK; routeH5 from
        // the Application context does set it, which Android requires when an activity is started
        // from a context that is not an activity.
        assertEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The link's query parameter arrives as a string extra with its value unchanged.
        assertEquals("1", login.getStringExtra("autoNavigate"));
        RouterManger.routeH5("http://127.0.0.1:8090/help", RuntimeEnvironment.getApplication());
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void webviewLinkShowsItsPage() {
        String page = "http://127.0.0.1:8090/help?id=3";
        // The page URL is encoded so that its own "?id=3" stays inside the url parameter; the web
        // view must load the decoded URL exactly.
        Intent intent = open("yocial://webview?url=" + Uri.encode(page));
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(com.jd.campus.R.id.baselib_webview);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
