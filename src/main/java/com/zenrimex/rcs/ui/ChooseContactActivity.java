package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Picks a contact's number: ContactsFragment in choose mode 2, whose result carries
 * choosed_phone and choosed_contact.
 */
public class ChooseContactActivity extends Activity {
    private ContactsFragment fragment;

    public static Intent buildIntent(Context context) {
        return new Intent(context, ChooseContactActivity.class).putExtra("contacts_choose_mode", 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new ContactsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** The contact rows' click handler, set in their layout. */
    public void onClickedContact(View view) {
        fragment.onClickedContact(view);
    }
}
