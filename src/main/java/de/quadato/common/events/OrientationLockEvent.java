/*
 * Event holding one immutable boolean, value, set at construction.
 */
package de.quadato.common.events;

public class OrientationLockEvent
{
    public final boolean value;

    public OrientationLockEvent(final boolean pValue)
    {
        value = pValue;
    }
}
