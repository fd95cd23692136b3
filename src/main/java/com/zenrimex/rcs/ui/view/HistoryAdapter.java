/*
 * An adapter that shows a list of call log items with one row per call. Each row shows the start
 * time, a kind string built from direction or missed, and voice or video, plus the duration.
 * setCallLogs replaces the list and refreshes the view.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrimex.rcs.ui.model.RecentCallLogs;
import com.zenrimex.rcs.utils.TimeUtils;
import com.zenrimex.uc.R;

import java.util.ArrayList;

/**
 * One row per call of a number: when, which kind (direction or missed, voice or video) and how
 * long.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount is valid before setCallLogs is first called.
     */
    private ArrayList<RecentCallLogs.RecentLogItem> logs = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setCallLogs(String id, ArrayList<RecentCallLogs.RecentLogItem> logs) {
        // A null argument becomes an empty list, so getCount and getView never see null.
        this.logs = logs != null ? logs : new ArrayList<RecentCallLogs.RecentLogItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_history, parent, false);
        RecentCallLogs.RecentLogItem item = logs.get(position);
        // Status 3 is the only status treated as missed. It chooses the missed string and blanks
        // the duration.
        boolean missed = item.status == 3;
        // Today's relative date is already the time, so it shows once.
        String date = TimeUtils.formatRelativeDate(item.beginTime);
        // When formatRelativeDate returns the same text as formatTime, the time is shown alone.
        // Otherwise the date and time are joined with a space.
        String time = TimeUtils.formatTime(item.beginTime);
        ((TextView) v.findViewById(R.id.history_time)).setText(date.equals(time) ? time : date + " " + time);
        // The kind string is a format that takes a voice or video word. Item type 2 picks video,
        // and any other type picks voice.
        int kind = missed ? R.string.history_missed
                : item.isIncoming ? R.string.history_incoming : R.string.history_outgoing;
        ((TextView) v.findViewById(R.id.history_type)).setText(context.getString(kind,
                context.getString(item.type == 2 ? R.string.history_video : R.string.history_voice)));
        ((TextView) v.findViewById(R.id.history_duration)).setText(
                missed ? "" : TimeUtils.formatDuration(item.duration));
        return v;
    }
}
