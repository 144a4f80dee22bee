/*
 * Holds the settings for one Pir dashboard tile and builds its view. The tile is 2×2 by default
 * and at minimum, and can grow up to 4×4. createView inflates the tile and hooks up one
 * PirTileListener that serves both as the tile listener and as the button's click handler. It then
 * fills the name from SensorDataProvider and, if images are ready, caches the last event and
 * schedules an image refresh. The listener later reads and writes the same lastEvent and name on
 * this config as new data arrives.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.pirconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

@SuppressWarnings("unused")
public class PirConfig extends CellConfig {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1238586321868249L;
	@SuppressWarnings({"CanBeFinal"})
	private String name;
	/**
	 * Cached most recent event whose images the tile shows; transient, so it is not serialized,
	 * and null until one is fetched or when the provider has none.
	 */
	@Nullable
	public transient EventEntry                                  lastEvent;

	public PirConfig(String id) {
		super(id);
		// The same 2×2 serves as default size and minimum span, so the tile can only grow from
		// here, up to 4×4, with an aspect value of 1.
		int ColSpan = 2;
		int RowSpan = 2;
		setSize(ColSpan, RowSpan);
		setMinSpan(ColSpan, RowSpan);
		setMaxSpan(4, 4);
		setAspect(1f);
	}

	@Nullable
	public EventEntry getLastEvent() {
		return lastEvent;
	}

	public void setLastEvent(@Nullable EventEntry lastEvent) {
		this.lastEvent = lastEvent;
	}

	@SuppressWarnings("unused")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		// A null name is stored as "", so after any setName call getName does not return null.
		this.name = MiscUtil.GetValueOrDefault(name, "");
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final View createView(@SuppressWarnings("NullableProblems") Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		@SuppressLint("InflateParams")
		TileContainer container = (TileContainer)LayoutInflater.from(context).inflate(R.layout.cellview_pir, null, false);

		// If inflation yields no container, null is returned and no listener is created.
		if (container != null) {
			container.setSensorId(getSensorId());
			container.setTag(this);

			// One listener handles both tile events and button clicks, so a button click ends in
			// the listener's onClick and its tap dispatch.
			PirTileListener listener = new PirTileListener(this);
			container.setTileListener(listener);

			Button button = container.findViewById(R.id.pirButton);
			if (button != null) {
				button.setOnClickListener(listener);
			}

			// When the sensor is already known, name and initialized state are set here; otherwise
			// the listener's SensorDataChangedEvent handler does this once data arrives.
			ISensorData sensor = SensorDataProvider.GetSensorById(getSensorId());
			if (sensor != null) {
				setName(sensor.getDisplayedName());
				setInitialized();
			}

			TextView textView = container.findViewById(R.id.txtPirName);
			//noinspection ConstantConditions
			if (MiscUtil.UpdateText(textView, getName())) {
				if (!textView.isLayoutRequested()) {
					textView.requestLayout();
				}
			}

			// When images are not ready yet, lastEvent is left alone and the image comes later
			// through a NewImageEvent or the attach refresh.
			if (SensorDataProvider.IsPirImagesReady()) {
				setLastEvent(SensorDataProvider.GetLastImage(getSensorId()));

				// The refresh runs 100 ms later on the container's queue, with the listener held
				// only through the weak runnable.
				container.postDelayed(new StartDelayedRunnable(listener), 100);
			}
		}

		return container;
	}

	/**
	 * Runs refreshLastImage on the listener passed to run, which the base class declares non-null.
	 */
	public static class StartDelayedRunnable extends SelfDisposingWeakRunnable<PirTileListener> {
		public StartDelayedRunnable(PirTileListener instance) {
			super(instance);
		}

		@Override
		public void run(@NonNull PirTileListener instance) {
			instance.refreshLastImage();
		}
	}
}
