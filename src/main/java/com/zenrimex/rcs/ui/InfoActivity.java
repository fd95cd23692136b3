package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts InfoFragment, which reads this activity's extras (type, contact_id, phone, log_list) and
 * fills its action bar and menu.
 */
public class InfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new InfoFragment()).commit();
        }
    }
}
