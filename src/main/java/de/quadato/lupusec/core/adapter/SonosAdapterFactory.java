/*
 * Builds a ParametrizedAdapterFactory for ISonosAdapter whose single class, SonosAdapter_3_1Q, is
 * keyed by annotated firmware.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapter.sonos.SonosAdapter_3_1Q;

class SonosAdapterFactory extends ParametrizedAdapterFactory<ISonosAdapter> {

    public SonosAdapterFactory() {
        registerAdapter(SonosAdapter_3_1Q.class);
    }

}
