/*
 * Stand-in for the absent vendor RCS/VoIP SDK: one-to-one calls. Requests are answered by callbacks posted to the main
 * thread; the far end is driven through FarEnd.
 */
package com.zenrimex.cmcc.app.lemon;

import com.zenrimex.cmcc.app.lemon.callback.MtcCallCb;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MtcCall {
    private static String recordPath;

    interface Event {
        void send(MtcCallCb.Callback cb);
    }

    static void post(final Event event) {
        MtcLooper.post(new Runnable() {
            @Override
            public void run() {
                if (MtcCallCb.callback != null) {
                    event.send(MtcCallCb.callback);
                }
            }
        });
    }

    /** Places a call; -1 when the client is not registered. The far end's phone rings. */
    public static int Mtc_SessCall(String uri, Object cookie, boolean audio, boolean video) {
        if (MtcCli.Mtc_CliGetRegState() != 2 || uri == null) {
            return -1;
        }
        final MtcSess s = MtcSess.create(false, false);
        s.peerUri = uri;
        s.video = video;
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbOutgoing(s.id);
            }
        });
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                s.state = MtcSess.RINGING;
                cb.mtcCallCbAlerted(s.id, 180);
            }
        });
        return s.id;
    }

    public static void Mtc_SessAnswer(int sessId, Object cookie, boolean audio, final boolean video) {
        final MtcSess s = MtcSess.get(sessId);
        if (s == null || !s.incoming || s.state == MtcSess.TALKING) {
            return;
        }
        s.video = video && s.offerVideo;
        s.state = MtcSess.TALKING;
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbTalking(s.id);
            }
        });
    }

    public static int Mtc_SessTerm(int sessId, int reason) {
        return MtcSess.remove(sessId) == null ? 1 : 0;
    }

    public static int Mtc_SessHold(int sessId) {
        final MtcSess s = MtcSess.get(sessId);
        if (s == null || s.state != MtcSess.TALKING || s.localHold) {
            return 1;
        }
        s.localHold = true;
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbHoldOk(s.id);
            }
        });
        return 0;
    }

    public static int Mtc_SessUnhold(int sessId) {
        final MtcSess s = MtcSess.get(sessId);
        if (s == null || !s.localHold) {
            return 1;
        }
        s.localHold = false;
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbUnHoldOk(s.id);
            }
        });
        return 0;
    }

    /** Adds or removes video; the far end accepts. */
    public static int Mtc_SessUpdate(int sessId, boolean audio, final boolean video) {
        final MtcSess s = MtcSess.get(sessId);
        if (s == null || s.state != MtcSess.TALKING) {
            return 1;
        }
        s.video = video;
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                if (video) {
                    cb.mtcCallCbAddVideoOk(s.id);
                } else {
                    cb.mtcCallCbRmvVideoOk(s.id);
                }
            }
        });
        return 0;
    }

    public static int Mtc_SessUpdateRsp(int sessId, boolean audio, boolean video) {
        MtcSess s = MtcSess.get(sessId);
        if (s == null) {
            return 1;
        }
        s.video = video;
        return 0;
    }

    /** Hands the call on to another number: accepted, then this leg ends. */
    public static int Mtc_SessUTrsf(int sessId, String uri) {
        final MtcSess s = MtcSess.get(sessId);
        if (s == null || s.state != MtcSess.TALKING || uri == null) {
            return 1;
        }
        MtcSess.remove(sessId);
        post(new Event() {
            @Override
            public void send(MtcCallCb.Callback cb) {
                cb.mtcCallCbTrsfAcpt(s.id);
                cb.mtcCallCbTermed(s.id, 0);
            }
        });
        return 0;
    }

    /** Records the call to a WAV file; with no far-end media the recording is silence. */
    public static int Mtc_SessRecCallStart(String wavPath, short mode) {
        if (recordPath != null) {
            return 1;
        }
        try (RandomAccessFile wav = new RandomAccessFile(wavPath, "rw")) {
            wav.setLength(0);
            wav.write(wavHeader(0));
        } catch (IOException e) {
            return 1;
        }
        recordPath = wavPath;
        return 0;
    }

    public static int Mtc_SessRecCallStop() {
        if (recordPath == null) {
            return 1;
        }
        recordPath = null;
        return 0;
    }

    private static byte[] wavHeader(int dataLength) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }

    public static void Mtc_SessDtmf(int sessId, int code) {
        MtcSess s = MtcSess.get(sessId);
        if (s != null && code >= 0 && code <= 15) {
            s.dtmf.append("0123456789*#ABCD".charAt(code));
        }
    }

    public static void Mtc_SessSetMicMute(int sessId, boolean mute) {
        MtcSess s = MtcSess.get(sessId);
        if (s != null) {
            s.muted = mute;
        }
    }

    /** Whether the far end holds this call. */
    public static boolean Mtc_SessHasHold(int sessId) {
        MtcSess s = MtcSess.get(sessId);
        return s != null && s.peerHold;
    }

    /** Whether this client holds the call. */
    public static boolean Mtc_SessHasHeld(int sessId) {
        MtcSess s = MtcSess.get(sessId);
        return s != null && s.localHold;
    }

    public static boolean Mtc_SessPeerOfferVideo(int sessId) {
        MtcSess s = MtcSess.get(sessId);
        return s != null && s.offerVideo;
    }

    public static boolean Mtc_SessHasVideo(int sessId) {
        MtcSess s = MtcSess.get(sessId);
        return s != null && s.video;
    }

    /** No far end here is a conference focus. */
    public static boolean Mtc_SessPeerIsFocus(int sessId) {
        return false;
    }

    public static void Mtc_SessGetPeerId(int sessId, MtcString name, MtcString uri) {
        MtcSess s = MtcSess.get(sessId);
        if (s != null) {
            name.setValue(s.peerName);
            uri.setValue(s.peerUri);
        }
    }

    /** The id of the session's remote video source. */
    public static String Mtc_SessGetName(int sessId) {
        return "sess-" + sessId;
    }

    public static void Mtc_SessVideoStart(int sessId) {
        MtcSess s = MtcSess.get(sessId);
        if (s != null) {
            s.video = true;
        }
    }

    public static void Mtc_SessCameraAttach(int sessId, String captureId) {
        MtcSess s = MtcSess.get(sessId);
        if (s != null) {
            s.camera = captureId;
        }
    }

    public static void Mtc_SessCameraDetach(int sessId) {
        MtcSess s = MtcSess.get(sessId);
        if (s != null) {
            s.camera = null;
        }
    }

    /** The size the local camera captures at: that of the configured resolution. */
    public static void Mtc_SessGetVideoLocalSize(int sessId, MtcNumber width, MtcNumber height) {
        MtcCallDb.Mtc_CallDbGetVideoResolution(width, height);
    }
}
