/*
 * Carries the upgrade server's answer from the check to the prompts. fromJson fills it from the
 * answer's data object, and the Parcelable methods let it travel in a Parcel. Nested JSON texts
 * are kept as strings so they parcel as plain strings. Every field starts with a non-null default,
 * so an empty answer reads as no upgrade with empty texts.
 */
package com.weltetia.sdk.jdupgrade.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The upgrade server's answer to a check: the verdict, the texts of the prompts and the package
 * to download.
 */
public class UpgradeInfo implements Parcelable {
    public UpgradeState state = UpgradeState.NO_UPGRADE;
    public String message = "";
    public String custom = "";
    /** Texts of the upgrade prompt. */
    public String remindInfo = "{}";
    /** Texts of the install prompt, shown when the package is already downloaded. */
    public String packageCopyWriting = "{}";
    public Detail detail = new Detail();

    public static class Detail {
        public String message = "";
        public String versionName = "";
        public int versionCode;
        public String url = "";
        public String md5 = "";
    }

    public UpgradeInfo() {
    }

    /** Reads the data of the server's answer. */
    public static UpgradeInfo fromJson(JSONObject data) {
        UpgradeInfo info = new UpgradeInfo();
        // A missing state gives NO_UPGRADE. A state string that names no constant makes valueOf
        // throw IllegalArgumentException, which fails the whole parse.
        info.state = UpgradeState.valueOf(data.optString("state", UpgradeState.NO_UPGRADE.name()));
        info.message = data.optString("message");
        info.custom = data.optString("custom");
        JSONObject remind = data.optJSONObject("remindInfo");
        // A missing or non-object value falls back to the empty object text "{}".
        info.remindInfo = remind != null ? remind.toString() : "{}";
        JSONObject copyWriting = data.optJSONObject("packageCopyWriting");
        info.packageCopyWriting = copyWriting != null ? copyWriting.toString() : "{}";
        JSONObject detail = data.optJSONObject("detail");
        if (detail != null) {
            info.detail.message = detail.optString("message");
            info.detail.versionName = detail.optString("versionName");
            // optInt gives 0 when versionCode is missing or not a number, which then names the
            // package file upgrade_0.apk.
            info.detail.versionCode = detail.optInt("versionCode");
            info.detail.url = detail.optString("url");
            info.detail.md5 = detail.optString("md5");
        }
        return info;
    }

    public boolean hasUpgrade() {
        // Ordinary, grayscale and forced verdicts all count as an upgrade.
        return state != UpgradeState.NO_UPGRADE;
    }

    public boolean isForce() {
        return state == UpgradeState.UPGRADE_FORCE;
    }

    protected UpgradeInfo(Parcel in) {
        // Reads in exactly the order writeToParcel writes, so adding or moving a field in one
        // without the other misreads every later field. The state travels as its ordinal, so
        // reordering UpgradeState's constants changes how parcels are read.
        state = UpgradeState.values()[in.readInt()];
        message = in.readString();
        custom = in.readString();
        remindInfo = in.readString();
        packageCopyWriting = in.readString();
        detail.message = in.readString();
        detail.versionName = in.readString();
        detail.versionCode = in.readInt();
        detail.url = in.readString();
        detail.md5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state.ordinal());
        dest.writeString(message);
        dest.writeString(custom);
        dest.writeString(remindInfo);
        dest.writeString(packageCopyWriting);
        dest.writeString(detail.message);
        dest.writeString(detail.versionName);
        dest.writeInt(detail.versionCode);
        dest.writeString(detail.url);
        dest.writeString(detail.md5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel in) {
            return new UpgradeInfo(in);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };
}
