/*
 * Builds a ParametrizedAdapterFactory for IHistoryAdapter whose single class is keyed by its
 * annotated minimum firmware versions.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.history.HistoryAdapter_2_18N;
import de.quadato.lupusec.core.adapter.history.IHistoryAdapter;

class ParametrizedHistoryAdapterFactory extends ParametrizedAdapterFactory<IHistoryAdapter> {

	public ParametrizedHistoryAdapterFactory(){
		registerAdapter(HistoryAdapter_2_18N.class);
	}
}
