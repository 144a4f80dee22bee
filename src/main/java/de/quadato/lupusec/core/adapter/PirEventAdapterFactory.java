/*
 * Builds the AdapterFactory for IPirEventAdapter, registering two classes, PirEventAdapter_2_18N
 * and PirEventAdapter_3_5A, through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.pirevent.IPirEventAdapter;
import de.quadato.lupusec.core.adapter.pirevent.PirEventAdapter_2_18N;
import de.quadato.lupusec.core.adapter.pirevent.PirEventAdapter_3_5A;

class PirEventAdapterFactory extends AdapterFactory<IPirEventAdapter> {

    public PirEventAdapterFactory() {
        registerClass(PirEventAdapter_2_18N.class);
        registerClass(PirEventAdapter_3_5A.class);
    }
}
