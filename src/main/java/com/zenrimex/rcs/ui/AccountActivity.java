package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.rcs.settings.RcsSettings;

/**
 * The account page of one user: its profile is opened, AccountSettingsFragment edits it, and the
 * profile is saved when the page is left.
 */
public class AccountActivity extends Activity {
    private static final String EXTRA_USER = "user";

    public static void start(Context context, String user) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(EXTRA_USER, user);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = getIntent().getStringExtra(EXTRA_USER);
        setTitle(user);
        RcsSettings.getInstance().open(user);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AccountSettingsFragment()).commit();
    }

    @Override
    protected void onPause() {
        RcsSettings.getInstance().saveSettings();
        super.onPause();
    }
}
