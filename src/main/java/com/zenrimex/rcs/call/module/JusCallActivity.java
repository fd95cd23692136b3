/*
 * Runs one screen that shows a single CallSession at a time, while also hearing every session it
 * has been made the listener of. handleIntent picks or creates the session from the launch extras.
 * show() makes this activity its listener and inflates either the one-to-one or the conference
 * layout. From then on, CallListener callbacks drive refresh(), showFailure() and endSession().
 * The shared state is the shown session, whichever of the two layouts is non-null, and the two
 * video surfaces, whose presence marks video as running. When the shown session ends, endSession
 * moves the screen to another active session or closes the activity.
 */
package com.zenrimex.rcs.call.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.rcs.call.module.adapter.MemberAdapter;
import com.zenrimex.rcs.call.module.util.RingtonePlayer;
import com.zenrimex.rcs.call.module.util.RotationListener;
import com.zenrimex.rcs.call.module.view.MultiCallView;
import com.zenrimex.rcs.call.module.view.OneCallView;
import com.zenrimex.rcs.call.sdk.CallReasonInfo;
import com.zenrimex.rcs.call.sdk.CallSession;
import com.zenrimex.rcs.call.sdk.VideoCallProvider;
import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.rcs.call.sdk.listener.CallListener;
import com.zenrimex.rcs.call.sdk.manager.CallSessionManager;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

import java.util.ArrayList;

/**
 * The built-in call screen. It places the call its launch intent asks for, or shows the incoming
 * call the bridge hands it, and follows the session through CallListener: OneCallView for a
 * one-to-one call, MultiCallView with MemberAdapter for a conference.
 */
public class JusCallActivity extends Activity implements CallListener, RotationListener.RotationCallback {
    /**
     * The session on screen and the only one whose state the views reflect. It is null until the
     * first show(), and handleIntent finishes the activity if it is still null.
     */
    private CallSession session;
    /**
     * Exactly one of these two is non-null after show(). Most handlers test which one is set to
     * know which layout is up.
     */
    private OneCallView oneCallView;
    private MultiCallView multiCallView;
    private MemberAdapter memberAdapter;
    private RotationListener rotationListener;
    /**
     * Both surfaces are non-null only while video runs. localView alone serves as the flag that
     * startVideo and stopVideo check.
     */
    private SurfaceView localView;
    private SurfaceView remoteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, wake the display and stay lit for the
        // whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The rotation callback reaches onRotationChanged, which only acts while a local preview
        // exists.
        rotationListener = new RotationListener(this, new Handler());
        rotationListener.setListener(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent() returns the latest launch, then handles it like a
        // fresh start.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        RingtonePlayer.stopAll();
        stopVideo();
        // The listener is cleared only if it still points here, so a listener set on the session
        // elsewhere is left alone.
        if (session != null && session.getListener() == this) {
            session.setListener(null);
        }
        super.onDestroy();
    }

