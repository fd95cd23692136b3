/*
 * Captures microphone audio and plays speaker audio through the platform AudioRecord and
 * AudioTrack, each on its own thread at urgent-audio priority. inputStart builds and starts a
 * recorder, then runs a thread that reads 10 ms frames of 16-bit mono into a direct buffer and
 * passes each one to ZmfAudio.onInput. It also watches frame timing and silence and reports
 * problems through Zmf.audioErrorOccurred. outputStart mirrors this: its thread asks
 * ZmfAudio.onOutput for each frame and writes it to the track. Each stop method clears a volatile
 * flag, waits briefly for the thread and drops the device field, while the thread itself stops and
 * releases its device. Only one input and one output can be active at a time.
 */
package com.zenrimex.cmcc.app.zmf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//Android AudioRecord/AudioTrack音频设备访问接口
//基本原理：Java层申请和读写，使用buffer，不使用array防止被gc处理
//实现相应的音频回调（这里4个接口实现的是：inputStart/inputStop/outputStart/outputStop）
//使用标准java的audioRecord和audioTrack处理麦克风和扬声器
class AudioStd extends Audio {
    private AudioRecord _record;
    private String _micId;
    private int _micRateHz;
    private ByteBuffer _micBuffer;
    /**
     * Checked on every pass of the capture loop; inputStop clears it to end the thread.
     */
    private volatile boolean _recording;
    private Thread _micThread;
    private AudioTrack _track;
    private String _spkId;
    private int _spkRateHz;
    private ByteBuffer _spkBuffer;
    /**
     * Heap copy of _spkBuffer, used when the buffer has no backing array; kept between sessions
     * and only replaced when too small.
     */
    private byte[] _spkTmpBuf;
    private volatile boolean _playing;
    private Thread _spkThread;
    private AudioManager _audioMgr;

    /**
     * Passed as the AudioTrack session on API 16 and above; within this class it is only ever
     * assigned 0, in inputStop.
     */
    private int _sessionId;
    private AcousticEchoCanceler _AEC;
    private AutomaticGainControl _AGC;

