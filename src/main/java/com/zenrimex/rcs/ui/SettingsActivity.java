/*
 * Puts SettingsFragment in the activity's content area and makes the action bar's up arrow act as
 * Back.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts SettingsFragment, opened from the drawer.
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow calls onBackPressed, so it closes this screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
