/*
 * Builds a ParametrizedAdapterFactory for ISensorEditAdapter whose single class is keyed by its
 * annotated minimum firmware versions.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.sensoredit.ISensorEditAdapter;
import de.quadato.lupusec.core.adapter.sensoredit.SensorEditAdapter_2_18N;

class SensorEditAdapterFactory extends ParametrizedAdapterFactory<ISensorEditAdapter> {

    public SensorEditAdapterFactory() {
        registerAdapter(SensorEditAdapter_2_18N.class);
    }

}
