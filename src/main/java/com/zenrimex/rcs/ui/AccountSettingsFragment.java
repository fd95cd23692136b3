/*
 * Shows the account settings screen and keeps it in step with the RcsSettings singleton. onCreate
 * inflates the layout. setupPreferences then attaches listeners, dropping the prefix entry when
 * the resource flag says it is not needed, and loadValues copies the stored values into the
 * widgets. Edits come back through onPreferenceChange, which sends strings and booleans to save
 * helpers; each helper updates the widget and its summary and calls the RcsSettings setter for the
 * key. Clicks on the advanced and prefix entries open their own activities.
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

import com.zenrimex.rcs.settings.RcsSettings;
import com.zenrimex.uc.R;

/**
 * Acts as its own change and click listener, and every handler branches on the key or the widget
 * type. A new entry therefore needs its key in loadValues and in the matching save helper.
 */
public class AccountSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account);

        // setupPreferences walks getPreferenceScreen(), so it must run after the layout is
        // inflated. loadValues runs after it and only sees the entries that remain.
        setupPreferences();
        loadValues();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled. Any other key returns false, so the framework
        // falls back to its default handling.
        if (preference.getKey().equals("account_advanced")) {
            Intent intent = new Intent(getActivity(),
                    AccountAdvancedActivity.class);
            startActivity(intent);
        } else if (preference.getKey().equals("account_prefix")) {
            Intent intent = new Intent(getActivity(),
                    PrefixActivity.class);
            startActivity(intent);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof EditTextPreference
                || preference instanceof ListPreference) {
            // Edit-text and list changes both deliver the new value as a String.
            String value = (String) newValue;
            saveStringPreference(preference, value);
        } else if (preference instanceof CheckBoxPreference) {
            boolean checkValue = (Boolean) newValue;
            saveBooleanPreference(preference, checkValue);
        }

        // Returning false tells the framework not to apply or store newValue itself. The save
        // helpers have already set the widget and written RcsSettings, so RcsSettings is the only
        // store for these values.
        return false;
    }

    private void setupPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        int categoryCount = screen.getPreferenceCount();
        for (int i = 0; i < categoryCount; i++) {
            // Every top-level child is cast to PreferenceCategory, so the account layout must hold
            // only categories at its top level.
            PreferenceCategory category = (PreferenceCategory) screen.getPreference(i);
            int preferenceCount = category.getPreferenceCount();
            for (int j = 0; j < preferenceCount; j++) {
                Preference pref = category.getPreference(j);
                // The prefix entry is removed when R.bool.settings_need_prefix is false; it then
                // gets no listener.
                if (pref.getKey().equals("account_prefix") && !getResources().getBoolean(R.bool.settings_need_prefix)) {
                    // The next entry moves into this index.
                    category.removePreference(pref);
                    j--;
                    // Lowering the bound along with the index keeps the walk inside the shrunken
                    // category. With 3 entries and the prefix at 1: j drops to 0, the count to 2,
                    // then j becomes 1 and reads the entry that was at 2, and the loop ends.
                    preferenceCount--;
                } else {
                    attachListener(pref);
                }
            }
        }
    }

    private void loadValues() {
        final RcsSettings settings = RcsSettings.getInstance();
        // The stored transport is both a position in the transport list and the selector for which
        // port field to show: 0 UDP, 1 TCP, 2 TLS.
        short regTransport = settings.getSipRegTpt();
        {// advanced_sip_transport_type
            ListPreference type = (ListPreference) findPreference("advanced_sip_transport_type");
            // setValueIndex needs regTransport to be a valid position in the list's entry values;
            // the entry value at that position becomes the summary.
            type.setValueIndex(regTransport);
            setPreferenceValue("advanced_sip_transport_type", type.getValue());
        }

        {// advanced_sip_port
            int port = settings.getSipRegUdpPort();
            // Any index other than 1 or 2 keeps the UDP port. For example, regTransport 2 shows
            // getSipRegTlsPort().
            if (regTransport == 1) {
                port = settings.getSipRegTcpPort();
            } else if (regTransport == 2) {
                port = settings.getSipRegTlsPort();
            }
            setPreferenceValue("advanced_sip_port", String.valueOf(port));
        }

        setPreferenceValue("account_username", settings.getUserName());

        setPreferenceValue("account_password", settings.getAuthPass());

        setPreferenceValue("account_authname", settings.getAuthName());

        setPreferenceValue("account_nickname", settings.getNickName());

        setPreferenceValue("account_regip", settings.getSipRegIp());

        setPreferenceValue("account_regrealm", settings.getSipRegRealm());

        setCheckBoxValue("account_reg_no_digest", settings.isRegNoDigest());

        setCheckBoxValue("account_sip_instance_enable", settings.isSipInstanceEnable());

        {// account_regtype
            int type = settings.getRegSrvType();
            ListPreference regType = (ListPreference) findPreference("account_regtype");
            // The stored server type is used as a list position, the same way as the transport
            // above; saveStringPreference stores the position back.
            regType.setValueIndex(type);
            setPreferenceValue("account_regtype", regType.getValue());
        }
    }

    private final void setPreferenceValue(String key, String value) {
        Preference preference = findPreference(key);
        // An empty stored value leaves the widget as inflated. Saving an empty string likewise
        // leaves the displayed text and summary unchanged.
        if (null == preference || TextUtils.isEmpty(value)) {
            return;
        }

        if (preference instanceof EditTextPreference) {
            EditTextPreference edit = (EditTextPreference) preference;
            edit.setText(value);
            if (key.equals("account_password")) {
                // The summary shows one bullet per character, so "secret" appears as six bullets,
                // while setText keeps the real value for the edit dialog.
                String pass = "";
                for (int i = 0; i < value.length(); i++) {
                    pass = pass + "•";
                }
                preference.setSummary(pass);
            } else {
                preference.setSummary(value);
            }
        } else if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            list.setValue(value);
            list.setSummary(value);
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

    /**
     * Edit-text, list and checkbox entries get the change listener. Every other preference, such
     * as the advanced and prefix entries, gets the click listener, which ignores unknown keys.
     */
    private void attachListener(Preference preference) {
        if (preference instanceof EditTextPreference
                || preference instanceof ListPreference
                || preference instanceof CheckBoxPreference) {
            preference.setOnPreferenceChangeListener(this);
        } else if (preference instanceof Preference) {
            preference.setOnPreferenceClickListener(this);
        }
    }

    private void saveStringPreference(Preference preference, String value) {
        String key = preference.getKey();
        final RcsSettings settings = RcsSettings.getInstance();
        // The widget and its summary are updated before the key is matched and anything is stored.
        setPreferenceValue(key, value);
        if (key.equals("account_username")) {
            settings.setUserName(value);
        } else if (key.equals("account_password")) {
            settings.setAuthPass(value);
        } else if (key.equals("account_authname")) {
            settings.setAuthName(value);
        } else if (key.equals("account_nickname")) {
            settings.setNickName(value);
        } else if (key.equals("account_regip")) {
            settings.setSipRegIp(value);
        } else if (key.equals("account_regrealm")) {
            settings.setSipRegRealm(value);
        } else if (key.equals("account_regtype")) {
            ListPreference regType = (ListPreference) findPreference(key);
            regType.setValue(value);
            // Stores the position of the chosen value in the list's entry values, mirroring the
            // setValueIndex read in loadValues. findIndexOfValue gives -1 for a value that is not
            // in the list.
            settings.setRegSrvType(regType.findIndexOfValue(value));
        } else if (key.equals("advanced_sip_port")) {
            // The port goes into the field for the transport currently stored, using the same
            // 0/1/2 mapping as loadValues. Any other index, or a field left empty, stores nothing.
            short regTransport = settings.getSipRegTpt();
            int port;
            try {
                port = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return;
            }
            if (regTransport == 0) {
                settings.setSipRegUdpPort(port);
            } else if (regTransport == 1) {
                settings.setSipRegTcpPort(port);
            } else if (regTransport == 2) {
                settings.setSipRegTlsPort(port);
            }
        } else if (key.equals("advanced_sip_transport_type")) {
            ListPreference type = (ListPreference) findPreference(key);
            type.setValue(value);
            // Same position mapping as the server type, narrowed to the short that getSipRegTpt
            // returns.
            settings.setSipRegTpt((short) type.findIndexOfValue(value));
        }
    }

    private void saveBooleanPreference(Preference preference, boolean checked) {
        String key = preference.getKey();
        final RcsSettings settings = RcsSettings.getInstance();
        // The checkbox is set first, then only the two known keys reach RcsSettings.
        setCheckBoxValue(key, checked);
        if (key.equals("account_reg_no_digest")) {
            settings.setRegNoDigest(checked);
        } else if (key.equals("account_sip_instance_enable")) {
            settings.setSipInstanceEnable(checked);
        }
    }
}
