package com.zenrimex.rcs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SimStateMonitor {

    private static List<SimStateListener> listeners = new ArrayList<>();
    private static Context appContext;
    private static int simState;
    /**
     * On every broadcast received, re-reads the SIM state and passes listeners both the raw state
     * and whether it is ready, while holding the lock on the listener list. A copy is walked, so
     * a listener may add or remove itself from its callback.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            simState = querySimState();
            boolean hasSimCard =  hasSimCard();
            synchronized (listeners){
                for (SimStateListener listener : new ArrayList<>(listeners)) {
                    listener.onSimStateChanged(simState);
                    listener.onSimReadyChanged(hasSimCard);
                }
            }
        }
    };

    /**
     * Sets the context and listens for SIM state broadcasts.
     */
    public static void init(Context context) {
        appContext = context;
        simState = querySimState();
        context.registerReceiver(receiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
    }

    /**
     * Uses the state cached at the last broadcast, not a fresh query.
     */
    public static boolean hasSimCard() {
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * appContext must be set before this is called.
     */
    public static int querySimState() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState();
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public static void addListener(SimStateListener listener){
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(SimStateListener listener){
        synchronized (listeners) {
            if (listener != null){
                listeners.remove(listener);
            }
        }
    }

    public interface SimStateListener {
        void onSimStateChanged(int simState);
        void onSimReadyChanged(boolean ready);
    }
}
