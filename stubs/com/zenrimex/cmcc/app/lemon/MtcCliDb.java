/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the client and account database of the open profile.
 */
package com.zenrimex.cmcc.app.lemon;

public class MtcCliDb {
    public static String Mtc_CliDbGetUserName() {
        return MtcDb.str("UserName", "");
    }

    public static void Mtc_CliDbSetUserName(String value) {
        MtcDb.put("UserName", value);
    }

    public static String Mtc_CliDbGetAuthName() {
        return MtcDb.str("AuthName", "");
    }

    public static void Mtc_CliDbSetAuthName(String value) {
        MtcDb.put("AuthName", value);
    }

    public static String Mtc_CliDbGetAuthPass() {
        return MtcDb.str("AuthPass", "");
    }

    public static void Mtc_CliDbSetAuthPass(String value) {
        MtcDb.put("AuthPass", value);
    }

    public static String Mtc_CliDbGetNickName() {
        return MtcDb.str("NickName", "");
    }

    public static void Mtc_CliDbSetNickName(String value) {
        MtcDb.put("NickName", value);
    }

    public static String Mtc_CliDbGetSipRegIp() {
        return MtcDb.str("SipRegIp", "");
    }

    public static void Mtc_CliDbSetSipRegIp(String value) {
        MtcDb.put("SipRegIp", value);
    }

    public static String Mtc_CliDbGetSipRegRealm() {
        return MtcDb.str("SipRegRealm", "");
    }

    public static void Mtc_CliDbSetSipRegRealm(String value) {
        MtcDb.put("SipRegRealm", value);
    }

    public static int Mtc_CliDbGetRegSrvType() {
        return MtcDb.num("RegSrvType", 0);
    }

    public static void Mtc_CliDbSetRegSrvType(int value) {
        MtcDb.put("RegSrvType", value);
    }

    public static short Mtc_CliDbGetSipRegTpt() {
        return MtcDb.shrt("SipRegTpt", (short) 0);
    }

    public static void Mtc_CliDbSetSipRegTpt(short value) {
        MtcDb.put("SipRegTpt", value);
    }

    public static int Mtc_CliDbGetSipRegUdpPort() {
        return MtcDb.num("SipRegUdpPort", 5060);
    }

    public static void Mtc_CliDbSetSipRegUdpPort(int value) {
        MtcDb.put("SipRegUdpPort", value);
    }

    public static int Mtc_CliDbGetSipRegTcpPort() {
        return MtcDb.num("SipRegTcpPort", 5060);
    }

    public static void Mtc_CliDbSetSipRegTcpPort(int value) {
        MtcDb.put("SipRegTcpPort", value);
    }

    public static int Mtc_CliDbGetSipRegTlsPort() {
        return MtcDb.num("SipRegTlsPort", 5061);
    }

    public static void Mtc_CliDbSetSipRegTlsPort(int value) {
        MtcDb.put("SipRegTlsPort", value);
    }

    public static int Mtc_CliDbGetRegExpire() {
        return MtcDb.num("RegExpire", 3600);
    }

    public static void Mtc_CliDbSetRegExpire(int value) {
        MtcDb.put("RegExpire", value);
    }

    public static int Mtc_CliDbGetSubsRegExpire() {
        return MtcDb.num("SubsRegExpire", 3600);
    }

    public static void Mtc_CliDbSetSubsRegExpire(int value) {
        MtcDb.put("SubsRegExpire", value);
    }

    public static boolean Mtc_CliDbGetRegNoDigest() {
        return MtcDb.bool("RegNoDigest", false);
    }

    public static void Mtc_CliDbSetRegNoDigest(boolean value) {
        MtcDb.put("RegNoDigest", value);
    }

    public static boolean Mtc_CliDbGetSipInstanceEnable() {
        return MtcDb.bool("SipInstanceEnable", true);
    }

    public static void Mtc_CliDbSetSipInstanceEnable(boolean value) {
        MtcDb.put("SipInstanceEnable", value);
    }

    public static int Mtc_CliDbGetNatTraversalMode() {
        return MtcDb.num("NatTraversalMode", 0);
    }

    public static void Mtc_CliDbSetNatTraversalMode(int value) {
        MtcDb.put("NatTraversalMode", value);
    }

    public static String Mtc_CliDbGetStunServerName() {
        return MtcDb.str("StunServerName", "");
    }

    public static void Mtc_CliDbSetStunServerName(String value) {
        MtcDb.put("StunServerName", value);
    }

    public static int Mtc_CliDbGetStunServerPort() {
        return MtcDb.num("StunServerPort", 3478);
    }

    public static void Mtc_CliDbSetStunServerPort(int value) {
        MtcDb.put("StunServerPort", value);
    }

    public static int Mtc_CliDbGetKeepAliveType() {
        return MtcDb.num("KeepAliveType", 0);
    }

    public static void Mtc_CliDbSetKeepAliveType(int value) {
        MtcDb.put("KeepAliveType", value);
    }

    public static boolean Mtc_CliDbGetUseTelUri() {
        return MtcDb.bool("UseTelUri", false);
    }

    public static void Mtc_CliDbSetUseTelUri(boolean value) {
        MtcDb.put("UseTelUri", value);
    }

    public static int Mtc_CliDbGetHeartbeatTmr() {
        return MtcDb.num("HeartbeatTmr", 90);
    }

    public static void Mtc_CliDbSetHeartbeatTmr(int value) {
        MtcDb.put("HeartbeatTmr", value);
    }

    public static int Mtc_CliDbGetWifiHeartbeatTmr() {
        return MtcDb.num("WifiHeartbeatTmr", 90);
    }

    public static void Mtc_CliDbSetWifiHeartbeatTmr(int value) {
        MtcDb.put("WifiHeartbeatTmr", value);
    }

    public static boolean Mtc_CliDbGetSubsRegEvnt() {
        return MtcDb.bool("SubsRegEvnt", false);
    }

    public static void Mtc_CliDbSetSubsRegEvnt(boolean value) {
        MtcDb.put("SubsRegEvnt", value);
    }

    public static void Mtc_CliDbSetStgUseType(int value) {
        MtcDb.put("StgUseType", value);
    }

    public static void Mtc_CliDbSetRoamType(int value) {
        MtcDb.put("RoamType", value);
    }

    /** Setters write through to the open profile, so there is nothing left to apply. */
    public static void Mtc_CliDbApplyAll() {
    }
}
