/*
 * Backs a navigation drawer with three fixed rows: account at position 0, settings at 1 and about
 * at 2. Each row's view type equals its position, so a recycled view carries the holder built for
 * that row, and bindItem refreshes its contents on every getView. A single shared click listener
 * reads the row type from the view's holder, closes the drawer and launches the matching screen
 * after a short delay on a Handler. The account row shows the current user and login state read
 * from RcsSettings, MtcProf, MtcCliDb and LoginManager.
 */
package com.zenrimex.rcs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.rcs.settings.RcsSettings;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.uc.R;

public class DrawerAdapter extends BaseAdapter {

    private final Context context;
    private final DrawerLayout drawerLayout;
    /**
     * Runs the delayed screen launches on the thread that created the adapter.
     */
    private final Handler handler = new Handler();
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawerItemHolder holder = (DrawerItemHolder) v.getTag();
            if (holder != null) {
                // Drops any launch still pending from an earlier tap, so quick repeated taps start
                // only the last screen chosen.
                handler.removeCallbacksAndMessages(null);
                drawerLayout.closeDrawers();
                switch (holder.type) {
                    case 0: {
                        // The launch is posted 250 ms after the drawer is told to close.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A registered user goes to their account page; with no stored
                                // profile users the login screen opens; otherwise the account list
                                // is shown.
                                if (LoginManager.isRegistered()) {
                                    AccountActivity.start(context, LoginManager.getLoginUser());
                                } else if (MtcProf.Mtc_ProfGetUserSize() == 0) {
                                    context.startActivity(new Intent(context,
                                            AccountLoginActivity.class));
                                } else {
                                    AccountListActivity.start(context);
                                }
                            }
                        }, 250);
                        break;
                    }
                    case 1: {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(new Intent(context, SettingsActivity.class));
                            }
                        }, 250);
                        break;
                    }
                    case 2: {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(new Intent(context, AboutActivity.class));
                            }
                        }, 250);
                        break;
                    }
                }
            }
        }
    };

    public DrawerAdapter(Context context, DrawerLayout layout) {
        this.context = context;
        this.drawerLayout = layout;
    }

    @Override
    public int getCount() {
        // A fixed count: positions 0 to 2 map to account, settings and about in getView, bindItem
        // and the click listener alike.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type equals the position, which together with getViewTypeCount of 3 gives each row
        // its own recycled view.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder holder;
        if (convertView != null) {
            // A recycled view already holds its holder, and because types equal positions that
            // holder's type matches this position.
            holder = (DrawerItemHolder) convertView.getTag();
        } else {
            holder = new DrawerItemHolder();
            holder.type = getItemViewType(position);
            // Only the account layout has the summary, state, progress, logout and state-area
            // views; the other rows fill in just the icon and title, so those fields stay null for
            // them.
            if (holder.type == 0) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.drawer_item_account, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.drawer_item_title);
                holder.summary = (TextView) convertView.findViewById(R.id.drawer_item_summary);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.drawer_item_state);
                holder.progress = convertView.findViewById(R.id.drawer_item_progress);
                holder.logoutIcon = (ImageView) convertView.findViewById(R.id.drawer_item_logout);
                holder.stateLayout = (RelativeLayout) convertView.findViewById(R.id
                        .drawer_item_state_layout);
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.drawer_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.drawer_item_title);
            }
        }
        // The holder goes on the root view, where both bindItem and the click listener read it.
        convertView.setTag(holder);
        bindItem(position, convertView);
        return convertView;
    }

    /**
     * Runs on every getView, so the account row always shows the current login state.
     */
    private void bindItem(int position, View itemView) {
        DrawerItemHolder holder = (DrawerItemHolder) itemView.getTag();
        if (holder != null) {
            itemView.setOnClickListener(itemClickListener);
            switch (holder.type) {
                case 0: {
                    // Each bind first hides the state views and clears the state area's click
                    // handler, so a reused account row does not keep the previous state.
                    holder.stateIcon.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.logoutIcon.setVisibility(View.INVISIBLE);
                    holder.stateLayout.setOnClickListener(null);
                    holder.stateLayout.setClickable(false);
                    // With a current user, the title and summary show the profile values. A
                    // registered login shows the state icon. Any other nonzero login state shows
                    // the progress and logout icons and makes the state area log out when tapped.
                    // State 0 without registration shows neither.
                    if (RcsSettings.hasCurrentUser()) {
                        holder.title.setText(MtcProf.Mtc_ProfGetCurUser());
                        holder.summary.setText(MtcCliDb.Mtc_CliDbGetUserName());
                        holder.summary.setVisibility(View.VISIBLE);
                        if (LoginManager.isRegistered()) {
                            holder.stateIcon.setVisibility(View.VISIBLE);
                        } else if (LoginManager.getState() != 0) {
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.logoutIcon.setVisibility(View.VISIBLE);
                            holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoginManager.logout();
                                }
                            });
                        }
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_contact_picture);
                        holder.title.setText(R.string.account);
                        holder.summary.setVisibility(View.GONE);
                    }
                    break;
                }
                case 1: {
                    holder.title.setText(R.string.settings);
                    break;
                }
                case 2: {
                    holder.title.setText(R.string.about);
                    break;
                }
            }
        }
    }

    /**
     * Holds the inflated child views for one row; type decides which fields are filled.
     */
    private static class DrawerItemHolder {
        int type;
        ImageView icon;
        TextView title;
        TextView summary;
        ImageView stateIcon;
        View progress;
        ImageView logoutIcon;
        RelativeLayout stateLayout;
    }
}
