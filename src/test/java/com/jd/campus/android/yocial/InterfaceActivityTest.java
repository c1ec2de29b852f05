/*
 * Checks that InterfaceActivity, opened by a view intent for a login return link, broadcasts the
 * third-party token to the com.jd.campus package under BROADCAST_FROM_JINGDONGLOGIN, whether the
 * token comes as a plain query parameter, as a JSON params value or as a comma list of key=value
 * pairs. open runs the activity and returns all broadcasts the application has sent so far in the
 * test, not only the new ones.
 */
package com.jd.campus.android.yocial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterfaceActivityTest {
    private static List<Intent> open(String link) {
        Robolectric.buildActivity(InterfaceActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void thirdPartyTokenIsBroadcastInEachForm() {
        // base cuts RETURN_URL at its '?', so params becomes the only query parameter of the next
        // two links.
        String base = InterfaceActivity.RETURN_URL.substring(0, InterfaceActivity.RETURN_URL.indexOf('?'));
        open(InterfaceActivity.RETURN_URL + "&token=plain1");
        open(base + "?params=" + Uri.encode("{\"action\":\"thirdPartyLogin\",\"token\":\"json2\"}"));
        // This list also holds the two earlier broadcasts in the order sent, which the checks
        // below index as plain1, json2, list3.
        List<Intent> sent = open(base + "?params=action=thirdPartyLogin,token=list3");
        assertEquals(3, sent.size());
        String[] tokens = {"plain1", "json2", "list3"};
        for (int i = 0; i < 3; i++) {
            assertEquals(InterfaceActivity.BROADCAST_FROM_JINGDONGLOGIN, sent.get(i).getAction());
            assertEquals("com.jd.campus", sent.get(i).getPackage());
            assertEquals(tokens[i], sent.get(i).getStringExtra("thirdToken"));
        }
    }

    @Test
    public void noTokenNoBroadcast() {
        assertEquals(0, open(InterfaceActivity.RETURN_URL).size());
        // The second link carries a token but another action, and it must not broadcast either.
        assertEquals(0, open("com.jd.yocial.zp.login://virtual?action=other&token=t").size());
    }
}
