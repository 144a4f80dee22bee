/*
 * Builds the AdapterFactory for ILearnStateAdapter, registering LearnStateAdapter_2_18N as its
 * only class through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.learnstate.ILearnStateAdapter;
import de.quadato.lupusec.core.adapter.learnstate.LearnStateAdapter_2_18N;

class LearnStateAdapterFactory extends AdapterFactory<ILearnStateAdapter> {

    public LearnStateAdapterFactory() {
        registerClass(LearnStateAdapter_2_18N.class);
    }

}
