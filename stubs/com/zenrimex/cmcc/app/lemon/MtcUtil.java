/*
 * Stand-in for the absent vendor RCS/VoIP SDK: logging, to logcat.
 */
package com.zenrimex.cmcc.app.lemon;

import android.util.Log;

public class MtcUtil {
    public static void Mtc_AnyLogInfoStr(String tag, String msg) {
        Log.i(tag, msg);
    }
}
