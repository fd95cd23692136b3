/*
 * Runs one single call or conference on the Mtc native layer: it places, answers, rejects, holds,
 * updates, transfers, records and ends calls through MtcCall for plain calls or MtcConf for
 * conferences, choosing by the conference flag (and, for hold, unhold and terminate, also by
 * conferenceOwned). Results reach the app through the CallListener given at construction and, when
 * set, the CallLauncher callback, while CallSessionManager holds the set of sessions that
 * terminate, merge and extendToConference read. setState notes begin time, answer time and
 * direction as state notifications arrive, and writeCallLog turns them into call-log rows through
 * the ContentResolver. close nulls members, listener and context, so later calls that use them
 * throw, except the few that check for null.
 */
package com.zenrimex.rcs.call.sdk;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cmcc.app.lemon.MtcCall;
import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcConf;
import com.zenrimex.cmcc.app.lemon.MtcPartp;
import com.zenrimex.cmcc.app.lemon.MtcUri;
import com.zenrimex.provider.JusTexContract;
import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.util.FileUtils;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.uc.middleware.state.CallStateTracker;
import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.call.sdk.bean.RcsCallMember;
import com.zenrimex.rcs.call.sdk.listener.CallListener;
import com.zenrimex.rcs.call.sdk.manager.CallSessionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 单路会议的业务执行，单路呼叫的状态与状态切换
 */
public class CallSession {
    private static final String TAG = CallSession.class.getSimpleName();

    /**
     * meetId
     */
    private int sessionId = -1;

    /**
     * 保存会议成员信息
     */
    public ArrayList<RcsCallMember> members;

    /**
     * 音频视频listener
     */
    private CallListener listener;

    /**
     * video call
     */
    private VideoCallProvider videoProvider;

    /**
     * call status
     */
    protected int state = -1;

    /**
     * call type
     */
    protected int callType;

    /**
     * 通话是否是会议电话
     */
    private boolean conference;

    /**
     * 是否是通过会议叫起的呼叫
     */
    private boolean conferenceOwned;

    /**
     * 是否正在录音
     */
    private boolean recording;

    /**
     * 录音保存地址
     */
    private String recordPath;


    /**
     * 通话是否已经接通
     */
    private boolean mediaReady;

    /**
     * 呼叫媒体类型
     */
    private int mediaType;

    /**
     * Used to start audio, to reach the ContentResolver in writeCallLog and to create merged
     * sessions; close sets it to null.
     */
    private Context context;

    /** When the call began and was answered, in ms (0 for not yet), and its direction. */
    private long beginTime;
    /**
     * Stays 0 for a call never answered; writeCallLog counts duration from this value and treats
     * an incoming call with 0 here as missed.
     */
    private long answerTime;
    /**
     * Set only by the first start notification in setState; false before that.
     */
    private boolean incoming;

    /**
     * A new session starts in state 0, which isActive treats as inactive (it accepts 1 to 8).
     * sessionId stays -1 until a successful start, a merge or setSessionId gives it a native id.
     */
    public CallSession(Context ctx, CallListener listener, VideoCallProvider provider) {
        this.listener = listener;
        this.videoProvider = provider;
        members = new ArrayList<>();
        state = 0;
        context = ctx;
    }

