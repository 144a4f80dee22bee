/*
 * Builds an updater from an edit adapter: the constructor picks one of three nested runnables by
 * which adapter interface it implements, and run forwards a sensor's data to that runnable only
 * when the data's sensor id matches the adapter's. Each nested runnable copies the adapter's
 * current values into SensorData setters. An adapter matching none of the interfaces yields a
 * runnable that does nothing.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IEditAdapter;
import de.quadato.common.threading.Runnable;
import de.quadato.lupusec.core.adapter.shutter.IShutterAdapter;
import de.quadato.lupusec.core.adapter.shutter.IShutterAdapter_3_3A;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter;

/**
 * Copies the current values of an edit-adapter into the matching sensor data.
 */
class SensorEditAdapterUpdateRunnable implements Runnable<SensorData> {
	public final Runnable<SensorData> delegate;
	public final String sensorId;
	public final String adapterDescription;
	
	public SensorEditAdapterUpdateRunnable(final IEditAdapter adapter) {
		Runnable<SensorData> delegate = null;
		// Checks go thermo, then shutter, then Sonos, so an adapter implementing several
		// interfaces gets the first match.
		if (adapter instanceof IThermoAdapter) { delegate = new ThermoUpdateRunnable((IThermoAdapter)adapter); }
		else if (adapter instanceof IShutterAdapter) { delegate = new ShutterUpdateRunnable((IShutterAdapter)adapter); }
		else if (adapter instanceof ISonosAdapter) { delegate = new SonosUpdateRunnable((ISonosAdapter)adapter); }
		
		// without a suitable updater neither the sensor id nor the description is kept
		this.delegate = delegate;
		if (delegate != null) {
			sensorId = adapter.getSensorId();
			adapterDescription = adapter.toString();
		} else {
			sensorId = null;
			adapterDescription = null;
		}
	}
	
	@Override
	public void run(SensorData data) {
		// The delegate check comes first, so the null sensorId kept for unsupported adapters is
		// never dereferenced; data belonging to other sensors is skipped.
		if (this.delegate != null && data != null && sensorId.equals(data.getSensorId())) {
			StringBuilder builder = new StringBuilder();
			builder.append("Running edit-sensor-update (").append(adapterDescription).append(": ").append(sensorId).
					append(") ...");
			
			delegate.run(data);
		}
	}
	
	/**
	 * Copies Sonos adapter values into the sensor data.
	 */
	public static class SonosUpdateRunnable implements Runnable<SensorData> {
		public final ISonosAdapter adapter;
		
		public SonosUpdateRunnable(@NonNull final ISonosAdapter adapter) { this.adapter = adapter; }
		
		@Override
		public void run(@NonNull SensorData data) {
			data.setTitle2(adapter.getCurrentTitle());
			// The title is checked for null before reading its track, so a missing title clears
			// the current track instead of throwing.
			data.setCurrentTrack2(adapter.getCurrentTitle() == null ? null : adapter.getCurrentTitle().getTrack());
			// The master flag is the inverse of the adapter's slave state.
			data.setSonosMaster2(!adapter.isSlave());
			data.setSonosMasterId2(adapter.getMaster());
		}
	}
	
	/**
	 * Copies Shutter/Jalousie adapter values into the sensor data.
	 */
	public static class ShutterUpdateRunnable implements Runnable<SensorData> {
		public final IShutterAdapter adapter;
		
		public ShutterUpdateRunnable(@NonNull final IShutterAdapter adapter) { this.adapter = adapter; }
		
		@Override
		public void run(@NonNull SensorData data) {
			data.setShutterTimeDown(adapter.getDownTime());
			data.setShutterTimeUp(adapter.getUpTime());
			// Only adapters of this extended interface supply a turn time; for others the data's
			// turn time is left unchanged.
			if (adapter instanceof IShutterAdapter_3_3A) {
				data.setShutterTurnTime(((IShutterAdapter_3_3A)adapter).getTurnTime());
			}
		}
	}
	
	/**
	 * Copies Thermo adapter values into the sensor data.
	 */
	public static class ThermoUpdateRunnable implements Runnable<SensorData> {
		public final IThermoAdapter adapter;
		
		public ThermoUpdateRunnable(@NonNull final IThermoAdapter adapter) { this.adapter = adapter; }
		
		@Override
		public void run(@NonNull SensorData data) {
			data.setSetpoint3(adapter.getSetpoint());
			data.setCompensation2(adapter.getCompensation());
			data.setAutoTemperature2(adapter.isEnabled());
			data.setAutoTemperatureScheduleEnabled2(adapter.isScheduleEnabled());
		}
	}
}
