/*
 * Stand-in for the absent vendor RCS/VoIP SDK: versions. No MMP is held until one is downloaded.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcVer {
    static int mmpVersion;

    public static int Mtc_GetMmpVersion() {
        return mmpVersion;
    }
}
