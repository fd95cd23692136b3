/*
 * Stand-in for an obfuscated reactive-streams library interface that NotificationController
 * implements (a consumer of each value).
 */
package b.a.d;

public interface e<T> {
    void a(T value);
}
