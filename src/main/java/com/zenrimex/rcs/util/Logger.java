/*
 * Sends each tagged message both to the native log and to Android logcat under "rcscore".
 */
package com.zenrimex.rcs.util;

import android.util.Log;

import com.zenrimex.cmcc.app.lemon.MtcUtil;

public class Logger {
    public static void log(String tag, String msg) {
        MtcUtil.Mtc_AnyLogInfoStr("rcscore", tag + " " + msg);
        Log.d("rcscore", tag + " "+ msg);
    }
}
