/*
 * Builds the AdapterFactory for ILogsAdapter, registering LogsAdapter_2_18N as its only class via
 * registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.logs.ILogsAdapter;
import de.quadato.lupusec.core.adapter.logs.LogsAdapter_2_18N;

class LogsAdapterFactory extends AdapterFactory<ILogsAdapter> {

	public LogsAdapterFactory() {
		registerClass(LogsAdapter_2_18N.class);
	}
}
