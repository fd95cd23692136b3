/*
 * Installs a process-wide handler for uncaught exceptions. It writes each stack trace to
 * crash-<version>-<millis>.log in the configured directory and then passes the exception to the
 * handler that was registered before. Only the first setLogPaths call installs the handler. Later
 * calls just replace the directory and version, which the handler reads when the crash happens.
 */
package com.zenrimex.rcs.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Where crash logs go: an uncaught exception is written to crash-<version>-<time>.log in the crash
 * directory, then handed on to the handler that was in place before.
 */
public class LogPathConfig {
    private static String crashDir;
    private static String versionCode;

    public static void setLogPaths(String crashDir, String versionCode) {
        // A null crashDir marks the first call. This check stops repeated calls from wrapping the
        // handler inside itself.
        final boolean first = LogPathConfig.crashDir == null;
        LogPathConfig.crashDir = crashDir;
        LogPathConfig.versionCode = versionCode;
        if (!first) {
            return;
        }
        // The earlier handler is captured before this one replaces it, so the normal crash
        // behaviour still runs afterwards.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The static fields are read at crash time, not captured, so a later setLogPaths
                // call changes where the file is written.
                File log = new File(LogPathConfig.crashDir,
                        "crash-" + LogPathConfig.versionCode + "-" + System.currentTimeMillis() + ".log");
                try (PrintWriter out = new PrintWriter(new FileWriter(log))) {
                    e.printStackTrace(out);
                } catch (IOException io) {
                    // A failed write is only logged. It does not stop the hand-off to the previous
                    // handler.
                    Log.e("LogPathConfig", "crash log not written", io);
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
