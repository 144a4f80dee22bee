/*
 * Serializable event with no fields; only its type carries meaning.
 */
package de.quadato.common.events;

import java.io.Serializable;

public final class CloseAlarmEvent implements Serializable
{
    public CloseAlarmEvent() { }
}