    /** An incoming call carries its id; an outgoing one its number or members; neither reopens. */
    private void handleIntent(Intent intent) {
        CallSessionManager manager = CallSessionManager.getInstance();
        // A call id of -1 means the extra is absent, so no incoming call is being shown.
        int callId = intent.getIntExtra(CallLauncher.CALL_ID_EXTRA, -1);
        boolean conference = intent.getBooleanExtra(CallLauncher.IS_CONFERENCE_EXTRA, false);
        if (callId != -1) {
            CallSession incoming = manager.getSessionById(callId);
            // An id that CallSessionManager no longer knows shows nothing, so the check below
            // closes the screen.
            if (incoming != null) {
                show(incoming, true);
                playRing(intent);
            }
        } else if (conference && intent.getBooleanExtra(CallLauncher.IS_SENDER_CALL_EXTRA, false)) {
            ArrayList<RcsCallMember> members =
                    intent.getParcelableArrayListExtra(CallLauncher.PEER_LIST_NUMBERS_EXTRA);
            CallSession s = manager.createCallSession(getApplicationContext(), this);
            s.setConference(true);
            s.setMediaType(3);
            // The screen is laid out before startConference so that callbacks fired while starting
            // find the views and the shown session.
            show(s, false);
            s.startConference(members.toArray(new RcsCallMember[0]));
        } else if (intent.hasExtra(CallLauncher.PEER_NUMBER_EXTRA)) {
            boolean video = intent.getBooleanExtra(CallLauncher.IS_VIDEO_EXTRA, false);
            CallSession s = manager.createCallSession(getApplicationContext(), this);
            s.setMediaType(video ? 2 : 1);
            show(s, false);
            s.startCallNumber(intent.getStringExtra(CallLauncher.PEER_NUMBER_EXTRA));
            // Something may have replaced the shown session while the call started. The name and
            // video are updated only if this session is still shown in the one-to-one layout.
            if (s == session && oneCallView != null) {
                showName(s);
                startVideo();
            }
        } else if (session == null && manager.getFirstSession() != null) {
            show(manager.getFirstSession(), false);
        }
        // This catches every path that left no session shown, including an unknown incoming id.
        if (session == null) {
            finish();
        }
    }

