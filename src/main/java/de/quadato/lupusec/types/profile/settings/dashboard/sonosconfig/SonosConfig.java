/*
 * Configures a Sonos dashboard tile that starts at 2 by 2. createView inflates an empty
 * TileContainer, puts a SonosConfigView inside it, and connects both to one SonosTileListener. The
 * config holds bindable name, row count, column count and sensor data, plus an observable tracking
 * value for volume drags. Row and column counts fall back to the spans unless an override is set.
 * createView creates trackingValue before it applies sensor data, because setSensorData calls
 * setTrackingValue.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableInt;

import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

public class SonosConfig extends CellConfig
{
	@SuppressWarnings("unused")
	private static final long	serialVersionUID	= -100547105057812450L;

	/**
	 * When non-null, these transient overrides replace the column or row span returned by
	 * getNumCols and getNumRows.
	 */
	public transient Integer		numColsOverride;

	public transient Integer		numRowsOverride;

	public transient ISensorData	sensorData;

	/**
	 * Holds -1 when no volume drag is in progress, otherwise the dimmer bar's current value;
	 * createView creates it.
	 */
	public transient ObservableInt	trackingValue;

	private String				name;

	public SonosConfig(final String sensorId)
	{
		super(sensorId);

		final Integer minValue = 2;
		final Integer maxValue2 = 4;
		final Integer maxValue3 = 3;

		// The tile starts and stays at least 2 by 2, and setMaxSpan gets 4 then 3.
		setSize(minValue, minValue);
		setMinSpan(minValue, minValue);
		setMaxSpan(maxValue2, maxValue3);
	}

	@Override
	public View createView(@NonNull final Context context)
	{
		if (context == null)
			throw new IllegalArgumentException("context is null");

		// Inflate the empty tile container that hosts the Sonos view
		@SuppressLint("InflateParams")
		final TileContainer tc = (TileContainer) LayoutInflater.from(context).inflate(R.layout.cellview_empty,
				null, false);
		if (tc != null)
		{
			// -1 means no tracking in progress
			if (trackingValue == null)
				trackingValue = new ObservableInt(-1);
			else
				trackingValue.set(-1);

			// reset the row override so the row span is used again
			numRowsOverride = null;

			// A single listener serves as tile listener, dimmer value listener and click listener.
			final SonosTileListener tl = new SonosTileListener(this);
			tc.setSensorId(getSensorId());
			tc.setTag(this);
			tc.setTileListener(tl);

			final SonosConfigView scv = new SonosConfigView(context, this);
			scv.setValueChangedListener(tl);
			scv.setOnClickListener(tl);

			tc.addView(scv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// Cached sensor data is applied at once, but the tile is marked initialized only after
			// a successful update; otherwise the listener keeps applying incoming data.
			final ISensorData sensorData = SensorDataProvider.GetSensorById(getSensorId());
			if (sensorData != null)
			{
				setSensorData(sensorData);
				if (sensorData.updatedSuccessfully())
					setInitialized();
			}
		}

		return tc;
	}

	@Bindable
	public String getName()
	{
		return name;
	}

	@Bindable
	public int getNumCols()
	{
		// With no override and a column span of 3 this returns 3; with an override of 2 it returns
		// 2.
		return MiscUtil.GetValueOrDefault(numColsOverride, getColumnSpan());
	}

	@Bindable
	public int getNumRows()
	{
		return MiscUtil.GetValueOrDefault(numRowsOverride, getRowSpan());
	}

	@Bindable
	@Nullable
	public ISensorData getSensorData()
	{
		return sensorData;
	}

	public ObservableInt getTrackingValue()
	{
		return trackingValue;
	}

	public void setName(final String name)
	{
		// Null becomes "", so null and empty names compare equal and cause no notification.
		final String tmpName = MiscUtil.GetValueOrDefault(name, "");

		if (!StringUtil.Equals(tmpName, this.name))
		{
			this.name = tmpName;
			notifyPropertyChanged(BR.name);
		}
	}

	public void setNumCols(@Nullable final Integer numCols)
	{
		// Notifies only if the effective count changes: with a span of 2, setting the override
		// from null to 2 stores it but sends no notification.
		final int prev = getNumCols();
		if (!Objects.equals(numCols, numColsOverride))
		{
			numColsOverride = numCols;
			if (prev != getNumCols())
				notifyPropertyChanged(BR.numCols);
		}
	}

	public void setNumRows(@Nullable final Integer numRows)
	{
		final int prev = getNumRows();
		if (!Objects.equals(numRows, numRowsOverride))
		{
			numRowsOverride = numRows;
			if (prev != getNumRows())
				notifyPropertyChanged(BR.numRows);
		}
	}

	public void setSensorData(final ISensorData sensorData)
	{
		// Passing the same data does nothing; new data resets tracking and refreshes every bound
		// property through notifyChange.
		if (!Objects.equals(sensorData, this.sensorData))
		{
			this.sensorData = sensorData;

			if (sensorData != null)
				setName(sensorData.getDisplayedName());

			setTrackingValue(-1);
			notifyChange();
		}
	}

	public void setTrackingValue(final int trackingValue)
	{
		// Requires trackingValue to exist, which createView ensures.
		this.trackingValue.set(trackingValue);
	}
}
