package de.quadato.common.events;

/**
 * Immutable boolean event; value cannot change after construction.
 */
public class WakeLockChangedEvent
{
    public final boolean value;

    public WakeLockChangedEvent(final boolean pValue)
    {
        value = pValue;
    }
}
