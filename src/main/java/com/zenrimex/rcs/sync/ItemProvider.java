/*
 * Supplies what SyncObserver needs for one content source: the URI to observe, the query,
 * row-to-item mapping, which items to skip, how to sync new ones and the notification content.
 */
package com.zenrimex.rcs.sync;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Collection;
import java.util.HashSet;

public interface ItemProvider {
    Uri getUri();

    IdItem fromCursor(Cursor cursor);

    void buildNotification(NotificationCompat.Builder builder, HashSet<IdItem> items);

    void syncItems(Collection<IdItem> items, Runnable runnable);

    String[] getProjection();

    String getSortOrder();

    String[] getSelectionArgs();

    String getSelection();

    Uri getDeleteUri();

    boolean isSkipped(IdItem item);

    void onItemRemoved(IdItem item);
}
