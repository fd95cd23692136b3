/*
 * Plays an empty file through RingtonePlayer under Robolectric, fakes the end of playback with the
 * shadow player's completion listener, and checks that a second play starts a player that is
 * actually playing.
 */
package com.zenrimex.rcs.call.module.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RingtonePlayerTest {

    @After
    public void tearDown() {
        // The player is held in a static field, so stopping it here keeps one test's playback from
        // reaching the next.
        RingtonePlayer.stopAll();
    }

    @Test
    public void aRingAfterOneThatRanOutPlaysAgain() throws IOException {
        // Every data source reports a 1000 ms duration and no preparation delay, so an empty file
        // is enough to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Context app = RuntimeEnvironment.getApplication();
        File ring = new File(app.getFilesDir(), "ring.ogg");
        assertTrue(ring.createNewFile());
        assertTrue(RingtonePlayer.playFile(app, ring.getPath()));
        shadowOf(RingtonePlayer.mediaPlayer).invokeCompletionListener();
        assertTrue(RingtonePlayer.playFile(app, ring.getPath()));
        assertTrue(RingtonePlayer.mediaPlayer.isPlaying());
    }
}
