package de.quadato.lupusec.core;

import de.quadato.common.collections.databinding.DiffObservableList;

import java.util.Objects;

/**
 * A simple implementation of the {@see DiffObservableList.Callback} interface.
 */
class SensorDataCallback implements DiffObservableList.Callback<ISensorData> {
	/** An instance of this class. */
	public final static DiffObservableList.Callback<ISensorData> INSTANCE = new SensorDataCallback();
	
	@Override
	public boolean areItemsTheSame(final ISensorData item1, final ISensorData item2) {
		return Objects.equals(item1, item2);
	}
	
	@Override
	public boolean areContentsTheSame(final ISensorData item1, final ISensorData item2) {
		// Contents are always reported unchanged, so the diff only registers items that were added
		// or removed by equals.
		return true;
	}
}
