/*
 * Writes each message to the native engine's log and to Android's debug log under one tag.
 */
package com.zenrimex.rcs.utils;

import android.util.Log;

import com.zenrimex.cmcc.app.lemon.MtcUtil;

public class LogUtils {
    public static void printLog(String tag, String log) {
        MtcUtil.Mtc_AnyLogInfoStr(tag, log);
        Log.d(tag, log);
    }
}
