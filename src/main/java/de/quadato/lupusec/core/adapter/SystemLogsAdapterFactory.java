/*
 * Builds the AdapterFactory for ISystemLogAdapter, registering SystemLogAdapter_2_18N as its only
 * class through registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.logs.ISystemLogAdapter;
import de.quadato.lupusec.core.adapter.logs.SystemLogAdapter_2_18N;

class SystemLogsAdapterFactory extends AdapterFactory<ISystemLogAdapter> {

    public SystemLogsAdapterFactory() {
        registerClass(SystemLogAdapter_2_18N.class);
    }

}
