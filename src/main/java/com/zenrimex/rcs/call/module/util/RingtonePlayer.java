/*
 * Plays the call ring and vibration for the call module and stops them again. playFile and
 * playResource follow the ringer mode: silent does nothing, vibrate only vibrates, and normal
 * loops the sound on the ring stream and also vibrates when the system setting asks for it or is
 * missing. playResourceLooping skips the ringer mode and vibration and plays on the voice-call
 * stream. All three record the audio manager, and stopAll undoes what any of them started.
 */
package com.zenrimex.rcs.call.module.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;

/**
 * One static player and one static vibrator are shared by every call. Each play replaces the
 * current sound, and stopAll releases both and gives up the audio focus the plays asked for.
 */
public class RingtonePlayer {

    /**
     * Created lazily by the play methods and set back to null by stopAll, so the next play after a
     * stop builds a fresh player.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Fetched on the first vibrate-mode or normal-mode play and kept until stopAll cancels it.
     */
    static Vibrator vibrator;
    /**
     * The manager whose focus was last requested; stopAll gives up focus through it.
     */
    static AudioManager audioManager;

    /**
     * With repeat index 0 the pattern loops: 1000 ms off, then 1000 ms on, until the vibrator is
     * cancelled.
     */
    private final static long[] vibratePattern = {1000L, 1000L};


    /**
     * 播放铃声
     * 
     * @param context
     * @param path
     * @return 返回成功还是失败
     */
    public static boolean playFile(final Context context, final String path) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested before the ringer mode is read, so it is held even in silent mode
        // until stopAll gives it up.
        am.requestAudioFocus(null,
                AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager = am;

        // In silent mode nothing plays and the method still returns true.
        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            break;
        case AudioManager.RINGER_MODE_VIBRATE: {
            if (vibrator == null) {
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            // In vibrate mode the pattern starts without any check of the vibrate-when-ringing
            // setting.
            vibrator.vibrate(vibratePattern, 0);
            break;
        }
        case AudioManager.RINGER_MODE_NORMAL: {
            if (vibrator == null) {
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            try {
                // Vibration joins the sound when the setting reads 1. If the setting is absent,
                // the catch below vibrates as well.
                if (Settings.System.getInt(context.getContentResolver(),
                        Settings.System.VIBRATE_WHEN_RINGING) == 1) {
                    vibrator.vibrate(vibratePattern, 0);
                }
            } catch (Settings.SettingNotFoundException e) {
                vibrator.vibrate(vibratePattern, 0);
            }
            // Reuses the shared player. One that is still playing is stopped, and any used one is
            // reset before taking the new source.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Looping keeps the ring going until stopAll or another play resets the player.
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            try {
                // A missing or unplayable file returns false, but any vibration started above
                // keeps running.
                File f = new File(path);
                if (!f.exists()) {
                    return false;
                }
                mediaPlayer.setDataSource(path);
                // prepare is synchronous, so an unreadable file fails here, before start is
                // reached.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            break;
        }
        }
        // True means the ringer mode was handled: in normal mode, that the sound started.
        return true;
    }

    /**
     * 播放铃声
     * 
     * @param context
     * @param resourceId
     * @return 播放是否可用
     */
    public static boolean playResource(final Context context, final int resourceId) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null,
                AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager = am;

        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            break;
        case AudioManager.RINGER_MODE_VIBRATE: {
            if (vibrator == null) {
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(vibratePattern, 0);
            break;
        }
        case AudioManager.RINGER_MODE_NORMAL: {
            if (vibrator == null) {
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            try {
                if (Settings.System.getInt(context.getContentResolver(),
                        Settings.System.VIBRATE_WHEN_RINGING) == 1) {
                    vibrator.vibrate(vibratePattern, 0);
                }
            } catch (Settings.SettingNotFoundException e) {
                vibrator.vibrate(vibratePattern, 0);
            }

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            try {
                AssetFileDescriptor afd = context.getResources()
                        .openRawResourceFd(resourceId);
                // openRawResourceFd gives null for a compressed resource, and that case returns
                // false without playing.
                if (afd == null) {
                    return false;
                }
                try {
                    mediaPlayer.setDataSource(
                            afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getLength());
                } finally {
                    // The descriptor can be closed once setDataSource has returned or failed. The
                    // player keeps its own reference.
                    afd.close();
                }

                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            break;
        }
        }

        // Same meaning as in playFile: the ringer mode was handled, and silent and vibrate modes
        // count as handled.
        return true;
    }

    /**
     * 播放音频
     * 
     * @param context
     * @param resourceId
     * @param looping 是否循环播放
     */
    public static void playResourceLooping(Context context, int resourceId, boolean looping) {
        // Shares the player with the ringtone methods, so this call cuts off a ringing tone but
        // not a running vibration.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        mediaPlayer.setLooping(looping);
        // The voice-call stream and its matching focus request set this apart from the ringtone
        // methods, and the caller decides whether it loops.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager = am;
        // Failures are only printed, so the caller gets no signal that nothing is playing.
        try {
            AssetFileDescriptor afd = context.getResources()
                    .openRawResourceFd(resourceId);
            try {
                mediaPlayer.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength());
            } finally {
                afd.close();
            }

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止所有播放
     */
    public static void stopAll() {
        if (mediaPlayer != null) {
            // Stopped, reset and released in that order, then dropped so later plays start from a
            // new player.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            // Cancelling ends the repeating pattern, which would otherwise keep going.
            vibrator.cancel();
            vibrator = null;
        }
        if (audioManager != null) {
            // The null listener matches the null that each play method passes to
            // requestAudioFocus.
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
    }
}
