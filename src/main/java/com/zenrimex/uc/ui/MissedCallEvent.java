package com.zenrimex.uc.ui;

/**
 * NotificationController takes count 1 as cancel and disable, and 0 as re-enable.
 */
public class MissedCallEvent {
    public int count;
    public MissedCallEvent(int count){
        this.count = count;
    }
}
