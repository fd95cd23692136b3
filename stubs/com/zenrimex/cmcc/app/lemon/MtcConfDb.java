/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the conference database of the open profile.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcConfDb {
    public static void Mtc_ConfDbSetFactUri(String uri) {
        MtcDb.put("ConfFactUri", uri);
    }
}
