/*
 * Event with a mutable instantly flag that the no-argument constructor sets to false.
 */
package de.quadato.common.events;

public class ShowOverlayEvent
{
    public boolean instantly;

    public ShowOverlayEvent()
    {
        this(false);
    }
    public ShowOverlayEvent(final boolean pInstantly)
    {
        instantly = pInstantly;
    }
}
