package com.zenrimex.uc.ui;

import android.content.Context;
import android.database.Cursor;

import com.zenrimex.uc.calllog.CallLogContract;

public class MissedCallQuery {
    public static int getUnreadMissedCount(Context context) {
        int unreadMissedCount = 0;
        // Counts rows with is_read 0 and status 3. Gives 0 when there is no cursor or no row.
        Cursor cursor = context.getContentResolver().query(CallLogContract.ViewCallsColumns.CONTENT_URI, new String[]{"count(_id)"}, "is_read=? AND status=?", new String[]{"0", String.valueOf(3)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    unreadMissedCount = (int) cursor.getLong(0);
            } finally {
                // Closed in finally so a failed read still releases the cursor.
                cursor.close();
            }
        }
        return unreadMissedCount;
    }
}
