/*
 * Builds the settings screen from R.xml.settings and connects preference keys to actions. The
 * ringtone, share, feedback and about entries open screens or dialogs when clicked, and two
 * checkboxes write through to SettingsPrefs. onCreate loads the XML first, then binds listeners,
 * then copies the stored values into the widgets, because the later steps look up preferences that
 * the XML creates. The ringtone summary is refreshed in onResume so it shows the name picked in
 * RingActivity. Sharing offers Facebook, SMS, or the system chooser from a bottom-anchored dialog.
 */
package com.zenrimex.rcs.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.internal.DialogPresenter;
import com.facebook.share.internal.ShareDialogFeature;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ShareDialog shareDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		bindPreferenceListeners();
		initPreferences();
		// The ShareDialog is tied to this fragment, so Facebook sharing can present from it later.
		shareDialog = new ShareDialog(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs again after returning from RingActivity, so the summary picks up the newly saved
		// ringtone.
		findPreference("ringtone").setSummary(
				RingtoneAdapter.getRingtoneName(SettingsPrefs.getRingtone()));
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// True reports the click as handled. Keys not listed here fall through to false.
		boolean result = true;
		if(key.equals("ringtone")) {
			startActivity(new Intent(getActivity(), RingActivity.class));
		} else if(key.equals("share")) {
			showShareDialog();
		} else if(key.equals("feedback")) {
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
		} else if(key.equals("about")) {
			startActivity(new Intent(getActivity(), AboutActivity.class));
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the framework store the new checked state. False would reject the
		// change.
		boolean result = false;
		if(preference instanceof CheckBoxPreference) {
			// Two-state preferences deliver their new value as a Boolean, so the cast holds for
			// both branches.
			onCheckBoxChanged((CheckBoxPreference) preference, (Boolean)newValue);
			result = true;
		}
		if(preference instanceof SwitchPreference) {
			onSwitchChanged((SwitchPreference) preference, (Boolean)newValue);
			result = true;
		}
		return result;
	}
	
	private void onCheckBoxChanged(CheckBoxPreference preference, boolean newValue) {
		String key = preference.getKey();
		// These keys must match those in R.xml.settings character for character, including the
		// spelling used for the vibrate key.
		if(key.equals("confirm_before_call")) {
			SettingsPrefs.setConfirmBeforeCall(newValue);
		} else if(key.equals("vibrate_while_conntected")) {
			SettingsPrefs.setVibrateWhileConnected(newValue);
		}
	}
	
	private void onSwitchChanged(SwitchPreference preference, Boolean newValue) {
		preference.getKey();
	}
	
	/**
	 * Walks exactly two levels: every top-level child is cast to PreferenceCategory, and only its
	 * direct children get listeners.
	 */
	private void bindPreferenceListeners() {
		PreferenceScreen root = this.getPreferenceScreen();
		int preCount = root.getPreferenceCount();
		for(int i = 0; i < preCount; i++) {
			PreferenceCategory category = (PreferenceCategory) root.getPreference(i);
			int cateCount = category.getPreferenceCount();
			for(int j = 0; j < cateCount; j++) {
				registerPreferenceListener(category.getPreference(j));
			}
		}
	}
	
	private void registerPreferenceListener(Preference preference) {
		String key = preference.getKey();
		// Click handling is attached only to the keys onPreferenceClick knows about.
		if(key.equals("ringtone") || key.equals("share") || key.equals("feedback") || key.equals("about")) {
			preference.setOnPreferenceClickListener(this);
		}
		// Only these two keys reach onPreferenceChange and then SettingsPrefs.
		if(key.equals("confirm_before_call") || key.equals("vibrate_while_conntected")) {
			preference.setOnPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Pushes the stored values into the widgets. onCreate calls it after the XML has been loaded.
	 */
	public void initPreferences() {
		setSwitchValue("confirm_before_call", SettingsPrefs.isConfirmBeforeCall());
		setSwitchValue("vibrate_while_conntected", SettingsPrefs.isVibrateWhileConnected());
		setSummaryValue("ringtone", RingtoneAdapter.getRingtoneName(SettingsPrefs.getRingtone()));
	}
	
	private void setSwitchValue(String key, boolean value) {
		Preference preference = findPreference(key);
		// A key that is absent from the XML is silently skipped.
		if(preference != null) {
			if(preference instanceof CheckBoxPreference) {
				((CheckBoxPreference)preference).setChecked(value);
			}
			if(preference instanceof SwitchPreference) {
				((SwitchPreference)preference).setChecked(value);
			}
		}
	}
	
	private void setSummaryValue(String key, String value) {
		Preference preference = findPreference(key);
		if(preference != null) {
			preference.setSummary(value);
		}
	}
	
	private void showShareDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_dialog, null);
		TextView FacebookText = (TextView) view.findViewById(R.id.share_facebook);

		FacebookText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isNetworkAvailable(getActivity())) {
					shareOnFacebook();
				} else {
					Toast.makeText(getActivity(), R.string.network_unavailable ,Toast.LENGTH_SHORT).show();
				}
			}
			
		});

		TextView shareSms = (TextView) view.findViewById(R.id.share_sms);
		shareSms.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				shareBySms();
			}
		});

		TextView shareMore = (TextView) view.findViewById(R.id.share_more);
		shareMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				shareByMore();
			}
		});
		// The gravity and the width are set after show(), once the dialog window is in use.
		// Setting the width to the display width makes the share sheet span the bottom edge.
		AlertDialog alertDialog =  new AlertDialog.Builder(getActivity(), R.style.ShareDialogTheme).create();
		alertDialog.setView(view);
		alertDialog.show();
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams parms = alertDialog.getWindow().getAttributes();
		parms.width = alertDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		alertDialog.getWindow().setAttributes(parms);
	}
	
	private void shareOnFacebook() {
		// Facebook sharing runs only when the build's googleplay string equals "GooglePlay".
		// Otherwise the tap does nothing.
		if(TextUtils.equals("GooglePlay", getString(R.string.googleplay))) {
			// When the Facebook share dialog can be presented natively, the store link is shared
			// through it. Otherwise the link is opened in a viewer.
			if(DialogPresenter.canPresentNativeDialogWithFeature(ShareDialogFeature.SHARE_DIALOG)) {
				ShareLinkContent content=new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(getString(R.string.googlepaly_uri))).build();
				shareDialog.show(content);
			} else {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.googlepaly_uri)));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(), R.string.can_not_open_web_page ,Toast.LENGTH_SHORT).show(); 
					ex.printStackTrace();
				}
			}
		}
	}
	
	private void shareBySms() {
		// "smsto:" with no recipient lets the user choose who receives the message.
		Uri uri = Uri.parse("smsto:");  
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
		it.putExtra("sms_body", getResources().getString(R.string.share_info));  
		// A device with no messaging app, such as a tablet, has nothing to open.
		try {
			startActivity(it);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, which is reported as unavailable.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isAvailable();
		}
		return false;
	}
	
	private void shareByMore() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.share));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources()
				.getString(R.string.share_info));
		// The chooser lets the user pick a target app each time. NEW_TASK starts that app in its
		// own task.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(
				Intent.createChooser(shareIntent, 
						getActivity().getString(R.string.share)));
	}
}
