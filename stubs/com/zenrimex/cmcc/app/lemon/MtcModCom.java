/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the common module.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcModCom {
    public static int Mtc_ModCom_Register() {
        return 0;
    }
}
