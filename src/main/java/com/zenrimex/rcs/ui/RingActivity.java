package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.zenrimex.rcs.utils.SettingsPrefs;

/**
 * Lists the bundled ringtones; a tap previews and chooses one. The preview stops when the screen
 * is left.
 */
public class RingActivity extends Activity {
    private RingtoneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Builds the shared ringtone list, which the adapter reads.
        getActionBar().setSubtitle(RingtoneAdapter.getRingtoneName(SettingsPrefs.getRingtone()));
        adapter = new RingtoneAdapter(this);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onPause() {
        adapter.stopPlayer();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
