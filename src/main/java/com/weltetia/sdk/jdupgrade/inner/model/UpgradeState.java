/*
 * The four verdicts the server's state field can name, each parcelable on its own.
 */
package com.weltetia.sdk.jdupgrade.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's verdict for this app's version, user and device.
 */
public enum UpgradeState implements Parcelable {
    NO_UPGRADE,
    UPGRADE_ORDINARY,
    UPGRADE_GRAYSCALE,
    UPGRADE_FORCE;

    public static final Creator<UpgradeState> CREATOR = new Creator<UpgradeState>() {
        @Override
        public UpgradeState createFromParcel(Parcel in) {
            // Reads back the ordinal that writeToParcel writes, so the order of the constants is
            // part of the parcel format.
            return values()[in.readInt()];
        }

        @Override
        public UpgradeState[] newArray(int size) {
            return new UpgradeState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
