// Stand-in for the Twitter Kit SDK: SessionManager, holding the active session.
package com.twitter.sdk.android.core;

/**
 * A class here, while in Twitter Kit SessionManager is an interface.
 */
public class SessionManager<T extends TwitterSession> {
    private T activeSession;

    SessionManager() {
    }

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }

    public void clearSession(long id) {
        if (activeSession != null && activeSession.getUserId() == id) {
            activeSession = null;
        }
    }
}
