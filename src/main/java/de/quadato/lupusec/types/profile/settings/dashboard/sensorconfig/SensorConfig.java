/*
 * Backs a dashboard tile that shows readings of one sensor. createView builds a TileContainer that
 * holds a SensorConfigView, wires one SensorTileListener to both, and pulls the sensor's data from
 * SensorDataProvider. setSensorData rebuilds the full list of candidate readings. updateProperties
 * then copies into the bound list only the readings the current data can supply, up to the tile's
 * column count and rotated by index. Setters raise data-binding notifications only on a real
 * change, and column, index and data changes each re-run updateProperties.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableArrayList;

import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.types.profile.settings.ISensorConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.views.tilecontainer.TileContainer;
import de.quadato.lupusec.SensorEquality;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Sensor configuration object
 */
public class SensorConfig extends CellConfig implements ISensorConfig
{
    private static final long serialVersionUID = 6857410196841027046L;
    /**
     * Readings currently shown, bound to the view's list; only updateProperties and setSensorData
     * change its contents.
     */
    public transient ObservableArrayList<SensorProperty> properties;
    public transient ItemBinding<SensorProperty> itemBinding;
    /**
     * Pixel width of one shown reading, set by the view as its own width divided by the column
     * count.
     */
    public transient int itemWidth;
    /**
     * Cached ISensor built by getSensorType; set back to null whenever name, type or data change,
     * so it is rebuilt on the next read.
     */
    public transient ISensor sensorType;
    public transient ISensorData sensorData;

    /**
     * When non-null, this replaces the column span as the column count; the tile listener sets it
     * to the layout's span, to -1, or back to null.
     */
    public transient Integer columnOverride;

    /**
     * Offset of the first shown reading within the available ones; null reads as 0.
     */
    private Integer index;
    private String name;
    private int deviceType = SensorType.Type.Unknown.getValue();
    /**
     * Every candidate reading for the current data, available or not; like the other transient
     * fields it is null after construction until createView runs, so setSensorData and
     * updateProperties need createView first.
     */
    public transient List<SensorProperty> allProperties;

    /**
     * Starts at size 1,1 with spans bounded between 1,1 and 4,1.
     */
    public SensorConfig(@NonNull final String sensorId)
    {
        super(sensorId);
        setSize(1, 1);
        setMinSpan(1, 1);
        setMaxSpan(4, 1);
    }

    @SuppressLint("ClickableViewAccessibility,InflateParams")
    @Override
    @NonNull
    public final View createView(final Context context)
    {
        Objects.requireNonNull(context, "context");
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the caller attaches the returned container; the cast needs
        // the layout's root to be a TileContainer.
        @SuppressLint("InflateParams") final TileContainer container = (TileContainer) inflater.inflate(R.layout.cellview_empty, null, false);

        if (container != null)
        {
            container.setSensorId(getSensorId());
            container.setTag(this);
            // One listener serves both the container and the inner view, so taps and long presses
            // on either reach the same handlers.
            final SensorTileListener sensorTileListener = new SensorTileListener(this);
            final View view = new SensorConfigView(context, this);
            container.setOnClickListener(sensorTileListener);
            container.setOnLongClickListener(sensorTileListener);
            view.setOnClickListener(sensorTileListener);
            view.setOnLongClickListener(sensorTileListener);
            container.setTileListener(sensorTileListener);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The lists are created before setSensorData below, which clears allProperties and
            // would fail on null.
            this.properties = new ObservableArrayList<>();
            this.allProperties = new ArrayList<SensorProperty>();
            // Each list row binds a SensorProperty as property and this config as config in the
            // sensor_property layout.
            this.itemBinding = ItemBinding.<SensorProperty>of(BR.property, R.layout.sensor_property).bindExtra(BR.config, this);

            final ISensorData data = SensorDataProvider.GetSensorById(getSensorId());

            if (data != null)
            {
                setSensorData(data);
                // The tile counts as initialized only after a successful update while the provider
                // is ready; otherwise SensorTileListener sets it when a later data-changed event
                // brings a successful update.
                if (data.updatedSuccessfully() && SensorDataProvider.IsReady())
                {
                    setInitialized();
                }
            }
        }

        return container;
    }

    /**
     * Filters allProperties down to the readings the data can supply, then takes getNumColumns of
     * them starting at getIndex and wrapping around. Example: five available, two columns and
     * index 4 give items 4 and 0. With no data or no candidates, the shown list is left as it is.
     */
    public void updateProperties()
    {
        if (this.sensorData != null && this.allProperties.size() > 0)
        {
            List<SensorProperty> values = CollectionsUtil.Where(this.allProperties, this::isAvailable);
            // A column count of zero or less, such as the -1 override, clears the shown list and
            // adds nothing.
            int num = Math.min(getNumColumns(), values.size());
            this.properties.clear();

            for (int i = 0; i < num; i++)
            {
                SensorProperty sensorProperty = values.get((getIndex() + i) % values.size());
                this.properties.add(sensorProperty);
            }
        }
    }

    /**
     * A column override wins over the configured column span.
     */
    @Bindable
    public int getNumColumns()
    {
        if (columnOverride != null)
        {
            return columnOverride;
        }

        return getColumnSpan();
    }

    @Bindable
    @NonNull
    public ISensor getSensorType()
    {
        // Rebuilt when missing or when the device type differs from the cached one.
        if (this.sensorType == null || this.sensorType.getType() != this.deviceType)
        {
            this.sensorType = new TempSensor(getSensorId(), this.getName(), this.deviceType, this.sensorData);
        }

        return this.sensorType;
    }

    public void setItemWidth(final int width)
    {
        if (this.itemWidth != width)
        {
            this.itemWidth = width;
            notifyPropertyChanged(BR.itemWidth);
        }
    }

