/*
 * Keeps the content URIs through which callers reach JusTexProvider, each table or view under its
 * own authority, plus two static helpers that read the numbers table through the ContentResolver.
 * getNumberId uses the provider's ID route, which finds or inserts a numbers row and returns its
 * _id. isBlackNumber reads the is_black flag of a row that already exists and inserts nothing.
 */
package com.zenrimex.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class JusTexContract {

    public static final class ViewCallsContract implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://justex_view_calls/view_calls");
    }

    public static final class MultipartyCallMembersContract implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://justex_multiparty_call_members/multiparty_call_members");
    }

    public static final class MultipartyCallsContract implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://justex_multiparty_calls/multiparty_calls");
    }

    public static final class CallsContract implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://justex_calls/calls");
    }

    public static final class NumbersContract implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://justex_numbers/numbers");

        /**
         * The provider maps this path to a lookup of the numbers row matching a number. It inserts
         * that row when none matches. No table has this name.
         */
        private static final Uri NUMBER_ID_URI = Uri.parse("content://justex_numbers/ID");

        private static final String[] ID_PROJECTION = new String[] {
                NumbersContract._ID
        };

        public static int getNumberId(Context context, String number) {
            Uri.Builder builder = NUMBER_ID_URI.buildUpon();
            builder.appendQueryParameter("number", number);
            Uri getThreadIdUri= builder.build();

            Cursor cursor = context.getContentResolver().query(
                    getThreadIdUri,
                    ID_PROJECTION,
                    null,
                    null,
                    null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }

            // Reached when the resolver returns null or the cursor has no row. The long _id is
            // read as an int at the return above.
            throw new IllegalArgumentException("Unable to find or allocate a conversation ID.");
        }

        /**
         * Returns true only when the first row whose number equals the argument exactly has
         * is_black equal to 1. It returns false for any other value or when no row matches. A null
         * cursor throws instead.
         */
        public static boolean isBlackNumber(Context context, String number) {
            String[] projection = {"is_black"};

            Cursor cursor = context.getContentResolver().query(CONTENT_URI, projection, "number=?", new String[]{number}, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0) == 1;
                    }
                } finally {
                    cursor.close();
                }
            } else {
                throw new IllegalArgumentException("Fail to query is_black where number = " + number);
            }
            return false;
        }
    }

}
