/*
 * Stand-in for an obfuscated reactive-streams library class that NotificationController calls
 * (its schedulers). It hands on to RxJava 2's io scheduler.
 */
package b.a.h;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class a_2 {
    public static Scheduler b() {
        return Schedulers.io();
    }
}
