/*
 * Builds the AdapterFactory for IPSSAdapter, registering five adapter classes, PSSAdapter_2_18N,
 * PSSAdapter_3_1Q, PSSAdapter_3_2G, PSSAdapter_3_3A and PSSAdapter_3_4L, one after another through
 * the inherited registerClass call in its constructor.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.pss.IPSSAdapter;
import de.quadato.lupusec.core.adapter.pss.PSSAdapter_2_18N;
import de.quadato.lupusec.core.adapter.pss.PSSAdapter_3_1Q;
import de.quadato.lupusec.core.adapter.pss.PSSAdapter_3_2G;
import de.quadato.lupusec.core.adapter.pss.PSSAdapter_3_3A;
import de.quadato.lupusec.core.adapter.pss.PSSAdapter_3_4L;

class PSSAdapterFactory extends AdapterFactory<IPSSAdapter> {

    public PSSAdapterFactory() {
        registerClass(PSSAdapter_2_18N.class);
        registerClass(PSSAdapter_3_1Q.class);
        registerClass(PSSAdapter_3_2G.class);
        registerClass(PSSAdapter_3_3A.class);
        registerClass(PSSAdapter_3_4L.class);
    }

}
