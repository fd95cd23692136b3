/*
 * Robolectric tests that change the shadowed ConnectivityManager and TelephonyManager, send the
 * matching system broadcast and run the main looper so the receivers inside NetworkMonitor and
 * SimStateMonitor react. Each test registers an anonymous listener that only records what it is
 * told, and asserts on those records. Each test removes its listener at the end.
 */
package com.zenrimex.rcs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.TestClient;
import com.zenrimex.rcs.utils.SimStateMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndSimTest {

    @Test
    public void networkChangeReachesListeners() {
        final List<int[]> changes = new ArrayList<>();
        NetworkMonitor.NetworkListener listener = new NetworkMonitor.NetworkListener() {
            @Override
            public void onNetworkChanged(int current, int last) {
                changes.add(new int[]{current, last});
            }
        };
        // The monitor is started before the listener is added, and the looper is idled, so any
        // work posted at start-up has already run before the network is changed.
        NetworkMonitor.start(RcsApp.instance);
        NetworkMonitor.addListener(listener);
        TestClient.idle();
        ConnectivityManager cm = (ConnectivityManager) RcsApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for a device with no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        RcsApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idleFor advances the looper clock by a second, so tasks posted with a delay of up to
        // that long run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(NetworkMonitor.hasNetwork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RcsApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestClient.idle();
        // The current network is encoded as the connection type shifted left by 8 bits;
        // TYPE_MOBILE is 0, so the expected value is 0 << 8 = 0.
        assertEquals(ConnectivityManager.TYPE_MOBILE << 8, NetworkMonitor.getCurrentNetwork());
        // Only the last recorded change is checked, since earlier broadcasts may also have
        // produced entries; the pair {0, -2} is the mobile network now, with -2 as the value the
        // test expects for the previous, absent network.
        assertArrayEquals("a mobile network after none is news", new int[]{ConnectivityManager.TYPE_MOBILE << 8, -2},
                changes.get(changes.size() - 1));
        assertTrue(NetworkMonitor.hasNetwork());
        NetworkMonitor.removeListener(listener);
        TestClient.idle();
    }

    @Test
    public void simReadinessReachesListeners() {
        final List<Boolean> ready = new ArrayList<>();
        SimStateMonitor.SimStateListener listener = new SimStateMonitor.SimStateListener() {
            @Override
            public void onSimStateChanged(int simState) {
            }

            @Override
            public void onSimReadyChanged(boolean isReady) {
                ready.add(isReady);
            }
        };
        // Readiness values are collected in the order they arrive; onSimStateChanged is left empty
        // because only readiness is checked.
        SimStateMonitor.addListener(listener);
        TelephonyManager tm = (TelephonyManager) RcsApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The action is given as a raw string, and the receiver reads the SIM state from the
        // shadowed TelephonyManager rather than from intent extras, since none are set.
        RcsApp.instance.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        TestClient.idle();
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        RcsApp.instance.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        TestClient.idle();
        SimStateMonitor.removeListener(listener);
        // Exactly two entries, true then false, means one callback per broadcast and none at the
        // moment the listener was added; a report at registration would make the size three.
        assertEquals(2, ready.size());
        assertTrue(ready.get(0));
        assertEquals(false, ready.get(1));
    }
}
