/*
 * Builds a ParametrizedAdapterFactory for IShutterAdapter; createAdapter returns whichever of the
 * two registered classes has the newest annotated minimum firmware not above the requested
 * version.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.shutter.IShutterAdapter;
import de.quadato.lupusec.core.adapter.shutter.ShutterAdapter_2_18N;
import de.quadato.lupusec.core.adapter.shutter.ShutterAdapter_3_3A;

class ShutterAdapterFactory extends ParametrizedAdapterFactory<IShutterAdapter> {

    public ShutterAdapterFactory() {
        registerAdapter(ShutterAdapter_2_18N.class);
        registerAdapter(ShutterAdapter_3_3A.class);
    }

}