    /**
     * After this, members is null, so methods that iterate it without a check (startCall,
     * setSessionId, getFirstMember, updateMember) throw NullPointerException. getPhoneNumber and
     * writeCallLog check for null. State -1 makes terminate return at once. videoProvider is not
     * cleared.
     */
    public void close() {
        Logger.log(TAG, "close");
        members.clear();
        members = null;
        listener = null;
        state = -1;
        context = null;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
        // Passes the id on so the video provider addresses the same native session as the call
        // controls.
        if (videoProvider != null) {
            videoProvider.setSessId(sessionId);
        }
        for (RcsCallMember callMember : members) {
            callMember.setState(sessionId);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * The call-state notifications follow each call from here: 1 (incoming) or 2 (outgoing)
     * starts it, 6 answers it and 7 holds it. The first of these also marks when the call began.
     */
    public void setState(int state) {
        this.state = state;
        // The beginTime == 0 guard lets only the first start notification set the begin time and
        // direction, and start the tracker. For example, 1 followed later by 2 keeps incoming
        // true.
        if ((state == 1 || state == 2) && beginTime == 0) {
            beginTime = System.currentTimeMillis();
            incoming = state == 1;
            CallStateTracker.startCall(sessionId);
        } else if (state == 6) {
            // A repeated 6 keeps the first answer time, so duration counts from the first answer,
            // but the tracker still gets answerCall each time.
            if (answerTime == 0) {
                answerTime = System.currentTimeMillis();
            }
            CallStateTracker.answerCall(sessionId);
        } else if (state == 7) {
            CallStateTracker.holdCall(sessionId);
        }
    }

    /**
     * Records the ended call in the call log: an incoming call never answered has status 3 and
     * stays unread when the far end ended it; a conference also gets its multiparty rows.
     */
    public void writeCallLog() {
        // Nothing is written for a call that never got a start notification, or after close.
        // Example: an incoming call begins at 10000 ms, is never answered and ends at 25000 ms,
        // giving status 3, begin_time 10, end_time 25 and duration 0. An answered call with
        // answerTime 12500 that ends at 70000 gets duration 57, since the division truncates 57.5.
        if (beginTime == 0 || context == null || members == null) {
            return;
        }
        long end = System.currentTimeMillis();
        boolean missed = incoming && answerTime == 0;
        StringBuilder peers = new StringBuilder();
        for (RcsCallMember member : members) {
            if (member != null) {
                // Non-null members' numbers are joined with ";", giving for example "a;b" for two
                // members and an empty string for none.
                peers.append(peers.length() == 0 ? "" : ";").append(member.getPhone());
            }
        }
        ContentValues call = new ContentValues();
        call.put("peer_number", peers.toString());
        // Media types 2 and 4 are logged as 2. Any other media type, including 3 for merged
        // conferences, is stored as is.
        call.put("type", isVideo() ? 2 : mediaType);
        call.put("status", missed ? 3 : 1);
        call.put("begin_time", beginTime / 1000);
        call.put("end_time", end / 1000);
        call.put("duration", answerTime == 0 ? 0 : (end - answerTime) / 1000);
        // A missed call is logged unread only when the state at write time is 10. A missed call in
        // any other state is marked read.
        call.put("is_read", missed && state == 10 ? 0 : 1);
        call.put("is_incoming", incoming ? 1 : 0);
        ContentResolver resolver = context.getContentResolver();
        Uri row = resolver.insert(JusTexContract.CallsContract.CONTENT_URI, call);
        // The multiparty rows need the new call row's id, taken from the trailing segment of the
        // returned URI, so they are skipped when the insert returned null.
        if (conference && row != null) {
            long callId = ContentUris.parseId(row);
            String owner = MtcCliDb.Mtc_CliDbGetUserName();
            ContentValues party = new ContentValues();
            party.put("call_id", callId);
            // For an incoming conference the organizer is the first member's number. Otherwise it
            // is the local user name read from MtcCliDb.
            party.put("organizer_number", incoming ? getPhoneNumber() : owner);
            party.put("owner_number", owner);
            resolver.insert(JusTexContract.MultipartyCallsContract.CONTENT_URI, party);
            for (RcsCallMember member : members) {
                if (member == null) {
                    continue;
                }
                ContentValues memberRow = new ContentValues();
                memberRow.put("call_id", callId);
                memberRow.put("number", member.getPhone());
                // Each member row's status is the member's type value.
                memberRow.put("status", member.getType());
                memberRow.put("begin_time", beginTime / 1000);
                memberRow.put("end_time", end / 1000);
                resolver.insert(JusTexContract.MultipartyCallMembersContract.CONTENT_URI, memberRow);
            }
        }
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int type) {
        this.callType = type;
    }

    /**
     * States 0 (new), -1 (closed), 9 (set by terminate) and 10 fall outside this range.
     */
    public boolean isActive() {
        return state >= 1 && state <= 8;
    }

    public boolean isVideo() {
        // Only media types 2 and 4 count as video. Merged conferences get type 3, which does not.
        return mediaType == 2 || mediaType == 4;
    }

    /** Whether the far end placed the call, as its start (state 1 or 2) told. */
    public boolean isIncoming() {
        return incoming;
    }

    public void setListener(CallListener listener) {
        Logger.log(TAG, "setListener:");
        this.listener = listener;
    }

    /**
     * Mute picks its path by the conference flag alone, whereas hold, unhold and terminate also
     * check conferenceOwned.
     */
    public void setMute(boolean mute) {
        Logger.log(TAG, "setMute:" + mute);
        if (conference) {
            Logger.log(TAG, "confSetMute, mute value = " + mute);
            MtcConf.Mtc_ConfSetMicMute(sessionId, mute);
        } else {
            Logger.log(TAG, "sessSetMicMute");
            MtcCall.Mtc_SessSetMicMute(sessionId, mute);
        }
    }

    /**
     * The member is added and state is set to 1 directly, not through setState, so no begin time
     * is recorded here. Media type 1 places a voice call and 2 a video call. Any other value
     * places no call but still adds the member, sets state 1 and starts audio. Mtc_SessCall
     * returning -1 is reported to the listener with reason 101, and the session id stays -1.
     */
    public void startCall(RcsCallMember callMember) {
        Logger.log(TAG, "start callMember:" + callMember);
        members.add(callMember);
        String callNumber = callMember.getPhone();
        state = 1;
        switch (mediaType) {
            case 1:
                Logger.log(TAG, "sesscall voice");
                String number = MtcUri.Mtc_UriFormatX(callNumber, false);
                int ret = MtcCall.Mtc_SessCall(number, null, true, false);
                if (ret == -1) {
                    listener.onCallEstablished(this, new CallReasonInfo(101));
                } else {
                    setSessionId(ret);
                    if (CallLauncher.getCallback() != null) {
                        CallLauncher.getCallback().onCallStart(this);
                    }
                }
                break;
            case 2:
                Logger.log(TAG, "sesscall video");
                number = MtcUri.Mtc_UriFormatX(callNumber, false);
                ret = MtcCall.Mtc_SessCall(number, null, true, true);
                Logger.log(TAG, "sessId： " + ret);
                if (ret == -1) {
                    listener.onCallEstablished(this, new CallReasonInfo(101));
                } else {
                    setSessionId(ret);
                    if (CallLauncher.getCallback() != null) {
                        CallLauncher.getCallback().onCallStart(this);
                    }
                }
                break;
        }
        // Audio starts whether or not the native call was placed.
        AudioController.start(context);
    }

    /**
     * The member comes from the callback's lookup, or is a bare member built from the number. The
     * current mediaType decides the call kind, so it must be set beforehand; with the default 0,
     * no call is placed.
     */
    public void startCallNumber(String callNumber) {
        Logger.log(TAG, "start callNumber:" + callNumber);
        RcsCallMember callMember = null;
        if (CallLauncher.getCallback() != null) {
            callMember = CallLauncher.getCallback().findMemberByNumber(callNumber);
        }
        if (callMember == null) {
            callMember = new RcsCallMember(callNumber);
        }
        startCall(callMember);
    }

    /**
     * The media type is set before startCall so that its switch picks voice or video.
     */
    public void startCallNumberForType(String callNumber, int mediaType) {
        Logger.log(TAG, "start callNumber:" + callNumber);
        RcsCallMember callMember = null;
        if (CallLauncher.getCallback() != null) {
            callMember = CallLauncher.getCallback().findMemberForType(mediaType, callNumber);
        }
        if (callMember == null) {
            callMember = new RcsCallMember(callNumber);
        }
        setMediaType(mediaType);
        startCall(callMember);

    }

    /**
     * The given members replace the current ones, and each member's display name and formatted
     * number go into a participant list before the invite. On success the conference id is stored
     * directly, not through setSessionId, so the video provider keeps its old id. The conference
     * flag is not set here.
     */
    public void startConference(RcsCallMember[] callMembers) {
        members.clear();
        Logger.log(TAG, "startConference callMembers:" + callMembers);
        int confId = MtcConf.Mtc_ConfCreate();
        int lstId = MtcPartp.Mtc_PartpLstCreate(2);
        for (RcsCallMember member : callMembers) {
            members.add(member);
            MtcPartp.Mtc_PartpLstAddPartp(lstId, member.getDisplayName(), MtcUri.Mtc_UriFormatX(member.getPhone(), false));
        }
        HashMap<String, Object> opt = new HashMap<String, Object>();
        opt.put("conf_create_type", CallCodes.VALUE_ZERO);
        int ret = MtcConf.Mtc_ConfIvtUserLst(confId, opt, lstId);
        if (ret == 0) {
            sessionId = confId;
            if (CallLauncher.getCallback() != null) {
                CallLauncher.getCallback().onConferenceStarted(this);
            }
        } else {
            listener.onCallEstablished(this, new CallReasonInfo(101));
        }
        AudioController.start(context);
    }

    /**
     * State becomes 5 and audio starts before answering. A non-conference call is answered as
     * audio for type 1 and video for type 2. For any other type nothing is sent.
     */
    public void accept(int type) {
        Logger.log(TAG, "accept" + type);
        state = 5;
        AudioController.start(context);
        if (conference) {
            MtcConf.Mtc_ConfAcpt(sessionId, null);
        } else {
            switch (type) {
                case 1:
                    MtcCall.Mtc_SessAnswer(sessionId, null, true, false);
                    break;
                case 2:
                    MtcCall.Mtc_SessAnswer(sessionId, null, true, true);
                    break;
            }
        }
    }

    /**
     * The type is passed to the native terminate call, whose result is only logged. Unlike
     * terminate, this ignores conferenceOwned, leaves state unchanged and never stops audio. The
     * session is removed from the manager only after the callbacks run.
     */
    public void reject(int type) {
        Logger.log(TAG, "reject" + type);
        CallSessionManager cm = CallSessionManager.getInstance();
        int ret;
        if (conference) {
            ret = MtcConf.Mtc_ConfTerm(sessionId, type);
            Logger.log(TAG, "confTerm:" + ret);
        } else {
            ret = MtcCall.Mtc_SessTerm(sessionId, type);
            Logger.log(TAG, "sessTerm:" + ret);
        }
        if (CallLauncher.getCallback() != null) {
            if (isConference()) {
                CallLauncher.getCallback().onConferenceEnded(this);
            } else {
                CallLauncher.getCallback().onCallEnd(this);
            }
        }
        cm.removeSession(sessionId);
    }

    public void terminate(int type) {
        Logger.log(TAG, "terminate:" + type);
        // A closed session (-1) is not terminated again.
        if (state == -1) {
            return;
        }

        state = 9;
        CallSessionManager cm = CallSessionManager.getInstance();
        int ret;
        // A conference not owned by this side ends through ConfTerm, and this path does not remove
        // the session from the manager, so it may still count in the size check below. Every other
        // case removes the session before SessTerm.
        if (conference && !conferenceOwned) {
            ret = MtcConf.Mtc_ConfTerm(sessionId, type);
            Logger.log(TAG, "confTerm:" + ret);
        } else {
            cm.removeSession(sessionId);
            ret = MtcCall.Mtc_SessTerm(sessionId, type);
            Logger.log(TAG, "sessTerm:" + ret);
        }
        if (CallLauncher.getCallback() != null) {
            if (isConference()) {
                CallLauncher.getCallback().onConferenceEnded(this);
            } else {
                CallLauncher.getCallback().onCallEnd(this);
            }
        }
        // Audio stops only once the manager holds no sessions.
        if (cm.getSessions().size() == 0) {
            AudioController.stop();
        }
    }

    public void hold() {
        Logger.log(TAG, "hold");
        int ret;
        if (conference && !conferenceOwned) {
            ret = MtcConf.Mtc_ConfHold(sessionId, true);
        } else {
            ret = MtcCall.Mtc_SessHold(sessionId);
        }
        // A return of 1 is treated as failure and reported with reason 105.
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(105);
            listener.onCallDisconnected(this, info);
        }
    }

    public void unhold() {
        Logger.log(TAG, "unhold");
        int ret;
        if (conference && !conferenceOwned) {
            ret = MtcConf.Mtc_ConfHold(sessionId, false);
        } else {
            ret = MtcCall.Mtc_SessUnhold(sessionId);
        }
        // As in hold, a return of 1 is taken as failure and reported with reason 106.
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(106);
            listener.onCallTransferred(this, info);
        }
    }

