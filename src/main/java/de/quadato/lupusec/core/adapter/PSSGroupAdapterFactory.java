/*
 * Builds the AdapterFactory for IPSSGroupAdapter, registering two classes, PSSGroupAdapter_2_18N
 * and PSSGroupAdapter_3_3A, through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupAdapter;
import de.quadato.lupusec.core.adapter.pssgroup.PSSGroupAdapter_2_18N;
import de.quadato.lupusec.core.adapter.pssgroup.PSSGroupAdapter_3_3A;

class PSSGroupAdapterFactory extends AdapterFactory<IPSSGroupAdapter> {

    public PSSGroupAdapterFactory() {
        registerClass(PSSGroupAdapter_2_18N.class);
        registerClass(PSSGroupAdapter_3_3A.class);
    }

}
