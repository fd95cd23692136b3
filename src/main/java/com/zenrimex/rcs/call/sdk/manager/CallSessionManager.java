/*
 * Keeps a process-wide registry of active call sessions, reached through a lazily created
 * singleton. createCallSession builds each session with its own VideoCallProvider and appends it
 * to a plain ArrayList. Lookup and removal walk that list by session id. The list is not
 * synchronized, and getSessions returns the live list, so callers share it and can change it
 * directly. terminate only asks the native call or conference layer to end a session; the session
 * stays listed until removeSession is called with its id.
 */
package com.zenrimex.rcs.call.sdk.manager;

import android.content.Context;
import android.view.SurfaceView;

import com.zenrimex.cmcc.app.lemon.MtcCall;
import com.zenrimex.cmcc.app.lemon.MtcConf;
import com.zenrimex.cmcc.app.zmf.ZmfVideo;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.uc.middleware.state.CallStateTracker;
import com.zenrimex.rcs.call.sdk.CallSession;
import com.zenrimex.rcs.call.sdk.VideoCallProvider;
import com.zenrimex.rcs.call.sdk.bridge.CallEventBridge;
import com.zenrimex.rcs.call.sdk.listener.CallListener;

import java.util.ArrayList;

public class CallSessionManager {
    private final static String TAG = CallSessionManager.class.getSimpleName();
    private static volatile CallSessionManager instance;

    private ArrayList<CallSession> sessions = new ArrayList<>();

    private CallSessionManager() {

    }

    /**
     * Double-checked locking: the volatile field makes the fully built object visible to threads
     * that skip the lock.
     */
    public static CallSessionManager getInstance() {
        if (instance == null) {
            synchronized (CallSessionManager.class) {
                if (instance == null) {
                    instance = new CallSessionManager();
                }
            }
        }
        return instance;
    }

    public ArrayList<CallSession> getSessions() {
        return sessions;
    }

    public void init(Context context) {
        CallEventBridge.init(context);
    }

    public SurfaceView createVideoView(Context context) {
        SurfaceView renderView = ZmfVideo.renderNew(context);
        ZmfVideo.renderStart(renderView);
        return renderView;
    }

    public CallSession createCallSession(Context context,CallListener callListener) {
        CallSession callSession = new CallSession(
                context, callListener, new VideoCallProvider(context));

        sessions.add(callSession);
        return callSession;
    }

    /**
     * Returns the earliest-added session still listed, or null when the list is empty.
     */
    public CallSession getFirstSession() {
        return sessions.size() >= 1 ? sessions.get(0) : null;
    }

    public CallSession getSessionById(int callId) {
        CallSession callSession = null;
        for (CallSession session : sessions) {
            int sessionId = session.getSessionId();
            if (sessionId != -1 && sessionId == callId) {
                Logger.log(TAG, "getCallSession callId = " + callId);
                callSession = session;
                break;
            }
        }
        return callSession;
    }

    /**
     * Scans the whole list without stopping, so if two sessions share the id, the last one is
     * removed. An id that matches nothing only logs.
     */
    public void removeSession(int callId) {
        Logger.log(TAG, "removeCallSession = " + callId);
        CallSession callSession = null;
        // A callId of -1 matches no session
        for (CallSession session : sessions) {
            if (callId != -1) {
                if (session.getSessionId() == callId) {
                    callSession = session;
                }
            }
        }
        if (callSession != null) {
            sessions.remove(callSession);
            // The log row comes first, so a missed-call count that the end event starts sees it.
            callSession.writeCallLog();
            CallStateTracker.endCall(callId);
        }
    }

    public void terminate(int sessionId, boolean isConf) {
        if (isConf) {
            MtcConf.Mtc_ConfTerm(sessionId, 1);
        } else {
            MtcCall.Mtc_SessTerm(sessionId, 1);
        }
    }

    public boolean hasMultipleSessions() {
        return sessions.size() > 1;
    }
}