    public void update(int version) {
        Logger.log(TAG, "update" + version);
        // mediaType changes before the request and stays changed even when the request fails.
        mediaType = version;
        int ret = 1;
        switch (version) {
            case 1:
                ret = MtcCall.Mtc_SessUpdate(sessionId, true, false);
                break;
            case 2:
                ret = MtcCall.Mtc_SessUpdate(sessionId, true, true);
                break;
        }

        // ret starts at 1, so a version other than 1 or 2 sends no request and still reports
        // failure with reason 104.
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(104);
            listener.onCallUpdateFailed(this, info);
        }
    }

    public void responseUpdate(int version) {
        Logger.log(TAG, "responseUpdate" + version);
        // The same as update, but it answers the far end's update: mediaType changes first, and an
        // unknown version reports failure with reason 104.
        mediaType = version;
        int ret = 1;
        switch (version) {
            case 1:
                ret = MtcCall.Mtc_SessUpdateRsp(sessionId, true, false);
                break;
            case 2:
                ret = MtcCall.Mtc_SessUpdateRsp(sessionId, true, true);
                break;
        }

        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(104);
            listener.onCallUpdateFailed(this, info);
        }
    }

    public void transfer(String callNumber) {
        Logger.log(TAG, "transfer callNumber:" + callNumber);
        // State is set to 1 for every media type, but only a voice call (mediaType 1) is
        // transferred. A return of 1 reports reason 103.
        state = 1;
        int ret;
        switch (mediaType) {
            case 1:
                String number = MtcUri.Mtc_UriFormatX(callNumber, false);
                ret = MtcCall.Mtc_SessUTrsf(sessionId, number);
                if (ret == 1) {
                    CallReasonInfo info = new CallReasonInfo(103);
                    listener.onCallUpdateFailed(this, info);
                }
                break;
        }
    }


    /**
     * 开始通话录音
     *
     * @param tag
     */
    public void startRecord(String tag) {
        // The record directory is created if missing. An empty tag yields a generated path named
        // after the current time to the second, so two recordings started in the same second share
        // a name.
        File file = new File(LicenseManager.recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (TextUtils.isEmpty(tag)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(new Date());
            tag = LicenseManager.recordDir + "/file-" + timestamp + ".wav";

            // recordPath is set only for a generated path. A caller-given tag leaves getRecordPath
            // returning its earlier value or null.
            recordPath = tag;
        }

        // No session id is passed, so recording is not tied to this session on the native side. A
        // return of 1 is reported with reason 111; otherwise recording becomes true.
        int ret = MtcCall.Mtc_SessRecCallStart(tag, (short) 2);
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(111);
            listener.onCallVideoEnableFailed(this, info);
        } else {
            recording = true;
            listener.onRemoteHold(this);
        }
    }

    /**
     * 停止通话录音
     */
    public void stopRecord() {
        // A return of 1 is reported with reason 111. Otherwise recording becomes false.
        int ret = MtcCall.Mtc_SessRecCallStop();
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(111);
            listener.onCallVideoDisableFailed(this, info);
        } else {
            recording = false;
            listener.onRemoteResume(this);
        }
    }

    /**
     * 多路会议合并
     */
    public void merge() {
        Logger.log(TAG, "merge");
        CallSessionManager sessionManager = CallSessionManager.getInstance();
        ArrayList<RcsCallMember> callMembers = new ArrayList<>();
        // Each managed session contributes its first member, which is null for a session with no
        // members.
        for (CallSession session : sessionManager.getSessions()) {
            callMembers.add(session.getFirstMember());
        }
        Logger.log(TAG, "MtcConf_merge");
        state = 5;
        int confId = MtcConf.Mtc_ConfCreate();
        HashMap<String, Object> createProfile = new HashMap<String, Object>();
        createProfile.put("conf_create_type", CallCodes.VALUE_TWO);
        // The conference is set up with create type VALUE_TWO. On 0, a new session from the
        // manager becomes the conference (media type 3) holding the gathered members, and the
        // listener is told that this session was replaced by it. Otherwise failure is reported
        // with reason 108.
        int ret = MtcConf.Mtc_ConfSetup(confId, createProfile);
        if (ret == 0) {
            CallSession callSession = sessionManager.createCallSession(context, null);
            callSession.setSessionId(confId);
            callSession.setConference(true);
            callSession.setMediaType(3);
            callSession.getMembers().addAll(callMembers);
            listener.onCallReplaced(this, callSession);
            if (CallLauncher.getCallback() != null) {
                CallLauncher.getCallback().onConferenceStarted(callSession);
            }
        } else {
            listener.onCallTerminated(this, new CallReasonInfo(108));
        }
    }

    public void extendToConference(String[] callNumbers) {
        Logger.log(TAG, "extendToConference");
        CallSessionManager sessionManager = CallSessionManager.getInstance();
        ArrayList<RcsCallMember> callMembers = new ArrayList<>();
        int confId = MtcConf.Mtc_ConfCreate();
        int lstId = MtcPartp.Mtc_PartpLstCreate(2);

        // Each number resolves to a member as in startCallNumber, and enters the participant list
        // with no display name.
        for (String callNumber : callNumbers) {
            RcsCallMember callMember = null;
            if (CallLauncher.getCallback() != null) {
                callMember = CallLauncher.getCallback().findMemberByNumber(callNumber);
            }
            if (callMember == null) {
                callMember = new RcsCallMember(callNumber);
            }
            callMembers.add(callMember);
            MtcPartp.Mtc_PartpLstAddPartp(lstId, null, MtcUri.Mtc_UriFormatX(callNumber, false));
        }
        // The first members of all managed sessions are appended after the invited numbers.
        for (CallSession session : sessionManager.getSessions()) {
            callMembers.add(session.getFirstMember());
        }
        HashMap<String, Object> opt = new HashMap<String, Object>();
        opt.put("conf_create_type", CallCodes.VALUE_ONE);
        // The current session's id is passed as the session being extended into the conference.
        opt.put("conf_extend_session_id", sessionId);
        int ret = MtcConf.Mtc_ConfIvtUserLst(confId, opt, lstId);
        // On success a new conference session is built as in merge. Failure is reported with
        // reason 107.
        if (ret == 0) {
            CallSession callSession = sessionManager.createCallSession(context, null);
            callSession.setSessionId(confId);
            callSession.setConference(true);
            callSession.setMediaType(3);
            callSession.getMembers().addAll(callMembers);
            listener.onCallVideoDisabled(callSession);
            if (CallLauncher.getCallback() != null) {
                CallLauncher.getCallback().onConferenceStarted(callSession);
            }
        } else {
            listener.onCallResumeFailed(this, new CallReasonInfo(107));
        }
    }

    /**
     * 会议中邀请成员
     *
     * @param phones
     */
    public void inviteParticipants(String[] phones) {
        Logger.log(TAG, "inviteParticipants: " + phones);
        int ret = 1;
        // ret holds only the last invite's result, so earlier failures go unreported. A null or
        // empty array keeps ret at 1 and reports failure with reason 109.
        if (phones != null && phones.length > 0) {
            for (String callNumber : phones) {
                String number = MtcUri.Mtc_UriFormatX(callNumber, false);
                ret = MtcConf.Mtc_ConfIvtUser(sessionId, number);
            }
        }
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(109);
            listener.onCallMuteFailed(this, info);
        }
    }

    /**
     * 会议中移除成员
     *
     * @param phones
     */
    public void removeParticipants(String[] phones) {
        Logger.log(TAG, "removeParticipants");
        int ret = 1;
        // As with invites, only the last kick's result counts, and a null or empty array reports
        // failure with reason 110.
        if (phones != null && phones.length > 0) {
            for (String callNumber : phones) {
                String number = MtcUri.Mtc_UriFormatX(callNumber, false);
                ret = MtcConf.Mtc_ConfKickUser(sessionId, number);
            }
        }
        if (ret == 1) {
            CallReasonInfo info = new CallReasonInfo(110);
            listener.onCallUnmuteFailed(this, info);
        }
    }

    /**
     * 通话中发送 DTMF 信号
     *
     * @param value
     */
    public void startDtmf(char value) {
        Logger.log(TAG, "startDtmf" + value);
        // Characters outside the DTMF set reach the native call as -1.
        MtcCall.Mtc_SessDtmf(sessionId, toDtmfCode(value));
    }

    /**
     * Returns null, after a log line, when no provider was given.
     */
    public VideoCallProvider getVideoCallProvider() {
        if (videoProvider != null) {
            return videoProvider;
        }
        Logger.log(TAG, "getVideoCallProvider == null");
        return null;
    }

    /**
     * 标记是否是 conference call
     *
     * @param ccf
     */
    public void setConference(boolean ccf) {
        conference = ccf;
    }

    /**
     * 是否是 conference call
     */
    public boolean isConference() {
        // reject and terminate rely on this to choose between the conference-ended and call-ended
        // callbacks.
        Logger.log(TAG, "isConference:" + conference);
        return conference;
    }

    /**
     * 设置是否是通过会议叫起的呼叫
     *
     * @param ccf
     */
    public void setConferenceOwned(boolean ccf) {
        conferenceOwned = ccf;
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 是否有话务被 hold 住
     */
    public boolean hasHold() {
        // The result comes from the native layer for this session id.
        return MtcCall.Mtc_SessHasHold(sessionId);
    }

    /**
     * 是否有话务主动 hold
     */
    public boolean hasHeld() {
        return MtcCall.Mtc_SessHasHeld(sessionId);
    }

    public CallListener getListener() {
        return listener;
    }

    /**
     * 获取通话中成员
     */
    public ArrayList<RcsCallMember> getMembers() {
        return this.members;
    }

    /**
     * Returns null when there are no members; merge and extendToConference add that null to their
     * lists.
     */
    public RcsCallMember getFirstMember() {
        if (members.size() > 0) {
            return members.get(0);
        }
        return null;
    }


    /**
     * A member with a null phone is ignored. Otherwise the first member whose number matches after
     * stripping the country code is replaced, at the same index, by the result of its update
     * method, and an unmatched member is appended.
     */
    public void updateMember(RcsCallMember callMember) {
        if (callMember.getPhone() == null) {
            return;
        }
        RcsCallMember checked = null;
        int i = 0;
        for (RcsCallMember e : members) {
            if (FileUtils.stripCountryCode(e.getPhone()).equals(FileUtils.stripCountryCode(callMember.getPhone()))) {
                checked = e;
                break;
            }
            i++;
        }
        if (checked == null) {
            members.add(callMember);
            return;
        }
        RcsCallMember m = checked.update(callMember);
        members.remove(i);
        members.add(i, m);
    }


    /**
     * 设置通话中成员
     *
     * @param callNumber
     */
    public void setMemberByNumber(String callNumber) {
        // Whatever members were present are replaced by a single member for the number, looked up
        // through the callback when one exists.
        if (members.size() > 0) {
            members.clear();
        }
        RcsCallMember callMember = null;
        if (CallLauncher.getCallback() != null) {
            callMember = CallLauncher.getCallback().findMemberByNumber(callNumber);
        }
        if (callMember == null) {
            callMember = new RcsCallMember(callNumber);
        }
        members.add(callMember);
    }

    /**
     * The first member's number, or null when there are no members or the session is closed.
     */
    public String getPhoneNumber() {
        if (members != null && members.size() > 0) {
            return members.get(0).getPhone();
        }
        return null;
    }

    /**
     * Numbers are compared as exact strings, unlike updateMember, and only the first match is
     * removed.
     */
    public void removeMember(String number) {
        RcsCallMember userMember = null;
        for (RcsCallMember existMember : members) {
            if (existMember.getPhone().equals(number)) {
                userMember = existMember;
                break;
            }
        }

        if (userMember != null) {
            members.remove(userMember);
        }
    }

    /**
     * 设置是否通话已经进入接通阶段
     *
     * @param ready
     */
    public void setMediaReady(boolean ready) {
        // Only stored here and read back by isMediaReady.
        mediaReady = ready;
    }

    public boolean isMediaReady() {
        return mediaReady;
    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    public int getMediaType() {
        return mediaType;
    }


    /**
     * Digits map to themselves, '*' to 10, '#' to 11 and 'A' to 'D' to 12 to 15. Any other
     * character, lowercase letters included, gives -1; for example '#' gives 11 and 'a' gives -1.
     */
    private int toDtmfCode(char value) {
        int ret = -1;
        switch (value) {
            case '0':
                ret = 0;
                break;
            case '1':
                ret = 1;
                break;
            case '2':
                ret = 2;
                break;
            case '3':
                ret = 3;
                break;
            case '4':
                ret = 4;
                break;
            case '5':
                ret = 5;
                break;
            case '6':
                ret = 6;
                break;
            case '7':
                ret = 7;
                break;
            case '8':
                ret = 8;
                break;
            case '9':
                ret = 9;
                break;
            case '*':
                ret = 10;
                break;
            case '#':
                ret = 11;
                break;
            case 'A':
                ret = 12;
                break;
            case 'B':
                ret = 13;
                break;
            case 'C':
                ret = 14;
                break;
            case 'D':
                ret = 15;
                break;
        }
        return ret;
    }

    /**
     * Null until startRecord generates a path.
     */
    public String getRecordPath() {
        return recordPath;
    }
}
