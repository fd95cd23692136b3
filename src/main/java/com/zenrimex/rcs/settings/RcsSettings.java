/*
 * Exposes client and call configuration as getter and setter pairs, almost all of which forward
 * directly to static calls on MtcCliDb (account, registration, NAT, keep-alive) or MtcCallDb
 * (codecs, audio processing, video, DTMF). Two groups behave differently: video resolution and the
 * session timer triple are read once in open() and kept in fields. Their setters change one field
 * and then resend the whole group, because the native setter takes every member at once. open()
 * must therefore run before those accessors, or the fields still hold 0. saveSettings() finishes a
 * round of edits by calling MtcCliDb's apply-all and then MtcProf's save-provision.
 */
package com.zenrimex.rcs.settings;

import android.text.TextUtils;

import com.zenrimex.cmcc.app.lemon.MtcCallDb;
import com.zenrimex.cmcc.app.lemon.MtcCli;
import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcNumber;
import com.zenrimex.cmcc.app.lemon.MtcProf;

import java.util.ArrayList;

public class RcsSettings {

    /**
     * Single shared object, built on the first getInstance() call; every caller sees the same
     * cached fields below.
     */
    private static RcsSettings instance;

    /**
     * Snapshot of the four video ARS values taken in open(); each stays 0 until open() has run.
     */
    private int videoArsParam1;
    private int videoArsParam2;
    private int videoArsParam3;
    private int videoArsParam4;
    /**
     * Cached resolution halves, kept because Mtc_CallDbSetVideoResolution needs width and height
     * together, so each resolution setter resends the other half from here.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Cached session timer values; Mtc_CallDbSetSessTmrInfo takes all three, so each timer setter
     * resends the other two from these fields.
     */
    private int sessionTimerExpires;
    private int sessionTimerRefresh;
    private int sessionTimerMinSe;

    /**
     * The constructor does no native work, so a fresh instance has all cached fields at 0 until
     * open() is called on it.
     */
    public static RcsSettings getInstance() {
        if (instance == null) {
            instance = new RcsSettings();
        }
        return instance;
    }

    /**
     * Static, so it can be checked without the singleton; true only when MtcProf returns a current
     * user that is neither null nor the empty string, per TextUtils.isEmpty.
     */
    public static boolean hasCurrentUser() {
        return !TextUtils.isEmpty(MtcProf.Mtc_ProfGetCurUser());
    }

    // Opens the client for the given user and caches the video and session timer values.
    public void open(String currentUser) {
        // The MtcCallDb reads below come after this call and fill the cached fields; calling
        // open() again re-reads all nine cached values.
        MtcCli.Mtc_CliOpen(currentUser);

        // Each MtcNumber serves as an out-parameter: the native call fills it, and getValue() then
        // copies the result into the matching int field.
        MtcNumber arsParam1 = new MtcNumber();
        MtcNumber arsParam2 = new MtcNumber();
        MtcNumber arsParam3 = new MtcNumber();
        MtcNumber arsParam4 = new MtcNumber();
        MtcCallDb.Mtc_CallDbGetVideoArsParm(arsParam1, arsParam2, arsParam3, arsParam4);
        videoArsParam1 = arsParam1.getValue();
        videoArsParam2 = arsParam2.getValue();
        videoArsParam3 = arsParam3.getValue();
        videoArsParam4 = arsParam4.getValue();

        // Both dimensions are read together so that either resolution setter later has a valid
        // value for the dimension it leaves unchanged.
        MtcNumber width = new MtcNumber();
        MtcNumber height = new MtcNumber();
        MtcCallDb.Mtc_CallDbGetVideoResolution(width, height);
        videoWidth = width.getValue();
        videoHeight = height.getValue();

        // Loading all three timer values here lets each session timer setter change one value
        // while keeping the other two as they were.
        MtcNumber expires = new MtcNumber();
        MtcNumber refresh = new MtcNumber();
        MtcNumber minSe = new MtcNumber();
        MtcCallDb.Mtc_CallDbGetSessTmrInfo(expires, refresh, minSe);
        sessionTimerExpires = expires.getValue();
        sessionTimerRefresh = refresh.getValue();
        sessionTimerMinSe = minSe.getValue();
    }

