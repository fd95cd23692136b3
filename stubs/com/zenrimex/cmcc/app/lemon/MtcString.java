/*
 * Stand-in for the absent vendor RCS/VoIP SDK: a String out-parameter.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcString {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
