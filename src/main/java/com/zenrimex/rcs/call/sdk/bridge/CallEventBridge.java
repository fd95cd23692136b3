/*
 * Turns native call, conference and media-engine callbacks into state changes on the CallSession
 * objects kept by CallSessionManager, and into calls on each session's listener and on the
 * app-wide CallUiProvider from CallLauncher. init must run first: it stores a Context in a static
 * field and then registers the three callback groups, because the incoming handlers need that
 * context to create sessions and start the call Activity. Most handlers find the session by its
 * native id and return quietly when none is registered, so events for unknown ids are dropped. The
 * stored context, the two media error counters and the list of connected conference ids are static
 * state shared by all callbacks.
 */
package com.zenrimex.rcs.call.sdk.bridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zenrimex.cmcc.app.lemon.MtcCall;
import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcConf;
import com.zenrimex.cmcc.app.lemon.MtcString;
import com.zenrimex.cmcc.app.lemon.MtcUri;
import com.zenrimex.cmcc.app.lemon.callback.MtcCallCb;
import com.zenrimex.cmcc.app.lemon.callback.MtcConfCb;
import com.zenrimex.cmcc.app.zmf.ZmfAudio;
import com.zenrimex.cmcc.app.zmf.ZmfVideo;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.call.module.CallLauncher.CallUiProvider;
import com.zenrimex.rcs.call.module.JusCallActivity;
import com.zenrimex.rcs.call.sdk.AudioController;
import com.zenrimex.rcs.call.sdk.CallCodes;
import com.zenrimex.rcs.call.sdk.CallReasonInfo;
import com.zenrimex.rcs.call.sdk.CallSession;
import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.rcs.call.sdk.manager.CallSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bridges the global callbacks of MtcCallCb, MtcConfCb, ZmfAudio and ZmfVideo
 * to per-session listener events.
 */
public class CallEventBridge {

    /**
     * Application context set by init. It is used to create incoming sessions, to start the call
     * Activity and to restart audio after an error, so it is null until init runs.
     */
    private static Context context;
    /**
     * Log tag for every message written here: the simple class name.
     */
    private static final String tag = CallEventBridge.class.getSimpleName();

    /**
     * Only ever 0 or 1. The first audio error restarts audio and sets it to 1, and the next error
     * is reported and sets it back to 0. For example, three errors in a row give restart, report,
     * restart.
     */
    private static int audioErrorCount;
    /**
     * Works the same way for video errors. The first error restarts capture on the first session,
     * and the second is reported to every session with a listener and resets the counter to 0.
     */
    private static int videoErrorCount;

    /** Conference session IDs that reached the connected state. */
    private static List<Integer> confSessionIds = new ArrayList<>();

