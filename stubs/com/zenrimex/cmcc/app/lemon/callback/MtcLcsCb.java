/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the licence callback.
 */
package com.zenrimex.cmcc.app.lemon.callback;

public class MtcLcsCb {
    public static Callback callback;

    public interface Callback {
        void MtcLcsActiveResult(boolean success);
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
