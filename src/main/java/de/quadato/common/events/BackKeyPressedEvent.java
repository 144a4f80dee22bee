/*
 * Marker event with no fields, kept through code shrinking by @Keep; the type alone is the signal.
 */
package de.quadato.common.events;

import androidx.annotation.Keep;

@Keep
public final class BackKeyPressedEvent
{
}
