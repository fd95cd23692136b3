/*
 * Turns raw sensor orientation degrees into one of four rotation values, 0 to 3, and reports each
 * change to a callback one second later through a shared handler. enableRotation seeds the current
 * rotation, reads the system auto-rotate setting, registers a SettingObserver so that setting
 * stays current, and starts the sensor. disable stops both the sensor and the observer. While
 * auto-rotate is off, sensor events are ignored.
 */
package com.zenrimex.rcs.call.module.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * 屏幕旋转处理
 */
public class RotationListener extends OrientationEventListener implements
        SettingObserver.SettingListener {

    /**
     * One static handler serves every instance. Message what 1 carries the new rotation in arg1,
     * the old one in arg2 and the callback in obj.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int currentRotation = msg.arg1;
                int previousRotation = msg.arg2;
                RotationCallback callback = (RotationCallback) msg.obj;
                callback.onRotationChanged(currentRotation, previousRotation);
            }
        }
    };

    /**
     * 该属性取值：0/1/2/3，分别代表竖屏/右横屏/倒置屏/左横屏
     */
    public int rotation;

    /**
     * 0-禁止 1-启用
     */
    private int autoRotateEnabled;
    private final Context context;
    private final SettingObserver observer;
    private WeakReference<RotationCallback> listenerRef;

    /**
     * The handler given here only runs the setting observer's onChange. Rotation callbacks go
     * through the static handler.
     */
    public RotationListener(Context context, Handler handler) {
        super(context);

        this.context = context;

        this.observer = new SettingObserver(handler);
        this.observer.setListener(this);
    }

    public void setListener(RotationCallback listener) {
        // Held weakly, so the caller must keep its own reference or rotation events are dropped
        // without notice.
        this.listenerRef = listener == null ? null : new WeakReference<RotationCallback>(listener);
    }

    public RotationCallback getListener() {
        return this.listenerRef == null ? null : this.listenerRef.get();
    }

    public void enableRotation(int rotation) {
        // Sets the baseline for the first comparison without a callback. For example, enabling
        // with 0 and then tilting to 90 degrees reports (3, 0).
        this.rotation = rotation;

        ContentResolver cr = this.context.getContentResolver();
        try {
            autoRotateEnabled = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting counts as auto-rotate on.
            autoRotateEnabled = 1; /* 默认开启 */
            e.printStackTrace();
        }
        // From here on onSettingChanged keeps autoRotateEnabled current until disable unregisters
        // the observer.
        this.observer.register(cr, Settings.System.ACCELEROMETER_ROTATION);

        enable();
    }

    @Override
    public void disable() {
        super.disable();
        this.observer.unregister(this.context.getContentResolver());
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // rotation is left unchanged while auto-rotate is off, so turning it back on compares
        // against the last rotation seen.
        if (autoRotateEnabled == 0) { // 系统禁止自动旋转
            return;
        }

        RotationCallback l = getListener();
        // A device lying flat reports no orientation (-1) and keeps the rotation it had.
        if (l == null || orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Mapping: 45-134 gives 3, 135-224 gives 2, 225-314 gives 1, and anything else gives 0.
        // That includes 315-359 and 0-44.
        int old = rotation;
        if (orientation >= 45 && orientation < 315) {
            if (orientation >= 45 && orientation < 135) {
                this.rotation = 3;
            } else if (orientation >= 135 && orientation < 225) {
                this.rotation = 2;
            } else if (orientation >= 225 && orientation < 315) {
                this.rotation = 1;
            }
        } else {
            this.rotation = 0;
        }

        if (rotation != old) {
            // If a delivery for this callback is still waiting, every pending what-1 message is
            // removed. So 0 to 3 and then 3 to 2 within 1000 ms drops (3, 0) and delivers only (2,
            // 3).
            if (handler.hasMessages(1, l)) {
                handler.removeMessages(1);
            }

            Message msg = Message.obtain(handler);
            msg.what = 1;
            msg.obj = l;
            msg.arg1 = this.rotation;
            msg.arg2 = old;
            handler.sendMessageDelayed(msg, 1000L);
        }
    }

    @Override
    public void onSettingChanged(SettingObserver observer) {
        try {
            // Re-read on each change, because the observer passes no value.
            this.autoRotateEnabled = Settings.System.getInt(this.context
                    .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            autoRotateEnabled = 1;
            e.printStackTrace();
        }
    }

    public interface RotationCallback {
        void onRotationChanged(int cR, int pR);
    }
}
