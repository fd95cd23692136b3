/*
 * Builds and keeps the recent-call lists from a calls provider. init runs its setup once; it
 * registers a change observer and a ContactCache listener, and both trigger reloadLogs. The
 * asynchronous query returns rows oldest first. onQueryComplete then rebuilds callGroups by
 * merging consecutive rows with the same number set into one CallLogGroup, newest group first,
 * derives missedGroups and notifies the weakly held observers. Deletes go through the same query
 * handler and end with missedGroups rebuilt and the observers notified.
 */
package com.zenrimex.rcs.ui.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.provider.JusTexContract;
import com.zenrimex.rcs.utils.PhoneNumberUtils2;
import com.zenrimex.rcs.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class RecentCallLogs {
    /**
     * The newest group is at index 0. The list is rebuilt entirely after each completed query, and
     * callers read the shared list directly.
     */
    public static ArrayList<CallLogGroup> callGroups = new ArrayList();
    /**
     * The groups in callGroups whose status is 3; they are the same group objects, not copies.
     */
    public static ArrayList<CallLogGroup> missedGroups = new ArrayList();
    /**
     * Held weakly; notifyObservers prunes cleared references. A listener added twice is called
     * twice.
     */
    private static ArrayList<WeakReference<OnLogChangeListener>> observers =
            new ArrayList<WeakReference<OnLogChangeListener>>();
    private static LogQueryHandler queryHandler;
    private static ContentResolver contentResolver;
    private static Context appContext;
    /**
     * Column order matters, because the cursor code reads columns by position 0 to 6 in exactly
     * this order.
     */
    private static final String[] LOG_PROJECTION = new String[]{"_id", "begin_time", "peer_number",
            "status", "type", "is_incoming", "duration"};

    public static void addLogChangeListener(OnLogChangeListener listener) {
        WeakReference<OnLogChangeListener> obj = new WeakReference<OnLogChangeListener>(listener);
        observers.add(obj);
    }

    /**
     * The index advances only past a live observer. Removing a cleared entry shifts the next one
     * into the same index, so no entry is skipped.
     */
    private static void notifyObservers() {
        int i = 0;
        while (i < observers.size()) {
            OnLogChangeListener observer = observers.get(i).get();
            if (observer != null) {
                observer.onLogsChanged();
                i++;
            } else {
                observers.remove(i);
            }
        }
    }

    /**
     * A row is only compared with the most recently created group, which holds the previous row
     * because rows arrive in ascending begin_time. A row with the same number set updates that
     * group's time, status, type and direction and prepends its item; any other row starts a new
     * group at index 0. Example: A at t1, A at t2 and B at t3 give [B, A], with A's items [t2,
     * t1]. A further row for A at t4 then starts a third group.
     */
    private static void addLogFromCursor(Cursor cursor) {
        CallLogGroup currGroup = null;
        int currType = -1;
        int currStatus = -1;
        boolean isIncoming = false;
        cursor.getInt(0);
        if (callGroups.size() > 0) {
            currGroup = callGroups.get(0);
        }

        isIncoming = cursor.getInt(5) == 1;
        currType = cursor.getInt(4);
        currStatus = cursor.getInt(3);
        String number = PhoneNumberUtils2.formatNumber(cursor.getString(2));
        String begin = TimeUtils.formatTime(cursor.getLong(1));
        if (currGroup == null) {
            // Need create new group
            RecentCallLogs.CallLogGroup callLogGroup = new RecentCallLogs.CallLogGroup();
            callLogGroup.number = number;
            callLogGroup.time = begin;
            callLogGroup.status = currStatus;
            callLogGroup.type = currType;
            addLogItem(cursor, callLogGroup.items);
            callLogGroup.isIncoming = isIncoming;
            callGroups.add(0, callLogGroup);
        } else {
            if (isSameNumberSet(currGroup.number, number)) {
                currGroup.time = begin;
                currGroup.status = currStatus;
                currGroup.type = currType;
                currGroup.isIncoming = isIncoming;
                addLogItem(cursor, currGroup.items);
            } else {
                RecentCallLogs.CallLogGroup callLogGroup = new RecentCallLogs.CallLogGroup();
                callLogGroup.number = number;
                callLogGroup.time = begin;
                callLogGroup.status = currStatus;
                callLogGroup.type = currType;
                callLogGroup.isIncoming = isIncoming;
                addLogItem(cursor, callLogGroup.items);
                callGroups.add(0, callLogGroup);
            }
        }

    }

    /**
     * Copies one row into a RecentLogItem and prepends it, which keeps each group's items newest
     * first.
     */
    private static void addLogItem(Cursor cursor, ArrayList<RecentCallLogs.RecentLogItem> items) {
        RecentCallLogs.RecentLogItem item = new RecentCallLogs.RecentLogItem();
        boolean isIncoming = cursor.getInt(5) == 1;
        int type = cursor.getInt(4);
        int status = cursor.getInt(3);
        item.id = cursor.getInt(0);
        item.beginTime = cursor.getLong(1);
        item.type = type;
        item.duration = cursor.getInt(6);
        item.isIncoming = isIncoming;
        item.status = status;
        items.add(0, item);
    }

    /**
     * Compares ";"-separated number lists regardless of order. Each part goes through
     * normalizeNumber, the parts are sorted, and then they are joined with ";" again. If
     * normalization leaves them unchanged, "123;456" and "456;123" both become "123;456" and match.
     */
    private static boolean isSameNumberSet(String oldNumber, String newNumber) {
        String[] oldParts = oldNumber.split(";");
        String[] newParts = newNumber.split(";");
        for (int i = 0; i < oldParts.length; i++) {
            oldParts[i] = PhoneNumberUtils2.normalizeNumber(oldParts[i]);
        }

        for (int i = 0; i < newParts.length; i++) {
            newParts[i] = PhoneNumberUtils2.normalizeNumber(newParts[i]);
        }
        Arrays.sort(oldParts);
        Arrays.sort(newParts);
        String oldSet = TextUtils.join(";", oldParts);
        String newSet = TextUtils.join(";", newParts);
        return oldSet.equals(newSet);
    }

    /**
     * Each group's status is the value taken from its newest row.
     */
    private static void rebuildMissedGroups() {
        missedGroups.clear();
        for (CallLogGroup group : callGroups) {
            if (group.status == 3) {
                missedGroups.add(group);
            }
        }
    }

    /**
     * Later calls are ignored once appContext is set. The observer's Handler and the
     * AsyncQueryHandler both bind to the calling thread, so query results and change callbacks are
     * handled there.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            contentResolver = context.getContentResolver();
            queryHandler = new LogQueryHandler(contentResolver);

            // 监控通话记录数据变化
            contentResolver.registerContentObserver(JusTexContract.CallsContract.CONTENT_URI, false,
                    new ContentObserver(new Handler()) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            RecentCallLogs.reloadLogs();
                        }
                    });

            reloadLogs();

            // A finished contact load or search also triggers a reload; onContactsLoading is
            // ignored.
            ContactCache.addChangeListener(new ContactCache.ContactChangeListener() {
                @Override
                public void onContactsLoaded() {
                    RecentCallLogs.reloadLogs();
                }

                @Override
                public void onContactsLoading() {
                }
            });
        }
    }

    /**
     * Cancels any query with token 101 that has not started yet, so rapid changes usually apply
     * only the newest result. The ascending begin_time order is what the grouping in
     * addLogFromCursor relies on.
     */
    private static void reloadLogs() {
        queryHandler.cancelOperation(101);
        queryHandler.startQuery(101, null, JusTexContract.ViewCallsContract.CONTENT_URI,
                LOG_PROJECTION, null, null, "begin_time asc");
    }

    /**
     * Token 102 sends the completion to onDeleteComplete.
     */
    public static void deleteAllLogs() {
        queryHandler.startDelete(102, null, JusTexContract.CallsContract.CONTENT_URI, null, null);
    }

    /**
     * Removes the group from both lists immediately, then deletes its rows one at a time by _id.
     * Each delete completes separately and triggers its own onDeleteComplete.
     */
    public static void deleteGroup(CallLogGroup group) {
        callGroups.remove(group);
        missedGroups.remove(group);
        for (RecentLogItem item : group.items) {
            queryHandler.startDelete(102, null, JusTexContract.CallsContract.CONTENT_URI, "_id=?",
                    new String[]{"" + item.id});
        }
    }

    public interface OnLogChangeListener {
        void onLogsChanged();
    }

    /**
     * number and time come from the newest row of the group, and items are ordered newest first.
     */
    public static class CallLogGroup {
        public String number;
        public String time;
        public int status;
        public int type;
        public boolean isIncoming;
        public ArrayList<RecentCallLogs.RecentLogItem> items = new ArrayList();

        public CallLogGroup() {
        }
    }

    public static class RecentLogItem implements Parcelable {
        /**
         * Fields are read in the same order writeToParcel writes them, so the two methods must
         * change together.
         */
        public static final Creator<RecentCallLogs.RecentLogItem> CREATOR = new Creator() {
            public RecentCallLogs.RecentLogItem readItem(Parcel parcel) {
                RecentCallLogs.RecentLogItem item = new RecentCallLogs.RecentLogItem();
                item.id = parcel.readInt();
                item.type = parcel.readInt();
                item.isIncoming = parcel.readInt() == 1;
                item.status = parcel.readInt();
                item.beginTime = parcel.readLong();
                item.duration = parcel.readInt();
                return item;
            }

            public RecentCallLogs.RecentLogItem[] newItemArray(int size) {
                return new RecentCallLogs.RecentLogItem[size];
            }

            public RecentCallLogs.RecentLogItem createFromParcel(Parcel source) {
                return this.readItem(source);
            }

            public Object[] newArray(int size) {
                return this.newItemArray(size);
            }
        };
        public long beginTime;
        public int id;
        public int type;
        public boolean isIncoming;
        public int status;
        public int duration;

        public RecentLogItem() {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.id);
            parcel.writeInt(this.type);
            parcel.writeInt(this.isIncoming ? 1 : 0);
            parcel.writeInt(this.status);
            parcel.writeLong(this.beginTime);
            parcel.writeInt(this.duration);
        }
    }

    /**
     * Its callbacks run on the thread that created it in init.
     */
    private final static class LogQueryHandler extends AsyncQueryHandler {
        public LogQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Only token 101 rebuilds the lists; the cursor is closed on that path once the rows
            // have been read.
            if (cursor != null && !cursor.isClosed()) {
                switch (token) {
                    case 101:
                        // Both lists are emptied first, because addLogFromCursor merges rows into
                        // the first element of callGroups.
                        RecentCallLogs.callGroups.clear();
                        RecentCallLogs.missedGroups.clear();
                        while (cursor.moveToNext()) {
                            addLogFromCursor(cursor);
                        }
                        rebuildMissedGroups();

                        notifyObservers();
                        cursor.close();
                        break;
                }
            }
        }

        /**
         * Runs once for each finished delete, whatever its token or row count.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            rebuildMissedGroups();
            notifyObservers();
        }
    }
}
