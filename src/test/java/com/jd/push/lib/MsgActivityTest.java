/*
 * Checks that MsgActivity.startActivity, given a push message bean, opens a screen showing the
 * bean's title, time and body. The intent queued on the launching activity's shadow is built into
 * a real MsgActivity, so the extras are read as the screen itself reads them.
 */
package com.jd.push.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.push.lib.adapter.PushMsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    @Test
    public void showsTheMessage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PushMsgBean bean = new PushMsgBean();
        bean.setTITLE("Exam moved");
        bean.setALERT("The exam is on Friday.");
        // The expected time text comes from the bean's own getDateStr for time 0, so the test
        // fixes no date format or time zone.
        bean.setTIME(0L);
        MsgActivity.startActivity(from, bean);

        MsgActivity shown = Robolectric.buildActivity(MsgActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("Exam moved", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(bean.getDateStr(), ((TextView) shown.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("The exam is on Friday.", ((TextView) shown.findViewById(R.id.tv_body)).getText().toString());
    }
}
