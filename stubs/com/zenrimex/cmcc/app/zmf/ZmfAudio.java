/*
 * Stand-in for the absent vendor RCS/VoIP SDK: audio, on the project's own AudioStd (AudioRecord and AudioTrack). There is
 * no far-end media: captured frames are dropped and playback is silence.
 */
package com.zenrimex.cmcc.app.zmf;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ZmfAudio {
    private static final String TAG = "ZmfAudio";
    private static final List<Callback> callbacks = new ArrayList<>();
    private static Audio device;

    public interface Callback {
        void inputRequestStart(String inputId, int rateHz, int channels, int aec, int agc);

        void inputRequestStop(String inputId);

        void inputDidStart(String inputId, int rateHz, int channels);

        void outputRequestStart(String outputId, int rateHz, int channels);

        void outputRequestStop(String outputId);

        void outputDidStart(String outputId, int rateHz, int channels);

        void audioErrorOccurred(String errorInfo);
    }

    public static void initialize(Context context) {
        device = new AudioStd(context);
    }

    public static void addCallback(Callback cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    static List<Callback> callbacks() {
        return new ArrayList<>(callbacks);
    }

    public static int outputStart(String outputId, int rateHz, int channels) {
        int ret = device.outputStart(outputId, rateHz, channels);
        if (ret == 0) {
            for (Callback cb : callbacks()) {
                cb.outputDidStart(outputId, rateHz, channels);
            }
        }
        return ret;
    }

    public static void inputStart(String inputId, int rateHz, int channels, int aec, int agc) {
        if (device.inputStart(inputId, rateHz, channels, 0, 0) == 0) {
            for (Callback cb : callbacks()) {
                cb.inputDidStart(inputId, rateHz, channels);
            }
        }
    }

    public static void outputStopAll() {
        device.outputStopAll();
    }

    public static void inputStopAll() {
        device.inputStopAll();
    }

    static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    static void logError(String msg) {
        Log.e(TAG, msg);
    }

    /** Frames are taken at the engine's clock, one every 10 ms in each direction. */
    private static final long[] inputClock = new long[1];
    private static final long[] outputClock = new long[1];

    private static void pace(long[] clock) {
        long now = System.nanoTime() / 1000000;
        clock[0] = Math.max(clock[0] + 10, now);
        try {
            Thread.sleep(clock[0] - now);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void onInput(String micId, int rateHz, int channels, ByteBuffer pcm, int a, int b, int c) {
        pace(inputClock);
    }

    static void onOutput(String spkId, int rateHz, int channels, ByteBuffer pcm) {
        pace(outputClock);
        pcm.clear();
        while (pcm.hasRemaining()) {
            pcm.put((byte) 0);
        }
        pcm.clear();
    }

    static void onInputDidStop(String micId) {
        logInfo("input stopped " + micId);
    }

    static void onOutputDidStop(String spkId) {
        logInfo("output stopped " + spkId);
    }
}
