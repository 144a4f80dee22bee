/*
 * Builds the AdapterFactory for IDiscoveryCamAdapter, registering DiscoveryCamAdapter_2_18N as its
 * only class through the inherited registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.camera.DiscoveryCamAdapter_2_18N;
import de.quadato.lupusec.core.adapter.camera.IDiscoveryCamAdapter;

class CamSeekerAdapterFactory extends AdapterFactory<IDiscoveryCamAdapter> {

    public CamSeekerAdapterFactory() {
        registerClass(DiscoveryCamAdapter_2_18N.class);
    }

}
