/*
 * Builds the AdapterFactory for ICameraAdapter, registering three camera adapter classes,
 * CameraAdapter_2_18N, CameraAdapter_3_0K and CameraAdapter_3_1Q, through the inherited
 * registerClass in its constructor.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.camera.CameraAdapter_2_18N;
import de.quadato.lupusec.core.adapter.camera.CameraAdapter_3_0K;
import de.quadato.lupusec.core.adapter.camera.CameraAdapter_3_1Q;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;

class CameraAdapterFactory extends AdapterFactory<ICameraAdapter> {

    public CameraAdapterFactory() {
        registerClass(CameraAdapter_2_18N.class);
        registerClass(CameraAdapter_3_0K.class);
        registerClass(CameraAdapter_3_1Q.class);
    }
}