    public String getCurrentUser() {
        return MtcProf.Mtc_ProfGetCurUser();
    }

    /**
     * This and the account and registration accessors that follow each forward one value to or
     * from MtcCliDb with no caching or checks, so a getter reflects the native value at the moment
     * of the call.
     */
    public String getUserName() {
        return MtcCliDb.Mtc_CliDbGetUserName();
    }

    public void setUserName(String userName) {
        MtcCliDb.Mtc_CliDbSetUserName(userName);
    }

    public String getAuthName() {
        return MtcCliDb.Mtc_CliDbGetAuthName();
    }

    public void setAuthName(String authName) {
        MtcCliDb.Mtc_CliDbSetAuthName(authName);
    }

    public String getAuthPass() {
        return MtcCliDb.Mtc_CliDbGetAuthPass();
    }

    public void setAuthPass(String authPass) {
        MtcCliDb.Mtc_CliDbSetAuthPass(authPass);
    }

    public String getNickName() {
        return MtcCliDb.Mtc_CliDbGetNickName();
    }

    public void setNickName(String nickName) {
        MtcCliDb.Mtc_CliDbSetNickName(nickName);
    }

    public String getSipRegIp() {
        return MtcCliDb.Mtc_CliDbGetSipRegIp();
    }

    public void setSipRegIp(String sipRegIp) {
        MtcCliDb.Mtc_CliDbSetSipRegIp(sipRegIp);
    }

    public String getSipRegRealm() {
        return MtcCliDb.Mtc_CliDbGetSipRegRealm();
    }

    public void setSipRegRealm(String sipRegRealm) {
        MtcCliDb.Mtc_CliDbSetSipRegRealm(sipRegRealm);
    }

    public int getRegSrvType() {
        return MtcCliDb.Mtc_CliDbGetRegSrvType();
    }

    public int getHeartbeatTmr() {
        return MtcCliDb.Mtc_CliDbGetHeartbeatTmr();
    }

    public void setHeartbeatTmr(int value) {
        MtcCliDb.Mtc_CliDbSetHeartbeatTmr(value);
    }

    public int getWifiHeartbeatTmr() {
        return MtcCliDb.Mtc_CliDbGetWifiHeartbeatTmr();
    }

    public void setWifiHeartbeatTmr(int value) {
        MtcCliDb.Mtc_CliDbSetWifiHeartbeatTmr(value);
    }

    public void setRegSrvType(int value) {
        MtcCliDb.Mtc_CliDbSetRegSrvType(value);
    }

    /**
     * Transport is carried as a short end to end; the value passes through unchanged, with no
     * conversion here.
     */
    public short getSipRegTpt() {
        return MtcCliDb.Mtc_CliDbGetSipRegTpt();
    }

    public void setSipRegTpt(short sipRegTpt) {
        MtcCliDb.Mtc_CliDbSetSipRegTpt(sipRegTpt);
    }

    public int getSipRegUdpPort() {
        return MtcCliDb.Mtc_CliDbGetSipRegUdpPort();
    }

    public void setSipRegUdpPort(int sipRegUdpPort) {
        MtcCliDb.Mtc_CliDbSetSipRegUdpPort(sipRegUdpPort);
    }

    public int getSipRegTcpPort() {
        return MtcCliDb.Mtc_CliDbGetSipRegTcpPort();
    }

    public void setSipRegTcpPort(int sipRegTcpPort) {
        MtcCliDb.Mtc_CliDbSetSipRegTcpPort(sipRegTcpPort);
    }

    public int getSipRegTlsPort() {
        return MtcCliDb.Mtc_CliDbGetSipRegTlsPort();
    }

    public void setSipRegTlsPort(int sipRegTlsPort) {
        MtcCliDb.Mtc_CliDbSetSipRegTlsPort(sipRegTlsPort);
    }

    public int getRegExpire() {
        return MtcCliDb.Mtc_CliDbGetRegExpire();
    }

    public void setRegExpire(int expire) {
        MtcCliDb.Mtc_CliDbSetRegExpire(expire);
    }

    public boolean isSubsRegEvnt() {
        return MtcCliDb.Mtc_CliDbGetSubsRegEvnt();
    }

