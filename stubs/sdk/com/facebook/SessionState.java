// Stand-in for the Facebook SDK's SessionState (not served by any registry): whether a Facebook session is open or closed.
package com.facebook;

public enum SessionState {
    OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