    /**
     * Installs the 1v1 call callback and is called only from init. Each handler finds the
     * CallSession for the native id, sets its state or media type, and then notifies the session
     * listener and, for some events, the provider.
     */
    private static void registerCallCallbacks() {
        MtcCallCb.setCallback(new MtcCallCb.Callback() {

            /**
             * Handles an incoming 1v1 call.
             *
             * <p>If the line is busy, the new call is terminated immediately.
             * Otherwise a {@link CallSession} is created and routed to the UI.
             */
            @Override
            public void mtcCallCbIncoming(int sessId) {
                // May be null when no UI provider is registered with CallLauncher; every use of it
                // below is null-checked.
                CallUiProvider callback = CallLauncher.getCallback();
                MtcString remoteName = new MtcString();
                MtcString remoteUri = new MtcString();
                // Mtc_SessGetPeerId fills both MtcString out-parameters. The user part of the URI
                // becomes the number used to look up a known member, and the display name is the
                // fallback member name.
                MtcCall.Mtc_SessGetPeerId(sessId, remoteName, remoteUri);

                // The peer's video offer decides the media type set below: 2 when video is
                // offered, 1 otherwise.
                boolean isVideoCall = MtcCall.Mtc_SessPeerOfferVideo(sessId);
                String number = MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());
                String nameString = remoteName.getValue();

                CallSessionManager manager = CallSessionManager.getInstance();
                CallSession firstSession = manager.getFirstSession();

                // Busy: reject if another session is already held / conferencing
                if (manager.hasMultipleSessions()
                        || (firstSession != null && (firstSession.hasHeld() || firstSession.isConference()))) {
                    // The native session is ended before any CallSession exists, so no listener or
                    // UI ever sees this call. The 1v1 path passes false here, while the conference
                    // invite handler passes true.
                    manager.terminate(sessId, false);
                    return;
                }

                // A member the provider already knows for this number is preferred. Otherwise one
                // is built from the number and the engine's display name, so the session always
                // has a member.
                RcsCallMember member = callback != null ? callback.findMemberByNumber(number) : null;
                if (member == null) {
                    member = new RcsCallMember(number, nameString);
                }

                // The new session is set up to match the native call: its id, media marked ready,
                // not a conference, a media type taken from the video offer, and starting state 1.
                // The conference invite handler uses the same starting state.
                CallSession callSession = CallSessionManager.getInstance()
                        .createCallSession(context, null);
                callSession.updateMember(member);
                callSession.setSessionId(sessId);
                callSession.setMediaReady(true);
                callSession.setConference(false);
                callSession.setMediaType(isVideoCall ? 2 : 1);
                callSession.setState(1);

                // Checked a second time now that the session exists. If the manager reports
                // several sessions at this point, the first session must be an unheld,
                // non-conference call, because every other case returned above. This is the
                // call-waiting case.
                if (manager.hasMultipleSessions()) {
                    // The provider's isOnHold answer decides the waiting call. False rejects the
                    // new session with 1. True, or having no provider, tells the first session's
                    // listener about a waiting call and then calls the provider's onCallHold.
                    if (callback != null && !callback.isOnHold(callSession)) {
                        callSession.reject(1);
                    } else {
                        if (firstSession.getListener() != null) {
                            firstSession.getListener().onIncomingCallWaiting(callSession);
                        }
                        if (callback != null) {
                            callback.onCallHold(callSession);
                        }
                    }
                } else {
                    // With a single session the call goes to launchIncomingCallUi, which can still
                    // reject it depending on the provider.
                    launchIncomingCallUi(callSession);
                }
            }

            @Override
            public void mtcCallCbOutgoing(int sessId) {
                Logger.log(tag, "mtcCallCbOutgoing");
                // Only a session already registered under this id is updated. Its media is marked
                // not ready and its state set to 2 before the listener's onCallDialing runs.
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                callSession.setMediaReady(false);
                callSession.setState(2);

                if (callSession.getListener() != null) {
                    callSession.getListener().onCallDialing(callSession);
                }
            }

            @Override
            public void mtcCallCbAlerted(int sessId, int hdr) {
                // Peer alerting sets state 4 and calls onCallRinging. The hdr argument is not used
                // by this handler.
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                callSession.setState(4);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallRinging(callSession);
                }
            }

            @Override
            public void mtcCallCbPracked(int sessId) {
            }

            @Override
            public void mtcCallCbTalking(int sessId) {
                // Video is started on the native session before the CallSession lookup, so it
                // starts even when no CallSession is registered for this id.
                Logger.log(tag, "mtcCallCbTalking");
                MtcString remoteName = new MtcString();
                MtcString remoteUri = new MtcString();
                MtcCall.Mtc_SessGetPeerId(sessId, remoteName, remoteUri);
                String number = MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());
                boolean hasVideo = MtcCall.Mtc_SessHasVideo(sessId);
                if (hasVideo) {
                    MtcCall.Mtc_SessVideoStart(sessId);
                }
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // The member is refreshed from the peer number read above, the state becomes 6,
                // and the media type follows the current video flag. A call offered as audio that
                // now has video is therefore recorded as 2.
                callSession.setMemberByNumber(number);
                callSession.setSessionId(sessId);
                callSession.setState(6);
                callSession.setMediaType(hasVideo ? 2 : 1);

                if (callSession.getListener() != null) {
                    callSession.getListener().onCallConnected(callSession);
                }
                // Both the session listener (onCallConnected) and the provider (onCallAnswered)
                // learn that the call is up.
                if (CallLauncher.getCallback() != null) {
                    CallLauncher.getCallback().onCallAnswered(callSession);
                }
            }

            @Override
            public void mtcCallCbTermed(int sessId, int hdr) {
                Logger.log(tag, "mtcCallCbTermed");

                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // Termination order: state 10, onCallEnded with reason 102 plus the engine's hdr
                // value, the provider callback, removal, and then the count check.
                callSession.setState(10);
                if (callSession.getListener() != null) {
                    // The reason object is only built when a listener exists to receive it.
                    CallReasonInfo callReasonInfo = new CallReasonInfo(102, hdr);
                    callSession.getListener().onCallEnded(callSession, callReasonInfo);
                }

                if (CallLauncher.getCallback() != null) {
                    CallLauncher.getCallback().onCallStart(callSession);
                }

                // Removal has to come before the size check below. Otherwise the ending session
                // would still be counted and audio would never stop. For example, with a held call
                // still present the count drops to 1 and audio keeps running.
                CallSessionManager.getInstance().removeSession(sessId);

                if (CallSessionManager.getInstance().getSessions().size() == 0) {
                    // Disconnect: all calls are finished.
                    AudioController.stop();
                }
            }

            @Override
            public void mtcCallCbMdfyAcpt(int sessId) {
            }

