/*
 * Lists every user name stored by MtcProf, in index order, and opens AccountActivity for the one
 * picked.
 */
package com.zenrimex.rcs.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.uc.R;

import java.util.ArrayList;

/**
 * The stored profiles; picking one opens its account page.
 */
public class AccountListActivity extends ListActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_list);
        ArrayList<String> users = new ArrayList<>();
        // The size is read again on each pass, and indexes run from 0 to size minus one.
        for (int i = 0; i < MtcProf.Mtc_ProfGetUserSize(); i++) {
            users.add(MtcProf.Mtc_ProfGetUser(i));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, users));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked row's user name string is handed to AccountActivity.
        AccountActivity.start(this, (String) l.getItemAtPosition(position));
    }
}
