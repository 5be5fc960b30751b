/*
 * Process-wide registry: classes add and remove themselves, and the login code calls
 * onLoginSuccess or onLoginError to reach every auth listener in the order they were added. Logout
 * listeners are only stored here; nothing in this class calls them.
 */
package com.welverel.facebook;

import java.util.LinkedList;

/**
 * Static lists of login and logout listeners. The login outcome is passed to every auth listener.
 */
public class SessionEvents {

    /**
     * Plain LinkedList: a listener added twice is called twice, and remove drops only its first
     * entry. Removing a listener from inside a callback breaks the for-each with a
     * ConcurrentModificationException.
     */
    private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
    private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

    public static void addAuthListener(AuthListener listener) {
        mAuthListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        mAuthListeners.remove(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        mLogoutListeners.add(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        mLogoutListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static interface AuthListener {

        public void onAuthSucceed();

        public void onAuthFail(String error);
    }

    public static interface LogoutListener {

        public void onLogoutBegin();

        public void onLogoutFinish();
    }

}
