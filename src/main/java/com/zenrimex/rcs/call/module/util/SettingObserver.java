/*
 * Watches a single system setting and tells a weakly held listener when it changes. register
 * subscribes to that one setting's URI without descendants and records its name; onChange forwards
 * only the event, so the listener must read the new value itself.
 */
package com.zenrimex.rcs.call.module.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.lang.ref.WeakReference;

/**
 * 系统设置项改变监听
 */
public class SettingObserver extends ContentObserver {

    public static interface SettingListener {

        void onSettingChanged(SettingObserver observer);
    }

    /**
     * 发生变化的key
     */
    public String settingName;
    /**
     * Weak, so the observer does not keep its listener alive; once the listener is collected,
     * changes are ignored.
     */
    private WeakReference<SettingListener> listenerRef;

    public SettingObserver(Handler handler) {
        super(handler);
    }

    public void setListener(SettingListener listener) {
        this.listenerRef = listener == null ? null : new WeakReference<SettingListener>(listener);
    }

    public SettingListener getListener() {
        return this.listenerRef == null ? null : this.listenerRef.get();
    }

    /**
     * 监听SystemSettings变化
     * 
     * @param cr ContentResolver
     * @param name key
     * @see Settings.System
     */
    public void register(ContentResolver cr, String name) {
        cr.registerContentObserver(Settings.System.getUriFor(name), false, this);
        // The name stays set after unregister.
        this.settingName = name;
    }

    public void unregister(ContentResolver cr) {
        cr.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        SettingListener listener = getListener();
        if (listener != null) {
            listener.onSettingChanged(this);
        }
    }
}
