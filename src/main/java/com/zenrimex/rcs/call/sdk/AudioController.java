/*
 * Starts and stops call audio. start() sets the system audio mode that the media layer reports and
 * takes voice-call audio focus, then opens ZMF output and input devices on a background task. If
 * output fails, it retries once in normal mode and reports a second failure to each call session
 * that has a listener. stop() closes all devices, drops focus and restores normal mode in the
 * background. The AudioManager is cached statically by the first start() call, so stop() only
 * touches it if start() ran earlier.
 */
package com.zenrimex.rcs.call.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;

import com.zenrimex.cmcc.app.lemon.MtcMedia;
import com.zenrimex.cmcc.app.zmf.ZmfAudio;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.rcs.call.sdk.manager.CallSessionManager;

public class AudioController {

	private final static String logTag = AudioController.class.getSimpleName();

	private static AudioManager audioManager;

	public static void start(Context context) {

		if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        int audioMode = MtcMedia.Mtc_MdmGetAndroidAudioMode();
        if (audioMode != audioManager.getMode()) {
            audioManager.setMode(audioMode);
        }
        Logger.log(logTag, "Audio Mode:" + audioMode);
        // Focus is requested with no listener, so focus changes from other apps are not observed
        // here, and stop() abandons it with the same null listener.
        audioManager
                .requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN);
        // Starting the zmf audio devices in background thread and don't want to
        // make thread to wait.
        startAudioDevices();

	}

	private static void startAudioDevices() {
        final String outputDevice = MtcMedia.Mtc_MdmGetAndroidAudioOutputDevice();
        final String inputDevice = MtcMedia.Mtc_MdmGetAndroidAudioInputDevice();

        final boolean aec = MtcMedia.Mtc_MdmGetOsAec();

        final boolean agc = MtcMedia.Mtc_MdmGetOsAgc();

        Logger.log(logTag, "audioStart outputDevice:" + outputDevice + " inputDevice:" + inputDevice
                + " AEC:" + aec + " AGC:" + agc);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... uri) {
                // Input is only started when output start returned 0, and that output result is
                // what onPostExecute receives.
                synchronized(this){
                    int resut = ZmfAudio.outputStart(outputDevice, 0, 0);
                    if(resut == 0){
                        ZmfAudio.inputStart(inputDevice, 0, 0, aec ? 1 : 0, agc ? 1 : 0);
                    }
                    return resut;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // onPostExecute runs on the main thread, and a nonzero result means output failed.
                // All devices are stopped, the mode is reset to normal, and device names and
                // AEC/AGC flags are read again before a single retry.
                if (result != 0) {
                    // / check if error occurred and retry with different mode
                    ZmfAudio.outputStopAll();
                    ZmfAudio.inputStopAll();
                    if (audioManager != null) {
                        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                    Logger.log(logTag, "audioStart 2");
                    result = ZmfAudio.outputStart(
                            MtcMedia.Mtc_MdmGetAndroidAudioOutputDevice(),
                            0, 0);
                    if (result == 0) {
                        ZmfAudio.inputStart(
                                MtcMedia.Mtc_MdmGetAndroidAudioInputDevice(),
                                0, 0,
                                MtcMedia.Mtc_MdmGetOsAec() ? 1 : 0,
                                MtcMedia.Mtc_MdmGetOsAgc() ? 1 : 0);
                    }
                    // If the retry also fails, each session with a listener gets onError(0, null),
                    // and nothing is retried further.
                    if (result != 0) {
                        // notify the listener of every session about the audio error
                        Logger.log(logTag, "ZmfAudio ErrorOccurred");
                        for (CallSession s : CallSessionManager.getInstance().getSessions()) {
                            if (s.getListener() != null) {
                                s.getListener().onError(0, null);
                            }
                        }
                    }
                }
            }

        }.execute();

    }

    public static void stop() {
        Logger.log(logTag, "stopAudio");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                synchronized(this){
                    ZmfAudio.outputStopAll();
                    ZmfAudio.inputStopAll();
                    // audioManager is null if start() was never called, so in that case only the
                    // devices are stopped.
                    if(audioManager != null){
                        audioManager.abandonAudioFocus(null);
                        if(audioManager.getMode() != AudioManager.MODE_NORMAL) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                    return null;
                }
            }
        }.execute();
    }

}
