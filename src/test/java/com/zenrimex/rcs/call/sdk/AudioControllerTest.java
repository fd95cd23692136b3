/*
 * Starts and stops AudioController against the application's AudioManager and watches ZmfAudio's
 * start callbacks. Devices come up asynchronously, so each step polls with TestClient.idle until
 * the expected reports or mode appear. It then checks that start brings up the speaker before the
 * microphone and sets in-communication mode, that stop restores normal mode, and that a second
 * start reports both devices again.
 */
package com.zenrimex.rcs.call.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.zenrimex.cmcc.app.zmf.ZmfAudio;
import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.rcs.ui.TestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    @Test
    public void startAndStopDriveAudioStdThroughZmfAudio() throws InterruptedException {
        // Ids of devices that reported a start, in order; only the two did-start callbacks add to
        // it.
        final List<String> started = new ArrayList<>();
        ZmfAudio.addCallback(new ZmfAudio.Callback() {
            @Override
            public void inputRequestStart(String inputId, int rateHz, int channels, int aec, int agc) {
            }

            @Override
            public void inputRequestStop(String inputId) {
            }

            @Override
            public void inputDidStart(String inputId, int rateHz, int channels) {
                started.add(inputId);
            }

            @Override
            public void outputRequestStart(String outputId, int rateHz, int channels) {
            }

            @Override
            public void outputRequestStop(String outputId) {
            }

            @Override
            public void outputDidStart(String outputId, int rateHz, int channels) {
                started.add(outputId);
            }

            @Override
            public void audioErrorOccurred(String errorInfo) {
            }
        });
        AudioManager am = (AudioManager) RcsApp.instance.getSystemService(Context.AUDIO_SERVICE);
        AudioController.start(RcsApp.instance);
        // Up to 200 rounds of 10 ms, about two seconds, running queued work each round until both
        // devices have reported.
        for (int i = 0; i < 200 && started.size() < 2; i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
        assertEquals("[Speaker, Microphone]", started.toString());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());

        AudioController.stop();
        for (int i = 0; i < 200 && am.getMode() != AudioManager.MODE_NORMAL; i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        AudioController.start(RcsApp.instance);
        // The list is never cleared, so the restarted pair takes it from two entries to four.
        for (int i = 0; i < 200 && started.size() < 4; i++) {
            Thread.sleep(10);
            TestClient.idle();
        }
        assertTrue("stopped devices start again", started.size() == 4);
        AudioController.stop();
    }
}
