/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the call and media database of the open profile.
 */
package com.zenrimex.cmcc.app.lemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MtcCallDb {
    private static final String[] SUPT_AUDIO = {"AMR", "AMR-WB", "PCMU", "PCMA", "G729", "iLBC", "opus"};
    private static final String[] SUPT_VIDEO = {"H264", "VP8"};
    /** The enabled codecs of a profile that has set none. */
    private static final String DEFAULT_AUDIO = "AMR,PCMA,PCMU";
    private static final String DEFAULT_VIDEO = "H264";

    public static boolean Mtc_CallDbGetMdmEnable() {
        return MtcDb.bool("MdmEnable", false);
    }

    public static void Mtc_CallDbSetMdmEnable(boolean value) {
        MtcDb.put("MdmEnable", value);
    }

    public static boolean Mtc_CallDbGetRpsiEnable() {
        return MtcDb.bool("RpsiEnable", false);
    }

    public static void Mtc_CallDbSetRpsiEnable(boolean value) {
        MtcDb.put("RpsiEnable", value);
    }

    public static boolean Mtc_CallDbGetNackEnable() {
        return MtcDb.bool("NackEnable", false);
    }

    public static void Mtc_CallDbSetNackEnable(boolean value) {
        MtcDb.put("NackEnable", value);
    }

    public static boolean Mtc_CallDbGetVideoRedFec() {
        return MtcDb.bool("VideoRedFec", false);
    }

    public static void Mtc_CallDbSetVideoRedFec(boolean value) {
        MtcDb.put("VideoRedFec", value);
    }

    public static boolean Mtc_CallDbGetAudioRed() {
        return MtcDb.bool("AudioRed", false);
    }

    public static void Mtc_CallDbSetAudioRed(boolean value) {
        MtcDb.put("AudioRed", value);
    }

    public static boolean Mtc_CallDbGetVideoArs() {
        return MtcDb.bool("VideoArs", false);
    }

    public static void Mtc_CallDbSetVideoArs(boolean value) {
        MtcDb.put("VideoArs", value);
    }

    public static boolean Mtc_CallDbGetTmmbrEnable() {
        return MtcDb.bool("TmmbrEnable", false);
    }

    public static void Mtc_CallDbSetTmmbrEnable(boolean value) {
        MtcDb.put("TmmbrEnable", value);
    }

    public static int Mtc_CallDbGetKeyPeriod() {
        return MtcDb.num("KeyPeriod", 2000);
    }

    public static void Mtc_CallDbSetKeyPeriod(int value) {
        MtcDb.put("KeyPeriod", value);
    }

    public static int Mtc_CallDbGetVideoFramerate() {
        return MtcDb.num("VideoFramerate", 15);
    }

    public static void Mtc_CallDbSetVideoFramerate(int value) {
        MtcDb.put("VideoFramerate", value);
    }

    public static int Mtc_CallDbGetVideoBitrate() {
        return MtcDb.num("VideoBitrate", 500000);
    }

    public static void Mtc_CallDbSetVideoBitrate(int value) {
        MtcDb.put("VideoBitrate", value);
    }

    public static boolean Mtc_CallDbGetResolutionControl() {
        return MtcDb.bool("ResolutionControl", false);
    }

    public static void Mtc_CallDbSetResolutionControl(boolean value) {
        MtcDb.put("ResolutionControl", value);
    }

    public static boolean Mtc_CallDbGetFramerateControl() {
        return MtcDb.bool("FramerateControl", false);
    }

    public static void Mtc_CallDbSetFramerateControl(boolean value) {
        MtcDb.put("FramerateControl", value);
    }

    public static short Mtc_CallDbGetVideoH264Packetmode() {
        return MtcDb.shrt("VideoH264Packetmode", (short) 0);
    }

    public static void Mtc_CallDbSetVideoH264Packetmode(short value) {
        MtcDb.put("VideoH264Packetmode", value);
    }

    public static boolean Mtc_CallDbGetAgcEnable() {
        return MtcDb.bool("AgcEnable", false);
    }

    public static void Mtc_CallDbSetAgcEnable(boolean value) {
        MtcDb.put("AgcEnable", value);
    }

    public static boolean Mtc_CallDbGetRxAgcEnable() {
        return MtcDb.bool("RxAgcEnable", false);
    }

    public static void Mtc_CallDbSetRxAgcEnable(boolean value) {
        MtcDb.put("RxAgcEnable", value);
    }

    public static boolean Mtc_CallDbGetAnrEnable() {
        return MtcDb.bool("AnrEnable", false);
    }

    public static void Mtc_CallDbSetAnrEnable(boolean value) {
        MtcDb.put("AnrEnable", value);
    }

    public static boolean Mtc_CallDbGetRxAnrEnable() {
        return MtcDb.bool("RxAnrEnable", false);
    }

    public static void Mtc_CallDbSetRxAnrEnable(boolean value) {
        MtcDb.put("RxAnrEnable", value);
    }

    public static short Mtc_CallDbGetAnrMode() {
        return MtcDb.shrt("AnrMode", (short) 0);
    }

    public static void Mtc_CallDbSetAnrMode(short value) {
        MtcDb.put("AnrMode", value);
    }

    public static short Mtc_CallDbGetRxAnrMode() {
        return MtcDb.shrt("RxAnrMode", (short) 0);
    }

    public static void Mtc_CallDbSetRxAnrMode(short value) {
        MtcDb.put("RxAnrMode", value);
    }

    public static short Mtc_CallDbGetAecMode() {
        return MtcDb.shrt("AecMode", (short) 0);
    }

    public static void Mtc_CallDbSetAecMode(short value) {
        MtcDb.put("AecMode", value);
    }

    public static short Mtc_CallDbGetArsMode() {
        return MtcDb.shrt("ArsMode", (short) 0);
    }

    public static void Mtc_CallDbSetArsMode(short value) {
        MtcDb.put("ArsMode", value);
    }

    public static boolean Mtc_CallDbGetVadEnable() {
        return MtcDb.bool("VadEnable", false);
    }

    public static void Mtc_CallDbSetVadEnable(boolean value) {
        MtcDb.put("VadEnable", value);
    }

    public static int Mtc_CallDbGetPtime() {
        return MtcDb.num("Ptime", 20);
    }

    public static void Mtc_CallDbSetPtime(int value) {
        MtcDb.put("Ptime", value);
    }

    public static boolean Mtc_CallDbGetCodecPriorityAutoAdjust() {
        return MtcDb.bool("CodecPriorityAutoAdjust", false);
    }

    public static void Mtc_CallDbSetCodecPriorityAutoAdjust(boolean value) {
        MtcDb.put("CodecPriorityAutoAdjust", value);
    }

    public static boolean Mtc_CallDbGetFirByInfo() {
        return MtcDb.bool("FirByInfo", false);
    }

    public static void Mtc_CallDbSetFirByInfo(boolean value) {
        MtcDb.put("FirByInfo", value);
    }

    public static int Mtc_CallDbGetH264Payload() {
        return MtcDb.num("H264Payload", 102);
    }

    public static void Mtc_CallDbSetH264Payload(int value) {
        MtcDb.put("H264Payload", value);
    }

    public static boolean Mtc_CallDbGetVideoBem() {
        return MtcDb.bool("VideoBem", false);
    }

    public static void Mtc_CallDbSetVideoBem(boolean value) {
        MtcDb.put("VideoBem", value);
    }

    public static int Mtc_CallDbGetDtmfType() {
        return MtcDb.num("DtmfType", 0);
    }

    public static void Mtc_CallDbSetDtmfType(int value) {
        MtcDb.put("DtmfType", value);
    }

    public static int Mtc_CallDbGetDtmfPayload() {
        return MtcDb.num("DtmfPayload", 101);
    }

    public static void Mtc_CallDbSetDtmfPayload(int value) {
        MtcDb.put("DtmfPayload", value);
    }

    public static int Mtc_CallDbGetAmrBitrate() {
        return MtcDb.num("AmrBitrate", 12200);
    }

    public static void Mtc_CallDbSetAmrBitrate(int value) {
        MtcDb.put("AmrBitrate", value);
    }

    public static int Mtc_CallDbGetAmrWbBitrate() {
        return MtcDb.num("AmrWbBitrate", 23850);
    }

    public static void Mtc_CallDbSetAmrWbBitrate(int value) {
        MtcDb.put("AmrWbBitrate", value);
    }

    public static boolean Mtc_CallDbGetAudioRtcpMuxEnable() {
        return MtcDb.bool("AudioRtcpMuxEnable", false);
    }

    public static void Mtc_CallDbSetAudioRtcpMuxEnable(boolean value) {
        MtcDb.put("AudioRtcpMuxEnable", value);
    }

    public static void Mtc_CallDbSetVideoRtcpMuxEnable(boolean value) {
        MtcDb.put("VideoRtcpMuxEnable", value);
    }

    public static void Mtc_CallDbSetVideoH264Profile(short value) {
        MtcDb.put("VideoH264Profile", value);
    }

    public static void Mtc_CallDbSetCwc(boolean value) {
        MtcDb.put("Cwc", value);
    }

    public static void Mtc_CallDbGetVideoResolution(MtcNumber width, MtcNumber height) {
        width.setValue(MtcDb.num("VideoWidth", 640));
        height.setValue(MtcDb.num("VideoHeight", 480));
    }

    public static void Mtc_CallDbSetVideoResolution(int width, int height) {
        MtcDb.put("VideoWidth", width);
        MtcDb.put("VideoHeight", height);
    }

    public static void Mtc_CallDbGetSessTmrInfo(MtcNumber expires, MtcNumber refresh, MtcNumber minSe) {
        expires.setValue(MtcDb.num("SessTmrExpires", 0));
        refresh.setValue(MtcDb.num("SessTmrRefresh", 1800));
        minSe.setValue(MtcDb.num("SessTmrMinSe", 90));
    }

    public static void Mtc_CallDbSetSessTmrInfo(int expires, int refresh, int minSe) {
        MtcDb.put("SessTmrExpires", expires);
        MtcDb.put("SessTmrRefresh", refresh);
        MtcDb.put("SessTmrMinSe", minSe);
    }

    public static void Mtc_CallDbGetVideoArsParm(MtcNumber bitrateLo, MtcNumber bitrateHi, MtcNumber framerateLo, MtcNumber framerateHi) {
        bitrateLo.setValue(MtcDb.num("VideoArsBitrateLo", 100000));
        bitrateHi.setValue(MtcDb.num("VideoArsBitrateHi", 1000000));
        framerateLo.setValue(MtcDb.num("VideoArsFramerateLo", 5));
        framerateHi.setValue(MtcDb.num("VideoArsFramerateHi", 30));
    }

    public static int Mtc_CallDbGetSuptAudioCodecCount() {
        return SUPT_AUDIO.length;
    }

    public static String Mtc_CallDbGetSuptAudioCodec(int index) {
        return SUPT_AUDIO[index];
    }

    public static int Mtc_CallDbGetSuptVideoCodecCount() {
        return SUPT_VIDEO.length;
    }

    public static String Mtc_CallDbGetSuptVideoCodec(int index) {
        return SUPT_VIDEO[index];
    }

    public static int Mtc_CallDbGetAudioCodecCount() {
        return codecs("AudioCodecs", DEFAULT_AUDIO).size();
    }

    public static String Mtc_CallDbGetAudioCodecByPriority(short priority) {
        return codecs("AudioCodecs", DEFAULT_AUDIO).get(priority);
    }

    public static void Mtc_CallDbSetAudioCodecEnable(String codec, boolean enable) {
        enable("AudioCodecs", DEFAULT_AUDIO, SUPT_AUDIO, codec, enable);
    }

    public static void Mtc_CallDbSetAudioCodecByPriority(String codec, short priority) {
        prioritize("AudioCodecs", DEFAULT_AUDIO, SUPT_AUDIO, codec, priority);
    }

    public static int Mtc_CallDbGetVideoCodecCount() {
        return codecs("VideoCodecs", DEFAULT_VIDEO).size();
    }

    public static String Mtc_CallDbGetVideoCodecByPriority(short priority) {
        return codecs("VideoCodecs", DEFAULT_VIDEO).get(priority);
    }

    public static void Mtc_CallDbSetVideoCodecEnable(String codec, boolean enable) {
        enable("VideoCodecs", DEFAULT_VIDEO, SUPT_VIDEO, codec, enable);
    }

    public static void Mtc_CallDbSetVideoCodecByPriority(String codec, short priority) {
        prioritize("VideoCodecs", DEFAULT_VIDEO, SUPT_VIDEO, codec, priority);
    }

    /** The enabled codecs, highest priority first. */
    private static List<String> codecs(String key, String defaults) {
        String value = MtcDb.str(key, defaults);
        return value.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private static void enable(String key, String defaults, String[] supported, String codec, boolean enable) {
        List<String> list = codecs(key, defaults);
        if (enable && !list.contains(codec) && Arrays.asList(supported).contains(codec)) {
            list.add(codec);
        } else if (!enable) {
            list.remove(codec);
        }
        MtcDb.put(key, join(list));
    }

    /** Moves an enabled or supported codec to the given priority; others are ignored. */
    private static void prioritize(String key, String defaults, String[] supported, String codec, short priority) {
        List<String> list = codecs(key, defaults);
        if (!Arrays.asList(supported).contains(codec)) {
            return;
        }
        list.remove(codec);
        list.add(Math.min(Math.max(priority, 0), list.size()), codec);
        MtcDb.put(key, join(list));
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(s);
        }
        return sb.toString();
    }
}
