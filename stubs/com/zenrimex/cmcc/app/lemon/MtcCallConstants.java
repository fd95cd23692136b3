/*
 * Stand-in for the absent vendor RCS/VoIP SDK: constants interface; the project names none of its constants.
 */
package com.zenrimex.cmcc.app.lemon;

public interface MtcCallConstants {
}
