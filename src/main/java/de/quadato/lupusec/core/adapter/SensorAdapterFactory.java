/*
 * Builds the AdapterFactory for ISensorAdapter, registering five sensor adapter classes,
 * SensorAdapter_2_18N, SensorAdapter_3_1Q, SensorAdapter_3_2G, SensorAdapter_3_3A and
 * SensorAdapter_3_4L, one after another through the inherited registerClass call in its
 * constructor body.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.sensor.ISensorAdapter;
import de.quadato.lupusec.core.adapter.sensor.SensorAdapter_2_18N;
import de.quadato.lupusec.core.adapter.sensor.SensorAdapter_3_1Q;
import de.quadato.lupusec.core.adapter.sensor.SensorAdapter_3_2G;
import de.quadato.lupusec.core.adapter.sensor.SensorAdapter_3_3A;
import de.quadato.lupusec.core.adapter.sensor.SensorAdapter_3_4L;

class SensorAdapterFactory extends AdapterFactory<ISensorAdapter> {

    public SensorAdapterFactory() {
        registerClass(SensorAdapter_2_18N.class);
        registerClass(SensorAdapter_3_1Q.class);
        registerClass(SensorAdapter_3_2G.class);
        registerClass(SensorAdapter_3_3A.class);
        registerClass(SensorAdapter_3_4L.class);
    }
}
