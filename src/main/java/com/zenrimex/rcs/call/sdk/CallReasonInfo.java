/*
 * Holds a call reason code with a sub-reason and an optional description, and passes it between
 * processes as a Parcelable. The category is derived from the reason by integer division by 100.
 * writeToParcel and readFromParcel must keep the same field order: category, reason, subReason,
 * description.
 */
package com.zenrimex.rcs.call.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 切换原因信息
 *
 */
public class CallReasonInfo implements Parcelable {
    /*CREATOR*/
    public static final Parcelable.Creator<CallReasonInfo> CREATOR =
            new Parcelable.Creator<CallReasonInfo>() {
                @Override
                public CallReasonInfo createFromParcel(Parcel source) {
                    return new CallReasonInfo(source);
                }

                @Override
                public CallReasonInfo[] newArray(int size) {
                    return new CallReasonInfo[size];
                }
            };

    /**
     * 应答类别
     */
    public int category;

    /**
     * 应答原因
     */
    public int reason;

    /**
     * 子应答原因
     */
    public int subReason;

    /**
     * 描述
     */
    public String description;

    /**
     * 默认构造函数
     */
   public CallReasonInfo() {
        this.category = 0;
        this.reason = 0;
        this.subReason = 0;
        this.description = null;
    }

    /**
     * 带参数的构造函数
     */
   public CallReasonInfo(Parcel source) {
        // Reads fields in the order writeToParcel wrote them, and the stored category is taken as
        // is, not recomputed from reason.
        readFromParcel(source);
    }

    /**
     * 带参数的构造函数
     */
   public CallReasonInfo(int reason) {
        // The single-reason form delegates with subReason 0 and a null description, so category is
        // still derived.
        this(reason, 0);
    }

    /**
     * 带参数的构造函数
     */
   public CallReasonInfo(int reason, int subReason) {
        this(reason, subReason, null);
    }

    /**
     * 带参数的构造函数
     */
   public CallReasonInfo(int reason, int subReason, String description) {
        // Integer division drops the last two digits, e.g. reason 486 gives category 4 and reason
        // 99 gives 0, and negative reasons truncate toward zero.
        this.category = reason / 100;
        this.reason = reason;
        this.subReason = subReason;
        this.description = description;
    }

    /**
     * 获取应答原因
     */
    public int getReason() {
        return reason;
    }

    /**
     * 获取子应答原因
     */
    public int getSubReason() {
        return subReason;
    }

    /**
     * toString()方法实现
     */
    @Override
    public String toString() {
        return "CallReasonInfo :: {" +
                category + ", " +
                reason + ", " +
                subReason + ", " +
                description + "}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeInt(reason);
        dest.writeInt(subReason);
        dest.writeString(description);
    }

    private void readFromParcel(Parcel source) {
        category = source.readInt();
        reason = source.readInt();
        subReason = source.readInt();
        description = source.readString();
    }
}
