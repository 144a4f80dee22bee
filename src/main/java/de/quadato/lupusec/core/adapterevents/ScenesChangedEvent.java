/*
 * Serializable signal that scenes changed; it has no fields and carries no payload.
 */
package de.quadato.lupusec.core.adapterevents;

import java.io.Serializable;

public final class ScenesChangedEvent implements Serializable {
}
