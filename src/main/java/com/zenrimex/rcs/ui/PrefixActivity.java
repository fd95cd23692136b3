/*
 * Hosts PrefixSettingsFragment as the whole content view; the action bar home button behaves like
 * the back key.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public class PrefixActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefixSettingsFragment settingsFragment = new PrefixSettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult = true;

        // Home is handled here, so the default handling never receives it and true is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            superResult = super.onOptionsItemSelected(item);
        }

        return superResult;
    }
}
