/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the SDK's timer set-up. The stand-in's timers run
 * on the main looper, so there is nothing to set up beyond the name.
 */
package com.zenrimex.cmcc.app.avatar;

import android.content.Context;

public class ZpandTimer {
    static String appName;

    public static void init(Context context, String name) {
        appName = name;
    }
}
