/*
 * Dashboard tile configuration for one door lock sensor. It builds the tile view, tracks the
 * sensor's data object and republishes that object's changes as bindable properties for the
 * layout. createView inflates a TileContainer, adds a DoorlockConfigView bound to this config, and
 * wires one DoorlockTileListener to both. It then looks the sensor up and attaches it through
 * setSensorData. PropertyChangedCallback is registered on the sensor data and maps its property
 * ids onto this config's ids, so the layout binding only ever observes the config.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

/**
 * CellConfig for a Door Lock element
 */
public class DoorlockConfig extends CellConfig
{

	private static final long serialVersionUID = 5901476287423434857L;

	/**
	 * Transient, so after deserialization both fields are null until setSensorData runs again; the
	 * callback object is kept and reused when the sensor is swapped.
	 */
	public transient ISensorData sensorData;
	public transient Observable.OnPropertyChangedCallback sensorCallback;
    /**
     * True while a lock command is in flight; the tile listener sets it, and onTap skips
     * navigation while it holds.
     */
    public transient boolean locking;
    public transient String pendingSensorKey;
	private String name;

	public DoorlockConfig(@NonNull String sensorId)
	{
        super(sensorId);
		// Size, minimum span and maximum span are all 2 by 2, so the tile cannot be resized.
		setSize( 2, 2 );
		setMinSpan( 2, 2 );
		setMaxSpan( 2, 2 );
	}

	public void setLocking(boolean locking)
	{
		// Only a real change notifies, so repeated calls with the same value cause no rebinding.
		if (locking != this.locking)
		{
			this.locking = locking;
			// data binding id of the isLocking property
			notifyPropertyChanged( BR.isLocking );
		}
	}

	@Bindable
	@Nullable
	public String getName()
	{
		return name;
	}

	@Bindable
    public boolean getIsLocking() { return locking; }

	@Bindable
    @Nullable
    public ISensorData getSensorData() { return sensorData; }

    @Bindable
	@NonNull
	public DoorlockState getLockState()
	{
		// Falls back to Unknown both when no sensor is attached and when the sensor reports no
		// lock state, which keeps the NonNull contract.
		return sensorData != null
				? MiscUtil.GetValueOrDefault(sensorData.getLockState(), DoorlockState.Unknown)
				: DoorlockState.Unknown;
	}

	@Override
	public View createView(@NonNull Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException( "context is null" );
		}
		// Inflated without a parent so the caller decides where the tile goes; the cast requires
		// the layout's root to be a TileContainer.
		TileContainer tileContainer = (TileContainer) LayoutInflater.from( context ).inflate( R.layout.cellview_empty, null, false );
		if (tileContainer != null)
		{
			tileContainer.setSensorId( getSensorId() );
			// The same listener object serves tile events and the lock view's check and long-check
			// events.
			tileContainer.setTag( this );
			final DoorlockTileListener tileListener = new DoorlockTileListener( this );
			View view = new DoorlockConfigView( context, this );
            tileContainer.setTileListener( tileListener );
            ((DoorlockConfigView)view).setOnCheckedChangeListener(tileListener);
            ((DoorlockConfigView)view).setOnLongCheckedListener(tileListener);
			// The lock view fills the tile.
			tileContainer.addView( view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
			// If the sensor is not known yet, or has not updated successfully, the config stays
			// uninitialized, and DoorlockTileListener takes the data from a later
			// SensorDataChangedEvent.
			ISensorData sensor = SensorDataProvider.GetSensorById( getSensorId() );
			if (sensor != null)
			{
				setSensorData( sensor );
				if (sensor.updatedSuccessfully())
				{
					setInitialized();
				}
			}
		}

		return tileContainer;
	}

	@Override
	public void finalize() throws Throwable
	{
		// Detaches from the sensor so it stops calling back into an object that is being
		// collected.
		if (sensorData != null && sensorCallback != null)
		{
			sensorData.removeOnPropertyChangedCallback( sensorCallback );
			sensorCallback = null;
			sensorData = null;
		}
		super.finalize();
	}

	public void setName(String name)
	{
		if (!StringUtil.Equals( name, this.name ))
		{
			this.name = name;
			notifyPropertyChanged( BR.name );
		}
	}

	public void setSensorData(ISensorData sensor)
	{
	    // Identity comparison: setting the same object again neither re-registers the callback nor
	    // resets state.
	    if (this.sensorData != sensor) {
	        if (this.sensorData != null && this.sensorCallback != null) {
	            this.sensorData.removeOnPropertyChangedCallback(this.sensorCallback);
            }
            this.sensorData = sensor;
	        // Switching sensors discards transient UI state: the ignore-once flag, the locking
	        // flag and the pending key.
	        setIgnoreOnce( false );
	        this.locking = false;
            this.pendingSensorKey = null;
	        if (this.sensorData != null) {
	            // An empty displayed name leaves the current name untouched.
	            if (!StringUtil.IsNullOrEmpty(this.sensorData.getDisplayedName())) {
	                setName(this.sensorData.getDisplayedName());
                }
	            if (this.sensorCallback == null) {
	                this.sensorCallback = new PropertyChangedCallback(this);
                }
	            this.sensorData.addOnPropertyChangedCallback(this.sensorCallback);
            }
            // notifyChange refreshes every binding, which also covers locking, reset above without
            // its own notification.
            notifyChange();
        }
	}

	public static ISensorData getSensorDataOf(DoorlockConfig config)
	{
		return config.sensorData;
	}

	/**
	 * Forwards property changes of the observed sensor data to this config.
	 */
	public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback
	{
		public final DoorlockConfig config;

		public PropertyChangedCallback(DoorlockConfig config)
		{
			this.config = config;
		}

		@Override
		public void onPropertyChanged(Observable observable, int i)
		{
			// Events from a sensor object other than the current one, such as one replaced by
			// setSensorData, are ignored; statusInfo is republished under this config's status id.
			if (Objects.equals( observable, getSensorDataOf( config ) ))
			{
				if (i == BR.displayedName)
				{
					config.setName( getSensorDataOf( config ).getDisplayedName() );
				}
				else if (i == BR.lockState)
				{
                    config.notifyPropertyChanged( BR.lockState );
                }
                else if (i == BR.statusInfo)
                {
                    config.notifyPropertyChanged( BR.status );
                }
			}
		}
	}
}
