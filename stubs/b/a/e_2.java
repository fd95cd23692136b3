/*
 * Stand-in for an obfuscated reactive-streams library class that NotificationController calls
 * (an observable). It hands the work on to RxJava 2 and keeps only the called members.
 */
package b.a;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

public class e_2<T> {
    private final Observable<T> observable;

    private e_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** Creates a source that runs the given body with an emitter on subscription. */
    public static <T> e_2<T> a(final g_2<T> source) {
        return new e_2<>(Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                source.a(new f_2<>(emitter));
            }
        }));
    }

    /** The scheduler the source runs on. */
    public e_2<T> b(Scheduler scheduler) {
        return new e_2<>(observable.subscribeOn(scheduler));
    }

    /** The scheduler the values are delivered on. */
    public e_2<T> a(Scheduler scheduler) {
        return new e_2<>(observable.observeOn(scheduler));
    }

    /** Subscribes with a consumer of each value. */
    public void a(final b.a.d.e<T> consumer) {
        observable.subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
                consumer.a(t);
            }
        });
    }
}
