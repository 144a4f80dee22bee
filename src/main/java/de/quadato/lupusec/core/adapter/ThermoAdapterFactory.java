/*
 * Builds a ParametrizedAdapterFactory for IThermoAdapter; createAdapter picks between the two
 * registered classes by the newest annotated minimum firmware not above the request.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter;
import de.quadato.lupusec.core.adapter.thermo.ThermoAdapter_2_18N;
import de.quadato.lupusec.core.adapter.thermo.ThermoAdapter_3_3A;

class ThermoAdapterFactory extends ParametrizedAdapterFactory<IThermoAdapter> {

    public ThermoAdapterFactory() {
        registerAdapter(ThermoAdapter_2_18N.class);
        registerAdapter(ThermoAdapter_3_3A.class);
    }

}
