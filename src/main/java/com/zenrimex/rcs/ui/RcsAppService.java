/*
 * A started service that keeps the saved user logged in. Each start command calls autoLogin, and
 * while the service exists it listens to NetworkMonitor and calls autoLogin again whenever a
 * change leaves a network available.
 */
package com.zenrimex.rcs.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.util.NetworkMonitor;

/**
 * Keeps the client logged in: logs the saved user in when started and again when a network comes
 * back.
 */
public class RcsAppService extends Service implements NetworkMonitor.NetworkListener {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is paired with removeListener in onDestroy, so a destroyed service gets no
        // more callbacks.
        NetworkMonitor.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoginManager.autoLogin();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // autoLogin again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NetworkMonitor.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onNetworkChanged(int current, int last) {
        // Changes that leave no network are ignored, so a login is attempted only when
        // connectivity exists.
        if (NetworkMonitor.hasNetwork()) {
            LoginManager.autoLogin();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
