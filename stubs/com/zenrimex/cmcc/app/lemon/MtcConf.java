/*
 * Stand-in for the absent vendor RCS/VoIP SDK: conferences. The conference server is a plain stand-in: it connects at
 * once and each invited participant joins (participant state 4; 7 is one who left).
 */
package com.zenrimex.cmcc.app.lemon;

import com.zenrimex.cmcc.app.lemon.callback.MtcCallCb;
import com.zenrimex.cmcc.app.lemon.callback.MtcConfCb;

import java.util.ArrayList;
import java.util.List;

public class MtcConf {
    interface Event {
        void send(MtcConfCb.Callback cb);
    }

    static void post(final Event event) {
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                if (MtcConfCb.callback != null) {
                    event.send(MtcConfCb.callback);
                }
            }
        });
    }

    public static int Mtc_ConfCreate() {
        MtcSess s = MtcSess.create(true, false);
        s.peerUri = MtcUri.Mtc_UriFormatX(MtcCliDb.Mtc_CliDbGetUserName(), false);
        return s.id;
    }

    public static int Mtc_ConfIvtUserLst(int confId, Object cookie, int lstId) {
        List<String> list = MtcPartp.take(lstId);
        return list == null ? 1 : setUp(confId, cookie, list);
    }

    public static int Mtc_ConfSetup(int confId, Object cookie) {
        return setUp(confId, cookie, new ArrayList<String>());
    }

    /** A conference this client sets up goes out, then connects with its invitees. */
    private static int setUp(int confId, Object cookie, List<String> invitees) {
        final MtcSess s = MtcSess.get(confId);
        if (s == null || MtcCli.Mtc_CliGetRegState() != 2) {
            return 1;
        }
        s.cookie = cookie;
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                cb.mtcConfCbOutgoing(s.id);
            }
        });
        connect(s, invitees);
        return 0;
    }

    private static void connect(final MtcSess s, final List<String> invitees) {
        s.state = MtcSess.TALKING;
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                cb.mtcConfCbConned(s.id);
            }
        });
        for (String uri : invitees) {
            join(s, uri);
        }
    }

    private static void join(final MtcSess s, final String uri) {
        s.partps.add(uri);
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                cb.mtcConfCbPtptUpdt(s.id, 4, uri);
            }
        });
    }

    public static Object Mtc_ConfGetCookie(int confId) {
        MtcSess s = MtcSess.get(confId);
        return s == null ? null : s.cookie;
    }

    public static void Mtc_ConfGetInitiatorUri(int confId, MtcString subject, MtcString uri) {
        MtcSess s = MtcSess.get(confId);
        if (s != null) {
            subject.setValue(s.peerName);
            uri.setValue(s.peerUri);
        }
    }

    /** Moves a one-to-one call's peer into the conference; that call leg then ends. */
    public static void Mtc_ConfIvtSess(int confId, int sessId) {
        MtcSess conf = MtcSess.get(confId);
        final MtcSess call = MtcSess.get(sessId);
        if (conf == null || call == null || call.conf) {
            return;
        }
        MtcSess.remove(sessId);
        join(conf, call.peerUri);
        MtcCall.post(new MtcCall.Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbTermed(call.id, 0);
            }
        });
    }

    public static int Mtc_ConfIvtUser(final int confId, final String uri) {
        MtcSess s = MtcSess.get(confId);
        if (s == null || s.state != MtcSess.TALKING || uri == null) {
            return 1;
        }
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                cb.mtcConfCbIvtAcpt(confId, uri);
            }
        });
        join(s, uri);
        return 0;
    }

    public static int Mtc_ConfKickUser(final int confId, final String uri) {
        final MtcSess s = MtcSess.get(confId);
        if (s == null || s.state != MtcSess.TALKING) {
            return 1;
        }
        final boolean present = s.partps.remove(uri);
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                if (present) {
                    cb.mtcConfCbKickAcpt(confId, uri);
                    cb.mtcConfCbPtptUpdt(confId, 7, uri);
                } else {
                    cb.mtcConfCbKickFail(confId, uri);
                }
            }
        });
        return 0;
    }

    public static int Mtc_ConfHold(final int confId, final boolean hold) {
        MtcSess s = MtcSess.get(confId);
        if (s == null || s.state != MtcSess.TALKING || s.localHold == hold) {
            return 1;
        }
        s.localHold = hold;
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                if (hold) {
                    cb.mtcConfCbHoldOk(confId);
                } else {
                    cb.mtcConfCbUnHoldOk(confId);
                }
            }
        });
        return 0;
    }

    public static void Mtc_ConfAcpt(int confId, Object cookie) {
        MtcSess s = MtcSess.get(confId);
        if (s != null && s.incoming && s.state != MtcSess.TALKING) {
            connect(s, new ArrayList<String>());
        }
    }

    public static int Mtc_ConfTerm(final int confId, int reason) {
        if (MtcSess.remove(confId) == null) {
            return 1;
        }
        post(new Event() {
            @Override
            public void send(MtcConfCb.Callback cb) {
                cb.mtcConfCbDisced(confId, 0);
            }
        });
        return 0;
    }

    public static void Mtc_ConfSetMicMute(int confId, boolean mute) {
        MtcSess s = MtcSess.get(confId);
        if (s != null) {
            s.muted = mute;
        }
    }
}
