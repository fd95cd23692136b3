/*
 * Stand-in for the absent vendor RCS/VoIP SDK: profiles, one folder each under the profiles folder.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcProf {
    public static String Mtc_ProfGetCurUser() {
        return MtcDb.user;
    }

    public static boolean Mtc_ProfExistUser(String user) {
        return MtcDb.exists(user);
    }

    public static int Mtc_ProfGetUserSize() {
        return MtcDb.users().size();
    }

    /** The saved profile at index, in name order. */
    public static String Mtc_ProfGetUser(int index) {
        return MtcDb.users().get(index);
    }

    public static void Mtc_ProfSaveProvision() {
        MtcDb.save();
    }
}
