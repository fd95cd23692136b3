/*
 * Stand-in for the absent vendor RCS/VoIP SDK: an int out-parameter.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcNumber {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