    AudioStd(Context context) {
        ZmfAudio.logInfo("Use Java Audio");
        _audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * inputstart
     * 开启麦克风并启动录音线程，采集到的音频数据通过ZmfAudio.onInput回调上来

     @param inputId  输入设备ID
     @param rateHz   采样率，小于等于0时使用16000
     @return         成功：0，设备ID无效或已开启：-1，AudioRecord初始化失败：-2
     **/
    @Override
    @SuppressLint("NewApi")
    int inputStart(final String inputId, int rateHz, int channels, int sessionId, int bufSize) {
        //根据inputId获取音频源类型
        int inputType = inputGetAudioSource(inputId);
        // A negative source from inputGetAudioSource means an unknown id, and it is rejected
        // before any device is created.
        if (inputType < 0) {
            ZmfAudio.logError("invalid inputId");
            return -1;
        }
        // _record is checked as well as the flag, so a recorder that was created but not yet
        // cleared also blocks a second start.
        if (_recording || _record != null) {
            ZmfAudio.logError("audio input already start!");
            return -1;
        }

        //使用java的AudioRecord
        int minBufSize = AudioRecord.getMinBufferSize(
                rateHz > 0 ? rateHz : 16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        //android 4.1以下缓冲区取最小值的2倍
        if (android.os.Build.VERSION.SDK_INT < 16) {
            // The same doubling is applied to the AudioTrack size in outputStart.
            minBufSize *= 2;
        }
        _record = new AudioRecord(
                inputType,
                rateHz > 0 ? rateHz : 16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufSize);
        if (_record == null) {
            return -1;
        }

        ZmfAudio.logInfo("audiorecord new inputId=" + inputId);
        // The same 16000 Hz fallback is used for sizing and construction, so the stored rate
        // matches the device.
        _micRateHz = rateHz > 0 ? rateHz : 16000;

        //如果android版本不低于android4.1，即API>=16
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            ZmfAudio.logInfo("audiorecord for fix mute packet.");
        }

        // Both fields are nulled on failure so the _record guard does not block the next
        // inputStart.
        if (_record.getState() != AudioRecord.STATE_INITIALIZED) {
            _record.release();
            _record = null;
            _AEC = null;
            _AGC = null;
            ZmfAudio.logError("AudioRecord state !=  STATE_INITIALIZED");
            return -2;
        }
        _micId = inputId;
        ZmfAudio.logInfo("AudioRecord start begin");
        //开启Android的语音录制，接下来就是读语音数据
        _record.startRecording();
        // The buffer allocated next holds 10 ms of 16-bit mono, which is rate/100 samples times 2
        // bytes; at 16000 Hz that is 160 samples, or 320 bytes. It is direct, so it sits outside
        // the Java heap.
        ZmfAudio.logInfo("AudioRecord start end");

        //定义语音数据Buffer，接收从麦克风读上来的语音数据
        _micBuffer = ByteBuffer.allocateDirect(_micRateHz / 100 * 2).order(ByteOrder.nativeOrder());

        //立马开启本地音频录制线程
        _recording = true;
        // _recording is set before start so the loop does not exit at once. The thread keeps its
        // own reference to the recorder and does the stop and release itself, because inputStop
        // only nulls the field.
        _micThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final AudioRecord record = _record;
                // rateMs stays 1, so the timing window below is 400 to 1600 ms for 100 frames,
                // where about 1000 ms is expected.
                int rateMs = 1;

                //看看系统是否支持设置录制线程优先级
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    ZmfAudio.logError("Set record thread priority failed: " + e.getMessage());
                }

                int result;
                long lastTime = SystemClock.elapsedRealtime();
                int checkTimer = 0;
                int errorTimer = 0;
                int invalidTimer = 0;
                // Silence checking runs only while muteMs is positive. The first frame with a
                // positive word sets it to 0, and a mute report sets it to -1; either one ends
                // checking for this session.
                int muteMs = 1;
                while (_recording) {
                    //从系统录音API获取语音数据
                    result = record.read((ByteBuffer) ((Buffer) _micBuffer).rewind(), _micBuffer.capacity());
                    if (result < 0) {
                        ++errorTimer;
                    }

                    //MIC音频输入采集回语音数据上来
                    ZmfAudio.onInput(_micId, _micRateHz, 1, _micBuffer, 0, 0, 0);

                    // At 10 ms per frame, 100 frames give a check about once a second.
                    if (++checkTimer >= 100) {
                        checkTimer = 0;

                        //每100帧的实际耗时不在400~1600ms之间视为异常
                        long t = SystemClock.elapsedRealtime();
                        long ms = t - lastTime;
                        // Example: 100 frames taking 350 ms count as invalid. invalidTimer is
                        // never reset by a good window, so any 10 out-of-range windows cause a
                        // report, after which counting starts again.
                        if (ms < 100 * rateMs * 4
                                || ms > 100 * rateMs * 16) {
                            ++invalidTimer;
                            if (invalidTimer >= 10) {
                                invalidTimer = 0;
                                Zmf.audioErrorOccurred("input " + _micId + ":invalid ms " + ms);
                            }
                        }
                        lastTime = t;

                        // Read failures are logged once per window, and result shows only the last
                        // read's value.
                        if (errorTimer > 0) {
                            ZmfAudio.logError("AudioRecord read failed count: " + errorTimer + " result: " + result);
                            errorTimer = 0;
                        }
                    }

                    if (muteMs > 0) {
                        //检查语音是不是mute掉了
                        int i = _micRateHz / 100 * 2 - 4;
                        for (; i >= 0; i -= 4) {
                            if (_micBuffer.getInt(i) > 0) {
                                break;
                            }
                        }
                        if (i < 0) {
                            // muteMs counts silent samples: at 16000 Hz it gains 160 per frame
                            // against a limit of 160000. Starting from 1, the report fires after
                            // 1000 silent frames, which is 10 s.
                            muteMs += _micRateHz / 100;
                            if (muteMs > _micRateHz * 10) {
                                muteMs = -1;
                                Zmf.audioErrorOccurred("input " + _micId + ":mute audio ");
                            }
                        } else {
                            muteMs = 0;
                        }
                    }
                }
                //停止音频录制
                if (record.getState() != AudioRecord.STATE_UNINITIALIZED
                        && record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    try {
                        ZmfAudio.logInfo("AudioRecord stop start");
                        record.stop();
                        ZmfAudio.logInfo("AudioRecord stop end");
                    } catch (IllegalStateException e) {
                        ZmfAudio.logError("AudioRecord stop failed: " + e.getMessage());
                    }
                }
                //释放AudioRecord
                ZmfAudio.logInfo("AudioRecord release start");
                record.release();
                ZmfAudio.logInfo("AudioRecord release end");
            }
        });
        _micThread.start();

        return 0;
    }

    /**
     * inputstop
     * 关闭麦克风，停止录音线程

     @param inputId  输入设备ID，需与开启时的ID一致
     @return         成功：0， 失败：-1
     **/
    @Override
    int inputStop(String inputId) {
        int ret;

        // Only the running session's own id can stop it; any other id, or no session, returns -1.
        if (_recording
                && _micId != null
                && _micId.equals(inputId)) {
            _recording = false;
            _sessionId = 0;
            try {
                // join waits at most 100 ms, so the thread may still be stopping and releasing its
                // recorder after this method returns.
                _micThread.join(100);
            } catch (InterruptedException e) {
                ZmfAudio.logError("AudioRecord Thread join failed: " + e.getMessage());
            }
            _micThread = null;
            _record = null;

            ZmfAudio.onInputDidStop(inputId);
            ret = 0;
        } else {
            ret = -1;
        }

        return ret;
    }

    @Override
    int inputStopAll() {
        int ret = 0;

        // Returns 0 when no input is running.
        if (_recording && _micId != null) {
            ret = inputStop(_micId);
        }
        return ret;
    }
    /**
     * outputStart
     * 开启扬声器并启动播放线程，播放的音频数据通过ZmfAudio.onOutput获取

     @param outputId  输出设备ID
     @param rateHz    采样率，小于等于0时使用16000
     @return          成功：0，设备ID无效或已开启：-1，AudioTrack初始化失败：-2
     **/
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    int outputStart(final String outputId, int rateHz, int channels) {
        int outputType = outputGetStreamType(outputId);
        // outputGetStreamType returns a negative value for an unknown id, and the stop-state guard
        // below mirrors inputStart.
        if (outputType < 0) {
            ZmfAudio.logError("invalid outputId");
            return -1;
        }
        if (_playing || _track != null) {
            ZmfAudio.logError("audio output already start!");
            return -1;
        }

        //使用标准java的AudioTrack
        int minBufSize = AudioTrack.getMinBufferSize(
                rateHz > 0 ? rateHz : 16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        //android 4.1以下缓冲区取最小值的2倍
        if (android.os.Build.VERSION.SDK_INT < 16) {
            minBufSize *= 2;
        }

        //参考Android的AudioTrack文档
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            _track = new AudioTrack(
                    outputType,
                    rateHz > 0 ? rateHz : 16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufSize,
                    AudioTrack.MODE_STREAM,
                    _sessionId);
            ZmfAudio.logInfo("AudioTrack new outputId =" + outputId + "android version >= 16");
        } else {
            _track = new AudioTrack(
                    outputType,
                    rateHz > 0 ? rateHz : 16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufSize,
                    AudioTrack.MODE_STREAM);
            ZmfAudio.logInfo("AudioTrack new outputId =" + outputId);
        }
        if (_track == null) {
            return -1;
        }
        // The track is released and nulled so a later outputStart is not blocked by the _track
        // guard; the method returns -2.
        if (_track.getState() != AudioTrack.STATE_INITIALIZED) {
            _track.release();
            _track = null;
            ZmfAudio.logError("AudioTrack state !=  STATE_INITIALIZED");
            return -2;
        }

        // Rate falls back to 16000 Hz, the same value used to build the track.
        _spkRateHz  = rateHz > 0 ? rateHz : 16000;
        _spkId = outputId;

        //开启音频系统的播放设备
        ZmfAudio.logInfo("AudioTrack play start");
        _track.play();
        ZmfAudio.logInfo("AudioTrack play end");

        //定义传递给系统播放的语音数据Buffer
        _spkBuffer = ByteBuffer.allocateDirect(_spkRateHz / 100 * 2).order(ByteOrder.nativeOrder());
        // Direct buffers usually have no backing array, so the temporary array is created or grown
        // to capacity here and then reused.
        if(!_spkBuffer.hasArray() && (_spkTmpBuf == null || _spkTmpBuf.length < _spkBuffer.capacity())){
            _spkTmpBuf = new byte[_spkBuffer.capacity()];
        }

        //开启语音播放本地控制线程
        _playing = true;
        // The loop ends when outputStop clears _playing or a write fails. After a failure the
        // thread stops and releases the track, but _playing stays true until outputStop is called.
        _spkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final AudioTrack track = _track;
                boolean result = true;

                //设置播放语音的本地线程优先级
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                } catch (Exception e) {
                    ZmfAudio.logError("Set play thread priority failed: " + e.getMessage());
                }

                while (_playing && result) {
                    //获取要播放的语音数据
                    ZmfAudio.onOutput(_spkId, _spkRateHz, 1, _spkBuffer);

                    //将语音数据写入到系统的播放设备
                    int offset = 0;
                    // Writes repeat until the whole frame is accepted, with offset counting the
                    // bytes written so far.
                    while (result
                            && _playing
                            && offset < _spkBuffer.capacity()) {
                        try {
                            int bytes;
                            // The array path writes straight from the backing array, shifted by
                            // arrayOffset.
                            if(_spkBuffer.hasArray()){
                                bytes = track.write(
                                        _spkBuffer.array(),
                                        _spkBuffer.arrayOffset() + offset,
                                        _spkBuffer.capacity() - offset);
                            }else{
                                ((Buffer) _spkBuffer).rewind();
                                // The whole frame is copied again on each pass and then written
                                // from offset. Example with 320 bytes: if the first write takes
                                // 200, the next pass copies all 320 and writes the remaining 120
                                // from index 200.
                                _spkBuffer.get(_spkTmpBuf, 0, _spkBuffer.capacity());
                                bytes = track.write(_spkTmpBuf, offset, _spkBuffer.capacity() - offset);
                            }
                            // Only the two error codes end playback; any other count, including 0,
                            // is added to offset and the loop tries again.
                            switch (bytes) {
                            case AudioTrack.ERROR_INVALID_OPERATION:
                                ZmfAudio.logError("Invalid AudioTrack.write()");
                                result = false;
                                break;
                            case AudioTrack.ERROR_BAD_VALUE:
                                ZmfAudio.logError("Bad arguments to AudioTrack.write()");
                                result = false;
                                break;
                            default:
                                offset += bytes;
                                break;
                            }
                        } catch (Exception e) {
                            ZmfAudio.logError("AudioTrack write failed: " + e.getMessage());
                            result = false;
                            break;
                        }
                    }
                }

                // This follows the same rule as the recorder: stop only if the track is
                // initialized and not already stopped, then always release.
                if (track.getState() != AudioTrack.STATE_UNINITIALIZED
                        && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        ZmfAudio.logInfo("AudioTrack stop start");
                        track.stop();
                        ZmfAudio.logInfo("AudioTrack stop end");
                    } catch (IllegalStateException e) {
                        ZmfAudio.logError("AudioTrack stop failed: " + e.getMessage());
                    }
                }

                ZmfAudio.logInfo("AudioTrack release begin");
                track.release();
                ZmfAudio.logInfo("AudioTrack release end");
            }
        });
        _spkThread.start();

        return 0;
    }

    /**
     * outputStop
     * 关闭扬声器，停止播放线程

     @param outputId  输出设备ID，需与开启时的ID一致
     @return          成功：0， 失败：-1
     **/
    @Override
    int outputStop(String outputId) {
        int ret;

        // The id must match the running output session, as in inputStop.
        if (_playing
                && _spkId != null
                && _spkId.equals(outputId)) {
            _playing = false;
            try {
                // The wait is capped at 100 ms, so the thread may still be stopping and releasing
                // the track after return.
                _spkThread.join(100);
            } catch (InterruptedException e) {
                ZmfAudio.logError("AudioTrack Thread join failed: " + e.getMessage());
            }
            _spkThread = null;
            ZmfAudio.onOutputDidStop(outputId);
            _track = null;

            ret = 0;
        } else {
            ret = -1;
        }

        return ret;
    }

    @Override
    int outputStopAll() {
        int ret = 0;
        // Returns 0 when no output is running.
        if (_playing && _spkId != null) {
            ret = outputStop(_spkId);
        }
        return ret;
    }
}
