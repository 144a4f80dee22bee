/*
 * Builds the AdapterFactory for IPushAdapter, registering PushAdapter_2_18N as its only class via
 * registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.push.IPushAdapter;
import de.quadato.lupusec.core.adapter.push.PushAdapter_2_18N;

class PushAdapterFactory extends AdapterFactory<IPushAdapter> {

    public PushAdapterFactory() {
        registerClass(PushAdapter_2_18N.class);
    }

}
