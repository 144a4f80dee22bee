/*
 * Builds the AdapterFactory for IStateAdapter, registering two classes, StateAdapter_2_18N and
 * StateAdapter_3_5A, through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.state.IStateAdapter;
import de.quadato.lupusec.core.adapter.state.StateAdapter_2_18N;
import de.quadato.lupusec.core.adapter.state.StateAdapter_3_5A;

class StateAdapterFactory extends AdapterFactory<IStateAdapter> {

    public StateAdapterFactory() {
        registerClass(StateAdapter_2_18N.class);
        registerClass(StateAdapter_3_5A.class);
    }
}
