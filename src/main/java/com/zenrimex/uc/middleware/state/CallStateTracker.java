package com.zenrimex.uc.middleware.state;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import com.zenrimex.uc.common.event.CallStateEvent;

public class CallStateTracker {
    private static Context context;
    private static int activeState;
    private static Map<Integer, Integer> callStates;

    /**
     * Only the first call takes effect, and it must run before the other methods because
     * callStates stays null until then.
     */
    public static void init(Context ctx) {
        if (context == null) {
            context = ctx;
            activeState = 0;
            callStates = new HashMap<>();
        }
    }

    /**
     * Starting a cookie that is already tracked overwrites its state.
     */
    public static void startCall(int cookie) {
        callStates.put(cookie, 0);
        EventBus.getDefault().post(new CallStateEvent(1));
        updateActiveState();
    }

    public static void answerCall(int cookie) {
        callStates.put(cookie, 1);
        EventBus.getDefault().post(new CallStateEvent(2));
        updateActiveState();
    }

    /**
     * The number of tracked calls does not change here, so the active state needs no update.
     */
    public static void holdCall(int cookie) {
        callStates.put(cookie, 2);
        EventBus.getDefault().post(new CallStateEvent(3));
    }

    /**
     * Posts 4 for a call never answered, 5 for an answered one and nothing for a held one; unknown
     * cookies are ignored.
     */
    public static void endCall(int cookie) {
        if (callStates.containsKey(cookie)) {
            int state = callStates.get(cookie);
            if (state == 0) {
                EventBus.getDefault().post(new CallStateEvent(4));
            } else if (state == 1) {
                EventBus.getDefault().post(new CallStateEvent(5));
            }
            callStates.remove(cookie);
            updateActiveState();
        }
    }

    public static int getActiveState() {
        return activeState;
    }

    // Posts event 0 once the last tracked call is gone.
    private static void updateActiveState() {
        int oldState = activeState;
        if (callStates.size() == 0) {
            activeState = 0;
        } else {
            activeState = 1;
        }
        if (oldState != activeState && activeState == 0) {
            EventBus.getDefault().post(new CallStateEvent(0));
        }
    }
}
