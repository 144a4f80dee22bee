/*
 * Event with a mutable instantly flag; the no-argument constructor delegates with false.
 */
package de.quadato.common.events;

public class HideOverlayEvent
{
    public boolean instantly;

    public HideOverlayEvent()
    {
        this(false);
    }
    public HideOverlayEvent(final boolean pInstantly)
    {
        instantly = pInstantly;
    }
}
