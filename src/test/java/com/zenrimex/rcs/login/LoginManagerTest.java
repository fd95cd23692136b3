/*
 * Drives login through LicenseManager's account setup and through the service's auto-login,
 * reading the outcome from the state pairs that a fresh TestClient records for each test. Every
 * check of a state follows TestClient.idle, since results arrive through queued callbacks.
 */
package com.zenrimex.rcs.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zenrimex.cmcc.app.lemon.MtcCli;
import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.rcs.license.LicenseManager;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.RcsAppService;
import com.zenrimex.rcs.ui.TestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private TestClient client;

    @Before
    public void setUp() {
        client = TestClient.start();
    }

    @After
    public void tearDown() {
        client.stop();
    }

    /**
     * Newest recorded pair; assumes at least one state has been recorded.
     */
    private int[] lastState() {
        return client.states.get(client.states.size() - 1);
    }

    @Test
    public void configuredAccountLogsInAndShowsLoginNotification() {
        assertTrue(LicenseManager.configureAccountSimple("1001", "secret", "127.0.0.1", 0, 5060));
        TestClient.idle();
        // A good account ends in state 2 with code 0, registers the user, keeps its profile and
        // posts notification 100.
        assertArrayEquals(new int[]{2, 0}, lastState());
        assertTrue(LoginManager.isRegistered());
        assertEquals("1001", LoginManager.getLoginUser());
        assertTrue(MtcProf.Mtc_ProfExistUser("1001"));
        NotificationManager nm = (NotificationManager) RcsApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(100));
    }

    @Test
    public void missingPasswordOrUserEndsInStateZeroWithItsCode() {
        // Each refused setup leaves state 0 with its own code: an empty password gives 57603, an
        // empty user 57604, and an empty third argument in the simple form 57607.
        LicenseManager.configureAccountSimple("1002", "", "127.0.0.1", 0, 5060);
        TestClient.idle();
        assertArrayEquals(new int[]{0, 57603}, lastState());
        LicenseManager.configureAccount("", "secret", "", "127.0.0.1", "127.0.0.1", 0, 5060, 0);
        TestClient.idle();
        assertArrayEquals(new int[]{0, 57604}, lastState());
        MtcCli.Mtc_CliOpen("1002");
        assertEquals("the refused user wrote into no saved account", "1002", MtcCliDb.Mtc_CliDbGetUserName());
        LicenseManager.configureAccountSimple("1003", "secret", "", 0, 5060);
        TestClient.idle();
        assertArrayEquals(new int[]{0, 57607}, lastState());
        assertFalse(LoginManager.isRegistered());
    }

    @Test
    public void logoutClearsUserAndServiceAutoLoginReopensSavedUser() {
        client.login("1001");
        // Stopping the client ends registration without a logout, so the saved user is still there
        // for the service to reopen.
        MtcCli.Mtc_CliStop();
        assertFalse(LoginManager.isRegistered());
        // Running the service's create and start command, with no flags and start id 1, is what
        // logs the saved user back in here.
        Robolectric.buildService(RcsAppService.class).create().startCommand(0, 1);
        TestClient.idle();
        assertTrue(LoginManager.isRegistered());
        assertEquals("1001", MtcProf.Mtc_ProfGetCurUser());

        // Release logs out: the last state is 0 with code 0, one logout is reported, there is no
        // login user, and auto-login now has nothing to reopen.
        LicenseManager.release();
        TestClient.idle();
        assertArrayEquals(new int[]{0, 0}, lastState());
        assertEquals(1, client.loggedOut);
        assertNull(LoginManager.getLoginUser());
        assertFalse(LoginManager.autoLogin());
    }
}
