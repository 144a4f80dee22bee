/*
 * Builds the AdapterFactory for IWalkTestListAdapter, registering WalkTestListAdapter_2_18N as its
 * only class through the inherited registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.walktestlist.IWalkTestListAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.WalkTestListAdapter_2_18N;

class WalkTestListAdapterFactory extends AdapterFactory<IWalkTestListAdapter> {

    public WalkTestListAdapterFactory() {
        registerClass(WalkTestListAdapter_2_18N.class);
    }

}
