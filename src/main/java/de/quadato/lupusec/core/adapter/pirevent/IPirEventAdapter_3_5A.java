/*
 * Combines the event adapter contract with the notifying adapter interface and adds no members.
 */
package de.quadato.lupusec.core.adapter.pirevent;

import de.quadato.common.core.adapter.IAdapter;

public interface IPirEventAdapter_3_5A extends IPirEventAdapter, IAdapter.Notifying {
}