            @Override
            public void mtcCallCbMdfyed(int sessId) {
                // Only a modification where the peer is a conference focus is acted on. The
                // session then becomes an owned conference with state 6 and media ready, the
                // provider gets onCallRinging and the listener gets onJoinedConference. Any other
                // modification is ignored.
                Logger.log(tag, "mtcCallCbMdfyed sessId=" + sessId);
                if (MtcCall.Mtc_SessPeerIsFocus(sessId)) {
                    MtcString remoteName = new MtcString();
                    MtcString remoteUri = new MtcString();
                    MtcCall.Mtc_SessGetPeerId(sessId, remoteName, remoteUri);
                    MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());
                    CallSession callSession = CallSessionManager.getInstance()
                            .getSessionById(sessId);
                    if (callSession == null) {
                        return;
                    }
                    // These are the same settings that mtcCallCbUnHeld applies when the peer is a
                    // focus, so both paths leave the session in an identical conference state.
                    callSession.setState(6);
                    callSession.setConference(true);
                    callSession.setMediaReady(true);
                    callSession.setConferenceOwned(true);
                    callSession.setSessionId(sessId);
                    if (CallLauncher.getCallback() != null) {
                        CallLauncher.getCallback().onCallRinging(callSession);
                    }
                    if (callSession.getListener() != null) {
                        callSession.getListener().onJoinedConference(callSession);
                    }
                }
            }

            @Override
            public void mtcCallCbMdfyReq(int sessId) {
            }

            @Override
            public void mtcCallCbHoldOk(int sessId) {
                Logger.log(tag, "mtcCallCbHoldOk sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // A confirmed local hold sets state 7 and calls onCallHeld with true.
                callSession.setState(7);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallHeld(callSession, true);
                }
            }

            @Override
            public void mtcCallCbHoldFailed(int sessId) {
                Logger.log(tag, "mtcCallCbHoldFailed sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // A failed hold restores 6, the value that a successful resume sets, and reports
                // reason 105.
                callSession.setState(6);
                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(105);
                    callSession.getListener().onHoldFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcCallCbUnHoldOk(int sessId) {
                Logger.log(tag, "mtcCallCbUnHoldOk sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // A confirmed resume returns the session to 6, the same value the talking handler
                // sets.
                callSession.setState(6);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallResumed(callSession);
                }
            }

            @Override
            public void mtcCallCbUnHoldFailed(int sessId) {
                Logger.log(tag, "mtcCallCbUnHoldFailed sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // A failed resume restores 7, the local-hold value, and reports reason 106. Each
                // failure puts back the state that the opposite success would have set.
                callSession.setState(7);
                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(106);
                    callSession.getListener().onResumeFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcCallCbHeld(int sessId) {
                Logger.log(tag, "mtcCallCbHeld sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // A hold started by the remote side sets 8, which keeps it apart from a local hold
                // at 7.
                callSession.setState(8);
                if (callSession.getListener() != null) {
                    callSession.getListener().onRemoteHold(callSession);
                }
            }

            @Override
            public void mtcCallCbUnHeld(int sessId) {
                Logger.log(tag, "mtcCallCbUnHeld sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // A focus peer is treated as joining a conference, the same as in mtcCallCbMdfyed.
                // Any other peer is a plain remote resume, which sets state 6 and calls
                // onRemoteResume.
                if (MtcCall.Mtc_SessPeerIsFocus(sessId)) {
                    MtcString remoteName = new MtcString();
                    MtcString remoteUri = new MtcString();
                    MtcCall.Mtc_SessGetPeerId(sessId, remoteName, remoteUri);
                    MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());
                    callSession.setState(6);
                    callSession.setConference(true);
                    callSession.setMediaReady(true);
                    callSession.setConferenceOwned(true);
                    callSession.setSessionId(sessId);
                    if (CallLauncher.getCallback() != null) {
                        CallLauncher.getCallback().onCallRinging(callSession);
                    }
                    if (callSession.getListener() != null) {
                        callSession.getListener().onJoinedConference(callSession);
                    }
                } else {
                    callSession.setState(6);
                    if (callSession.getListener() != null) {
                        callSession.getListener().onRemoteResume(callSession);
                    }
                }
            }

            @Override
            public void mtcCallCbAddAudioOk(int sessId) {
            }

            @Override
            public void mtcCallCbAddAudioFailed(int sessId) {
            }

            @Override
            public void mtcCallCbRmvAudioOk(int sessId) {
            }

            @Override
            public void mtcCallCbRmvAudioFailed(int sessId) {
            }

            @Override
            public void mtcCallCbAddAudioReq(int sessId) {
            }

            @Override
            public void mtcCallCbAddVideoOk(int sessId) {
                Logger.log(tag, "mtcCallCbAddVideoOk sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // Successful video add sets media type 2 and announces it with onCallUpdated.
                callSession.setMediaType(2);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallUpdated(callSession);
                }
            }

            @Override
            public void mtcCallCbAddVideoFailed(int sessId, int hdr) {
                Logger.log(tag, "mtcCallCbAddVideoFailed sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // A failed add reverts to audio (1) with reason 104. A failed remove reverts to
                // video (2) with the same reason 104, so the listener can only tell them apart by
                // the media type.
                callSession.setMediaType(1);

                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(104, hdr);
                    callSession.getListener().onCallUpdateFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcCallCbRmvVideoOk(int sessId) {
                Logger.log(tag, "mtcCallCbRmvVideoOk sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // Successful video removal sets media type 1, the audio value used throughout this
                // file.
                callSession.setMediaType(1);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallUpdated(callSession);
                }
            }

            @Override
            public void mtcCallCbRmvVideoFailed(int sessId, int hdr) {
                Logger.log(tag, "mtcCallCbRmvVideoFailed sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                callSession.setMediaType(2);
                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(104, hdr);
                    callSession.getListener().onCallUpdateFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcCallCbAddVideoReq(int sessId) {
                Logger.log(tag, "mtcCallCbAddVideoReq sessId=" + sessId);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // The peer's video upgrade request is only forwarded. No state or media type
                // changes here, and the reply is left to the listener.
                if (callSession.getListener() != null) {
                    callSession.getListener().onVideoUpgradeRequested(callSession);
                }
            }

            @Override
            public void mtcCallCbRefered(int sessId) {
            }

            @Override
            public void mtcCallCbTrsfAcpt(int sessId) {
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // State 9 is set only when a listener exists. Without a listener an accepted
                // transfer leaves the session state unchanged.
                if (callSession.getListener() != null) {
                    callSession.setState(9);
                    callSession.getListener().onCallUpdated(callSession);
                }
            }

            @Override
            public void mtcCallCbTrsfTerm(int sessId) {
            }

            @Override
            public void mtcCallCbTrsfFailed(int sessId) {
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // A failed transfer leaves the state alone and reports reason 103 through
                // onCallUpdateFailed, the same callback used for media update failures.
                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(103);
                    callSession.getListener().onCallUpdateFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcCallCbRedirect(int sessId) {
            }

            @Override
            public void mtcCallCbInfo(int sessId, String info) {
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                if (callSession.getListener() != null) {
                    // INFO payloads are passed through unchanged, with 0 as the second argument.
                    callSession.getListener().onInfoReceived(callSession, 0, info);
                }
            }

            @Override
            public void mtcCallCbReplaced(int sessId) {
            }

            @Override
            public void mtcCallCbReplaceOk(int sessId) {
            }

            @Override
            public void mtcCallCbReplaceFailed(int sessId) {
            }

            @Override
            public void mtcCallCbSetRtpConnectivity(int sessId, boolean b) {
            }

            @Override
            public void mtcCallCbCamDisconned(int sessId) {
            }

            @Override
            public void mtcCallCbVideoSize(int sessId, int width, int height, int rotate) {
            }

            @Override
            public void mtcCallCbNetStaChanged(int sessId, boolean isVideo, boolean success, int callType) {
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                // Only failures are forwarded: success returns at once. On failure the new call
                // type is stored before the listener is told, so onNetworkStatusChanged can read
                // it from the session.
                if (success || callSession == null) {
                    return;
                }
                callSession.setCallType(callType);
                if (callSession.getListener() != null) {
                    callSession.getListener().onNetworkStatusChanged(callSession);
                }
            }

            @Override
            public void mtcCallCbVideoIncomingSta(int sessId, int i, int i1) {
            }

            @Override
            public void mtcCallCbVideoOutgoingSta(int sessId, int i, int i1) {
            }

            @Override
            public void mtcCallCbVideoProtectSta(int sessId, int i, int i1) {
            }

            @Override
            public void mtcCallCbCaptureFramerate(int sessId, int framerate) {
            }

            /**
             * Delegates to {@link #dispatchParticipantUpdate}.
             */
            @Override
            public void MtcCallCbPartpUpdted(int sessId, int state, String uri) {
                dispatchParticipantUpdate(sessId, state, uri);
            }

            @Override
            public void mtcCallCbSetError(int sessId, int error) {
            }

            @Override
            public void MtcCallCbCaptureSize(int sessId, int width, int height) {
            }

            @Override
            public void mtcCallCbAddAudioCancel(int sessId) {
            }

            @Override
            public void mtcCallCbAddVideoCancel(int sessId) {
            }

            @Override
            public void mtcCallCbCryptoStaChanged(int sessId, int securityStatus, boolean on) {
            }

            @Override
            public void mtcCallCbSendRtpPacket(int sessId, String string, byte[] bytes) {
            }

            @Override
            public void mtcCallCbRecvRtpPacket(int sessId, boolean b, byte[] bytes) {
            }
        });
    }

    private static void registerConfCallbacks() {
        // Installs the conference callback. Conference sessions always use media type 3. Connected
        // ids are added to confSessionIds so the disconnect handler can tell an ended conference
        // from one that never connected.
        MtcConfCb.setCallback(new MtcConfCb.Callback() {

            @Override
            public void mtcConfCbIncoming(int sessId) {
                Logger.log(tag, "mtcConfCbIncoming");
                CallSessionManager sessionManager = CallSessionManager.getInstance();
                // A conference invite is refused whenever any session exists, using terminate with
                // true. The 1v1 incoming handler is stricter about when it refuses, checking hold
                // and conference state first.
                if (sessionManager.getFirstSession() != null) {
                    sessionManager.terminate(sessId, true);
                    return;
                }
                MtcString subject = new MtcString();
                MtcString remoteUri = new MtcString();
                // Mtc_ConfGetInitiatorUri fills the subject and the initiator URI. The subject
                // becomes the member name when the provider has no member for the number.
                MtcConf.Mtc_ConfGetInitiatorUri(sessId, subject, remoteUri);
                String number = MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());

                RcsCallMember member = CallLauncher.getCallback() != null
                        ? CallLauncher.getCallback().findMemberByNumber(number) : null;
                if (member == null) {
                    member = new RcsCallMember(number, subject.getValue());
                }
                CallSession callSession = CallSessionManager.getInstance().createCallSession(context, null);
                callSession.updateMember(member);
                callSession.setSessionId(sessId);
                callSession.setMediaReady(true);
                callSession.setConference(true);
                callSession.setMediaType(3);
                callSession.setState(1);

                CallUiProvider provider = CallLauncher.getCallback();
                // With no provider the UI is launched. With a provider, isVideoCall true launches
                // it and false rejects with 1. launchIncomingCallUi can still reject afterwards
                // through isOnHold.
                if (provider == null || provider.isVideoCall(callSession)) {
                    launchIncomingCallUi(callSession);
                } else {
                    callSession.reject(1);
                }
            }

            @Override
            public void mtcConfCbOutgoing(int sessId) {
                Logger.log(tag, "mtcConfCbOutgoing");
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // An outgoing conference is flagged as a conference with media type 3, and is
                // marked not ready in state 2 until mtcConfCbConned.
                callSession.setConference(true);
                callSession.setState(2);
                callSession.setMediaReady(false);
                callSession.setMediaType(3);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallDialing(callSession);
                }
            }

            @Override
            public void mtcConfCbAlerted(int sessId) {
            }

            @Override
            public void mtcConfCbConned(int sessId) {
                Logger.log(tag, "mtcConfCbConned");
                // The id is recorded so that mtcConfCbDisced later reports a normal end for it
                // instead of taking the creation-failure path.
                confSessionIds.add(sessId);
                MtcString subject = new MtcString();
                MtcString remoteUri = new MtcString();
                MtcConf.Mtc_ConfGetInitiatorUri(sessId, subject, remoteUri);
                MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());

                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                callSession.setState(6);
                callSession.setMediaType(3);
                // The cookie read here decides which listener event follows. A null cookie gives
                // plain onCallConnected. Otherwise its "conf_create_type" entry is compared with
                // CallCodes.VALUE_ONE and VALUE_TWO.
                HashMap cookie = (HashMap) MtcConf.Mtc_ConfGetCookie(sessId);
                if (cookie == null) {
                    if (callSession.getListener() != null) {
                        callSession.getListener().onCallConnected(callSession);
                    }
                } else {
                    Integer type = (Integer) cookie.get("conf_create_type");
                    // Upgrade case: the listener gets onConferenceUpgradeConnected and then
                    // onConferenceUpgradeResult(true). Then the session stored under
                    // "conf_extend_session_id" is invited into this conference, unless it is -1.
                    // For example, 5 leads to Mtc_ConfIvtSess(sessId, 5), while -1 invites
                    // nothing.
                    if (type.equals(CallCodes.VALUE_ONE)) {
                        // Conference upgraded from an existing session
                        if (callSession.getListener() != null) {
                            callSession.getListener().onConferenceUpgradeConnected(callSession);
                            callSession.getListener().onConferenceUpgradeResult(callSession, true);
                        }
                        // Invite the extended session into the conference
                        Integer extSessId = (Integer) cookie.get("conf_extend_session_id");
                        if (extSessId.intValue() != -1) {
                            MtcConf.Mtc_ConfIvtSess(sessId, extSessId);
                        }
                    } else if (type.equals(CallCodes.VALUE_TWO)) {
                        // Multiparty conference, auto-invite participants
                        if (callSession.getListener() != null) {
                            callSession.getListener().onMultiPartyConnected(callSession);
                        }
                        // Multiparty case: Mtc_ConfIvtSess is called once per member of the
                        // session, passing that member's getState value as the second argument.
                        List<RcsCallMember> members = callSession.getMembers();
                        for (RcsCallMember sipMember : members) {
                            MtcConf.Mtc_ConfIvtSess(sessId, sipMember.getState());
                        }
                    } else {
                        // Any other creation type
                        if (callSession.getListener() != null) {
                            callSession.getListener().onCallConnected(callSession);
                        }
                    }
                    // The provider's onCallBusy runs for every non-null cookie whatever its type.
                    // It does not run when the cookie is null.
                    if (CallLauncher.getCallback() != null) {
                        CallLauncher.getCallback().onCallBusy(callSession);
                    }
                }
            }

            @Override
            public void mtcConfCbDisced(int sessId, int hdr) {
                Logger.log(tag, "mtcConfCbDisced");
                MtcString subject = new MtcString();
                MtcString remoteUri = new MtcString();
                MtcConf.Mtc_ConfGetInitiatorUri(sessId, subject, remoteUri);
                MtcUri.Mtc_UriGetUserPart(remoteUri.getValue());

                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // State 10 is set first. A conference that had connected reports onCallEnded with
                // reason 102 and the provider's onCallMissed. One that never connected is reported
                // according to its cookie.
                callSession.setState(10);
                if (confSessionIds.contains(sessId)) {
                    // The conference had been connected
                    confSessionIds.remove((Integer) sessId);
                    if (callSession.getListener() != null) {
                        CallReasonInfo callReasonInfo = new CallReasonInfo(102, hdr);
                        callSession.getListener().onCallEnded(callSession, callReasonInfo);
                    }
                    if (CallLauncher.getCallback() != null) {
                        CallLauncher.getCallback().onCallMissed(callSession);
                    }

                } else {
                    // Never-connected cases: a null cookie gives onCallEnded with 102. VALUE_ZERO
                    // replaces state 10 with -1 and calls onCallFailed with 101. VALUE_ONE reports
                    // upgrade failure 107 and then result false. VALUE_TWO reports multiparty
                    // failure 108. Any other type keeps state 10 and sends nothing.
                    HashMap cookie = (HashMap) MtcConf.Mtc_ConfGetCookie(sessId);
                    if (cookie == null) {
                        if (callSession.getListener() != null) {
                            CallReasonInfo callReasonInfo = new CallReasonInfo(102, hdr);
                            callSession.getListener().onCallEnded(callSession, callReasonInfo);
                        }
                    } else {
                        Integer type = (Integer) cookie.get("conf_create_type");
                        if (type.equals(CallCodes.VALUE_ZERO)) {
                            // Conference failure
                            callSession.setState(-1);
                            if (callSession.getListener() != null) {
                                CallReasonInfo callReasonInfo = new CallReasonInfo(101, hdr);
                                // onCallFailed receives the reason value from getReason and the
                                // toString text, not the CallReasonInfo object itself.
                                callSession.getListener().onCallFailed(callSession, callReasonInfo.getReason(), callReasonInfo.toString());
                            }
                        } else if (type.equals(CallCodes.VALUE_ONE)) {
                            // Upgrade to conference failed
                            if (callSession.getListener() != null) {
                                CallReasonInfo callReasonInfo = new CallReasonInfo(107, hdr);
                                callSession.getListener().onConferenceUpgradeFailed(callSession, callReasonInfo);
                                callSession.getListener().onConferenceUpgradeResult(callSession, false);
                            }
                        } else if (type.equals(CallCodes.VALUE_TWO)) {
                            // Multiparty conference failed
                            if (callSession.getListener() != null) {
                                CallReasonInfo callReasonInfo = new CallReasonInfo(108, hdr);
                                callSession.getListener().onMultiPartyFailed(callSession, callReasonInfo);
                            }
                        }
                    }
                }
                // As in 1v1 termination, removal comes after the notifications and before the
                // count check, so audio stops only when this was the last session.
                CallSessionManager.getInstance().removeSession(sessId);
                if (CallSessionManager.getInstance().getSessions().size() == 0) {
                    // Disconnect: all calls are finished.
                    AudioController.stop();
                }
            }

            @Override
            public void mtcConfCbIvtAcpt(int sessId, String uri) {
                Logger.log(tag, "mtcConfCbIvtAcpt=" + uri);
                // The accepted invitee is found by number: the provider's member if one exists,
                // otherwise a member holding only the number. It is merged into the session before
                // the listener and the provider's onMemberAdded are told.
                String number = MtcUri.Mtc_UriGetUserPart(uri);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                RcsCallMember member = CallLauncher.getCallback() != null
                        ? CallLauncher.getCallback().findMemberByNumber(number) : null;
                if (member == null) {
                    member = new RcsCallMember(number);
                }
                callSession.updateMember(member);

                if (callSession.getListener() != null) {
                    callSession.getListener().onParticipantInvited(callSession);
                }
                if (CallLauncher.getCallback() != null) {
                    CallLauncher.getCallback().onMemberAdded(callSession, member);
                }
            }

            @Override
            public void mtcConfCbIvtFail(int sessId, String uri) {
                Logger.log(tag, "mtcConfCbIvtFail=" + uri);
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                if (callSession.getListener() != null) {
                    // A failed invite reports reason 109. The uri is only logged, and the member
                    // list is left unchanged.
                    CallReasonInfo callReasonInfo = new CallReasonInfo(109);
                    callSession.getListener().onInviteParticipantFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcConfCbKickAcpt(int sessId, String uri) {
                String receipt = MtcUri.Mtc_UriGetUserPart(uri);

                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                // A new member holding only the number is passed to onMemberRemoved, not the
                // provider's stored one, while the session removes the member by its number
                // string.
                RcsCallMember member = new RcsCallMember(receipt);
                callSession.removeMember(receipt);

                if (callSession.getListener() != null) {
                    callSession.getListener().onParticipantKicked(callSession);
                }
                if (CallLauncher.getCallback() != null) {
                    CallLauncher.getCallback().onMemberRemoved(callSession, member);
                }
            }

            @Override
            public void mtcConfCbKickFail(int sessId, String uri) {
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                if (callSession.getListener() != null) {
                    // A failed kick reports reason 110 and changes no members.
                    CallReasonInfo callReasonInfo = new CallReasonInfo(110);
                    callSession.getListener().onKickParticipantFailed(callSession, callReasonInfo);
                }
            }

            /**
             * Delegates to {@link #dispatchParticipantUpdate}.
             */
            @Override
            public void mtcConfCbPtptUpdt(int sessId, int state, String uri) {
                dispatchParticipantUpdate(sessId, state, uri);
            }

            @Override
            public void mtcConfCbMdfyAcpt(int sessId) {
            }

            @Override
            public void mtcConfCbMdfyed(int sessId) {
            }

            @Override
            public void mtcConfCbHoldOk(int sessId) {
                Logger.log(tag, "mtcConfCbHoldOk");
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // The conference hold, resume and remote-hold handlers below use the same state
                // values (7, 6, 8) and reason codes (105, 106) as their 1v1 counterparts.
                callSession.setState(7);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallHeld(callSession, true);
                }
            }

            @Override
            public void mtcConfCbHoldFailed(int sessId) {
                Logger.log(tag, "mtcConfCbHoldFailed");
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                callSession.setState(6);
                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(105);
                    callSession.getListener().onHoldFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcConfCbUnHoldOk(int sessId) {
                Logger.log(tag, "mtcConfCbUnHoldOk");
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                callSession.setState(6);
                if (callSession.getListener() != null) {
                    callSession.getListener().onCallResumed(callSession);
                }
            }

            @Override
            public void mtcConfCbUnHoldFailed(int sessId) {
                Logger.log(tag, "mtcConfCbUnHoldFailed");
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }
                callSession.setState(7);
                if (callSession.getListener() != null) {
                    CallReasonInfo callReasonInfo = new CallReasonInfo(106);
                    callSession.getListener().onResumeFailed(callSession, callReasonInfo);
                }
            }

            @Override
            public void mtcConfCbHeld(int sessId) {
                Logger.log(tag, "mtcConfCbHeld");
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                callSession.setState(8);
                if (callSession.getListener() != null) {
                    callSession.getListener().onRemoteHold(callSession);
                }
            }

            @Override
            public void mtcConfCbUnHeld(int sessId) {
                Logger.log(tag, "mtcConfCbUnHeld");

                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                if (callSession == null) {
                    return;
                }

                // Unlike the 1v1 handler there is no focus check here: a remote resume always sets
                // 6 and calls onRemoteResume.
                callSession.setState(6);
                if (callSession.getListener() != null) {
                    callSession.getListener().onRemoteResume(callSession);
                }
            }

            @Override
            public void mtcConfCbNetStaChanged(int sessId, boolean success, int callType) {
                CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
                // Same rule as for 1v1 calls: success is ignored, and a failure stores the call
                // type before the listener is notified.
                if (success || callSession == null) {
                    return;
                }

                callSession.setCallType(callType);
                if (callSession.getListener() != null) {
                    callSession.getListener().onNetworkStatusChanged(callSession);
                }
            }

            @Override
            public void mtcConfCbError(int sessId, int error) {
            }
        });
    }

    /**
     * Registers global audio/video callbacks (ZmfAudio / ZmfVideo).
     * Handles audio/video error recovery and render start forwarding.
     */
    private static void registerMediaCallbacks() {
        // Uses addCallback rather than setCallback. Only the error callbacks and renderDidStart
        // have bodies.
        ZmfAudio.addCallback(new ZmfAudio.Callback() {
            @Override
            public void inputRequestStart(String s, int i, int i1, int i2, int i3) {
            }

            @Override
            public void inputRequestStop(String s) {
            }

            @Override
            public void inputDidStart(String s, int i, int i1) {
            }

            @Override
            public void outputRequestStart(String s, int i, int i1) {
            }

            @Override
            public void outputRequestStop(String s) {
            }

            @Override
            public void outputDidStart(String s, int i, int i1) {
            }

            @Override
            public void audioErrorOccurred(String errorInfo) {
                Logger.log(tag, "audioErrorOccurred:" + errorInfo);
                // First error: restart audio once; a repeated error is reported to active sessions
                if (audioErrorCount == 0) {
                    audioErrorCount++;
                    // Audio is stopped and then started again with the context saved by init.
                    // Nothing is reported to sessions on this first error.
                    AudioController.stop();
                    AudioController.start(context);
                } else {
                    // On the second error only sessions that are active and have a listener
                    // receive onError with code 1. The counter then resets, so the next error
                    // restarts audio again.
                    List<CallSession> sessions =
                            CallSessionManager.getInstance().getSessions();
                    for (CallSession session : sessions) {
                        if (session.getListener() != null && session.isActive()) {
                            session.getListener().onError(1, errorInfo);
                        }
                    }
                    audioErrorCount = 0;
                }
            }
        });
        ZmfVideo.addCallback(new ZmfVideo.Callback() {
            @Override
            public void captureRequestStart(String s, int i, int i1, int i2) {
            }

            @Override
            public void captureRequestChange(String s, int i, int i1, int i2) {
            }

            @Override
            public void captureRequestStop(String s) {
            }

            @Override
            public void captureDidStart(String s, int i, int i1, int i2, int i3) {
            }

            @Override
            public void renderRequestAdd(String s, int i) {
            }

            @Override
            public void renderDidReceive(SurfaceView surfaceView, int i, String s, int i1, int i2) {
            }

            @Override
            public void renderDidResize(SurfaceView surfaceView, int i, String s, int i1, int i2) {
            }

            @Override
            public void renderDidStart(SurfaceView surfaceView, int i, String s, int i1, int i2) {
                Logger.log(tag, "renderDidStart");
                // Render start goes to every session with a listener, not only the one that owns
                // the surface. The SurfaceView and the raw engine values are passed on unchanged.
                List<CallSession> sessions =
                        CallSessionManager.getInstance().getSessions();
                for (CallSession session : sessions) {
                    if (session.getListener() != null) {
                        session.getListener().onVideoStarted(session, surfaceView, i, s, i1, i2);
                    }
                }
            }

            @Override
            public void renderRequestRemove(SurfaceView surfaceView, int i, String s) {
            }

            @Override
            public void videoErrorOccurred(String errorInfo) {
                Logger.log(tag, "videoErrorOccurred:" + errorInfo);
                // First error: try to recover once; a repeated error is reported to all sessions
                if (videoErrorCount == 0) {
                    // Recovery restarts the video provider of the first session only, even when
                    // several sessions exist; with none there is nothing to restart.
                    videoErrorCount++;
                    CallSession first = CallSessionManager.getInstance().getFirstSession();
                    if (first != null) {
                        // Capture is restarted through the session's video call provider. The
                        // error is not reported to any listener on this branch.
                        first.getVideoCallProvider().restartCapture();
                    }
                } else {
                    List<CallSession> sessions =
                            CallSessionManager.getInstance().getSessions();
                    // Video errors use code 2 and skip the isActive filter that the audio path
                    // applies, so inactive sessions with a listener are told too.
                    for (CallSession session : sessions) {
                        if (session.getListener() != null) {
                            session.getListener().onError(2, errorInfo);
                        }
                    }
                    videoErrorCount = 0;
                }
            }
        });
    }

    /**
     * Dispatches a participant update event (add/remove/state-change).
     *
     * <p>Shared by {@link MtcCallCb.Callback#MtcCallCbPartpUpdted} and
     * {@link MtcConfCb.Callback#mtcConfCbPtptUpdt}.
     */
    private static void dispatchParticipantUpdate(int sessId, int state, String uri) {
        // Both callback groups send participant updates here. The log text names the conference
        // callback even when the call callback triggered it.
        String receipt = MtcUri.Mtc_UriGetUserPart(uri);
        Logger.log(tag, "mtcConfCbPtptUpdt State=" + state + " Number:" + receipt);
        // An empty user part, or the local account's own user name from Mtc_CliDbGetUserName, is
        // ignored, so the local user is never added as a participant.
        if (TextUtils.isEmpty(receipt)
                || receipt.equals(MtcCliDb.Mtc_CliDbGetUserName())) {
            return;
        }
        RcsCallMember member = CallLauncher.getCallback() != null
                ? CallLauncher.getCallback().findMemberByNumber(receipt) : null;
        if (member == null) {
            member = new RcsCallMember(receipt);
        }
        // The raw state value from the engine is stored on the member as its type, and the
        // provider later receives it that way.
        member.setType(state);
        CallSession callSession = CallSessionManager.getInstance().getSessionById(sessId);
        if (callSession == null) {
            return;
        }
        // State 7 removes the participant by number, and any other state merges the member into
        // the session. The provider's onMemberUpdated gets the member either way. For example,
        // state 7 for number N removes N, and the provider still receives a member with type 7.
        if (state == 7) {
            // User leaves
            callSession.removeMember(receipt);
        } else {
            callSession.updateMember(member);
        }
        if (callSession.getListener() != null) {
            callSession.getListener().onParticipantsUpdated(callSession);
        }
        if (CallLauncher.getCallback() != null) {
            CallLauncher.getCallback().onMemberUpdated(callSession, member);
        }
    }

    /**
     * Launches the incoming call UI, resolving the Activity class from
     * the {@link CallUiProvider}.
     */
    private static void launchIncomingCallUi(CallSession session) {
        Logger.log(tag, "mtcCallCbIncoming callId=" + session.getSessionId());
        CallUiProvider provider = CallLauncher.getCallback();

        // Resolve UI attributes from the provider
        Class<?> activityClass = null;
        String ringFilePath = null;
        int ringFileRawId = 0;
        if (provider != null) {
            // A provider whose isOnHold returns false makes this a rejection with 1, and no
            // Activity starts. With no provider, the default Activity is used with a null ring
            // path and a raw id of 0.
            if (!provider.isOnHold(session)) {
                session.reject(1);
                return;
            }
            activityClass = provider.getCallActivity();
            // The ring path extra is filled from getCallStatusText and the raw id extra from
            // getCallState, both supplied by the provider.
            ringFilePath = provider.getCallStatusText(session);
            ringFileRawId = provider.getCallState(session);
        }
        if (activityClass == null) {
            // Used when there is no provider or its getCallActivity returns null.
            activityClass = JusCallActivity.class;
        }

        Intent intent = new Intent(context, activityClass);
        // NEW_TASK is needed to start an Activity from a non-Activity context such as the one
        // stored here. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the Activity
        // instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Activity reads the call id, conference flag and peer number under CallLauncher's
        // extra keys, together with the two ring extras.
        intent.putExtra(CallLauncher.CALL_ID_EXTRA, session.getSessionId());
        intent.putExtra(CallLauncher.IS_CONFERENCE_EXTRA, session.isConference());
        intent.putExtra(CallLauncher.PEER_NUMBER_EXTRA, session.getPhoneNumber());
        intent.putExtra(CallLauncher.RING_FILE_PATH_EXTRA, ringFilePath);
        intent.putExtra(CallLauncher.RING_FILE_RAW_ID_EXTRA, ringFileRawId);
        context.startActivity(intent);

        // After the Activity starts, the provider is told: onCallEstablished for a conference
        // invite, onCallHold for a 1v1 call.
        if (provider != null) {
            if (session.isConference()) {
                provider.onCallEstablished(session);
            } else {
                provider.onCallHold(session);
            }
        }
    }

    /**
     * Initialises the call event bridge.
     *
     * @param ctx application context (required for starting activities)
     */
    public static void init(Context ctx) {
        // The context is stored before any registration, so a callback fired as soon as it is
        // registered already sees it.
        context = ctx;
        registerCallCallbacks();
        registerConfCallbacks();
        registerMediaCallbacks();
    }
}
