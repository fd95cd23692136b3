package com.zenrimex.uc.common.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a byte array across a Parcel behind an int length prefix; a null or empty array goes
 * out as a single 0.
 */
public class ByteData implements Parcelable {
    private byte[] data;

    public ByteData() {
    }

    public ByteData(Parcel in) {
        int length = in.readInt();
        // A length of zero or less means no array follows and data stays null.
        if (length > 0) {
            data = new byte[length];
            in.readByteArray(data);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The length must be written first because the Parcel constructor reads it to decide
        // whether an array follows.
        if (data != null && data.length > 0) {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<ByteData> CREATOR
            = new Creator<ByteData>() {
        public ByteData createFromParcel(Parcel in) {
            return new ByteData(in);
        }

        public ByteData[] newArray(int size) {
            return new ByteData[size];
        }
    };

    @Override
    public String toString() {
        return super.toString();
    }
}
