/*
 * Static wrapper around the MtcCli client that logs in and out and keeps the last logged-in user
 * in the default SharedPreferences. init saves the context and registers the client callback, then
 * restores the saved user only if its profile still exists; setLoginUser needs that context, so
 * init must come first. autoLogin opens the saved user and calls login, which starts the client
 * and logs in over the current network. Client events then update the saved user and reach the
 * listener set and CallEventPoster. A registration state of 2 is taken to mean registered.
 */
package com.zenrimex.rcs.login.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrimex.cmcc.app.lemon.MtcCli;
import com.zenrimex.cmcc.app.lemon.MtcCliConstants;
import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcCommonConstants;
import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.cmcc.app.lemon.callback.MtcCliCb;
import com.zenrimex.rcs.login.listener.LoginStateListener;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.rcs.util.NetworkMonitor;
import com.zenrimex.uc.middleware.state.CallEventPoster;

import java.util.HashSet;
import java.util.Set;

public class LoginManager implements MtcCliConstants, MtcCommonConstants {
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * A set, so a listener added twice is still notified once.
     */
    private static Set<LoginStateListener> listeners = new HashSet<>();
    private static Context context;
    private static String loginUser;

    public static void addListener(LoginStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(LoginStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void init(Context context) {
        LoginManager.context = context;
        registerCallbacks();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The same key setLoginUser writes; a user whose profile no longer exists is ignored and
        // loginUser stays unset.
        String nUser = sp.getString("com.zenrimex.voip.sdk.auto_login_user", null);
        if (nUser != null && MtcProf.Mtc_ProfExistUser(nUser)) {
            loginUser = nUser;
        }
    }

    private static void registerCallbacks() {
        MtcCliCb.registerCallback(new MtcCliCb.Callback() {
            @Override
            public void mtcCliCbRegOk() {

            }

            @Override
            public void mtcCliCbRegFailed(int dwErrCode) {

            }

            // Answers an authentication challenge with the digest password stored in the client
            // database.
            @Override
            public void mtcCliCbAuthInd(int accountId, int requestId, String realm) {
                String digestPassword = MtcCliDb.Mtc_CliDbGetAuthPass();
                MtcCli.Mtc_CliEnterDgstPwd(requestId, digestPassword);
            }

            // Both server and local login success save the current profile user, which lets a
            // later autoLogin reopen it.
            @Override
            public void mtcCliCbServLoginOk() {
                Logger.log(TAG, "mtcCliCbServLoginOk");
                saveCurrentUser();
            }

            @Override
            public void mtcCliCbLclLoginOk() {
                Logger.log(TAG, "mtcCliCbLclLoginOk");
                saveCurrentUser();
            }

            @Override
            public void mtcCliCbLoginFailed(int dwErrCode) {
                Logger.log(TAG, "mtcCliCbLoginFailed code " + dwErrCode);
            }

            @Override
            public void mtcCliCbRefreshOk(boolean bComm, boolean bChanged) {
                Logger.log(TAG, "mtcCliCbRefreshOk active " + bComm + " changed " + bChanged);
                onRefresh(bComm, bChanged);
            }

            @Override
            public void mtcCliCbRefreshFailed(boolean bComm, int dwErrCode) {
                Logger.log(TAG, "mtcCliCbRefreshFailed active " + bComm + " code " + dwErrCode);
            }

            // A local logout goes down the active path with code -1, so the saved user is cleared
            // and the client stopped.
            @Override
            public void mtcCliCbLclLogout() {
                Logger.log(TAG, "mtcCliCbLclLogout");
                onServLogout(true, -1);
            }

            @Override
            public void mtcCliCbServLogout(boolean bComm, int dwErrCode, int scode) {
                Logger.log(TAG, "mtcCliCbServLogout active " + bComm + " code " + dwErrCode + " expires " + scode);
                onServLogout(bComm, dwErrCode);
            }

            @Override
            public void mtcCliCbRegStatChanged(int iRegStat, int dwStatCode) {
                Logger.log(TAG, "mtcCliCbRegStatChanged iRegStat " + iRegStat + " dwStatCode " + dwStatCode);
                notifyRegState(iRegStat, dwStatCode);
            }
        });
    }

    public static String getLoginUser() {
        return loginUser;
    }

    /**
     * Passing null deletes the key; commit writes synchronously before returning.
     */
    public static void setLoginUser(String user) {
        loginUser = user;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (user == null) {
            sp.edit().remove("com.zenrimex.voip.sdk.auto_login_user").commit();
        } else {
            sp.edit().putString("com.zenrimex.voip.sdk.auto_login_user", user).commit();
        }
    }

    public static int getState() {
        Logger.log(TAG, "getState = " + MtcCli.Mtc_CliGetRegState());
        return MtcCli.Mtc_CliGetRegState();
    }

    /**
     * Reads the client's state each time rather than caching it.
     */
    public static boolean isRegistered() {
        return MtcCli.Mtc_CliGetRegState() == 2;
    }

    /**
     * Returns false when no user is saved, when already registered, or when opening the user
     * fails; otherwise returns the result of login.
     */
    public static boolean autoLogin() {
        Logger.log(TAG, "auto login");
        String user = getLoginUser();
        if (!TextUtils.isEmpty(user)) {
            if (MtcCli.Mtc_CliGetRegState() != 2) {
                int rc = MtcCli.Mtc_CliOpen(user);
                if (rc == 0) {
                    return login();
                }
            }
        }
        return false;
    }

    /**
     * Without a network nothing is attempted; true only means both the start and login calls
     * returned 0.
     */
    public static boolean login() {
        Logger.log(TAG, "login");
        if (NetworkMonitor.hasNetwork()) {
            int rc = MtcCli.Mtc_CliStart();
            if (0 == rc) {
                rc = MtcCli.Mtc_CliLogin(NetworkMonitor.getCurrentNetwork(), "0.0.0.0");
            }
            return rc == 0;
        }
        return false;
    }

    /**
     * If the logout call itself fails, the active logout path runs at once so the saved user is
     * still cleared and listeners told.
     */
    public static void logout() {
        Logger.log(TAG, "logout");
        int rc = MtcCli.Mtc_CliLogout();
        if (0 != rc) {
            onServLogout(true, -1);
        }
    }

    private static void saveCurrentUser() {
        setLoginUser(MtcProf.Mtc_ProfGetCurUser());
    }

    /**
     * bComm is not used; any change reported by a refresh is passed on as a logout.
     */
    private static void onRefresh(boolean bComm, boolean bChanged) {
        if (bChanged) {
            notifyLoggedOut();
        }
    }

    private static void onServLogout(boolean bComm, int dwErrCode) {
        // Only an active logout clears the saved user and stops the client. A passive one keeps
        // the user, so autoLogin can reuse it. Listeners hear of either.
        if (bComm) {
            setLoginUser(null);
            MtcCli.Mtc_CliStop();
        }
        notifyLoggedOut();
    }

    /**
     * CallEventPoster gets the state before the listeners do.
     */
    private static void notifyRegState(int iRegStat, int dwStatCode) {
        CallEventPoster.postLoginState(iRegStat, dwStatCode);
        for (LoginStateListener l : listeners) {
            l.onRegStateChanged(iRegStat, dwStatCode);
        }
    }

    private static void notifyLoggedOut() {
        for (LoginStateListener l : listeners) {
            l.onLoggedOut();
        }
    }
}
