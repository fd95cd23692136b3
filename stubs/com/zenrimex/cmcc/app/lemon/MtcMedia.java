/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the media device settings.
 */
package com.zenrimex.cmcc.app.lemon;

import android.media.AudioManager;

public class MtcMedia {
    public static int Mtc_MdmGetAndroidAudioMode() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    public static String Mtc_MdmGetAndroidAudioOutputDevice() {
        return "Speaker";
    }

    public static String Mtc_MdmGetAndroidAudioInputDevice() {
        return "Microphone";
    }

    public static boolean Mtc_MdmGetOsAec() {
        return false;
    }

    public static boolean Mtc_MdmGetOsAgc() {
        return false;
    }

    public static void Mtc_MdmGetCaptureParms(MtcNumber width, MtcNumber height, MtcNumber fps) {
        width.setValue(640);
        height.setValue(480);
        fps.setValue(15);
    }
}
