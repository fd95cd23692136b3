/*
 * Watches a content URI and, on each change, queries the provider again in the background and
 * compares the rows with the items it already knows. New items that are not skipped go to
 * syncItems, whose completion runnable posts a single notification built from all known items.
 * Items missing from the latest result are dropped. The query reads getDeleteUri, not the observed
 * getUri.
 */
package com.zenrimex.rcs.sync;

import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class SyncObserver {
    private Context context;
    private ContentResolver resolver;
    private AsyncQueryHandler queryHandler;
    private ItemProvider creator;
    /**
     * The items seen in the last query, minus skipped ones; notifications are built from this set.
     */
    private HashSet<IdItem> items;

    public SyncObserver(final Context context, ItemProvider creator) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (creator == null) {
            throw new IllegalArgumentException("creator cannot be null");
        }
        this.context = context;
        this.creator = creator;
        this.resolver = context.getContentResolver();
        // notifyForDescendants is false, so only changes reported for this exact URI trigger a
        // refresh; new Handler() needs a Looper on the constructing thread.
        this.resolver.registerContentObserver(this.creator.getUri(), false, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                refresh();
            }
        });
        queryHandler = new AsyncQueryHandler(resolver) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // A failed query or a missing provider delivers no cursor.
                if (cursor == null) {
                    return;
                }
                // 9080 is the only token this class queries with; the finally closes the cursor
                // even if processCursor throws.
                switch (token) {
                    case 9080:
                        try {
                            processCursor(cursor);
                        } finally {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Closes cursors delivered for any other token.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        };
        items = new HashSet<>();
    }

    public void refresh() {
        // Cancelling first means only the most recent query's result is processed.
        queryHandler.cancelOperation(9080);
        queryHandler.startQuery(
                9080,
                null,
                creator.getDeleteUri(),
                creator.getProjection(),
                creator.getSelection(),
                creator.getSelectionArgs(),
                creator.getSortOrder()
        );
    }

    /**
     * Cancels the notification first and does not post it again; items now skipped are reported
     * through onItemRemoved and forgotten.
     */
    public void pruneItems() {
        cancelNotification();
        if (items != null) {
            for (Iterator<IdItem> it = items.iterator(); it.hasNext(); ) {
                IdItem next = it.next();
                if (creator.isSkipped(next)) {
                    creator.onItemRemoved(next);
                    it.remove();
                }
            }
        }
    }

    /**
     * With known {1,2} and a result of {2,3,4} where 4 is skipped: 3 is added and synced, 4 is
     * reported removed and not kept, and 1 is dropped, leaving {2,3}. A skipped item is never
     * stored, so it is reported again on every refresh while it stays in the result.
     */
    private void processCursor(Cursor cursor) {
        HashSet<IdItem> temp = new HashSet<>();
        while (cursor.moveToNext()) {
            IdItem item = creator.fromCursor(cursor);
            temp.add(item);
        }
        LinkedList<IdItem> unsyncItems = new LinkedList<>();
        boolean unseenChanges = false;
        for (Iterator<IdItem> it = temp.iterator(); it.hasNext(); ) {
            IdItem next = it.next();
            if (!items.contains(next)) {
                if (creator.isSkipped(next)) {
                    creator.onItemRemoved(next);
                } else {
                    unseenChanges = true;
                    unsyncItems.add(next);
                    items.add(next);
                }
            }
        }
        if (unseenChanges) {
            // The notification appears only when the provider runs this runnable, and it shows
            // items as they are at that moment.
            creator.syncItems(unsyncItems, new Runnable() {
                @Override
                public void run() {
                    postNotification();
                }
            });
        }
        // Items absent from the latest result are removed without an onItemRemoved call.
        for (Iterator<IdItem> it = items.iterator(); it.hasNext(); ) {
            if (!temp.contains(it.next())) {
                it.remove();
            }
        }
    }

    private void postNotification() {
        if (items == null || items.size() == 0) {
            cancelNotification();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            creator.buildNotification(builder, items);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 11 lets cancelNotification remove it and makes each post replace the
            // last one.
            notificationManager.notify(11, builder.build());
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(11);
    }
}
