/*
 * Lists a fixed set of bundled raw ringtones, each with a radio button, checks the one whose
 * resource id matches SettingsPrefs.getRingtone, and plays a preview when a row is tapped. The
 * ringtone list is static and shared by every instance. getRingtoneName fills it on first use, and
 * getCount and getView read it, so getRingtoneName must have run once before the adapter is shown.
 * Each adapter owns one MediaPlayer. Tapping a new row stops and releases the old player, starts a
 * preview, saves the choice and redraws. Tapping the selected row toggles its playback.
 */
package com.zenrimex.rcs.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.uc.R;

import java.util.ArrayList;

public class RingtoneAdapter extends BaseAdapter {

	private final Context context;
	
	/**
	 * Built once. Its order fixes the row positions that getView and RingClickListener index into.
	 */
	private static ArrayList<RingtoneAdapter.RingtoneItem> ringtones;
	
	/**
	 * Stays -1 until getView draws the row matching the saved ringtone. onClick compares against
	 * it to tell a replay from a new choice.
	 */
	private int selectedPosition = -1;
	
	private MediaPlayer player;
	
	/**
	 * Looks up a display name by raw resource id with a linear scan over the twelve entries,
	 * building the list first if needed. The names come from the application instance held in
	 * RcsApp.instance.
	 */
	public static String getRingtoneName(int id) {
		if(ringtones == null) {
			ringtones = new ArrayList<RingtoneAdapter.RingtoneItem>();
			ringtones.add(new RingtoneItem(R.raw.ringtone_music_box, RcsApp.instance.getString(R.string.music_box)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_waking_up, RcsApp.instance.getString(R.string.wake_up)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_beating_fingertip, RcsApp.instance.getString(R.string.beating_fingertip)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_a_journey, RcsApp.instance.getString(R.string.a_journey)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_morning, RcsApp.instance.getString(R.string.morning)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_happy_holiday, RcsApp.instance.getString(R.string.happy_holiday)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_blossom_fragrance, RcsApp.instance.getString(R.string.bossom_fragrance)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_dream, RcsApp.instance.getString(R.string.dream)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_spring_ding_dong, RcsApp.instance.getString(R.string.spring_ding_dong)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_bloom, RcsApp.instance.getString(R.string.bloom)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_rain_in_march, RcsApp.instance.getString(R.string.rain_in_march)));
			ringtones.add(new RingtoneItem(R.raw.ringtone_moonlight_shimmer, RcsApp.instance.getString(R.string.moonlight_shimmer)));
		}
		for(RingtoneItem ringtone : ringtones) {
			if(ringtone.resId == id) {
				return ringtone.name; 
			}
		}
		// An id that matches no entry, such as a stored value that is not one of these resources,
		// gives an empty name.
		return "";
	}
	
	public RingtoneAdapter(Context context) {
		this.context = context;
	}
	
	public void stopPlayer() {
		// Only a playing player is stopped. The object is kept so that releasePlayer can free it
		// later.
		if(player != null && player.isPlaying()) {
			player.stop();
		}
	}

	// Each preview gets a new player, so the one it replaces is released.
	private void releasePlayer() {
		if(player != null) {
			player.release();
		}
	}
	
	@Override
	public int getCount() {
		return ringtones.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.list_item_ring, null);
		}
		// The first row hides its divider, so the dividers only separate rows from one another.
		if(position == 0) {
			v.findViewById(R.id.view_divid).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.view_divid).setVisibility(View.VISIBLE);
		}
		TextView tvRingName = (TextView) v.findViewById(R.id.textView_ring);
		RadioButton rbRingChose = (RadioButton)v.findViewById(R.id.radioButton_choose);
		tvRingName.setText(ringtones.get(position).name);
		// A recycled row still carries listeners bound to its previous position. They are replaced
		// below with ones for this position.
		rbRingChose.setOnClickListener(null);
		// Drawing also records which row holds the saved ringtone, which keeps selectedPosition in
		// step with the preference.
		if(ringtones.get(position).resId == SettingsPrefs.getRingtone()) {
			selectedPosition = position;
			rbRingChose.setChecked(true);
		} else {
			rbRingChose.setChecked(false);
		}
		// The whole row and its radio button share the same handler, so either tap acts the same
		// way.
		v.findViewById(R.id.ring_item).setOnClickListener(new RingClickListener(position));
		rbRingChose.setOnClickListener(new RingClickListener(position));
		return v;
	}
	
	private class RingClickListener implements View.OnClickListener {

		private final int position;
		
		public RingClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// On the selected row, a tap while playing stops the preview, and the next tap plays
			// it again.
			if(position == selectedPosition) {
				if(player != null && player.isPlaying()) {
					player.stop();
				} else {
					// A stopped MediaPlayer cannot simply be started again, so a fresh one is
					// created from the raw resource.
					releasePlayer();
					player = MediaPlayer.create(context, ringtones.get(position).resId);
					player.start();
				}
			} else {
				stopPlayer();
				releasePlayer();
				player = MediaPlayer.create(context, ringtones.get(position).resId);
				player.start();
				
				selectedPosition = position;
				// The choice is persisted before the redraw, so getView checks the newly saved
				// ringtone and clears the old radio button.
				SettingsPrefs.setRingtone(ringtones.get(position).resId);
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Pairs a raw audio resource id with the localized name shown in the list and in the settings
	 * summary.
	 */
	public static final class RingtoneItem {
		
		public int resId;
		
		public String name;

		public RingtoneItem(int resId, String name) {
			this.resId = resId;
			this.name = name;
		}
		
	}
	
	
}
