package com.zenrimex.rcs.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.login.listener.LoginStateListener;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.model.ContactPhoneCache;
import com.zenrimex.rcs.ui.model.RecentCallLogs;
import com.zenrimex.uc.notify.NotificationController;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Starts the client as LicenseManager does once a licence is in place, and logs in. */
public final class TestClient implements LoginStateListener {
    public final List<int[]> states = new ArrayList<>();
    public int loggedOut;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The state that lives once per process (the call log model, the shown tab, the phone cache)
     * starts again for this test's application, as in a new process.
     */
    public static void restartModels() {
        try {
            java.lang.reflect.Field context = RecentCallLogs.class.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, null);
            java.lang.reflect.Field tab = MainActivity.class.getDeclaredField("currentTab");
            tab.setAccessible(true);
            tab.set(null, 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RecentCallLogs.init(RcsApp.instance);
        ContactPhoneCache.clearCache();
    }

    /**
     * The client as after a licence, on a device with Wi-Fi, whose state the system hands to each
     * new receiver as a sticky broadcast; notifications go to this test's application.
     */
    public static TestClient start() {
        restartModels();
        ConnectivityManager cm = (ConnectivityManager) RcsApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RcsApp.instance.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationController.getInstance().detach();
        NotificationController.getInstance().attach(RcsApp.instance);
        if (LicenseManager.installLicense(RcsApp.instance) != 901) {
            throw new IllegalStateException("client did not start");
        }
        idle();
        TestClient client = new TestClient();
        LoginManager.addListener(client);
        return client;
    }

    public TestClient login(String user) {
        LicenseManager.configureAccountSimple(user, "secret", "127.0.0.1", 0, 5060);
        idle();
        return this;
    }

    public void stop() {
        LoginManager.removeListener(this);
    }

    @Override
    public void onRegStateChanged(int regStat, int statCode) {
        states.add(new int[]{regStat, statCode});
    }

    @Override
    public void onLoggedOut() {
        loggedOut++;
    }
}
