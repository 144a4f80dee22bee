/*
 * Records when a connection error happened, as wall-clock milliseconds taken at construction.
 */
package de.quadato.common.core.adapter;

import java.util.Date;
import java.util.Objects;

public final class ConnectionErrorEvent {

    public final long timeMillis;

    public ConnectionErrorEvent(){
        this.timeMillis = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectionErrorEvent)) {
            return false;
        }
        ConnectionErrorEvent that = (ConnectionErrorEvent) o;
        // Equality rests on the timestamp alone, so two events created in the same millisecond
        // compare equal.
        return this.timeMillis == that.timeMillis;
    }

    /**
     * Builds a new Date on each call, so changing it leaves the event untouched.
     */
    public Date getTime() {
        return new Date(this.timeMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeMillis);
    }
}
