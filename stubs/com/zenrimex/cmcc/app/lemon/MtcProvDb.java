/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the provisioning database of the open profile.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcProvDb {
    public static boolean Mtc_ProvDbGetRingMute() {
        return MtcDb.bool("RingMute", false);
    }

    public static void Mtc_ProvDbSetRingMute(boolean mute) {
        MtcDb.put("RingMute", mute);
    }
}
