/*
 * Builds a ParametrizedAdapterFactory for ISensorHistoryAdapter; createAdapter yields
 * SensorHistoryAdapter_2_18N only for firmware at or above its annotated minimum.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.sensorhistory.ISensorHistoryAdapter;
import de.quadato.lupusec.core.adapter.sensorhistory.SensorHistoryAdapter_2_18N;

class SensorHistoryAdapterFactory extends ParametrizedAdapterFactory<ISensorHistoryAdapter> {

    public SensorHistoryAdapterFactory() {
        registerAdapter(SensorHistoryAdapter_2_18N.class);
    }

}
