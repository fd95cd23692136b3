/*
 * Edits a dial prefix and its two switches, and writes every accepted change straight to
 * SettingsPrefs. The preferences come from the prefix XML resource, and all three report to
 * onPreferenceChange, which routes by key. The switches stay disabled while no prefix string is
 * stored.
 */
package com.zenrimex.rcs.ui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

public class PrefixSettingsFragment extends PreferenceFragment implements
        OnPreferenceChangeListener {

    private EditTextPreference prefixField;

    private SwitchPreference enabledSwitch;

    private SwitchPreference askBeforeDialSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefix);
        prefixField = (EditTextPreference) findPreference("prefix_number");
        prefixField.setOnPreferenceChangeListener(this);
        enabledSwitch = (SwitchPreference) findPreference("prefix_enabled");
        enabledSwitch.setOnPreferenceChangeListener(this);
        askBeforeDialSwitch = (SwitchPreference) findPreference("prefix_ask_before_dial");
        askBeforeDialSwitch.setOnPreferenceChangeListener(this);

        // The stored prefix, not the preference's own value, decides the summary and whether the
        // switches can be used; the switches' checked state is loaded in either case.
        String prefixString = SettingsPrefs.getPrefixString();
        if (!TextUtils.isEmpty(prefixString)) {
            prefixField.setText(prefixString);
            prefixField.setSummary(prefixString);
        } else {
            prefixField.setSummary(R.string.prefix_eg);
            enabledSwitch.setEnabled(false);
            askBeforeDialSwitch.setEnabled(false);
        }
        enabledSwitch.setChecked(SettingsPrefs.isPrefixEnabled());
        askBeforeDialSwitch.setChecked(SettingsPrefs.isPrefixAskBeforeCall());
    }

    /**
     * Returns true in both cases, so the preference also keeps the typed value.
     */
    private boolean handlePrefixNumberChange(Object newValue) {
        String value = (String) newValue;
        // An empty value clears the prefix, and both switches are disabled.
        if (TextUtils.isEmpty(value)) {
            enabledSwitch.setEnabled(false);
            askBeforeDialSwitch.setEnabled(false);
            SettingsPrefs.setPrefixString("");
            prefixField.setSummary(R.string.prefix_eg);
            return true;
        } else {
            enabledSwitch.setEnabled(true);
            askBeforeDialSwitch.setEnabled(true);
            SettingsPrefs.setPrefixString(value);
            prefixField.setSummary(value);
            return true;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Each known key stores the new value through SettingsPrefs and returns true to accept it.
        if (key.equals("prefix_number")) {
            return handlePrefixNumberChange(newValue);
        } else if (key.equals("prefix_enabled")) {
            SettingsPrefs.setPrefixEnabled((Boolean) newValue);
            return true;
        } else if (key.equals("prefix_ask_before_dial")) {
            SettingsPrefs.setPrefixAskBeforeCall((Boolean) newValue);
            return true;
        }
        // Any other key rejects the change.
        return false;
    }

}
