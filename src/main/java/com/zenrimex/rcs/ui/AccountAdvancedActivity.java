package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zenrimex.rcs.settings.RcsSettings;

/**
 * Hosts AdvancedSettingsFragment for the open profile, saved when the page is left.
 */
public class AccountAdvancedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AdvancedSettingsFragment()).commit();
    }

    @Override
    protected void onPause() {
        RcsSettings.getInstance().saveSettings();
        super.onPause();
    }
}
