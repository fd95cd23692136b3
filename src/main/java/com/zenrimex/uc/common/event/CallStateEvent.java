package com.zenrimex.uc.common.event;

/**
 * Posted by CallStateTracker: 0 no call left, 1 started, 2 answered, 3 held, 4 ended unanswered,
 * 5 ended answered.
 */
public class CallStateEvent {
    public int state;

    public CallStateEvent(int state) {
        this.state = state;
    }
}