    public void setSubsRegEvnt(boolean subsRegEvnt) {
        MtcCliDb.Mtc_CliDbSetSubsRegEvnt(subsRegEvnt);
    }

    public int getSubsRegExpire() {
        return MtcCliDb.Mtc_CliDbGetSubsRegExpire();
    }

    public void setSubsRegExpire(int expire) {
        MtcCliDb.Mtc_CliDbSetSubsRegExpire(expire);
    }

    /**
     * Builds the list in priority order: index i holds the codec the native layer reports at
     * priority i. A count of 3 gives [priority 0, priority 1, priority 2], and a count of 0 gives
     * an empty list.
     */
    public ArrayList<String> getAudioCodecs() {
        int codecCount = MtcCallDb.Mtc_CallDbGetAudioCodecCount();
        ArrayList<String> audioCodecs = new ArrayList<>(codecCount);
        // The loop index is narrowed to short for the native call, so priorities are addressed as
        // 0..count-1.
        for (int i = 0; i < codecCount; i++) {
            audioCodecs.add(MtcCallDb.Mtc_CallDbGetAudioCodecByPriority((short) i));
        }
        return audioCodecs;
    }

    /**
     * Works in two passes: first every supported codec is enabled if its name is in audioCodecs
     * and disabled otherwise, then each listed codec gets its list index as priority. Example:
     * supported A, B, C with list [C, A] enables A and C, disables B, and gives C priority 0 and A
     * priority 1. An empty list disables every supported codec, and a null list throws
     * NullPointerException.
     */
    public void setAudioCodecs(ArrayList<String> audioCodecs) {

        int codecSuptCount = MtcCallDb.Mtc_CallDbGetSuptAudioCodecCount();
        for (int i = 0; i < codecSuptCount; i++) {
            String codec = MtcCallDb.Mtc_CallDbGetSuptAudioCodec(i);
            // Matching uses ArrayList.contains, so names must equal the supported codec strings
            // exactly, including case.
            if (audioCodecs.contains(codec)) {
                MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, true);
            } else {
                MtcCallDb.Mtc_CallDbSetAudioCodecEnable(codec, false);
            }
        }

