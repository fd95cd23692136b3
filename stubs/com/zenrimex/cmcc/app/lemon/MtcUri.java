/*
 * Stand-in for the absent vendor RCS/VoIP SDK: SIP URIs.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcUri {
    /** "1001" becomes "sip:1001@<registrar>"; a number that is already a URI stays as it is. */
    public static String Mtc_UriFormatX(String number, boolean telUri) {
        if (number == null || number.contains(":")) {
            return number;
        }
        String host = MtcCliDb.Mtc_CliDbGetSipRegRealm();
        return (telUri ? "tel:" + number : "sip:" + number + (host.isEmpty() ? "" : "@" + host));
    }

    /** The user part: "sip:1001@host" gives "1001". */
    public static String Mtc_UriGetUserPart(String uri) {
        if (uri == null) {
            return null;
        }
        String user = uri.substring(uri.indexOf(':') + 1);
        int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }
}
