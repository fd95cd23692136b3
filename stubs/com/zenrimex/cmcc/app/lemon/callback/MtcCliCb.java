/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the client callbacks.
 */
package com.zenrimex.cmcc.app.lemon.callback;

public class MtcCliCb {
    public static Callback callback;

    public interface Callback {
        void mtcCliCbRegOk();

        void mtcCliCbRegFailed(int dwErrCode);

        void mtcCliCbAuthInd(int accountId, int requestId, String realm);

        void mtcCliCbServLoginOk();

        void mtcCliCbLclLoginOk();

        void mtcCliCbLoginFailed(int dwErrCode);

        void mtcCliCbRefreshOk(boolean bComm, boolean bChanged);

        void mtcCliCbRefreshFailed(boolean bComm, int dwErrCode);

        void mtcCliCbLclLogout();

        void mtcCliCbServLogout(boolean bComm, int dwErrCode, int scode);

        void mtcCliCbRegStatChanged(int iRegStat, int dwStatCode);
    }

    /** The one client callback; a later registration replaces it. */
    public static void registerCallback(Callback cb) {
        callback = cb;
    }
}
