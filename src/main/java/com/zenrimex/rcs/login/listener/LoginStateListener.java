/*
 * Receives the registration state changes and logouts that LoginManager passes on.
 */
package com.zenrimex.rcs.login.listener;

public interface LoginStateListener {
    void onRegStateChanged(int regStat, int statCode);
    void onLoggedOut();
}
