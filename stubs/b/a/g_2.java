/*
 * Stand-in for an obfuscated reactive-streams library interface that NotificationController
 * implements (the body of a source).
 */
package b.a;

public interface g_2<T> {
    void a(f_2<T> emitter);
}
