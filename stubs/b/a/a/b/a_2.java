/*
 * Stand-in for an obfuscated reactive-streams library class that NotificationController calls
 * (the Android main-thread scheduler): RxJava 2 running its work on the main looper.
 */
package b.a.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

public class a_2 {
    public static Scheduler a() {
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                new Handler(Looper.getMainLooper()).post(command);
            }
        });
    }
}
