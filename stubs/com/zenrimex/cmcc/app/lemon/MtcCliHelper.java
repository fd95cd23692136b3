/*
 * Stand-in for the absent vendor RCS/VoIP SDK: client helper set-up.
 */
package com.zenrimex.cmcc.app.lemon;

import android.content.Context;

public class MtcCliHelper {
    static String appName;

    public static void initialize(Context ctx, String name) {
        appName = name;
    }
}
