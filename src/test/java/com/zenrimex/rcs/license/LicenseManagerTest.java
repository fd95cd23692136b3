/*
 * Checks that the Robolectric application is the RcsApp instance and that the SDK start result
 * recorded at launch is 901, then checks that a refused activation reports -906 through its
 * callback without creating a license file.
 */
package com.zenrimex.rcs.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.TestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Test
    public void appStartInitializesSdkAndRefusedActivationReports906() {
        assertSame(RuntimeEnvironment.getApplication(), RcsApp.instance);
        assertSame(RcsApp.instance, RcsApp.sApplication);
        assertEquals(901, RcsApp.sdkInitResult);
        assertFalse(LicenseManager.hasLicenseFile(RcsApp.instance));

        // One-element array because the anonymous callback can only write through an effectively
        // final local.
        final int[] result = {0};
        int ret = LicenseManager.activateLicense(RcsApp.instance, "com.example.test", "VoIP SDK ANDRIOD Demo",
                new LicenseManager.ActivationCallback() {
                    @Override
                    public void onResult(int res) {
                        result[0] = res;
                    }
                });
        // The call itself returns 0; the refused outcome only reaches the callback once idle runs
        // the queued work.
        assertEquals(0, ret);
        TestClient.idle();
        assertEquals(-906, result[0]);
        assertFalse(LicenseManager.hasLicenseFile(RcsApp.instance));
    }
}
