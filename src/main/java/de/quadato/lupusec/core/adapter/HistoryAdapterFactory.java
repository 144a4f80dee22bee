/*
 * Builds the AdapterFactory for IHistoryAdapter, registering HistoryAdapter_2_18N as its only
 * class via registerClass.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.history.HistoryAdapter_2_18N;
import de.quadato.lupusec.core.adapter.history.IHistoryAdapter;

class HistoryAdapterFactory extends AdapterFactory<IHistoryAdapter> {

	public HistoryAdapterFactory(){
		registerClass(HistoryAdapter_2_18N.class);
	}
}
