/*
 * Event class with no fields; its type alone carries the message.
 */
package de.quadato.common.events;

public class CloseDialogEvent
{
}
