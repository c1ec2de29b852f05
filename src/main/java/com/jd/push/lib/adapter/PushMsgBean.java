/*
 * A serializable holder of one shown push message, with its time formatted for display.
 */
package com.jd.push.lib.adapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条要显示的推送消息: 标题、正文与时间
 */
public class PushMsgBean implements Serializable {

    private String TITLE;
    private String ALERT;
    private long TIME;

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getALERT() {
        return ALERT;
    }

    public void setALERT(String ALERT) {
        this.ALERT = ALERT;
    }

    public void setTIME(long TIME) {
        this.TIME = TIME;
    }

    public String getDateStr() {
        // TIME is read as milliseconds since the epoch and shown in the device's locale and time
        // zone; left unset it is 0, the epoch itself.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(TIME));
    }
}
