/*
 * Stand-in for an obfuscated reactive-streams library class that NotificationController calls
 * (an emitter). It hands each value on to RxJava 2's emitter.
 */
package b.a;

import io.reactivex.ObservableEmitter;

public class f_2<T> {
    private final ObservableEmitter<T> emitter;

    f_2(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    public void onNext(T value) {
        emitter.onNext(value);
    }
}
