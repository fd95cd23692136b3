/*
 * Shows a scrollable list of country codes from CountryCodeAdapter, with a header view pinned to
 * the top of the list. During each scroll callback, the list's first visible position is passed to
 * the list so it can update the pinned header. The Up button closes the activity.
 */
package com.zenrimex.rcs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.zenrimex.rcs.ui.view.PinnedHeaderListView;
import com.zenrimex.uc.R;

public class CountryCodeActivity extends Activity {

    private PinnedHeaderListView listView;
    private CountryCodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actitity_countrycode);

        listView = (PinnedHeaderListView) findViewById(R.id.listView_countrycode);
        adapter = new CountryCodeAdapter(this);
        listView.setAdapter(adapter);
        listView.setPinnedHeaderView(LayoutInflater.from(this)
                .inflate(R.layout.list_item_header, listView, false));
        // Unlike ContactsFragment, the adapter is not the scroll listener; the field below
        // forwards the scroll position to the list.
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The field is created with the activity, before onCreate, but it only reads listView inside
     * onScroll, which cannot fire until onCreate has set the field and attached the listener.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            listView.updatePinnedHeader(firstVisibleItem);
        }
    };

}
