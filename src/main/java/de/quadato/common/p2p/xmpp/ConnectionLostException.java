/*
 * Signals a lost connection with the fixed message "Connection lost". create() builds one without
 * a cause; wrap() keeps the given exception as the cause and falls back to no cause on null.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;

public final class ConnectionLostException extends Exception {
    private ConnectionLostException() {
        super("Connection lost");
    }

    public ConnectionLostException(Exception exception) {
        super("Connection lost", exception);
    }

    @NonNull
    public static ConnectionLostException create() {
        return wrap(null);
    }

    @NonNull
    public static ConnectionLostException wrap(Exception exception) {
        return exception == null ? new ConnectionLostException() : new ConnectionLostException(exception);
    }
}
