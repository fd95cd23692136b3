/*
 * Tracks the active network type and notifies registered listeners when it changes. A connectivity
 * broadcast updates the state at once when a new connected type appears. Otherwise it schedules a
 * check one second later on the handler, which re-reads the state and notifies. start must run
 * first, because it stores the context that the receiver and refreshNetwork use.
 */
package com.zenrimex.rcs.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    private static final String logTag = NetworkMonitor.class.getSimpleName();
    private static Context appContext;

    public interface NetworkListener {
        void onNetworkChanged(int current, int last);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that first loads
     * this class; message 8 is the delayed network check.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    NetworkMonitor.onNetworkCheck();
                    break;
            }
        }
    };

    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast cancels the pending check before possibly scheduling a new one, so at
            // most one check is ever pending.
            if (handler.hasMessages(8)) {
                handler.removeMessages(8);
            }
            ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                int type = netInfo.getType();

                // The stored value is the type shifted left by 8: type 1 becomes 256 and type 0
                // stays 0, and neither equals -2.
                type = type << 8;
                if (currentNetwork != type) {
                    int sNetLast = currentNetwork;
                    currentNetwork = type;

                    notifyNetChanged(getCurrentNetwork(), sNetLast);
                    return;
                }
            }
            // Reached when nothing is connected or the type is unchanged; the state is only
            // corrected by the check a second later.
            handler.sendEmptyMessageDelayed(8, 1000);
        }
    };

    // -2 means no connected network
    private static int currentNetwork = -2;

    private static Set<NetworkListener> listeners = new HashSet<NetworkListener>();


    public static void start(Context context) {
        appContext = context;
        // Registration is posted, so it happens on the handler's thread after start returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        });
    }

    /**
     * Posted to the handler, so the change takes effect only after work already queued there;
     * removeListener works the same way.
     */
    public static void addListener(final NetworkListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(l);
            }
        });
    }

    public static void removeListener(final NetworkListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(l);
            }
        });
    }

    public static boolean hasNetwork() {
        return currentNetwork != -2;
    }

    public static int getCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Unlike the receiver, this sets currentNetwork to -2 when nothing is connected. It returns
     * whether a network is connected and does not notify.
     */
    public static boolean refreshNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        int s = -2;

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int type = info.getType();
            s = type << 8;
        }
        if (currentNetwork != s) {
            currentNetwork = s;
        }

        return s != -2;
    }


    private static void onNetworkCheck() {
        int sLast = getCurrentNetwork();
        refreshNetwork();
        // Notifies on any change, and also on every check that finds no network, even when the
        // value was already -2.
        if (currentNetwork == -2 || currentNetwork != sLast) {
            notifyNetChanged(getCurrentNetwork(), sLast);
        }
    }

    private static void notifyNetChanged(int currentNetwork, int previousNetwork) {
        log("notifyNetChanged previousNet=" + previousNetwork + "sNet=" + currentNetwork);

        for (NetworkListener l : listeners) {
            l.onNetworkChanged(currentNetwork, previousNetwork);
        }
    }

    private static void log(String msg) {
        Logger.log(logTag, msg);
    }
}
