/*
 * Builds the AdapterFactory for ILearnListAdapter, registering LearnListAdapter_2_18N as its only
 * class through the inherited registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.learnlist.ILearnListAdapter;
import de.quadato.lupusec.core.adapter.learnlist.LearnListAdapter_2_18N;

class LearnListAdapterFactory extends AdapterFactory<ILearnListAdapter> {

    public LearnListAdapterFactory() {
        registerClass(LearnListAdapter_2_18N.class);
    }
}
