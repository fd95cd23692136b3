/*
 * Stand-in for the absent vendor RCS/VoIP SDK: client configuration.
 */
package com.zenrimex.cmcc.app.lemon;

import android.content.Context;

public class MtcCliCfg {
    static boolean fileEncrypt;
    static String logDir;
    static Context context;
    static String licenseFileName;

    public static void Mtc_CliCfgSetFileEncrypt(boolean encrypt) {
        fileEncrypt = encrypt;
    }

    public static void Mtc_CliCfgSetLogDir(String dir) {
        logDir = dir;
    }

    public static void Mtc_CliCfgSetContext(Context ctx) {
        context = ctx;
    }

    public static void Mtc_CliCfgSetLicenseFileName(String name) {
        licenseFileName = name;
    }
}
