/*
 * Event class with no fields; receiving its type is the whole message.
 */
package de.quadato.common.events;

public class OnConfigurationChangedEvent
{
}
