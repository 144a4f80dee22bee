/*
 * Serializable signal that groups changed; it has no fields and carries no data.
 */
package de.quadato.lupusec.core.adapterevents;

import java.io.Serializable;

public final class PssGroupsChangedEvent implements Serializable {
}
