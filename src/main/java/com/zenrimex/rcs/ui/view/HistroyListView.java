/*
 * Shows call history in a ListView without dividers, with its own HistoryAdapter that receives the
 * log list and an id string directly.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.widget.ListView;

import com.zenrimex.rcs.ui.model.RecentCallLogs;

import java.util.ArrayList;

public class HistroyListView extends ListView {

    private final HistoryAdapter logAdapter;

    public HistroyListView(Context context) {
        super(context);
        this.setDivider(null);
        logAdapter = new HistoryAdapter(context);
        setAdapter(logAdapter);
    }

    public void setCallLogs(String id, ArrayList<RecentCallLogs.RecentLogItem> logs) {
        logAdapter.setCallLogs(id, logs);
    }

}
