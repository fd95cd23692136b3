package com.zenrimex.uc.common.event;

/**
 * Posted by CallEventPoster with the registration state and its error code.
 */
public class LoginStateEvent {
    public int state;
    public int error;

    public LoginStateEvent(int state, int error) {
        this.state = state;
        this.error = error;
    }
}
