package com.zenrimex.uc.calllog;

import android.net.Uri;
import android.provider.BaseColumns;

public class CallLogContract{
    public final static class ViewCallsColumns implements BaseColumns {
        /**
         * Provider authority and path that MissedCallQuery counts call rows from.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://justex_view_calls/view_calls");
    }

}
