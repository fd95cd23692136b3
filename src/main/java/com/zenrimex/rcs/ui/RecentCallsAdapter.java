/*
 * Supplies list rows for grouped call logs held in static lists on RecentCallLogs, showing either
 * all groups or only missed ones depending on recentsFilter. The adapter registers itself with
 * RecentCallLogs when constructed and refreshes whenever the logs change. Each row shows the
 * number with a count, plus an icon and color chosen from call type, direction and status, and
 * starts contact lookups that fill the row's holder. Tapping a row places a call, the detail
 * button opens InfoActivity, and a long press offers to delete the group.
 */
package com.zenrimex.rcs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.model.ContactCache;
import com.zenrimex.rcs.ui.model.ContactRowHolder;
import com.zenrimex.rcs.ui.model.RecentCallLogs;
import com.zenrimex.rcs.ui.model.RecentCallLogs.CallLogGroup;
import com.zenrimex.rcs.ui.model.RecentCallLogs.OnLogChangeListener;
import com.zenrimex.uc.R;

import java.util.Locale;

public class RecentCallsAdapter extends BaseAdapter implements OnLogChangeListener {

    private final Context context;

    /**
     * true shows RecentCallLogs.callGroups and false shows missedGroups; getCount and getItem read
     * the same list, so positions agree.
     */
    private Boolean recentsFilter;

    public RecentCallsAdapter(Context context) {
        this.context = context;
        recentsFilter = true;
        RecentCallLogs.addLogChangeListener(this);
    }

    /**
     * Changing the filter redraws the list from the other group list.
     */
    public void setRecentsFilter(Boolean filter) {
        recentsFilter = filter;
        this.notifyDataSetChanged();
    }

    public Boolean getRecentsFilter() {
        return recentsFilter;
    }

    @Override
    public int getCount() {
        return recentsFilter ? RecentCallLogs.callGroups.size() : RecentCallLogs.missedGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return recentsFilter ? RecentCallLogs.callGroups.get(position) : RecentCallLogs.missedGroups
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ContactRowHolder holder;
        // A new row gets a holder with its name view, while a recycled row reuses the holder
        // stored in its tag, which is set at the end of this method.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_recent, null);
            holder = new ContactRowHolder();
            holder.nameView = (TextView) view.findViewById(R.id.textView_name);
        } else {
            view = convertView;
            holder = (ContactRowHolder) view.getTag();
        }

        TextView typeView = (TextView) view.findViewById(R.id.textView_type);
        TextView detailView = (TextView) view.findViewById(R.id.textView_detail);
        ImageView stateView = (ImageView) view.findViewById(R.id.imageView_state);
        View listItem = view.findViewById(R.id.list_item);

        CallLogGroup group = (CallLogGroup) getItem(position);
        String stricText = "";
        // A count appears only for groups of more than one entry: a group of 3 shows the number
        // followed by (3).
        if (group.items.size() > 1) {
            stricText = String.format(Locale.getDefault(), "(%d)", group.items.size());
        }
        holder.nameView.setText(group.number + stricText);
        // The type text is reset to unknown on each bind.
        typeView.setText(R.string.unknown);
        detailView.setText(group.time);

        int type = group.type;
        int status = group.status;
        boolean incoming = group.isIncoming;

        // type 2 is a video call, status 3 a missed one
        if (type != 2) {
            if (incoming) {
                if (status == 3) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.missed));
                    stateView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.recents_missed));
                } else {
                    holder.nameView.setTextColor(context.getResources()
                            .getColor(R.color.list_text));
                    stateView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.recents_incoming));
                }
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.list_text));
                stateView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.recents_outgoing));
            }
        } else {
            if (incoming) {
                if (status == 3) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.missed));
                    stateView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.recents_video_missed));
                } else {
                    holder.nameView.setTextColor(context.getResources()
                            .getColor(R.color.list_text));
                    stateView.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.recents_video_incoming));
                }
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.list_text));
                stateView.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.recents_video_outgoing));
            }
        }

        // A number containing ';' is a multi-party entry. Each number is passed to
        // bindContactRow with the same holder, in order.
        if (group.number.contains(";")) {
            String[] phoneNumbers = group.number.split(";");
            for (int i = 0; i < phoneNumbers.length; ++i) {
                ContactCache.getContactByNumber(phoneNumbers[i], holder);
            }
        } else {
            ContactCache.getContactByNumber(group.number, holder);
        }

        ImageButton detailBtn = (ImageButton) view.findViewById(R.id.button_detail);
        // The divider is hidden only above the first row.
        if (position == 0) {
            view.findViewById(R.id.view_divid).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.view_divid).setVisibility(View.VISIBLE);
        }
        // The group is stored in the tags of the detail button and the row area, so the shared
        // listeners know which group was tapped.
        detailBtn.setTag(group);
        detailBtn.setOnClickListener(detailClickListener);
        listItem.setTag(group);
        listItem.setOnClickListener(callClickListener);
        listItem.setOnLongClickListener(itemLongClickListener);
        view.setTag(holder);
        return view;
    }

    /**
     * Does nothing unless LoginManager reports the client as registered.
     */
    private final OnClickListener callClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CallLogGroup group = (CallLogGroup) v.getTag();
            if (LoginManager.isRegistered()) {
                // Video groups always start a single video call with the whole number, even
                // one containing ';'.
                if (group.type == 2) {
                    CallLauncher.startCall(group.number, true);
                } else {
                    if (group.number.contains(";")) {
                        CallLauncher.startConferenceByNumbers(group.number.split(";"));
                    } else {
                        CallLauncher.startCall(group.number, false);
                    }
                }
            }
        }
    };

    /**
     * Opens InfoActivity with the group's number, type 1 and all of its log entries.
     */
    private final OnClickListener detailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CallLogGroup group = (CallLogGroup) v.getTag();
            Intent intent = new Intent(context, InfoActivity.class);
            intent.putExtra("phone", group.number);
            intent.putExtra("type", 1);
            intent.putParcelableArrayListExtra("log_list", group.items);
            context.startActivity(intent);
        }
    };

    /**
     * Shows a dialog titled with the number, whose single item, at index 0, deletes the group from
     * RecentCallLogs.
     */
    private final OnLongClickListener itemLongClickListener = new OnLongClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onLongClick(View view) {
            // Clears the row's pressed state before the dialog appears.
            view.setPressed(false);
            final CallLogGroup group = (CallLogGroup) view.getTag();
            final String[] menuItems = new String[] {
                    context.getString(R.string.del)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(group.number);
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            RecentCallLogs.deleteGroup(group);
                            break;
                        default:
                            break;
                    }
                }

            });

            builder.create();
            builder.show();
            return false;
        }

    };

    @Override
    public void onLogsChanged() {
        this.notifyDataSetChanged();
    }
}