    public void setColumnOverride(final Integer columnOverride)
    {
        // Compares the resulting column counts, not just the overrides, so replacing the override
        // with an equal span raises nothing.
        final int oldColumns = this.getNumColumns();
        if (!Objects.equals(columnOverride, this.columnOverride))
        {
            this.columnOverride = columnOverride;
            if (this.getNumColumns() != oldColumns)
            {
                notifyPropertyChanged(BR.numColumns);
                updateProperties();
            }
        }
    }

    /**
     * Clearing sensorType makes getSensorType build a new one with the new type.
     */
    public void setDeviceType(final int type)
    {
        if (type != this.deviceType)
        {
            this.deviceType = type;
            this.sensorType = null;
            notifyPropertyChanged(BR.sensorType);
        }
    }

    public void setIndex(final int index)
    {
        // index may still be null; comparing it as a boxed value treats the first set, even to 0,
        // as a change.
        if (!Objects.equals(this.index, index))
        {
            this.index = index;
            notifyPropertyChanged(BR.index);
            this.updateProperties();
        }
    }

    public void setName(final String name)
    {
        if (!StringUtil.Equals(name, this.name))
        {
            // A null name is stored as empty; the sensor type is dropped because TempSensor
            // captures the name.
            this.name = MiscUtil.GetValueOrDefault(name, "");
            notifyPropertyChanged(BR.name);
            this.sensorType = null;
            notifyPropertyChanged(BR.sensorType);
        }
    }

    /**
     * Replaces the data source and rebuilds the candidate readings; passing null leaves no
     * candidates. Ends by raising a change for every bindable property and refreshing the shown
     * list.
     */
    public void setSensorData(final ISensorData data)
    {
        // Candidates are always rebuilt from empty, so repeated calls never duplicate entries.
        this.allProperties.clear();

        if (this.sensorData != data)
        {
            properties.clear();
            this.sensorData = data;
        }

        if (this.sensorData != null)
        {
            // Type and name come from the data, and each may raise its own binding notification.
            setDeviceType(this.sensorData.getType());
            setName(this.sensorData.getDisplayedName());
            // Candidate order sets the rotation order; each property registers a listener on the
            // data when it is built.
            this.allProperties.add(new OpenCloseProperty(data));
            this.allProperties.add(new TemperatureProperty(data));
            this.allProperties.add(new HumidityProperty(data));
            this.allProperties.add(new PowerProperty(data));
            this.allProperties.add(new EnergyProperty(data));
            this.allProperties.add(new LuminanceProperty(data));
            this.allProperties.add(new CO2Property(data));
            this.allProperties.add(new WindStrengthProperty(data));
            this.allProperties.add(new GustProperty(data));
            this.allProperties.add(new WindDirectionProperty(data));
            this.allProperties.add(new RainfallProperty(data));
            this.allProperties.add(new Rainfall24Property(data));
            this.allProperties.add(new NoiseProperty(data));
            setIgnoreOnce(false);
        }

        this.sensorType = null;
        notifyChange();
        // Runs after the new candidates exist, so the shown list reflects them.
        this.updateProperties();
    }

    /**
     * Counts the readings the current data can supply; the tile's tap handler cycles the index
     * modulo this count.
     */
    public int size()
    {
        if (this.sensorData != null)
        {
            return CollectionsUtil.Count(this.allProperties, this::isCounted);
        }
        return 0;
    }

    /**
     * A reading is shown only when its evaluate accepts the config's current data.
     */
    private boolean isAvailable(final SensorProperty p)
    {
        return p.evaluate(this.sensorData);
    }

    private boolean isCounted(final SensorProperty p)
    {
        return p.evaluate(this.sensorData);
    }

    @Bindable
    public int getIndex()
    {
        return MiscUtil.GetValueOrDefault(this.index, 0);
    }

    @Bindable
    public ItemBinding<SensorProperty> getItemBinding()
    {
        return this.itemBinding;
    }

    @Bindable
    public int getItemWidth()
    {
        return this.itemWidth;
    }

    @NonNull
    @Bindable
    public String getName()
    {
        return MiscUtil.GetValueOrDefault(this.name, "");
    }

    @Bindable
    public ObservableArrayList<SensorProperty> getProperties()
    {
        return this.properties;
    }

    /**
     * Small ISensor snapshot of id, type, name, area and zone, used for binding; area and zone are
     * 0 without data.
     */
    public static class TempSensor implements ISensor
    {
        private final String id;
        private final int type;
        private final String name;
        private final int area;
        private final int zone;

        public TempSensor(final String sensorId, final String name, final int type, @Nullable final ISensorData data)
        {
            this.id = MiscUtil.GetValueOrDefault(sensorId, "");
            this.type = type;
            // The data's own name wins over the displayed name that getSensorType passes in.
            this.name = data != null ? data.getName() : name;
            this.area = data == null ? 0 : data.getArea();
            this.zone = data != null ? data.getZone() : 0;
        }

        @Override
        public boolean deepEquals(final Object o1, final Object o2)
        {
            return DeepEqualityHelper.alwaysEqual(this, o1, o2);
        }

        @Override
        public boolean equals(final ISensor s1, final ISensor s2)
        {
            return SensorEquality.equalOrNullSensor(this, s1, s2);
        }

        @Override
        public boolean equals(final Object o1, final Object o2)
        {
            return SensorEquality.equalsWithComparator(this, o1, o2);
        }

        @Override
        public int getArea()
        {
            return this.area;
        }

        @NonNull
        @Override
        public String getName()
        {
            return this.name;
        }

        @NonNull
        @Override
        public String getSensorId()
        {
            return this.id;
        }

        @Override
        public int getType()
        {
            return this.type;
        }

        @Override
        public int getZone()
        {
            return this.zone;
        }
    }
}
