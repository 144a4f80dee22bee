/*
 * Builds the AdapterFactory for ICallLogAdapter, registering CallLogAdapter_2_18N as its only
 * class via registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.logs.CallLogAdapter_2_18N;
import de.quadato.lupusec.core.adapter.logs.ICallLogAdapter;

class CallLogsAdapterFactory extends AdapterFactory<ICallLogAdapter> {

    public CallLogsAdapterFactory() {
        registerClass(CallLogAdapter_2_18N.class);
    }

}
