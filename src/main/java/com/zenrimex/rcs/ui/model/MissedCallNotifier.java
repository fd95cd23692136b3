/*
 * Shows a notification for unread missed calls by plugging an ItemProvider into a SyncObserver,
 * which drives the query, the notification build and the removal of items. start must run before
 * stop, since stop uses the observer that start creates. For each call row the helper reads the id
 * and peer number and looks up a display name through ContactCache. It builds one summary
 * notification that opens the calls tab. When an item leaves the set, its call row is marked read.
 */
package com.zenrimex.rcs.ui.model;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenrimex.provider.JusTexContract;
import com.zenrimex.rcs.sync.IdItem;
import com.zenrimex.rcs.sync.ItemProvider;
import com.zenrimex.rcs.sync.SyncObserver;
import com.zenrimex.rcs.ui.MainActivity;
import com.zenrimex.uc.R;

import java.util.Collection;
import java.util.HashSet;

public class MissedCallNotifier {

    private static SyncObserver syncObserver;
    private static Context appContext;

    public static void start(Context appContext) {
        // Keeps the application context, so the static field holds no activity.
        MissedCallNotifier.appContext = appContext.getApplicationContext();
        syncObserver = new SyncObserver(MissedCallNotifier.appContext, new MissedCallNotifierHelper());
        syncObserver.refresh();
    }

    public static void stop() {
        syncObserver.pruneItems();
    }

    private static class MissedCallInfo extends IdItem {
        int id;
        String displayName;
        String peerNumber;
        /**
         * The pending contact lookup callback for this call; cleared when the lookup answers.
         */
        ContactCache.ContactCallback lookup;

        @Override
        public int getId() {
            return id;
        }
    }

    private static class MissedCallNotifierHelper implements ItemProvider {
        /**
         * Column order matters: fromCursor reads _id at index 0 and peer_number at 1.
         */
        private static final String[] PROJECTION = {"_id", "peer_number"};

        private Runnable doneCallback;
        /**
         * One prebuilt update that sets is_read, reused for each removed call.
         */
        private ContentValues values;

        private MissedCallNotifierHelper() {
            values = new ContentValues();
            values.put("is_read", true);
        }

        @Override
        public Uri getUri() {
            return JusTexContract.ViewCallsContract.CONTENT_URI;
        }

        @Override
        public Uri getDeleteUri() {
            return JusTexContract.ViewCallsContract.CONTENT_URI;
        }

        @Override
        public String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public String getSelection() {
            // Only unread rows with this status become items; once onItemRemoved marks a row read,
            // it leaves this selection.
            return "is_read=0 AND status=3";
        }

        @Override
        public String[] getSelectionArgs() {
            return null;
        }

        @Override
        public String getSortOrder() {
            return null;
        }

        @Override
        public boolean isSkipped(IdItem item) {
            // Items are skipped while the main activity shows tab 1, the same tab the notification
            // opens.
            return MainActivity.getSafeTabIndex(appContext) == 1;
        }

        @Override
        public void onItemRemoved(IdItem item) {
            // Updates the calls table by id, not the view that was queried, so the row drops out
            // of the selection on the next query.
            Uri entryUri = ContentUris.withAppendedId(JusTexContract.CallsContract.CONTENT_URI, item.getId());
            appContext.getContentResolver().update(entryUri, values, null, null);
        }

        @Override
        public IdItem fromCursor(Cursor c) {
            MissedCallInfo result = new MissedCallInfo();
            result.id = c.getInt(0);
            result.peerNumber = c.getString(1);
            return result;
        }

        @Override
        public void buildNotification(NotificationCompat.Builder builder, HashSet<IdItem> items) {
            // Names are de-duplicated, so the number of distinct callers decides the layout while
            // numItems counts calls. For example, two calls from Ann and one from Bob give a title
            // from num_missed_calls with 3 and the text "Ann, Bob", in HashSet order.
            HashSet<String> names = new HashSet<>();
            for(IdItem item:items) {
                MissedCallInfo info = (MissedCallInfo) item;
                // Falls back to the number while the contact lookup has not answered.
                names.add(info.displayName == null ? info.peerNumber : info.displayName);
            }
            String contentText = TextUtils.join(", ", names);
            int numItems = items.size();
            String summaryText;
            String contentTitle;
            if (names.size() == 1) {
                int resId;
                // One caller with several calls uses the plural string; a single call uses the
                // singular one.
                if (numItems > 1) {
                    resId = R.string.num_missed_calls;
                } else {
                    //noinspection SpellCheckingInspection
                    resId = R.string.num_missed_call;
                }
                summaryText = String.format(appContext.getString(resId), numItems);
                // a single caller: the name is the title, the count is the text
                contentTitle = contentText;
                contentText = summaryText;
            } else {
                summaryText = String.format(appContext.getString(R.string.num_missed_calls), numItems);
                contentTitle = summaryText;
            }
            builder.setContentTitle(contentTitle);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notify);
            builder.setContentText(contentText);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setTicker(summaryText);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            Intent intent = new Intent(appContext, MainActivity.class);
            // Clear-top with single-top brings an existing MainActivity forward rather than
            // stacking a new one; the extra asks it for tab 1.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("request_tab_index", 1);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
            // code 11.
            builder.setContentIntent(PendingIntent.getActivity(appContext, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        @Override
        public void syncItems(Collection<IdItem> items, Runnable done) {
            // Each call replaces the stored done callback; it runs once for each lookup that
            // answers, not once for the batch.
            doneCallback = done;
            for(IdItem item:items) {
                MissedCallInfo info = (MissedCallInfo) item;
                info.lookup = new ContactLookupCallback(info);
                ContactCache.getContactByNumber(info.peerNumber, info.lookup);
            }
        }

        private class ContactLookupCallback implements ContactCache.ContactCallback {
            private MissedCallInfo info;

            ContactLookupCallback(MissedCallInfo info) {
                this.info = info;
            }

            @Override
            public String toString() {
                return "{callback:" + info.toString() + "}";
            }

            @Override
            public void onResult(Object token, ContactCache.ContactItem contactItem) {
                info.lookup = null;
                if (contactItem != null) {
                    info.displayName = contactItem.getDisplayName();
                }
                // An empty contact name falls back to the peer number.
                if (TextUtils.isEmpty(info.displayName)) {
                    info.displayName = info.peerNumber;
                }
                if (doneCallback != null) {
                    doneCallback.run();
                }
            }
        }

    }
}