        // List order becomes priority order, so callers change priority by reordering the list; a
        // listed name that is not supported still gets a priority call.
        for (int i = 0; i < audioCodecs.size(); i++) {
            MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(audioCodecs.get(i) , (short) i);
        }
    }

    /**
     * Same priority-order construction as getAudioCodecs, using the video codec count and lookup.
     */
    public ArrayList<String> getVideoCodecs() {
        int codecCount = MtcCallDb.Mtc_CallDbGetVideoCodecCount();
        ArrayList<String> videoCodecs = new ArrayList<>(codecCount);
        for (int i = 0; i < codecCount; i++) {
            videoCodecs.add(MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short) i));
        }
        return videoCodecs;
    }

    /**
     * Same enable-then-prioritise scheme as setAudioCodecs, checked against the supported video
     * codecs. Example: list [X] enables only X and sets it to priority 0.
     */
    public void setVideoCodecs(ArrayList<String> videoCodecs) {
        int codecSuptCount = MtcCallDb.Mtc_CallDbGetSuptVideoCodecCount();
        for (int i = 0; i < codecSuptCount; i++) {
            String codec = MtcCallDb.Mtc_CallDbGetSuptVideoCodec(i);
            if (videoCodecs.contains(codec)) {
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, true);
            } else {
                MtcCallDb.Mtc_CallDbSetVideoCodecEnable(codec, false);
            }
        }
        for (int i = 0; i < videoCodecs.size(); i++) {
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(videoCodecs.get(i) , (short) i);
        }
    }

    public boolean isRegNoDigest() {
        return MtcCliDb.Mtc_CliDbGetRegNoDigest();
    }

    public void setRegNoDigest(boolean regNoDigest) {
        MtcCliDb.Mtc_CliDbSetRegNoDigest(regNoDigest);
    }

    public boolean isSipInstanceEnable() {
        return MtcCliDb.Mtc_CliDbGetSipInstanceEnable();
    }

    public void setSipInstanceEnable(boolean sipInstanceEnable) {
        MtcCliDb.Mtc_CliDbSetSipInstanceEnable(sipInstanceEnable);
    }

    /**
     * The audio processing, video and DTMF accessors from here on forward to MtcCallDb rather than
     * MtcCliDb.
     */
    public boolean isMdmEnable() {
        return MtcCallDb.Mtc_CallDbGetMdmEnable();
    }

    public void setMdmEnable(boolean mdmEnable) {
        MtcCallDb.Mtc_CallDbSetMdmEnable(mdmEnable);
    }

    public boolean isAgcEnable() {
        return MtcCallDb.Mtc_CallDbGetAgcEnable();
    }

    public void setAgcEnable(boolean agcEnable) {
        MtcCallDb.Mtc_CallDbSetAgcEnable(agcEnable);
    }

    public boolean isRxAgcEnable() {
        return MtcCallDb.Mtc_CallDbGetRxAgcEnable();
    }

    public void setRxAgcEnable(boolean rxAgcEnable) {
        MtcCallDb.Mtc_CallDbSetRxAgcEnable(rxAgcEnable);
    }

    public boolean isAnrEnable() {
        return MtcCallDb.Mtc_CallDbGetAnrEnable();
    }

    public void setAnrEnable(boolean anrEnable) {
        MtcCallDb.Mtc_CallDbSetAnrEnable(anrEnable);
    }

    public boolean isRxAnrEnable() {
        return MtcCallDb.Mtc_CallDbGetRxAnrEnable();
    }

    public void setRxAnrEnable(boolean rxAnrEnable) {
        MtcCallDb.Mtc_CallDbSetRxAnrEnable(rxAnrEnable);
    }

    public int getAnrMode() {
        return MtcCallDb.Mtc_CallDbGetAnrMode();
    }

    /**
     * The int is narrowed to short for the native call, so values outside -32768..32767 wrap; for
     * example, 65537 is sent as 1.
     */
    public void setAnrMode(int anrMode) {
        MtcCallDb.Mtc_CallDbSetAnrMode((short) anrMode);
    }

    public int getRxAnrMode() {
        return MtcCallDb.Mtc_CallDbGetRxAnrMode();
    }

    /**
     * Narrowed to short in the same way as setAnrMode.
     */
    public void setRxAnrMode(int rxAnrMode) {
        MtcCallDb.Mtc_CallDbSetRxAnrMode((short) rxAnrMode);
    }

    public boolean isVadEnable() {
        return MtcCallDb.Mtc_CallDbGetVadEnable();
    }

    public void setVadEnable(boolean vadEnable) {
        MtcCallDb.Mtc_CallDbSetVadEnable(vadEnable);
    }

    public int getPtime() {
        return MtcCallDb.Mtc_CallDbGetPtime();
    }

    public void setPtime(int ptime) {
        MtcCallDb.Mtc_CallDbSetPtime(ptime);
    }

    public int getVideoBitrate() {
        return MtcCallDb.Mtc_CallDbGetVideoBitrate();
    }

    public void setVideoBitrate(int bitrate) {
        MtcCallDb.Mtc_CallDbSetVideoBitrate(bitrate);
    }

    /**
     * Returns the value cached by open() or by the last setter, not a fresh native read.
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Sends the new width with the cached height. Example: cached 640x480, then
     * setVideoWidth(1280) sends 1280x480.
     */
    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        MtcCallDb.Mtc_CallDbSetVideoResolution(this.videoWidth, videoHeight);
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Sends the cached width with the new height. Example: cached 1280x480, then
     * setVideoHeight(720) sends 1280x720.
     */
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        MtcCallDb.Mtc_CallDbSetVideoResolution(videoWidth, this.videoHeight);
    }

    public boolean isCodecPriorityAutoAdjust() {
        return MtcCallDb.Mtc_CallDbGetCodecPriorityAutoAdjust();
    }

    public void setCodecPriorityAutoAdjust(boolean codecPriorityAutoAdjust) {
        MtcCallDb.Mtc_CallDbSetCodecPriorityAutoAdjust(codecPriorityAutoAdjust);
    }

    public boolean isResolutionControl() {
        return MtcCallDb.Mtc_CallDbGetResolutionControl();
    }

    public void setResolutionControl(boolean resolutionControl) {
        MtcCallDb.Mtc_CallDbSetResolutionControl(resolutionControl);
    }

    public int getVideoFramerate() {
        return MtcCallDb.Mtc_CallDbGetVideoFramerate();
    }

    public void setVideoFramerate(int videoFramerate) {
        MtcCallDb.Mtc_CallDbSetVideoFramerate(videoFramerate);
    }

    public boolean isFramerateControl() {
        return MtcCallDb.Mtc_CallDbGetFramerateControl();
    }

    public void setFramerateControl(boolean framerateControl) {
        MtcCallDb.Mtc_CallDbSetFramerateControl(framerateControl);
    }

    public short getArsMode() {
        return MtcCallDb.Mtc_CallDbGetArsMode();
    }

    public void setArsMode(short arsMode) {
        MtcCallDb.Mtc_CallDbSetArsMode(arsMode);
    }

    public boolean isFirByInfo() {
        return MtcCallDb.Mtc_CallDbGetFirByInfo();
    }

    public void setFirByInfo(boolean firByInfo) {
        MtcCallDb.Mtc_CallDbSetFirByInfo(firByInfo);
    }

    public int getVideoH264Packetmode() {
        return MtcCallDb.Mtc_CallDbGetVideoH264Packetmode();
    }

    /**
     * Narrowed to short before the native call, with the same wrapping as setAnrMode.
     */
    public void setVideoH264Packetmode(int videoH264Packetmode) {
        MtcCallDb.Mtc_CallDbSetVideoH264Packetmode(
                (short) videoH264Packetmode);
    }

    public int getH264Payload() {
        return MtcCallDb.Mtc_CallDbGetH264Payload();
    }

    public void setH264Payload(int h264Payload) {
        MtcCallDb.Mtc_CallDbSetH264Payload(h264Payload);
    }

    public int getKeyPeriod() {
        return MtcCallDb.Mtc_CallDbGetKeyPeriod();
    }

    public void setKeyPeriod(int keyPeriod) {
        MtcCallDb.Mtc_CallDbSetKeyPeriod(keyPeriod);
    }

    public boolean isVideoBem() {
        return MtcCallDb.Mtc_CallDbGetVideoBem();
    }

    public void setVideoBem(boolean videoBem) {
        MtcCallDb.Mtc_CallDbSetVideoBem(videoBem);
    }

    public boolean isAudioRed() {
        return MtcCallDb.Mtc_CallDbGetAudioRed();
    }

    public void setAudioRed(boolean audioRed) {
        MtcCallDb.Mtc_CallDbSetAudioRed(audioRed);
    }

    public boolean isVideoArs() {
        return MtcCallDb.Mtc_CallDbGetVideoArs();
    }

    public void setVideoArs(boolean arsFec) {
        MtcCallDb.Mtc_CallDbSetVideoArs(arsFec);
    }

    public boolean isVideoRedFec() {
        return MtcCallDb.Mtc_CallDbGetVideoRedFec();
    }

    public void setVideoRedFec(boolean videoRedFec) {
        MtcCallDb.Mtc_CallDbSetVideoRedFec(videoRedFec);
    }

    public boolean isNackEnable() {
        return MtcCallDb.Mtc_CallDbGetNackEnable();
    }

    public void setNackEnable(boolean nackEnable) {
        MtcCallDb.Mtc_CallDbSetNackEnable(nackEnable);
    }

    public boolean isTmmbrEnable() {
        return MtcCallDb.Mtc_CallDbGetTmmbrEnable();
    }

    public void setTmmbrEnable(boolean tmmbrEnable) {
        MtcCallDb.Mtc_CallDbSetTmmbrEnable(tmmbrEnable);
    }

    public boolean isRpsiEnable() {
        return MtcCallDb.Mtc_CallDbGetRpsiEnable();
    }

    public void setRpsiEnable(boolean rpsiEnable) {
        MtcCallDb.Mtc_CallDbSetRpsiEnable(rpsiEnable);
    }

    public int getDtmfType() {
        return MtcCallDb.Mtc_CallDbGetDtmfType();
    }

    public void setDtmfType(int dtmfType) {
        MtcCallDb.Mtc_CallDbSetDtmfType(dtmfType);
    }

    public int getDtmfPayload() {
        return MtcCallDb.Mtc_CallDbGetDtmfPayload();
    }

    public void setDtmfPayload(int dtmfPayload) {
        MtcCallDb.Mtc_CallDbSetDtmfPayload(dtmfPayload);
    }

    public boolean isAudioRtcpMuxEnable() {
        return MtcCallDb.Mtc_CallDbGetAudioRtcpMuxEnable();
    }

    public void setAudioRtcpMuxEnable(boolean audioRtcpMuxEnable) {
        MtcCallDb.Mtc_CallDbSetAudioRtcpMuxEnable(audioRtcpMuxEnable);
    }

    /**
     * NAT, STUN and keep-alive accessors go back to MtcCliDb and, like the others, are uncached
     * pass-throughs.
     */
    public int getNatTraversalMode() {
        return MtcCliDb.Mtc_CliDbGetNatTraversalMode();
    }

    public void setNatTraversalMode(int natTraversalMode) {
        MtcCliDb.Mtc_CliDbSetNatTraversalMode(natTraversalMode);
    }

    public String getStunServerName() {
        return MtcCliDb.Mtc_CliDbGetStunServerName();
    }

    public void setStunServerName(String stunServerName) {
        MtcCliDb.Mtc_CliDbSetStunServerName(stunServerName);
    }

    public int getStunServerPort() {
        return MtcCliDb.Mtc_CliDbGetStunServerPort();
    }

    public void setStunServerPort(int stunServerPort) {
        MtcCliDb.Mtc_CliDbSetStunServerPort(stunServerPort);
    }

    /**
     * Cached value from open() or the last timer setter; changes made in the native layer by other
     * paths are not seen here until open() runs again.
     */
    public int getSessionTimerExpires() {
        return sessionTimerExpires;
    }

    /**
     * Example: cached 1800, 900, 90, then setSessionTimerExpires(3600) sends 3600, 900, 90, and
     * the field keeps 3600 for later setters.
     */
    public void setSessionTimerExpires(int sessionTimerExpires) {
        this.sessionTimerExpires = sessionTimerExpires;
        MtcCallDb.Mtc_CallDbSetSessTmrInfo(this.sessionTimerExpires, sessionTimerRefresh,
                sessionTimerMinSe);
    }

    public int getSessionTimerRefresh() {
        return sessionTimerRefresh;
    }

    /**
     * Resends the cached expires and minimum values with the new refresh value.
     */
    public void setSessionTimerRefresh(int sessionTimerRefresh) {
        this.sessionTimerRefresh = sessionTimerRefresh;
        MtcCallDb.Mtc_CallDbSetSessTmrInfo(sessionTimerExpires, this.sessionTimerRefresh,
                sessionTimerMinSe);
    }

    public int getSessionTimerMinSe() {
        return sessionTimerMinSe;
    }

    /**
     * Resends the cached expires and refresh values with the new minimum value.
     */
    public void setSessionTimerMinSe(int sessionTimerMinSe) {
        this.sessionTimerMinSe = sessionTimerMinSe;
        MtcCallDb.Mtc_CallDbSetSessTmrInfo(sessionTimerExpires, sessionTimerRefresh,
                this.sessionTimerMinSe);
    }

    public int getKeepAliveType() {
        return MtcCliDb.Mtc_CliDbGetKeepAliveType();
    }

    public void setKeepAliveType(int keepAliveType) {
        MtcCliDb.Mtc_CliDbSetKeepAliveType(keepAliveType);
    }

    public int getAecMode() {
        return MtcCallDb.Mtc_CallDbGetAecMode();
    }

    /**
     * Narrowed to short before the native call, with the same wrapping as setAnrMode.
     */
    public void setAecMode(int aecMode) {
        MtcCallDb.Mtc_CallDbSetAecMode((short) aecMode);
    }

    public boolean isUseTelUri() {
        return MtcCliDb.Mtc_CliDbGetUseTelUri();
    }

    public void setUseTelUri(boolean useTelUri) {
        MtcCliDb.Mtc_CliDbSetUseTelUri(useTelUri);
    }

    /**
     * No setter calls either of these; they run only here, MtcCliDb apply-all first and MtcProf
     * save-provision second.
     */
    public void saveSettings() {
        MtcCliDb.Mtc_CliDbApplyAll();
        MtcProf.Mtc_ProfSaveProvision();
    }
}
