/*
 * Models a fixed 2×2 dashboard tile for a lawn mower sensor and drives its data-bound view. The
 * mowing and schedule states come from a local override first, then from the sensor data through
 * SensorReader, and fall back to false. A PropertyChangedCallback attached to the sensor data
 * re-raises sensor property changes under this config's own binding ids, so the layout bound to
 * the config refreshes. createView builds the tile, its content view and one
 * LawnMowerTileListener. That listener sets the overrides when buttons are tapped and clears them
 * once the sensor reports back.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.Strings;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

@SuppressWarnings("WeakerAccess, unused")
public class LawnMowerConfig extends CellConfig
{
    private static final long serialVersionUID = 5940067364209466751L;

    public transient Boolean pendingChecked;
    /**
     * When non-null, this value wins over the sensor's reported on/off in getChecked. Null defers
     * to the sensor.
     */
    public transient Boolean checkedOverride;
    /**
     * When non-null, this value wins over the sensor's schedule state in getScheduleActive. Null
     * defers to the sensor.
     */
    public transient Boolean scheduleActiveOverride;

    /**
     * Created lazily in setSensorData and reused across sensor data swaps, so the same instance
     * can be removed from the old object and added to the new one.
     */
    public transient Observable.OnPropertyChangedCallback sensorDataCallback;
    public transient ISensorData sensorData;

    public transient String mainText;
    /**
     * Unlike the transient fields above, this is kept when the config is serialized.
     */
    private String name;

    /**
     * The main text follows the effective checked state, including any override, so it must be
     * rerun after checkedOverride or the sensor's on/off changes.
     */
    public void updateMainText()
    {
        //noinspection deprecation
        setMainText(Strings.Get(getChecked() ? R.string.mowing : R.string.parks));
    }

    /**
     * Drops all overrides so the getters fall back to the sensor data. It notifies only when at
     * least one override was set, so repeated calls raise nothing.
     */
    public void clear()
    {
        if (pendingChecked != null || checkedOverride != null || scheduleActiveOverride != null)
        {
            pendingChecked = null;
            checkedOverride = null;
            scheduleActiveOverride = null;
            updateMainText();
            notifyChange();
        }
    }

    public LawnMowerConfig(@NonNull String sensorId)
    {
        super(sensorId);
        // Size and both span limits are pinned to 2×2, so the tile cannot be resized.
        setSize(2, 2);

        setMinSpan(2, 2);
        setMaxSpan(2, 2);
    }

    public static ISensorData getSensorDataFrom(LawnMowerConfig owner)
    {
        return owner.sensorData;
    }

    public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback
    {
        public final LawnMowerConfig owner;

        public PropertyChangedCallback(LawnMowerConfig owner)
        {
            this.owner = owner;
        }

        // property ids are the data binding ids of the sensor data and of this config
        @Override
        public void onPropertyChanged(Observable sender, int propertyId)
        {
            // Only events from the currently attached sensor data are forwarded; any other sender
            // is ignored.
            if (Objects.equals(sender, getSensorDataFrom(owner)))
            {
                if (propertyId == BR.displayedName)
                {
                    // A name change is copied into the stored field through setName, because
                    // getName returns that field rather than reading the sensor.
                    owner.setName(getSensorDataFrom(owner).getDisplayedName());
                }
                else if (propertyId == BR.onOff)
                {
                    owner.notifyPropertyChanged(BR.checked);
                    owner.updateMainText();
                }
                else if (propertyId == BR.alwaysOff)
                {
                    // The sensor's alwaysOff property is surfaced as this config's trigger
                    // property.
                    owner.notifyPropertyChanged(BR.trigger);
                    owner.updateMainText();
                }
                else if (propertyId == BR.scheduleOnOff)
                {
                    owner.notifyPropertyChanged(BR.scheduleActive);
                    owner.updateMainText();
                }
            }
        }
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context)
    {
        // This explicit check is needed despite @NonNull, because the annotation is not enforced
        // at run time.
        if (context == null)
            throw new IllegalArgumentException("context is null");

        TileContainer tile = (TileContainer)LayoutInflater.from(context).inflate(R.layout.cellview_empty, null, false);

        if (tile != null)
        {
            tile.setSensorId(getSensorId());
            tile.setTag(this);

            // One listener instance serves the content view's buttons, the tile's tap/hold
            // callbacks and the tile's own clicks, so all of them share one ignore window.
            LawnMowerTileListener tileListener = new LawnMowerTileListener(this);
            LawnMowerConfigView view = new LawnMowerConfigView(context, this);
            view.setOnClickListener(tileListener);

            tile.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tile.setTileListener(tileListener);
            tile.setOnClickListener(tileListener);

            ISensorData sensorData = SensorDataProvider.GetSensorById(getSensorId());

            // Without sensor data, the config stays uninitialized, and LawnMowerTileListener
            // adopts the data from a later SensorDataChangedEvent.
            if (sensorData != null)
            {
                // The name is assigned without notification. setSensorData then replaces it with
                // the displayed name through setName, which notifies if it differs.
                name = MiscUtil.GetValueOrDefault(sensorData.getName(), "");
                setSensorData(sensorData);
                if (sensorData.updatedSuccessfully())
                    setInitialized();
            }
        }

        return tile;
    }

    public void setCheckedOverride(boolean value)
    {
        // This notifies only when the effective value changes. For example, if the sensor reports
        // on and the override is null, setCheckedOverride(true) stores true but getChecked stays
        // true, so nothing is raised. The boxed false differs from a null override, so it is
        // stored.
        boolean before = getChecked();

        if (!Objects.equals(value, checkedOverride))
        {
            checkedOverride = value;

            if (getChecked() != before)
            {
                notifyPropertyChanged(BR.checked);
                updateMainText();
            }
        }
    }

    /**
     * This follows the same pattern as setCheckedOverride, but the main text is not refreshed
     * because it depends only on the checked state.
     */
    public void setScheduleActiveOverride(boolean value)
    {
        boolean before = getScheduleActive();

        if (!Objects.equals(value, scheduleActiveOverride))
        {
            scheduleActiveOverride = value;

            if (getScheduleActive() != before)
            {
                notifyPropertyChanged(BR.scheduleActive);
            }
        }
    }

    @Bindable
    @Nullable
    public String getMainText()
    {
        return mainText;
    }

    @Bindable
    @Nullable
    public String getName()
    {
        return name;
    }

    @Bindable
    public ISensorData getSensorData()
    {
        return sensorData;
    }

    /**
     * Mowing state: the override if set, else the sensor's on/off. It is false when the sensor has
     * no value or no sensor data is attached.
     */
    @Bindable
    public boolean getChecked()
    {
        if (checkedOverride != null)
        {
            return checkedOverride;
        }

        if (sensorData != null)
        {
            Boolean value = SensorReader.GetOnOff(sensorData);
            return MiscUtil.GetValueOrDefault(value, false);
        }
        else
            return false;
    }

    @Bindable
    public boolean getScheduleActive()
    {
        if (scheduleActiveOverride != null)
        {
            return scheduleActiveOverride;
        }

        if (sensorData != null)
        {
            Boolean value = SensorReader.GetScheduleOnOff(sensorData);
            return MiscUtil.GetValueOrDefault(value, false);
        }
        else
            return false;
    }

    /**
     * The main text is refreshed before the general change notification, so bound views read the
     * current text.
     */
    @Override
    public void notifyChange()
    {
        //noinspection ResultOfMethodCallIgnored
        getScheduleActive();
        updateMainText();
        super.notifyChange();
    }

    /**
     * Notification is skipped when the text is unchanged, so repeated updateMainText calls raise
     * nothing.
     */
    public void setMainText(String value)
    {
        if (!StringUtil.Equals(value, mainText))
        {
            mainText = value;
            notifyPropertyChanged(BR.mainText);
        }
    }

    public void setName(String value)
    {
        if (!StringUtil.Equals(value, name))
        {
            name = value;
            notifyPropertyChanged(BR.name);
        }
    }

    /**
     * A swap detaches the callback from the old object, then resets ignoreOnce and both overrides
     * so stale values do not carry over. It then attaches to the new object and raises a full
     * change. The same reference does nothing; null only detaches.
     */
    public void setSensorData(ISensorData value)
    {
        if (sensorData != value)
        {
            if (sensorData != null && sensorDataCallback != null)
                sensorData.removeOnPropertyChangedCallback(sensorDataCallback);

            sensorData = value;
            setIgnoreOnce(false);
            checkedOverride = null;
            scheduleActiveOverride = null;

            if (sensorData != null)
            {
                setName(sensorData.getDisplayedName());

                if (sensorDataCallback == null)
                    sensorDataCallback = new PropertyChangedCallback(this);

                sensorData.addOnPropertyChangedCallback(sensorDataCallback);
            }

            notifyChange();
        }
    }

    @Override
    public void finalize() throws Throwable
    {
        // Detaches the callback so the sensor data no longer calls back into this config once it
        // is collected.
        if (sensorData != null && sensorDataCallback != null)
        {
            sensorData.removeOnPropertyChangedCallback(sensorDataCallback);
            sensorDataCallback = null;
            sensorData = null;
        }

        super.finalize();
    }
}
