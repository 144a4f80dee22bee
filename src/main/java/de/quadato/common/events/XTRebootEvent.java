package de.quadato.common.events;

/**
 * Marker event with no fields; only its type is meaningful to subscribers.
 */
public class XTRebootEvent
{
}
