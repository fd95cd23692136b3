/*
 * Writes a set of values into one user's profile through the RcsSettings singleton and checks that
 * another user's profile still shows defaults. It then reopens the first profile and expects every
 * value back, codec order included.
 */
package com.zenrimex.rcs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrimex.rcs.ui.TestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RcsSettingsTest {

    @Test
    public void valuesSavedToProfileComeBackAfterReopen() {
        // Starts and stops a client once so its setup has run before any profile is opened.
        TestClient.start().stop();
        RcsSettings settings = RcsSettings.getInstance();
        // Setters change the open profile; saveSettings stores them before another open switches
        // users.
        settings.open("2001");
        settings.setNickName("Ann");
        settings.setHeartbeatTmr(60);
        settings.setWifiHeartbeatTmr(45);
        settings.setSubsRegEvnt(true);
        settings.setAudioRtcpMuxEnable(true);
        settings.setVideoWidth(1280);
        settings.setVideoHeight(720);
        settings.setSessionTimerRefresh(900);
        settings.setAudioCodecs(new ArrayList<>(Arrays.asList("PCMU", "AMR")));
        settings.saveSettings();

        // A different user sees heartbeat 90 and rtcp-mux off, so the saved values belong to 2001
        // alone.
        settings.open("2002");
        assertEquals(90, settings.getHeartbeatTmr());
        assertFalse(settings.isAudioRtcpMuxEnable());

        settings.open("2001");
        assertEquals("Ann", settings.getNickName());
        assertEquals(60, settings.getHeartbeatTmr());
        assertEquals(45, settings.getWifiHeartbeatTmr());
        assertTrue(settings.isSubsRegEvnt());
        assertTrue(settings.isAudioRtcpMuxEnable());
        assertFalse("rtcp-mux leaves audio RED alone", settings.isAudioRed());
        assertEquals(1280, settings.getVideoWidth());
        assertEquals(720, settings.getVideoHeight());
        assertEquals(900, settings.getSessionTimerRefresh());
        assertEquals(Arrays.asList("PCMU", "AMR"), settings.getAudioCodecs());
    }
}
