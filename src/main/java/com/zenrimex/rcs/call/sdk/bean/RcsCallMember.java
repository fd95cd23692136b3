/*
 * Holds one call participant's number, display name, thumbnail, state and type, and carries it
 * across processes as a Parcelable. update merges a newer snapshot into an existing member: the
 * nullable fields are overwritten only when the incoming value is non-null, while type and state
 * are always copied. writeToParcel and the CREATOR's readFromParcel must keep the same field order
 * (phone, displayName, type, state). The thumbnail is never written, so a member rebuilt from a
 * parcel has a null thumbBitmap.
 */
package com.zenrimex.rcs.call.sdk.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class RcsCallMember implements Parcelable {

    private String phone;
    private String displayName;
    private Bitmap thumbBitmap;
    private int state;
    private int type;

    public RcsCallMember() {
    }

    public RcsCallMember(String phone) {
        this(phone, null);
    }

    public RcsCallMember(String phone, String displayName) {
        this.phone = phone;
        this.displayName = displayName;
    }

    /**
     * Returns this so calls can be chained. Type and state have no "unset" value, so a snapshot
     * built with the no-argument constructor resets both to 0.
     */
    public RcsCallMember update(RcsCallMember rcsCallMember) {
        if (rcsCallMember.phone != null) {
            phone = rcsCallMember.phone;
        }
        if (rcsCallMember.displayName != null) {
            displayName = rcsCallMember.displayName;
        }
        if (rcsCallMember.thumbBitmap != null) {
            thumbBitmap = rcsCallMember.thumbBitmap;
        }
        type = rcsCallMember.type;
        state = rcsCallMember.state;
        return this;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public static final Parcelable.Creator<RcsCallMember> CREATOR = new Parcelable.Creator() {
        @Override
        public RcsCallMember createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public RcsCallMember[] newArray(int size) {
            return createArray(size);
        }

        // Reads in exactly the order writeToParcel writes; reordering either side would swap type
        // and state or misread the strings.
        public RcsCallMember readFromParcel(Parcel in) {
            RcsCallMember callMember = new RcsCallMember();

            callMember.phone = in.readString();
            callMember.displayName = in.readString();
            callMember.type = in.readInt();
            callMember.state = in.readInt();

            return callMember;
        }

        public RcsCallMember[] createArray(int size) {
            return new RcsCallMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(phone);
        out.writeString(displayName);
        out.writeInt(type);
        out.writeInt(state);
    }

    @Override
    public String toString() {
        // Type and state are left out of the text.
        return "Phone:" + phone + " DisplayName:" + displayName + " ThumbBitmap:" + thumbBitmap;
    }
}
