/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the conference callbacks.
 */
package com.zenrimex.cmcc.app.lemon.callback;

public class MtcConfCb {
    public static Callback callback;

    public interface Callback {
        void mtcConfCbIncoming(int confId);

        void mtcConfCbOutgoing(int confId);

        void mtcConfCbAlerted(int confId);

        void mtcConfCbConned(int confId);

        void mtcConfCbDisced(int confId, int hdr);

        void mtcConfCbIvtAcpt(int confId, String uri);

        void mtcConfCbIvtFail(int confId, String uri);

        void mtcConfCbKickAcpt(int confId, String uri);

        void mtcConfCbKickFail(int confId, String uri);

        void mtcConfCbPtptUpdt(int confId, int state, String uri);

        void mtcConfCbMdfyAcpt(int confId);

        void mtcConfCbMdfyed(int confId);

        void mtcConfCbHoldOk(int confId);

        void mtcConfCbHoldFailed(int confId);

        void mtcConfCbUnHoldOk(int confId);

        void mtcConfCbUnHoldFailed(int confId);

        void mtcConfCbHeld(int confId);

        void mtcConfCbUnHeld(int confId);

        void mtcConfCbNetStaChanged(int confId, boolean success, int callType);

        void mtcConfCbError(int confId, int error);
    }

    /** The one global callback; a later one replaces it. */
    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
