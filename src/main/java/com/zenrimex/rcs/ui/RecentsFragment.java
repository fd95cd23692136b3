/*
 * Shows the recent-calls list through a RecentCallsAdapter and drives a filter toggle and a
 * clear-all action from the options menu. The adapter is created in onActivityCreated, once the
 * inflated view exists. The menu handlers then read and set its filter. Each toggle calls
 * invalidateOptionsMenu so that onPrepareOptionsMenu swaps which of the two toggle items is
 * visible. Clearing asks for confirmation before it calls RecentCallLogs.deleteAllLogs.
 */
package com.zenrimex.rcs.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrimex.rcs.ui.model.RecentCallLogs;
import com.zenrimex.uc.R;

public class RecentsFragment extends Fragment {

	private RecentCallsAdapter adapter;
	private ListView recentsList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recents, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the view from onCreateView here, so the list can be looked up and
		// wired to a new adapter.
		recentsList = (ListView) getView().findViewById(R.id.listView_recents);
		adapter = new RecentCallsAdapter(getActivity());
		recentsList.setAdapter(adapter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Recents Fragment Destroy");
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(menu != null) {
			MenuItem itemShowMissed = menu.findItem(R.id.action_show_missed);
			MenuItem itemShowRecents = menu.findItem(R.id.action_show_recents);
			if(itemShowMissed != null && itemShowRecents != null) {
				//menu is the item container
				if(adapter.getRecentsFilter()) {
					menu.findItem(R.id.action_show_missed).setVisible(true);
					menu.findItem(R.id.action_show_recents).setVisible(false);
				} else {
					menu.findItem(R.id.action_show_missed).setVisible(false);
					menu.findItem(R.id.action_show_recents).setVisible(true);
				}
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recents, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_show_recents) {
			adapter.setRecentsFilter(true);
			// Invalidating makes the framework run onPrepareOptionsMenu again, which flips the
			// visible toggle item.
			getActivity().invalidateOptionsMenu();
		} else if(item.getItemId() == R.id.action_show_missed) {
			adapter.setRecentsFilter(false);
			getActivity().invalidateOptionsMenu();
		} else if(item.getItemId() == R.id.action_recents_clear) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.clear_all_recents);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only on the positive button, so cancelling leaves the logs untouched.
					RecentCallLogs.deleteAllLogs();
				}
			});
			alert.setNegativeButton(android.R.string.cancel, null).create();
			alert.show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Context item id 0 only logs the position of the long-pressed row.
		if(item.getItemId() == 0) {
			Log.i("recents", "" + menuInfo.position);
		}
		return false;
	}
	 
}
