/*
 * Final event with no fields and an explicit empty constructor.
 */
package de.quadato.common.events;

public final class ProfileLogoutEvent
{
    public ProfileLogoutEvent() { }
}
