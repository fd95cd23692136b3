/*
 * Declares the callbacks a call client receives: errors, call setup and teardown, hold and resume,
 * mute, video enable and upgrade, camera and media events, DTMF and info messages, and conference
 * and participant changes. Every callback except onError takes a CallSession, and many come as a
 * success and failure pair where the failure variant adds a CallReasonInfo. The interface has no
 * default methods, so any non-abstract implementing class must provide every callback, even as an
 * empty body.
 */
package com.zenrimex.rcs.call.sdk.listener;

import android.view.SurfaceView;

import com.zenrimex.rcs.call.sdk.CallReasonInfo;
import com.zenrimex.rcs.call.sdk.CallSession;

public interface CallListener {
    /**
     * The only callback not tied to a session; it carries just a numeric code and a message.
     */
    public void onError(int errCode, String errMsg);
    public void onCallStarted(CallSession session);
    /**
     * Reports failure with a raw code and message, whereas the other ...Failed callbacks carry a
     * CallReasonInfo.
     */
    public void onCallFailed(CallSession session, int errCode, String errMsg);
    /**
     * Hands over the view carrying the video together with the camera id, the resolution as a
     * string, the frame rate and the bit rate.
     */
    public void onVideoStarted(CallSession session, SurfaceView videoView,
                               int cameraId, String resolution, int frameRate,
                               int bitRate);
    public void onCallEstablished(CallSession session, CallReasonInfo info);
    /**
     * Passes both the replaced and the replacing session, so state kept per session can be moved
     * across.
     */
    public void onCallReplaced(CallSession oldSession, CallSession newSession);
    /**
     * One callback covers both directions; isHeld tells whether the session is now held.
     */
    public void onCallHeld(CallSession session, boolean isHeld);
    public void onCallRinging(CallSession session);
    public void onCallRejected(CallSession session, CallReasonInfo info);
    public void onCallConnected(CallSession session);
    public void onCallDisconnected(CallSession session, CallReasonInfo info);
    public void onCallDialing(CallSession session);
    public void onCallTransferred(CallSession session, CallReasonInfo info);
    public void onCallHangup(CallSession session);
    public void onCallTerminated(CallSession session, CallReasonInfo info);
    public void onCallUpdated(CallSession session);
    public void onCallUpdateFailed(CallSession session, CallReasonInfo info);
    public void onCallResumed(CallSession session);
    public void onCallResumeFailed(CallSession session, CallReasonInfo info);
    public void onCallMuted(CallSession session);
    public void onCallMuteFailed(CallSession session, CallReasonInfo info);
    public void onCallUnmuted(CallSession session);
    public void onCallUnmuteFailed(CallSession session, CallReasonInfo info);
    public void onCallVideoEnabled(CallSession session);
    public void onCallVideoEnableFailed(CallSession session, CallReasonInfo info);
    public void onCallVideoDisabled(CallSession session);
    public void onCallVideoDisableFailed(CallSession session, CallReasonInfo info);
    public void onVideoUpdate(CallSession session);
    public void onCameraChanged(CallSession session);
    public void onMediaStalled(CallSession session);
    public void onAudioRouteChanged(CallSession session);
    public void onDtmfReceived(CallSession session);
    public void onSessionRefreshed(CallSession session);
    /**
     * Remote hold and resume have their own callbacks, separate from onCallHeld and the local
     * resume callbacks.
     */
    public void onRemoteHold(CallSession callSession);
    public void onRemoteResume(CallSession callSession);
    public void onCallEnded(CallSession session, CallReasonInfo info);
    public void onHoldFailed(CallSession session, CallReasonInfo info);
    public void onResumeFailed(CallSession session, CallReasonInfo info);
    public void onIncomingCallWaiting(CallSession session);
    public void onJoinedConference(CallSession session);
    public void onVideoUpgradeRequested(CallSession session);
    /**
     * type is a plain int and info a raw string; the interface defines no constants for type.
     */
    public void onInfoReceived(CallSession session, int type, String info);
    public void onNetworkStatusChanged(CallSession session);
    public void onConferenceUpgradeConnected(CallSession session);
    /**
     * Gives the outcome as a boolean, while onConferenceUpgradeFailed carries a CallReasonInfo.
     */
    public void onConferenceUpgradeResult(CallSession session, boolean success);
    public void onConferenceUpgradeFailed(CallSession session, CallReasonInfo info);
    public void onMultiPartyConnected(CallSession session);
    public void onMultiPartyFailed(CallSession session, CallReasonInfo info);
    public void onParticipantInvited(CallSession session);
    public void onParticipantKicked(CallSession session);
    public void onInviteParticipantFailed(CallSession session, CallReasonInfo info);
    public void onKickParticipantFailed(CallSession session, CallReasonInfo info);
    public void onParticipantsUpdated(CallSession session);

}
