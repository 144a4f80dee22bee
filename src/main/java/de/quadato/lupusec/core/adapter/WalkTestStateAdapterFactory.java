/*
 * Builds the AdapterFactory for IWalkTestStateAdapter, registering WalkTestStateAdapter_2_18N as
 * its only class through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.walkteststate.IWalkTestStateAdapter;
import de.quadato.lupusec.core.adapter.walkteststate.WalkTestStateAdapter_2_18N;

class WalkTestStateAdapterFactory extends AdapterFactory<IWalkTestStateAdapter> {

    public WalkTestStateAdapterFactory() {
        registerClass(WalkTestStateAdapter_2_18N.class);
    }

}
