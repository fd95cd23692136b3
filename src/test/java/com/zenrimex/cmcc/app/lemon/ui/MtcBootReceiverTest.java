/*
 * A Robolectric test that sends boot-completed and media-mounted broadcasts to MtcBootReceiver and
 * records which service it starts. The cases checked are: no saved user starts nothing, and with a
 * saved user the action that starts RcsAppService depends on the stored data-directory preference.
 */
package com.zenrimex.cmcc.app.lemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.RcsAppService;
import com.zenrimex.rcs.ui.TestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MtcBootReceiverTest {

    /**
     * The application shadow's started-service record is cleared first, so any intent found
     * afterwards comes from this broadcast alone. The method returns that service's class name, or
     * null when nothing was started.
     */
    private String serviceStartedBy(String action) {
        shadowOf(RcsApp.instance).clearStartedServices();
        new MtcBootReceiver().onReceive(RcsApp.instance, new Intent(action));
        Intent started = shadowOf(RcsApp.instance).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void startsServiceOnlyForSavedUserAndMatchingStorage() {
        // This starts and stops the test client, which leaves the application initialised before
        // the receiver runs.
        TestClient.start().stop();
        LoginManager.setLoginUser(null);
        assertNull(serviceStartedBy(Intent.ACTION_BOOT_COMPLETED));
        assertNull(serviceStartedBy(Intent.ACTION_MEDIA_MOUNTED));

        // With a user saved and no data-directory preference, only media-mounted starts the
        // service.
        LoginManager.setLoginUser("1001");
        assertNull(serviceStartedBy(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(RcsAppService.class.getName(), serviceStartedBy(Intent.ACTION_MEDIA_MOUNTED));

        // After the data-directory key is stored as "data", the result flips: boot-completed
        // starts the service and media-mounted does not.
        RcsApp.instance.getSharedPreferences("mtc_data_directory", Context.MODE_PRIVATE)
                .edit().putString("mtc_data_directory_key", "data").commit();
        assertEquals(RcsAppService.class.getName(), serviceStartedBy(Intent.ACTION_BOOT_COMPLETED));
        assertNull(serviceStartedBy(Intent.ACTION_MEDIA_MOUNTED));
    }
}
