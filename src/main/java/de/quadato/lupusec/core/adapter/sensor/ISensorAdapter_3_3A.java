/*
 * Adds no members of its own; joins the sensor adapter chain with IAdapter.Notifying.
 */
package de.quadato.lupusec.core.adapter.sensor;

import de.quadato.common.core.adapter.IAdapter;

public interface ISensorAdapter_3_3A extends ISensorAdapter_3_2G, ISensorAdapter, IAdapter.Notifying {
}
