/*
 * Shows the advanced call and media settings and mirrors them to the RcsSettings singleton, plus a
 * few values held by MtcCallDb, MtcVer and SettingsPrefs. onCreate inflates the layout,
 * setupPreferences trims fixed entries and attaches listeners, and loadValues copies stored values
 * into the widgets. Only after that is the QoS category removed, when R.bool.settings_need_jusqos
 * is false. onPreferenceChange validates numeric text and dispatches by widget type to
 * applyEditText, applyListValue or applyCheckBox; each updates the widget and calls the setter
 * that matches the key. Clicks open the codec screen or, for the engine version entry, may start a
 * download.
 */
package com.zenrimex.rcs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrimex.cmcc.app.lemon.MtcCallDb;
import com.zenrimex.cmcc.app.lemon.MtcCli;
import com.zenrimex.cmcc.app.lemon.MtcVer;
import com.zenrimex.rcs.settings.RcsSettings;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

/**
 * The same object listens for both clicks and changes; attachListener decides per key which
 * listener an entry receives.
 */
public class AdvancedSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced);

        setupPreferences();
        loadValues();

        // loadValues has already run and guards its QoS reads with the same flag, so removing the
        // category afterwards leaves nothing half-loaded.
        if (!getResources().getBoolean(R.bool.settings_need_jusqos)) {
            getPreferenceScreen().removePreference(findPreference("advanced_jusqos"));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean ret = true;
        final String key = preference.getKey();
        if (key.equals("advanced_audio_codec")) {
            Intent audioCodec = new Intent(getActivity(), CodecActivity.class);
            // codec_type tells CodecActivity which codecs to show: 0 here for audio, 1 below for
            // video.
            audioCodec.putExtra("codec_type", 0);
            startActivity(audioCodec);
        } else if (key.equals("advanced_video_codec")) {
            Intent videoCodec = new Intent(getActivity(), CodecActivity.class);
            videoCodec.putExtra("codec_type", 1);
            startActivity(videoCodec);
        } else {
            // When MtcVer reports version 0, a click on the version entry asks MtcCli to download;
            // the click is still reported as unhandled.
            if (key.equals("advanced_mdm_version") && 0 == MtcVer.Mtc_GetMmpVersion()) {
                MtcCli.Mtc_CliDownloadMmp();
            }
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean ret = true;
        if (preference instanceof EditTextPreference) {
            String text = (String) newValue;
            // Returning false for invalid text makes the framework discard the edit, so neither
            // the widget nor RcsSettings changes.
            ret = isValidValue(preference, text);
            if (ret) {
                applyEditText((EditTextPreference) preference, text);
            }
        } else if (preference instanceof ListPreference) {
            String value = (String) newValue;
            applyListValue((ListPreference) preference, value);
        } else if (preference instanceof CheckBoxPreference) {
            boolean checkValue = (Boolean) newValue;
            applyCheckBox((CheckBoxPreference) preference, checkValue);
        } else {
            ret = false;
        }
        // Returning true lets the framework also keep the new value in its own preference storage,
        // alongside what the apply helpers write.
        return ret;
    }

    private void setupPreferences() {
        PreferenceScreen screen = getPreferenceScreen();

        Preference stun = findPreference("advanced_nat_traversal");
        // Removed before the category count is taken, so the loop bound matches what remains. The
        // setters used by loadValues return early for keys that are no longer in the tree.
        screen.removePreference(stun);

        final int categoryCount = screen.getPreferenceCount();
        Preference preference;
        for (int i = 0; i < categoryCount; i++) {
            // Every remaining top-level child is cast to PreferenceCategory, so the layout must
            // hold only categories at its top level.
            PreferenceCategory category = (PreferenceCategory) screen.getPreference(i);

            if (category.getKey().equals("advanced_jusqos")) {
                // These two QoS entries are removed before the listener loop. Because the count is
                // read after the removal, the loop needs no index adjustment.
                preference = findPreference("advanced_jusqos_asymnego");
                category.removePreference(preference);

                preference = findPreference("advanced_jusqos_audio_ars");
                category.removePreference(preference);
            }

            int preferenceCount = category.getPreferenceCount();
            for (int j = 0; j < preferenceCount; j++) {
                preference = category.getPreference(j);
                // Every remaining entry receives exactly one of the two listeners.
                attachListener(preference);
            }
        }
    }

    private void loadValues() {
        final RcsSettings settings = RcsSettings.getInstance();
        setCheckBoxValue("advanced_use_tel_uri", settings.isUseTelUri());
        setPreferenceValue("advanced_reg_expire_time",
                String.valueOf(settings.getRegExpire()));

        setCheckBoxValue("advanced_open_subs", settings.isSubsRegEvnt());
        setPreferenceValue("advanced_subs_expire_time",
                String.valueOf(settings.getSubsRegExpire()));
        // The engine version is shown as the summary of an entry; the click handler reads the same
        // MtcVer value to decide on a download.
        setPreferenceValue("advanced_mdm_version",
                String.valueOf(MtcVer.Mtc_GetMmpVersion()));

        setCheckBoxValue("advanced_audio_send_agc", settings.isAgcEnable());
        
        setCheckBoxValue("advanced_audio_recv_agc", settings.isRxAgcEnable());

        setCheckBoxValue("advanced_audio_send_anr", settings.isAnrEnable());

        {
            int mode = settings.getAnrMode();
            ListPreference anr = (ListPreference) findPreference("advanced_audio_send_anr_mode");
            // Modes stored as list positions use this pattern: setValueIndex needs the stored mode
            // to be a valid position in the list's entry values, and the entry value at that
            // position becomes the summary. ARS, H.264 packet mode, DTMF, session type and
            // heartbeat below work the same way.
            anr.setValueIndex(mode);
            setPreferenceValue("advanced_audio_send_anr_mode", anr.getValue());
        }

        setCheckBoxValue("advanced_audio_recv_anr", settings.isRxAnrEnable());

        {
            int mode = settings.getRxAnrMode();
            ListPreference anr = (ListPreference) findPreference("advanced_audio_recv_anr_mode");
            anr.setValueIndex(mode);
            setPreferenceValue("advanced_audio_recv_anr_mode", anr.getValue());
        }

        setCheckBoxValue("advanced_audio_vad", settings.isVadEnable());

        {
            // Ptime is stored as the value itself, not a position, so the list is matched against
            // its entry values by text.
            String ptime = String.valueOf(settings.getPtime());
            setPreferenceValue("advanced_audio_ptime", ptime);
            ((ListPreference) findPreference("advanced_audio_ptime")).setValue(ptime);
        }

        {
            int mode = settings.getAecMode();
            ListPreference aec = (ListPreference) findPreference("advanced_audio_aec");
            aec.setValueIndex(mode);
            setPreferenceValue("advanced_audio_aec", aec.getValue());
        }

        // Both AMR bitrates are read from MtcCallDb rather than RcsSettings, and applyListValue
        // writes them back there.
        setPreferenceValue("advanced_audio_amr_bitrate",
                String.valueOf(MtcCallDb.Mtc_CallDbGetAmrBitrate()));
        setPreferenceValue("advanced_audio_amrwb_bitrate",
                String.valueOf(MtcCallDb.Mtc_CallDbGetAmrWbBitrate()));

        setCheckBoxValue("advanced_use_mdm", settings.isMdmEnable());

        // The stored bitrate is shown divided by 1000 and multiplied back on save. For example,
        // 512000 shows as 512 and entering 768 stores 768000; integer division drops any
        // remainder, so 512500 also shows as 512.
        setPreferenceValue("advanced_video_bitrate", String.valueOf(settings.getVideoBitrate() / 1000));

        {
            // Width 640 and height 480 give "640X480", the same form that applyListValue splits on
            // "X".
            String resolution = settings.getVideoWidth() + "X"
                    + settings.getVideoHeight();
            ListPreference conf = (ListPreference) findPreference("advanced_video_resolution");
            setPreferenceValue("advanced_video_resolution", resolution);
            // findIndexOfValue returns -1 when the text matches no entry value.
            if (conf.findIndexOfValue(resolution) > -1) {
                conf.setValue(resolution);
            } else {
                // stored resolution is not offered, fall back to CIF
                resolution = "352X288";
                conf.setValue(resolution);
                conf.setSummary(resolution);
                // The fallback size is written back, so the stored size matches what the list now
                // shows.
                settings.setVideoWidth(352);
                settings.setVideoHeight(288);
            }
        }

        setCheckBoxValue("advanced_codec_auto_priority", settings.isCodecPriorityAutoAdjust());
        setCheckBoxValue("advanced_video_resolution_control", settings.isResolutionControl());

        setPreferenceValue("advanced_video_framerate",
                String.valueOf(settings.getVideoFramerate()));
        setCheckBoxValue("advanced_video_framerate_control", settings.isFramerateControl());

        {
            short mode = settings.getArsMode();
            ListPreference ars = (ListPreference) findPreference("advanced_video_ars_mode");
            ars.setValueIndex(mode);
            setPreferenceValue("advanced_video_ars_mode", ars.getValue());
        }

        // Uses the same division by 1000 as the bitrate and is reversed in applyEditText; a stored
        // 2000 shows as 2.
        setPreferenceValue("advanced_video_keyperiod",
                String.valueOf(settings.getKeyPeriod() / 1000));
        // The boolean maps to list position 1 for true and 0 for false; applyListValue reverses
        // this by testing for position 1.
        boolean isEnable = settings.isFirByInfo();
        int index = 0;
        if (isEnable) {
            index = 1;
        }
        ListPreference fir = (ListPreference) findPreference("advanced_video_firbyinfo");
        fir.setValueIndex(index);
        setPreferenceValue("advanced_video_firbyinfo", fir.getValue());

        setCheckBoxValue("advanced_video_bem", settings.isVideoBem());

        {
            int mode = settings.getVideoH264Packetmode();
            ListPreference conf = (ListPreference) findPreference("advanced_h264_packet_mode");
            conf.setValueIndex(mode);
            setPreferenceValue("advanced_h264_packet_mode", conf.getValue());
        }

        setPreferenceValue("advanced_h264_payload",
                String.valueOf(settings.getH264Payload()));

        setCheckBoxValue("advanced_video_capture", SettingsPrefs.isVideoCaptureEnabled());

        // Same flag that onCreate checks; when it is false these entries are about to be removed
        // and are not loaded.
        if (getResources().getBoolean(R.bool.settings_need_jusqos)) {
            setCheckBoxValue("advanced_jusqos_rpsi", settings.isRpsiEnable());

            setCheckBoxValue("advanced_jusqos_nack", settings.isNackEnable());

            setCheckBoxValue("advanced_jusqos_tmmbr", settings.isTmmbrEnable());

            setCheckBoxValue("advanced_jusqos_video_ars", settings.isVideoArs());

            setCheckBoxValue("advanced_jusqos_video_fec", settings.isVideoRedFec());

            setCheckBoxValue("advanced_jusqos_audio_fec", settings.isAudioRed());
        }

        {
            int mode = settings.getDtmfType();
            ListPreference conf = (ListPreference) findPreference("advanced_media_dtmf");
            conf.setValueIndex(mode);
            setPreferenceValue("advanced_media_dtmf", conf.getValue());
        }

        setPreferenceValue("advanced_media_dtmf_payload", String.valueOf(settings.getDtmfPayload()));

        setCheckBoxValue("advanced_media_rtcpmux", settings.isAudioRtcpMuxEnable());

        {
            int mode = settings.getSessionTimerExpires();
            ListPreference conf = (ListPreference) findPreference("advanced_sess_type");
            conf.setValueIndex(mode);
            setPreferenceValue("advanced_sess_type", conf.getValue());
        }
        setPreferenceValue("advanced_sess_len", String.valueOf(settings
                .getSessionTimerRefresh()));

        setPreferenceValue("advanced_sess_min_len", String.valueOf(settings
                .getSessionTimerMinSe()));

        // Only mode 1 shows as checked. applyCheckBox writes back 1 or 0, so any other stored mode
        // becomes 0 once the box is toggled.
        setCheckBoxValue("advanced_stun_open", settings.getNatTraversalMode() == 1);

        setPreferenceValue("advanced_stun_server",
                String.valueOf(settings.getStunServerName()));
        setPreferenceValue("advanced_stun_server_port",
                String.valueOf(settings.getStunServerPort()));

        {
            int mode = settings.getKeepAliveType();
            ListPreference conf = (ListPreference) findPreference("advanced_heartbeat");
            conf.setValueIndex(mode);
            setPreferenceValue("advanced_heartbeat", conf.getValue());
        }

        setPreferenceValue("advanced_ps_heartbeat", String.valueOf(settings.getHeartbeatTmr()));

        setPreferenceValue("advanced_wifi_heartbeat", String.valueOf(settings.getWifiHeartbeatTmr()));
    }

    private void attachListener(final Preference preference) {
        String key = preference.getKey();
        // These three keys act on click; every other entry is edited in place and reports through
        // the change listener.
        if (key.equals("advanced_audio_codec") || key.equals("advanced_video_codec")
                || key.equals("advanced_mdm_version")) {
            preference.setOnPreferenceClickListener(this);
        } else {
            preference.setOnPreferenceChangeListener(this);
        }
    }

    private void applyEditText(EditTextPreference editTextPreference,
            String newValue) {
        final String key = editTextPreference.getKey();
        final RcsSettings settings = RcsSettings.getInstance();
        // The Integer.valueOf calls below take text that isValidValue has already parsed, so only
        // non-empty integer text reaches them.
        editTextPreference.setText(newValue);
        editTextPreference.setSummary(newValue);
        if (key.equals("advanced_reg_expire_time")) {
            settings.setRegExpire(Integer.valueOf(newValue));
        } else if (key.equals("advanced_subs_expire_time")) {
            settings.setSubsRegExpire(Integer.valueOf(newValue));
        } else if (key.equals("advanced_video_framerate")) {
            settings.setVideoFramerate(Integer.valueOf(newValue));
        } else if (key.equals("advanced_video_bitrate")) {
            // Entered values are in thousandths of the stored unit: 768 becomes 768000, reversing
            // the division in loadValues. The key period below works the same way.
            settings.setVideoBitrate(Integer.valueOf(newValue) * 1000);
        } else if (key.equals("advanced_video_keyperiod")) {
            settings.setKeyPeriod(Integer.valueOf(newValue) * 1000);
        } else if (key.equals("advanced_h264_payload")) {
            settings.setH264Payload(Integer.valueOf(newValue));
        } else if (key.equals("advanced_media_dtmf_payload")) {
            settings.setDtmfPayload(Integer.valueOf(newValue));
        } else if (key.equals("advanced_sess_len")) {
            settings.setSessionTimerRefresh(Integer.valueOf(newValue));
        } else if (key.equals("advanced_sess_min_len")) {
            settings.setSessionTimerMinSe(Integer.valueOf(newValue));
        } else if (key.equals("advanced_ps_heartbeat")) {
            settings.setHeartbeatTmr(Integer.valueOf(newValue));
        } else if (key.equals("advanced_wifi_heartbeat")) {
            settings.setWifiHeartbeatTmr(Integer.valueOf(newValue));
        } else if (key.equals("advanced_stun_server")) {
            // The STUN server is the only edit text stored as text rather than as a number.
            settings.setStunServerName(String.valueOf(newValue));
        } else if (key.equals("advanced_stun_server_port")) {
            settings.setStunServerPort(Integer.valueOf(newValue));
        }
    }

    private void applyListValue(ListPreference listPreference, String value) {
        String key = listPreference.getKey();
        final RcsSettings settings = RcsSettings.getInstance();
        listPreference.setValue(value);
        // The summary shows the raw entry value, not its display label.
        listPreference.setSummary(value);
        // Ptime and both AMR bitrates are stored as the parsed value. The other lists store the
        // position of the chosen value, matching setValueIndex in loadValues, and findIndexOfValue
        // yields -1 for a value not in the list.
        if (key.equals("advanced_audio_ptime")) {
            settings.setPtime(Integer.valueOf(value));
        } else if (key.equals("advanced_audio_send_anr_mode")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setAnrMode(index);
        } else if (key.equals("advanced_audio_recv_anr_mode")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setRxAnrMode(index);
        } else if (key.equals("advanced_audio_aec")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setAecMode(index);
        } else if (key.equals("advanced_video_resolution")) {
            int width = 0;
            int height = 0;
            // "640X480" splits at the X into 640 and 480; the value must contain an X with digits
            // on both sides.
            width = Integer.valueOf(value.substring(0, value.indexOf("X")));
            height = Integer
                    .valueOf(value.substring(value.indexOf("X") + 1,
                            value.length()));
            settings.setVideoWidth(width);
            settings.setVideoHeight(height);
        } else if (key.equals("advanced_video_ars_mode")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setArsMode((short) index);
        } else if (key.equals("advanced_video_firbyinfo")) {
            boolean isEnable = false;
            int index = listPreference.findIndexOfValue(value);
            // Position 1 means enabled; any other position, including -1, stores false.
            if (index == 1) {
                isEnable = true;
            }
            settings.setFirByInfo(isEnable);
        } else if (key.equals("advanced_media_dtmf")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setDtmfType(index);
        } else if (key.equals("advanced_sess_type")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setSessionTimerExpires(index);
        } else if (key.equals("advanced_heartbeat")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setKeepAliveType(index);
        } else if (key.equals("advanced_h264_packet_mode")) {
            int index = listPreference.findIndexOfValue(value);
            settings.setVideoH264Packetmode(index);
        } else if (key.equals("advanced_audio_amr_bitrate")) {
            MtcCallDb.Mtc_CallDbSetAmrBitrate(Integer.valueOf(value));
        } else if (key.equals("advanced_audio_amrwb_bitrate")) {
            MtcCallDb.Mtc_CallDbSetAmrWbBitrate(Integer.valueOf(value));
        }
    }

    private void applyCheckBox(CheckBoxPreference checkBoxPreference,
            boolean checkValue) {
        String key = checkBoxPreference.getKey();
        final RcsSettings settings = RcsSettings.getInstance();
        checkBoxPreference.setChecked(checkValue);
        if (key.equals("advanced_use_tel_uri")) {
            settings.setUseTelUri(checkValue);
        } else if (key.equals("advanced_open_subs")) {
            settings.setSubsRegEvnt(checkValue);
        } else if (key.equals("advanced_use_mdm")) {
            settings.setMdmEnable(checkValue);
        } else if (key.equals("advanced_audio_send_agc")) {
            settings.setAgcEnable(checkValue);
        } else if (key.equals("advanced_audio_recv_agc")) {
            settings.setRxAgcEnable(checkValue);
        } else if (key.equals("advanced_audio_send_anr")) {
            settings.setAnrEnable(checkValue);
        } else if (key.equals("advanced_audio_recv_anr")) {
            settings.setRxAnrEnable(checkValue);
        } else if (key.equals("advanced_audio_vad")) {
            settings.setVadEnable(checkValue);
        } else if (key.equals("advanced_codec_auto_priority")) {
            settings.setCodecPriorityAutoAdjust(checkValue);
        } else if (key.equals("advanced_video_resolution_control")) {
            settings.setResolutionControl(checkValue);
        } else if (key.equals("advanced_video_framerate_control")) {
            settings.setFramerateControl(checkValue);
        } else if (key.equals("advanced_video_bem")) {
            settings.setVideoBem(checkValue);
        } else if (key.equals("advanced_video_capture")) {
            // Video capture is kept in SettingsPrefs, not RcsSettings, matching the read in
            // loadValues.
            SettingsPrefs.setVideoCaptureEnabled(checkValue);
        } else if (key.equals("advanced_jusqos_rpsi")) {
            settings.setRpsiEnable(checkValue);
        } else if (key.equals("advanced_jusqos_nack")) {
            settings.setNackEnable(checkValue);
        } else if (key.equals("advanced_jusqos_tmmbr")) {
            settings.setTmmbrEnable(checkValue);
        } else if (key.equals("advanced_jusqos_asymnego")) {
        } else if (key.equals("advanced_jusqos_video_ars")) {
            settings.setVideoArs(checkValue);
        } else if (key.equals("advanced_jusqos_video_fec")) {
            settings.setVideoRedFec(checkValue);
        } else if (key.equals("advanced_jusqos_audio_ars")) {
        } else if (key.equals("advanced_jusqos_audio_fec")) {
            settings.setAudioRed(checkValue);
        } else if (key.equals("advanced_media_rtcpmux")) {
            settings.setAudioRtcpMuxEnable(checkValue);
        } else if (key.equals("advanced_stun_open")) {
            // Stores 1 when checked and 0 otherwise, matching the == 1 test in loadValues.
            settings.setNatTraversalMode(checkValue ? 1 : 0);
        }
    }

    /**
     * Unlike the account screen's helper, this one accepts empty text and also sets the summary of
     * a plain entry, which is how the engine version appears.
     */
    private final void setPreferenceValue(String key, String value) {
        Preference preference = findPreference(key);
        if (null == preference) {
            return;
        }
        if (preference instanceof EditTextPreference) {
            EditTextPreference edit = (EditTextPreference) preference;
            edit.setText(value);
            edit.setSummary(value);
        } else if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            list.setValue(value);
            list.setSummary(value);
        } else if (preference instanceof Preference) {
            Preference pref = (Preference) preference;
            pref.setSummary(value);
        }
    }

    private final void setCheckBoxValue(String key, boolean checked) {
        Preference preference = findPreference(key);
        if (null == preference) {
            return;
        }
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkBox = (CheckBoxPreference) preference;
            checkBox.setChecked(checked);
        }
    }

    private boolean isValidValue(Preference preference, String value) {
        boolean isValid = false;
        final String key = preference.getKey();
        // Empty text is always invalid. Non-empty text is parsed as an int before the key is
        // checked. Only the three keys below have bounds; any other key accepts any integer.
        if (!TextUtils.isEmpty(value)) {
            int v = Integer.valueOf(value);
            if (key.equals("advanced_video_framerate")) {
                isValid = validateRange(v, 1, 30);
            } else if (key.equals("advanced_video_keyperiod")) {
                isValid = validateRange(v, 0, 600);
            } else if (key.equals("advanced_media_dtmf_payload")) {
                isValid = validateRange(v, 96, 127);
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Both bounds are inclusive: for the framerate, 1 and 30 pass while 0 and 31 fail and show the
     * toast.
     */
    private boolean validateRange(int value, int low, int high) {
        boolean ret = true;
        if (value < low || value > high) {
            // The message resource is formatted with low and then high, so it must hold two
            // integer placeholders in that order.
            String message = String.format(getResources().getString(R.string.advanced_popup_message), low, high);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }
}
