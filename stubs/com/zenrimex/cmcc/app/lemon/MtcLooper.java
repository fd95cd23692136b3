/*
 * Stand-in for the absent vendor RCS/VoIP SDK: delivers callbacks on the main thread, after the triggering call has returned.
 */
package com.zenrimex.cmcc.app.lemon;

import android.os.Handler;
import android.os.Looper;

final class MtcLooper {
    private MtcLooper() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
