/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the other side of each call, which tests and tries drive. Nothing
 * happens here by itself.
 */
package com.zenrimex.cmcc.app.lemon;

import com.zenrimex.cmcc.app.lemon.callback.MtcCallCb;
import com.zenrimex.cmcc.app.lemon.callback.MtcConfCb;

public class FarEnd {
    /** Rings this client from number; returns the call id. */
    public static int ringIn(String number, boolean video) {
        final MtcSess s = MtcSess.create(false, true);
        s.peerUri = MtcUri.Mtc_UriFormatX(number, false);
        s.offerVideo = video;
        s.state = MtcSess.RINGING;
        MtcCall.post(new MtcCall.Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbIncoming(s.id);
            }
        });
        return s.id;
    }

    /** Invites this client to a conference that number hosts; returns the conference id. */
    public static int inviteToConference(String number) {
        final MtcSess s = MtcSess.create(true, true);
        s.peerUri = MtcUri.Mtc_UriFormatX(number, false);
        s.partps.add(s.peerUri);
        MtcConf.post(new MtcConf.Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                cb.mtcConfCbIncoming(s.id);
            }
        });
        return s.id;
    }

    /** Answers an outgoing call that is ringing there. */
    public static boolean answer(final int id) {
        MtcSess s = MtcSess.get(id);
        if (s == null || s.incoming || s.conf || s.state != MtcSess.RINGING) {
            return false;
        }
        s.state = MtcSess.TALKING;
        MtcCall.post(new MtcCall.Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbTalking(id);
            }
        });
        return true;
    }

    /** Declines a ringing call or hangs up: the call ends with that SIP code (486 busy, 0 bye). */
    public static boolean hangUp(final int id, final int code) {
        MtcSess s = MtcSess.remove(id);
        if (s == null) {
            return false;
        }
        if (s.conf) {
            MtcConf.post(new MtcConf.Event() {
                @Override
                public void send(MtcConfCb.Callback cb) {
                    cb.mtcConfCbDisced(id, code);
                }
            });
        } else {
            MtcCall.post(new MtcCall.Event() {
                @Override
                public void send(MtcCallCb.Callback cb) {
                    cb.mtcCallCbTermed(id, code);
                }
            });
        }
        return true;
    }

    /** Holds (true) or resumes (false) a call from the far end. */
    public static boolean hold(final int id, final boolean hold) {
        MtcSess s = MtcSess.get(id);
        if (s == null || s.state != MtcSess.TALKING || s.peerHold == hold) {
            return false;
        }
        s.peerHold = hold;
        MtcCall.post(new MtcCall.Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                if (hold) {
                    cb.mtcCallCbHeld(id);
                } else {
                    cb.mtcCallCbUnHeld(id);
                }
            }
        });
        return true;
    }

    /** The DTMF digits the far end received on a call. */
    public static String dtmf(int id) {
        MtcSess s = MtcSess.get(id);
        return s == null ? "" : s.dtmf.toString();
    }

    /** Whether the call or conference is still up at the far end. */
    public static boolean isUp(int id) {
        return MtcSess.get(id) != null;
    }
}
