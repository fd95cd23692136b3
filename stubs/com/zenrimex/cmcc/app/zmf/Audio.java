/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the audio device base that the project's AudioStd extends. Device ids
 * "Microphone" and "Speaker" are the ones MtcMedia hands out.
 */
package com.zenrimex.cmcc.app.zmf;

import android.media.AudioManager;
import android.media.MediaRecorder;

abstract class Audio {
    abstract int inputStart(String inputId, int rateHz, int channels, int sessionId, int bufSize);

    abstract int inputStop(String inputId);

    abstract int inputStopAll();

    abstract int outputStart(String outputId, int rateHz, int channels);

    abstract int outputStop(String outputId);

    abstract int outputStopAll();

    /** The AudioRecord source for an input id, or -1 for an unknown id. */
    int inputGetAudioSource(String inputId) {
        return "Microphone".equals(inputId) ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : -1;
    }

    /** The AudioTrack stream type for an output id, or -1 for an unknown id. */
    int outputGetStreamType(String outputId) {
        return "Speaker".equals(outputId) ? AudioManager.STREAM_VOICE_CALL : -1;
    }
}
