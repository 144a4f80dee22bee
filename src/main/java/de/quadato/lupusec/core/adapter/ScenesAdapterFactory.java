/*
 * Builds the AdapterFactory for IScenesAdapter, registering ScenesAdapter_3_1Q as its only class
 * via registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.szenes.IScenesAdapter;
import de.quadato.lupusec.core.adapter.szenes.ScenesAdapter_3_1Q;

class ScenesAdapterFactory extends AdapterFactory<IScenesAdapter> {

    public ScenesAdapterFactory() {
        registerClass(ScenesAdapter_3_1Q.class);
    }
}
