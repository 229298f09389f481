// Stand-in for the Facebook SDK's Session (not served by any registry): the active Facebook session, opened by a LoginButton sign-in.
package com.facebook;

public class Session {

    private static Session activeSession;

    private SessionState state;

    private Session(SessionState state) {
        this.state = state;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Opens a new session and makes it the active one, as a completed sign-in does. */
    public static Session openActiveSession() {
        activeSession = new Session(SessionState.OPENED);
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
