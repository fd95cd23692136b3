/*
 * Stand-in for the absent vendor RCS/VoIP SDK: media errors, handed to the audio callbacks on the main thread.
 */
package com.zenrimex.cmcc.app.zmf;

import android.os.Handler;
import android.os.Looper;

public class Zmf {
    static void audioErrorOccurred(final String info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ZmfAudio.Callback cb : ZmfAudio.callbacks()) {
                    cb.audioErrorOccurred(info);
                }
            }
        });
    }
}
