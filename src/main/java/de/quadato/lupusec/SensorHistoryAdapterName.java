/*
 * Returns the interface's simple class name, the same for any adapter argument, including null.
 */
package de.quadato.lupusec;

import de.quadato.lupusec.core.adapter.sensorhistory.ISensorHistoryAdapter;

public final class SensorHistoryAdapterName {

    public static String getAdapterName(final ISensorHistoryAdapter adapter) {
        return ISensorHistoryAdapter.class.getSimpleName();
    }
}
