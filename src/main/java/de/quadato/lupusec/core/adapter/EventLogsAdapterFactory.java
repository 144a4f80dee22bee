/*
 * Builds the AdapterFactory for IEventLogAdapter, registering EventLogAdapter_2_18N as its only
 * class through registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.logs.EventLogAdapter_2_18N;
import de.quadato.lupusec.core.adapter.logs.IEventLogAdapter;

class EventLogsAdapterFactory extends AdapterFactory<IEventLogAdapter> {

    public EventLogsAdapterFactory() {
        registerClass(EventLogAdapter_2_18N.class);
    }

}
