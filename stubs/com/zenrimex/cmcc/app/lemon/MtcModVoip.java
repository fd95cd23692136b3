/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the VoIP module.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcModVoip {
    public static int Mtc_ModVoip_Register() {
        return 0;
    }
}
