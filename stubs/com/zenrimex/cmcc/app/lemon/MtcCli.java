/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the client, with a plain stand-in registrar that contacts nothing. A login succeeds
 * through the digest step when the open profile has a user name, a registrar address and a
 * non-empty password; otherwise it fails with the code that names what is missing.
 */
package com.zenrimex.cmcc.app.lemon;

import android.text.TextUtils;

import com.zenrimex.cmcc.app.lemon.callback.MtcCliCb;

public class MtcCli {
    /** 0 logged out, 1 logging in, 2 registered, 3 logging out. */
    private static int regState;
    private static boolean started;
    private static int requestId;
    private static int pendingRequest = -1;

    /** Starts the client afresh on the profiles folder, with no profile open. */
    public static int Mtc_CliInit(String profilesDir) {
        MtcDb.profilesDir = profilesDir;
        MtcDb.user = null;
        Mtc_CliStop();
        return 0;
    }

    /** Closes the open profile before it opens another, so a failed open leaves none open. */
    public static int Mtc_CliOpen(String user) {
        if (TextUtils.isEmpty(user)) {
            MtcDb.close();
            return 1;
        }
        if (!user.equals(MtcDb.user)) {
            MtcDb.open(user);
        }
        return 0;
    }

    public static int Mtc_CliStart() {
        started = true;
        return 0;
    }

    public static void Mtc_CliStop() {
        started = false;
        regState = 0;
        pendingRequest = -1;
    }

    public static int Mtc_CliGetRegState() {
        return regState;
    }

    public static int Mtc_CliLogin(int network, String localIp) {
        if (!started) {
            return 1;
        }
        regState = 1;
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                if (MtcCliCb.callback != null) {
                    MtcCliCb.callback.mtcCliCbRegStatChanged(1, 0);
                }
            }
        });
        if (TextUtils.isEmpty(MtcCliDb.Mtc_CliDbGetUserName())) {
            fail(57604); // invalid user
        } else if (TextUtils.isEmpty(MtcCliDb.Mtc_CliDbGetSipRegIp())) {
            fail(57607); // registrar not reachable
        } else {
            final int id = ++requestId;
            pendingRequest = id;
            final String realm = MtcCliDb.Mtc_CliDbGetSipRegRealm();
            MtcLooper.post(new Runnable() {
                @Override
                public void run() {
                    if (MtcCliCb.callback != null && pendingRequest == id) {
                        MtcCliCb.callback.mtcCliCbAuthInd(0, id, realm);
                    }
                }
            });
        }
        return 0;
    }

    /** The answer to the digest challenge: an empty password fails authentication. */
    public static void Mtc_CliEnterDgstPwd(int id, String password) {
        if (id != pendingRequest) {
            return;
        }
        pendingRequest = -1;
        if (TextUtils.isEmpty(password)) {
            fail(57603); // authentication failed
            return;
        }
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                regState = 2;
                if (MtcCliCb.callback != null) {
                    MtcCliCb.callback.mtcCliCbServLoginOk();
                    MtcCliCb.callback.mtcCliCbRegStatChanged(2, 0);
                }
            }
        });
    }

    public static int Mtc_CliLogout() {
        regState = 3;
        pendingRequest = -1;
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                regState = 0;
                if (MtcCliCb.callback != null) {
                    MtcCliCb.callback.mtcCliCbServLogout(true, 0, 0);
                    MtcCliCb.callback.mtcCliCbRegStatChanged(0, 0);
                }
            }
        });
        return 0;
    }

    /** The stand-in keeps no server copy: the download stores version 1. */
    public static void Mtc_CliDownloadMmp() {
        MtcVer.mmpVersion = 1;
    }

    private static void fail(final int code) {
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                regState = 0;
                if (MtcCliCb.callback != null) {
                    MtcCliCb.callback.mtcCliCbLoginFailed(code);
                    MtcCliCb.callback.mtcCliCbRegStatChanged(0, code);
                }
            }
        });
    }
}