    /** Makes s the shown session and lays out its screen. */
    private void show(CallSession s, boolean incoming) {
        // Video is stopped before session is reassigned, so its surfaces are released through the
        // previous session's video provider.
        stopVideo();
        session = s;
        s.setListener(this);
        if (s.isConference()) {
            oneCallView = null;
            multiCallView = (MultiCallView) getLayoutInflater().inflate(R.layout.call_multi, null);
            setContentView(multiCallView);
            multiCallView.bindViews();
            memberAdapter = new MemberAdapter(this);
            memberAdapter.setMembers(s.getMembers());
            multiCallView.getGridview().setAdapter(memberAdapter);
            multiCallView.getGridview().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    confirmKick((RcsCallMember) memberAdapter.getItem(position));
                    return true;
                }
            });
            multiCallView.setCallingState(!incoming, s.getPhoneNumber());
            multiCallView.showOperationPanel(!incoming);
            // The panel is enabled only in state 6 here, while refresh() also allows states 7 and
            // 8.
            multiCallView.setPanelEnabled(s.getState() == 6);
        } else {
            multiCallView = null;
            oneCallView = (OneCallView) getLayoutInflater().inflate(R.layout.call_one, null);
            setContentView(oneCallView);
            oneCallView.bindViews();
            showName(s);
            // Video is not started while an incoming call still waits to be answered.
            oneCallView.updateViews(s.getState(), s.isVideo() && !incoming);
            oneCallView.setIncomingVisible(!s.isVideo(), incoming);
            if (incoming) {
                oneCallView.setStateText(getString(s.isVideo() ? R.string.call_incoming_video : R.string.call_incoming));
            } else if (s.getState() == 6 || s.getState() == 7) {
                startTimer();
            } else {
                oneCallView.setStateText(getString(R.string.call_calling));
            }
            updateMergeState();
        }
    }

    /**
     * The number is always passed; the display name is null when the session has no first member.
     * The thumbnail is set only when a member exists.
     */
    private void showName(CallSession s) {
        RcsCallMember member = s.getFirstMember();
        oneCallView.setDisplayName(s.getPhoneNumber(), member == null ? null : member.getDisplayName());
        if (member != null) {
            oneCallView.setIncomingThumbBitmap(member.getThumbBitmap());
        }
    }

    private void playRing(Intent intent) {
        String path = intent.getStringExtra(CallLauncher.RING_FILE_PATH_EXTRA);
        int rawId = intent.getIntExtra(CallLauncher.RING_FILE_RAW_ID_EXTRA, 0);
        // A file path in the intent wins. Otherwise the raw resource id is used, and an id of 0
        // falls back to the ringtone from SettingsPrefs.
        if (!TextUtils.isEmpty(path)) {
            RingtonePlayer.playFile(this, path);
        } else {
            RingtonePlayer.playResource(this, rawId != 0 ? rawId : SettingsPrefs.getRingtone());
        }
    }

    private void startTimer() {
        if (oneCallView != null) {
            // The chronometer restarts from zero each time this runs, including for a call that
            // was already connected before being shown.
            oneCallView.stateChronometer.setBase(SystemClock.elapsedRealtime());
            oneCallView.setStateText(null);
        } else if (multiCallView != null) {
            multiCallView.startTimer();
        }
    }

    /** Two calls at once can be merged into a conference. */
    private void updateMergeState() {
        if (oneCallView != null) {
            // The merge control follows whether the manager holds more than one session. It has no
            // effect in the conference layout.
            oneCallView.updateMergeState(CallSessionManager.getInstance().hasMultipleSessions());
        }
    }

    private void startVideo() {
        // Each guard makes a repeat call a no-op, which lets refresh() call this on every update.
        // Video starts only once, for an active video session with a valid id, in the one-to-one
        // layout.
        if (localView != null || session == null || !session.isActive() || !session.isVideo()
                || session.getSessionId() == -1 || oneCallView == null) {
            return;
        }
        CallSessionManager manager = CallSessionManager.getInstance();
        VideoCallProvider provider = session.getVideoCallProvider();
        remoteView = manager.createVideoView(this);
        localView = manager.createVideoView(this);
        ((ViewGroup) findViewById(R.id.call_video_remote)).addView(remoteView);
        ((ViewGroup) findViewById(R.id.call_video_local)).addView(localView);
        // Camera 0 is chosen before the preview attaches. The current display rotation seeds the
        // rotation listener so the preview starts correctly oriented.
        provider.switchCamera(0);
        provider.setPreview(localView);
        provider.setDisplaySurface(remoteView);
        rotationListener.enableRotation(getWindowManager().getDefaultDisplay().getRotation());
    }

    private void stopVideo() {
        // With no local preview there is nothing to release, so this is safe to call from show(),
        // refresh() and onDestroy.
        if (localView == null) {
            return;
        }
        rotationListener.disable();
        VideoCallProvider provider = session.getVideoCallProvider();
        provider.releasePreview(localView);
        provider.stopRendering(remoteView);
        ((ViewGroup) localView.getParent()).removeView(localView);
        ((ViewGroup) remoteView.getParent()).removeView(remoteView);
        // Clearing both fields lets startVideo build fresh surfaces next time.
        localView = null;
        remoteView = null;
    }

    /** The shown call is over: another call that is still up takes the screen, else it closes. */
    private void endSession(CallSession s) {
        // A session that ends in the background only loses its listener. The merge control is
        // updated because the number of sessions changed.
        if (s != session) {
            s.setListener(null);
            updateMergeState();
            return;
        }
        RingtonePlayer.stopAll();
        stopVideo();
        s.setListener(null);
        // The first other session that is still active takes over the screen. If none is active,
        // the activity closes.
        for (CallSession other : CallSessionManager.getInstance().getSessions()) {
            if (other != s && other.isActive()) {
                show(other, false);
                return;
            }
        }
        finish();
    }

    private interface NumberCallback {
        void onNumber(String number);
    }

    private void askNumber(int titleId, final NumberCallback callback) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is trimmed, and an empty result calls nothing. Cancel simply
                        // dismisses the dialog.
                        String number = input.getText().toString().trim();
                        if (!number.isEmpty()) {
                            callback.onNumber(number);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmKick(final RcsCallMember member) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_kick, member.getPhone()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The member is removed by phone number. The grid refreshes when
                        // onParticipantKicked arrives.
                        session.removeParticipants(new String[]{member.getPhone()});
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The buttons of both call layouts. */
    public void onCallButton(View v) {
        // The session is captured now, so number dialogs opened below act on the call that was
        // shown when the button was pressed, even if the screen changes first.
        final CallSession s = session;
        if (s == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.call_operation_end || id == R.id.multi_call_end) {
            // The screen leaves the call at once rather than waiting for onCallEnded.
            s.terminate(0);
            endSession(s);
        } else if (id == R.id.call_incoming_reject || id == R.id.multi_call_reject) {
            RingtonePlayer.stopAll();
            s.reject(1);
            endSession(s);
        } else if (id == R.id.call_opration_voice_answer || id == R.id.multi_call_answer) {
            RingtonePlayer.stopAll();
            s.accept(1);
        } else if (id == R.id.call_incoming_video_answer) {
            RingtonePlayer.stopAll();
            s.accept(2);
        } else if (id == R.id.call_mute) {
            // Each toggle flips the view's own state and returns it; the session or audio route is
            // then set to match. The view-specific ids assume the matching layout is up.
            s.setMute(oneCallView.toggleMute());
        } else if (id == R.id.multi_call_mute) {
            s.setMute(multiCallView.toggleMute());
        } else if (id == R.id.call_speaker || id == R.id.multi_call_speaker) {
            boolean on = oneCallView != null ? oneCallView.toggleSpeaker() : multiCallView.toggleSpeaker();
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
        } else if (id == R.id.call_hold || id == R.id.multi_call_hold) {
            boolean hold = oneCallView != null ? oneCallView.toggleHold() : multiCallView.toggleHold();
            if (hold) {
                s.hold();
            } else {
                s.unhold();
            }
        } else if (id == R.id.call_keypad) {
            oneCallView.toggleKeypad();
        } else if (id == R.id.call_switch) {
            s.getVideoCallProvider().resetPreview(localView);
        } else if (id == R.id.call_transfer) {
            askNumber(R.string.call_transfer, new NumberCallback() {
                @Override
                public void onNumber(String number) {
                    s.transfer(number);
                }
            });
        } else if (id == R.id.call_addcall) {
            askNumber(R.string.call_add, new NumberCallback() {
                @Override
                public void onNumber(String number) {
                    // The current call is held before the new number is dialled through
                    // CallLauncher.
                    s.hold();
                    CallLauncher.startCall(number, false);
                }
            });
        } else if (id == R.id.multi_call_addcall) {
            askNumber(R.string.call_add, new NumberCallback() {
                @Override
                public void onNumber(String number) {
                    s.inviteParticipants(new String[]{number});
                }
            });
        } else if (id == R.id.call_merge_call) {
            s.merge();
        } else if (id == R.id.call_record) {
            if (s.isRecording()) {
                s.stopRecord();
            } else {
                s.startRecord(null);
            }
        } else if (id == R.id.call_add_video) {
            // These are the same media-type values handleIntent uses: a video call gets 1 and a
            // voice call gets 2.
            s.update(s.isVideo() ? 1 : 2);
        }
    }

    /** The in-call keypad sends each key as DTMF. */
    public void onKeypadKey(View v) {
        // The key is the first character of the button's label, sent as DTMF and echoed in the
        // keypad text.
        char key = ((Button) v).getText().charAt(0);
        session.startDtmf(key);
        oneCallView.dtmfText.append(String.valueOf(key));
    }

    private void showFailure(CallSession s, CallReasonInfo info) {
        // Each failure shows its reason code, but the session is not ended here. Ending is left to
        // onCallFailed, onCallEnded and onCallEstablished.
        Toast.makeText(this, getString(R.string.call_failed) + " (" + info.getReason() + ")",
                Toast.LENGTH_SHORT).show();
        if (s == session) {
            refresh();
        }
    }

    /** Shows the session's current state on the screen. */
    private void refresh() {
        if (oneCallView != null) {
            // Here video follows the session's current media type: it starts when the call turns
            // video and stops when it turns voice. Both calls are no-ops when video is already in
            // that state.
            oneCallView.updateViews(session.getState(), session.isVideo());
            oneCallView.holdText.setSelected(session.getState() == 7);
            if (session.isVideo()) {
                startVideo();
            } else {
                stopVideo();
            }
        } else if (multiCallView != null) {
            // In the conference layout, the panel is enabled for states 6 to 8 and the member grid
            // is redrawn.
            multiCallView.setPanelEnabled(session.getState() >= 6 && session.getState() <= 8);
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRotationChanged(int cR, int pR) {
        if (localView != null) {
            // The current rotation is passed on to the local preview, and only while the preview
            // exists.
            session.getVideoCallProvider().setRotation(localView, cR);
        }
    }

    // CallListener

    @Override
    public void onError(int errCode, String errMsg) {
        Toast.makeText(this, getString(R.string.call_failed) + " (" + errCode + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCallStarted(CallSession session) {
    }

    @Override
    public void onCallFailed(CallSession s, int errCode, String errMsg) {
        Toast.makeText(this, R.string.call_failed, Toast.LENGTH_SHORT).show();
        endSession(s);
    }

    @Override
    public void onVideoStarted(CallSession s, SurfaceView videoView, int cameraId, String resolution,
                               int frameRate, int bitRate) {
        // The local layout is applied only when the started view is this screen's own preview of
        // the shown session.
        if (s == session && videoView == localView && localView != null) {
            s.getVideoCallProvider().applyLocalLayout(localView, findViewById(R.id.call_video_local));
        }
    }

    /** CallSession reports a call or conference that could not start with this. */
    @Override
    public void onCallEstablished(CallSession s, CallReasonInfo info) {
        Toast.makeText(this, R.string.call_failed, Toast.LENGTH_SHORT).show();
        // The session is terminated first and then removed from the screen, the same way the end
        // button does it.
        s.terminate(0);
        endSession(s);
    }

    /** A merge made a conference of the calls: it takes the screen. */
    @Override
    public void onCallReplaced(CallSession oldSession, CallSession newSession) {
        // The old session's listener is not cleared here. It stays attached until its own end
        // callback reaches endSession.
        show(newSession, false);
    }

    @Override
    public void onCallHeld(CallSession s, boolean isHeld) {
        if (s == session && oneCallView != null) {
            oneCallView.setStateText(getString(R.string.call_on_hold));
            oneCallView.holdText.setSelected(true);
        }
    }

    @Override
    public void onCallRinging(CallSession s) {
        if (s == session && oneCallView != null) {
            oneCallView.setStateText(getString(R.string.call_ringing));
        }
    }

    @Override
    public void onCallRejected(CallSession session, CallReasonInfo info) {
    }

    @Override
    public void onCallConnected(CallSession s) {
        // This runs before the check below, because a background call connecting also changes
        // whether a merge is possible.
        updateMergeState();
        if (s != session) {
            return;
        }
        RingtonePlayer.stopAll();
        // A call placed here vibrates once, briefly, when the far end answers.
        if (!s.isIncoming() && SettingsPrefs.isVibrateWhileConnected()) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        }
        // Connecting switches the layout out of its incoming state. The timer then starts, and
        // refresh() may start video.
        if (oneCallView != null) {
            oneCallView.setIncomingVisible(true, false);
        } else {
            multiCallView.showOperationPanel(true);
        }
        startTimer();
        refresh();
    }

    @Override
    public void onCallDisconnected(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallDialing(CallSession s) {
        if (s == session && oneCallView != null) {
            oneCallView.setStateText(getString(R.string.call_calling));
        }
    }

    @Override
    public void onCallTransferred(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallHangup(CallSession session) {
    }

    @Override
    public void onCallTerminated(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallUpdated(CallSession s) {
        if (s == session && s.isActive()) {
            refresh();
        }
    }

    @Override
    public void onCallUpdateFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallResumed(CallSession s) {
        if (s == session && oneCallView != null) {
            oneCallView.setStateText(null);
            oneCallView.holdText.setSelected(false);
        }
    }

    @Override
    public void onCallResumeFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallMuted(CallSession session) {
    }

    @Override
    public void onCallMuteFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallUnmuted(CallSession session) {
    }

    @Override
    public void onCallUnmuteFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onCallVideoEnabled(CallSession session) {
    }

    @Override
    public void onCallVideoEnableFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    /** CallSession reports a call extended to a conference with this: it takes the screen. */
    @Override
    public void onCallVideoDisabled(CallSession newSession) {
        show(newSession, false);
    }

    @Override
    public void onCallVideoDisableFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onVideoUpdate(CallSession session) {
    }

    @Override
    public void onCameraChanged(CallSession session) {
    }

    @Override
    public void onMediaStalled(CallSession session) {
    }

    @Override
    public void onAudioRouteChanged(CallSession session) {
    }

    @Override
    public void onDtmfReceived(CallSession session) {
    }

    @Override
    public void onSessionRefreshed(CallSession session) {
    }

    /** The far end holds the call, or CallSession reports a recording that started. */
    @Override
    public void onRemoteHold(CallSession s) {
        if (s != session || oneCallView == null) {
            return;
        }
        // The record control's selection tells a recording change apart from a remote hold. The
        // hold text shows only in state 8.
        if (s.isRecording() && !oneCallView.recordText.isSelected()) {
            oneCallView.startRecording();
        } else if (s.getState() == 8) {
            oneCallView.setStatusText(getString(R.string.call_held));
        }
    }

    /** The far end resumes the call, or CallSession reports a recording that stopped. */
    @Override
    public void onRemoteResume(CallSession s) {
        if (s != session || oneCallView == null) {
            return;
        }
        // A stopped recording is shown only if the record control still says recording. Otherwise
        // the status text is cleared.
        if (!s.isRecording() && oneCallView.recordText.isSelected()) {
            oneCallView.stopRecording();
        } else {
            oneCallView.setStatusText(null);
        }
    }

    @Override
    public void onCallEnded(CallSession s, CallReasonInfo info) {
        // Only the shown call shows the ended notice, but every session goes through endSession.
        if (s == session) {
            Toast.makeText(this, R.string.call_ended, Toast.LENGTH_SHORT).show();
        }
        endSession(s);
    }

    @Override
    public void onHoldFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onResumeFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    /** A second call rings in while one is up: it takes the screen to be answered or rejected. */
    @Override
    public void onIncomingCallWaiting(CallSession s) {
        // The waiting call replaces the current one on screen and is laid out as incoming. No
        // ringtone is played from here.
        show(s, true);
    }

    @Override
    public void onJoinedConference(CallSession s) {
        if (s == session) {
            show(s, false);
        }
    }

    /** The far end asks to add video: it is accepted. */
    @Override
    public void onVideoUpgradeRequested(CallSession s) {
        // The request is answered with media type 2 every time, without asking the user.
        s.responseUpdate(2);
        if (s == session) {
            refresh();
        }
    }

    @Override
    public void onInfoReceived(CallSession session, int type, String info) {
    }

    @Override
    public void onNetworkStatusChanged(CallSession s) {
        // Every network status change shows the failure notice, whatever the new status is.
        Toast.makeText(this, R.string.call_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConferenceUpgradeConnected(CallSession s) {
        // Both the conference-upgrade and the multi-party connections reuse the ordinary connected
        // handling.
        onCallConnected(s);
    }

    @Override
    public void onConferenceUpgradeResult(CallSession session, boolean success) {
    }

    @Override
    public void onConferenceUpgradeFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onMultiPartyConnected(CallSession s) {
        onCallConnected(s);
    }

    @Override
    public void onMultiPartyFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onParticipantInvited(CallSession s) {
        // refresh() always redraws the shown session, whichever session reported the change.
        refresh();
    }

    @Override
    public void onParticipantKicked(CallSession s) {
        refresh();
    }

    @Override
    public void onInviteParticipantFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onKickParticipantFailed(CallSession s, CallReasonInfo info) {
        showFailure(s, info);
    }

    @Override
    public void onParticipantsUpdated(CallSession s) {
        if (s == session) {
            refresh();
        }
    }
}
