/*
 * Holds the dashboard tile state for one shutter sensor. createView builds the tile, wires a
 * ShutterTileListener and a ShutterConfigView to it, and attaches the sensor looked up by id.
 * setSensorData registers PropertyChangedCallback on that sensor, which keeps the name in sync and
 * ends the moving state. While a move is tracked, getLevel returns the cached level set by the
 * listener's animation instead of the sensor's reported level. The transient observables are
 * created only in createView, so the setters that use them need createView to have run first.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

public class ShutterConfig extends CellConfig {
	private static final long serialVersionUID = -370271058745412450L;

	/**
	 * Listens to the attached sensor. It copies name changes and decides from level reports when a
	 * tracked move is over.
	 */
	public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback {
		public final ShutterConfig config;

		public PropertyChangedCallback (ShutterConfig config) {
			this.config = config;
		}

		@Override
		public void onPropertyChanged (Observable sender, int propertyId) {
			// Reacts only to the sensor currently held by the config; events from any other sender
			// are ignored.
			if (Objects.equals (sender, getSensorDataOf (config).get ())) {
				if (propertyId == BR.displayedName) {
					config.setName (getSensorDataOf (config).get ().getDisplayedName ());
				} else if (propertyId == BR.level) {
					// The timeout runs before the level check, so a move older than 15 s ends even
					// if the level never comes near the target. The else branch below then clears
					// the cached level in the same call.
					if (config.isMoving () && System.currentTimeMillis () - getMoveStartMillis (config) > 15000) { // 15 seconds timeout
						config.setMoving (false);
					}

					if (config.isMoving ()) {
						Integer level = getSensorDataOf (config).get ().getLevel ();

						// A report within 10 of the cached level ends the move. For example, with
						// cached 50, a report of 45 lies in 40..60 and stops the move, while a
						// report of 30 keeps it running.
						if (null != level && getCachedLevelOf (config) - 10 <= level && level <= getCachedLevelOf (config) + 10) {
							config.setMoving (false);
							config.clearCachedLevel ();
						}
					} else {
						config.clearCachedLevel ();
					}
				}
			}
		}
	}

	/**
	 * Created once and reused, so the same instance can be removed from an old sensor and added to
	 * a new one.
	 */
	@SuppressWarnings ("WeakerAccess")
	public transient PropertyChangedCallback sensorDataCallback;
	/**
	 * Stamped by setMoving(true) and read by the callback's 15 s timeout.
	 */
	@SuppressWarnings ("WeakerAccess")
	public transient long moveStartMillis;
	/**
	 * Estimated level during a move; -1 means no cached value, and getLevel then falls back to the
	 * sensor.
	 */
	@SuppressWarnings ("WeakerAccess")
	public transient int cachedLevel;
	@SuppressWarnings ("WeakerAccess")
	public transient ObservableBoolean moving;
	@SuppressWarnings ("WeakerAccess")
	public transient ObservableString status;
	@SuppressWarnings ("WeakerAccess")
	public transient ObservableField <ISensorData> sensorData;

	/**
	 * The only instance field here that is not transient.
	 */
	private String name;

	/**
	 * The shutter tile is fixed at 2x2: size, minimum span and maximum span are all the same.
	 */
	public ShutterConfig (@NonNull String sensorId) {
		super (sensorId);

		setSize (2, 2);
		setMinSpan (2, 2);
		setMaxSpan (2, 2);
	}

	@Override
	public void finalize () throws Throwable {
		// Detaches the callback so the sensor no longer calls back into this config.
		if (sensorData != null && null != sensorData.get () && null != sensorDataCallback) {
			sensorData.get ().removeOnPropertyChangedCallback (sensorDataCallback);
			sensorDataCallback = null;
			sensorData = null;
		}

		super.finalize ();
	}

	@SuppressLint ("InflateParams")
	@Override
	public View createView (@NonNull Context context) {
		if (null == context) {
			throw new IllegalArgumentException ("context is null");
		}

		// Inflated without a parent; the caller attaches the returned container.
		TileContainer container = (TileContainer) LayoutInflater.from (context).inflate (R.layout.cellview_empty, null, false);

		if (null != container) {
			container.setSensorId (getSensorId ());
			container.setTag (this);

			// Fresh observables on every call, with the cache reset to -1.
			moving = new ObservableBoolean (false);
			status = new ObservableString ();
			sensorData = new ObservableField<> ();
			cachedLevel = -1;

			ShutterTileListener listener = new ShutterTileListener (this);
			ShutterConfigView configView = new ShutterConfigView (context, this);

			configView.setOnClickListener (listener);
			container.setTileListener (listener);

			container.addView (configView, -1, -1);

			// If the sensor is not known yet, ShutterTileListener.handleSensorDataChangedEvent
			// attaches it later.
			ISensorData sensor = SensorDataProvider.GetSensorById (getSensorId ());

			if (null != sensor) {
				setSensorData (sensor);

				if (sensor.updatedSuccessfully ()) {
					setInitialized ();
				}
			}
		}

		return container;
	}

	@Bindable
	public int getLevel () {
		// A cached level wins over the sensor's level. A missing sensor or a null level both yield
		// -1.
		if (cachedLevel != -1) {
			return cachedLevel;
		}

		if (null != sensorData) {
			ISensorData sensor = sensorData.get ();

			if (null != sensor) {
				return MiscUtil.GetValueOrDefault (sensor.getLevel (), -1);
			}
		}

		return -1;
	}

	@Bindable
	public String getName () {
		return name;
	}

	public ObservableBoolean getMoving () {
		return moving;
	}

	public ObservableString getStatus () {
		return status;
	}

	public ObservableField <ISensorData> getSensorData () {
		return sensorData;
	}

	@SuppressWarnings ("WeakerAccess")
	public void setMoving (boolean moving) {
		if (moving) {
			moveStartMillis = System.currentTimeMillis ();
		}

		this.moving.set (moving);
	}

	public void setStatus (String status) {
		if (!StringUtil.Equals (status, this.status.get ())) {
			this.status.set (status);
		}
	}

	/**
	 * Notifies only when the effective level changes. For example, with the sensor at 40 and no
	 * cache, setCachedLevel(40) stores 40, but getLevel stays 40, so no notification is sent.
	 */
	public void setCachedLevel (int value) {
		int level = getLevel ();

		if (cachedLevel != value) {
			cachedLevel = value;

			if (getLevel () != level) {
				notifyPropertyChanged (112);
			}
		}
	}

	/**
	 * Always notifies, even when no level was cached.
	 */
	public void clearCachedLevel () {
		cachedLevel = -1;
		notifyPropertyChanged (112);
	}

	public void setName (String value) {
		if (!StringUtil.Equals (value, name)) {
			// A null name is stored as an empty string.
			name = MiscUtil.GetValueOrDefault (value, "");
			notifyPropertyChanged (129);
		}
	}

	public boolean isMoving () {
		return moving.get ();
	}

	/**
	 * Switching sensors resets status, moving and cached level, and moves the callback from the
	 * old sensor to the new one.
	 */
	@SuppressWarnings ("WeakerAccess")
	public void setSensorData (ISensorData data) {
		if (!Objects.equals (sensorData.get (), data)) {
			if (null != sensorData.get () && null != sensorDataCallback) {
				sensorData.get ().removeOnPropertyChangedCallback (sensorDataCallback);
			}

			setIgnoreOnce (false);
			setStatus (null);
			// Sets the observable directly, so moveStartMillis is left unchanged.
			moving.set (false);

			sensorData.set (data);
			cachedLevel = -1;

			if (null != sensorData.get ()) {
				setName (sensorData.get ().getDisplayedName ());

				if (null == sensorDataCallback) {
					sensorDataCallback = new PropertyChangedCallback (this);
				}

				sensorData.get ().addOnPropertyChangedCallback (sensorDataCallback);
			}
		}
	}

	/**
	 * Static accessors used by the nested callback to read the config's state.
	 */
	public static long getMoveStartMillis (ShutterConfig config) {
		return config.moveStartMillis;
	}

	public static ObservableField <ISensorData> getSensorDataOf (ShutterConfig config) {
		return config.sensorData;
	}

	public static int getCachedLevelOf (ShutterConfig config) {
		return config.cachedLevel;
	}
}
