/*
 * Starts the missed-call notifier, then sets up recent call logs with the given context.
 */
package com.zenrimex.rcs.ui.model;

import android.content.Context;

public class ModelInitializer {
    public static void init(Context appContext) {
        MissedCallNotifier.start(appContext);
        RecentCallLogs.init(appContext);
    }
}
