/*
 * Event carrying the connection mode it was built with, stored unchanged in mode.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.Keep;

@Keep
public final class ConnectionModeChangedEvent {

    public final ConnectionMode mode;

    public ConnectionModeChangedEvent(ConnectionMode connectionMode){
        this.mode = connectionMode;
    }
}
