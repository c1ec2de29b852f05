/*
 * Four prompt kinds, made Parcelable by writing the enum's ordinal as an int and reading it back
 * as an index into values().
 */
package com.weltetia.sdk.jdupgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of prompt RemindDialog shows; travels in the dialog's intent extras.
 */
public enum RemindType implements Parcelable {
    UPGRADE_REMIND,
    INSTALL_REMIND,
    OPEN_UNKNOWN_SOURCE_REMIND,
    DOWNLOADING_REMIND;

    public static final Creator<RemindType> CREATOR = new Creator<RemindType>() {
        @Override
        public RemindType createFromParcel(Parcel in) {
            // The order of the constants is the parcel format, so reordering or inserting one
            // makes a parcel written earlier map to a different kind.
            return values()[in.readInt()];
        }

        @Override
        public RemindType[] newArray(int size) {
            return new RemindType[size];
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
