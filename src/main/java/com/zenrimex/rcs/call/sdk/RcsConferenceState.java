/*
 * Carries conference participants across a Parcel, each keyed by a string and holding a Bundle of
 * details. The map is written as a count followed by key and Bundle pairs, and readFromParcel
 * reads the same count and pairs back into the map.
 */
package com.zenrimex.rcs.call.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 会议状态
 *
 */
public class RcsConferenceState implements Parcelable {
    /*CREATOR*/
    public static final Parcelable.Creator<RcsConferenceState> CREATOR =
            new Parcelable.Creator<RcsConferenceState>() {
                @Override
                public RcsConferenceState createFromParcel(Parcel source) {
                    return new RcsConferenceState(source);
                }

                @Override
                public RcsConferenceState[] newArray(int size) {
                    return new RcsConferenceState[size];
                }
            };

    /**
     * 会议参与者列表
     */
    public HashMap<String, Bundle> participants = new HashMap<String, Bundle>();

    /**
     * 默认构造函数
     */
    public RcsConferenceState() {

    }

    /**
     * 带参数的构造函数
     */
    public RcsConferenceState(Parcel source) {
        readFromParcel(source);
    }

    /**
     * describeContents()方法实现
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeToParcel()方法实现
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(participants.size());
        if (participants.size() > 0) {
            Set<Map.Entry<String, Bundle>> set = participants.entrySet();
            if (set == null) {
                return;
            }
            for (Map.Entry<String, Bundle> entry : set) {
                dest.writeString(entry.getKey());
                // Flags 0 are passed for each Bundle, independent of the flags given to this
                // method.
                dest.writeParcelable(entry.getValue(), 0);
            }
        }
    }

    /**
     * 通过Parcel构造参数
     */
    private void readFromParcel(Parcel source) {
        // The count written first bounds the loop, so a count of 0 leaves the map empty, and a
        // repeated key overwrites the earlier entry.
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            String from = source.readString();
            // A null class loader makes readParcelable use the default framework loader, which can
            // resolve Bundle.
            Bundle info = (Bundle) source.readParcelable(null);
            participants.put(from, info);
        }
    }
}
