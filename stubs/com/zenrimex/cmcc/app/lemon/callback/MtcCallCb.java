/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the one-to-one call callbacks.
 */
package com.zenrimex.cmcc.app.lemon.callback;

public class MtcCallCb {
    public static Callback callback;

    public interface Callback {
        void mtcCallCbIncoming(int sessId);

        void mtcCallCbOutgoing(int sessId);

        void mtcCallCbAlerted(int sessId, int hdr);

        void mtcCallCbPracked(int sessId);

        void mtcCallCbTalking(int sessId);

        void mtcCallCbTermed(int sessId, int hdr);

        void mtcCallCbMdfyAcpt(int sessId);

        void mtcCallCbMdfyed(int sessId);

        void mtcCallCbMdfyReq(int sessId);

        void mtcCallCbHoldOk(int sessId);

        void mtcCallCbHoldFailed(int sessId);

        void mtcCallCbUnHoldOk(int sessId);

        void mtcCallCbUnHoldFailed(int sessId);

        void mtcCallCbHeld(int sessId);

        void mtcCallCbUnHeld(int sessId);

        void mtcCallCbAddAudioOk(int sessId);

        void mtcCallCbAddAudioFailed(int sessId);

        void mtcCallCbRmvAudioOk(int sessId);

        void mtcCallCbRmvAudioFailed(int sessId);

        void mtcCallCbAddAudioReq(int sessId);

        void mtcCallCbAddVideoOk(int sessId);

        void mtcCallCbAddVideoFailed(int sessId, int hdr);

        void mtcCallCbRmvVideoOk(int sessId);

        void mtcCallCbRmvVideoFailed(int sessId, int hdr);

        void mtcCallCbAddVideoReq(int sessId);

        void mtcCallCbRefered(int sessId);

        void mtcCallCbTrsfAcpt(int sessId);

        void mtcCallCbTrsfTerm(int sessId);

        void mtcCallCbTrsfFailed(int sessId);

        void mtcCallCbRedirect(int sessId);

        void mtcCallCbInfo(int sessId, String info);

        void mtcCallCbReplaced(int sessId);

        void mtcCallCbReplaceOk(int sessId);

        void mtcCallCbReplaceFailed(int sessId);

        void mtcCallCbSetRtpConnectivity(int sessId, boolean on);

        void mtcCallCbCamDisconned(int sessId);

        void mtcCallCbVideoSize(int sessId, int width, int height, int rotate);

        void mtcCallCbNetStaChanged(int sessId, boolean isVideo, boolean success, int callType);

        void mtcCallCbVideoIncomingSta(int sessId, int a, int b);

        void mtcCallCbVideoOutgoingSta(int sessId, int a, int b);

        void mtcCallCbVideoProtectSta(int sessId, int a, int b);

        void mtcCallCbCaptureFramerate(int sessId, int framerate);

        void MtcCallCbPartpUpdted(int sessId, int state, String uri);

        void mtcCallCbSetError(int sessId, int error);

        void MtcCallCbCaptureSize(int sessId, int width, int height);

        void mtcCallCbAddAudioCancel(int sessId);

        void mtcCallCbAddVideoCancel(int sessId);

        void mtcCallCbCryptoStaChanged(int sessId, int securityStatus, boolean on);

        void mtcCallCbSendRtpPacket(int sessId, String name, byte[] data);

        void mtcCallCbRecvRtpPacket(int sessId, boolean video, byte[] data);
    }

    /** The one global callback; a later one replaces it. */
    public static void setCallback(Callback cb) {
        callback = cb;
    }
}
