/*
 * Holds the dashboard tile state for one thermostat sensor and turns it into the texts the tile
 * binds to. Each value (setpoint, setpoint enabled, schedule, current temperature, boost, valve)
 * comes from a transient local override when one is set, and otherwise from the attached
 * ISensorData. setSensorData registers a PropertyChangedCallback on the sensor. That callback
 * re-raises sensor changes under this config's own bindable ids and rebuilds mainText and subText.
 * The setters notify only when the effective value changes, and every notifyChange rebuilds the
 * display texts first.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Locale;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class ThermoConfig extends CellConfig {
    private static final long serialVersionUID = -4612332013934354L;
    /**
     * Java serialization skips every transient field, so of this class's own fields only index and
     * name are kept. After deserialization the override fields are null, and the getters then read
     * from the sensor.
     */
    public transient String mainText;
    /**
     * Position that ThermoConfig1RowView uses to choose which status view it shows first.
     */
    @Getter
    @Setter
    private int index;
    private String name;
    /**
     * A null override means the getter reads the sensor instead; clear and setSensorData reset all
     * six overrides to null.
     */
    public transient Float setpoint;
    public transient Boolean setpointEnabled;
    public transient Boolean scheduleEnabled;
    public transient String subText;
    public transient Float current;
    public transient Boolean boost;
    public transient Integer valve;
    /**
     * The callback currently registered on sensorData; it is created once and reused when the
     * sensor is swapped.
     */
    public transient Observable.OnPropertyChangedCallback sensorCallback;
    public transient ISensorData sensorData;
    /**
     * Created lazily by getOverrideFlag, bound as the tracking variable by the tile views and read
     * by refreshDisplayText.
     */
    public transient ObservableBoolean overrideFlag;

    /**
     * Starts at a 3 by 3 size and allows spans from 1 by 1 up to 4 by 3.
     */
    public ThermoConfig(@NonNull String deviceId) {
        super(deviceId);
        this.setSize(3, 3);
        this.setMinSpan(1, 1);
        this.setMaxSpan(4, 3);
    }

    /**
     * Builds mainText as current/setpoint and subText as AUTO or MAN from the effective getter
     * values. A setpoint of -1 means none: it shows OFF while the override flag is set and the
     * parsed EXEC_NULL language text otherwise, and OFF whenever setpointEnabled is false.
     * Example: current 21.5, setpoint 22, enabled, schedule on gives "21.5°/22.0°" and "AUTO".
     */
    public void refreshDisplayText() {
        // An unknown temperature is NaN and prints as "-"; Locale.ROOT keeps the decimal separator
        // a dot whatever the device language.
        String current = Float.isNaN(this.getCurrent()) ? "-" : String.format(Locale.ROOT, "%.1f°", this.getCurrent());
        String setpoint;
        if (this.getSetpointEnabled()) {
            if (this.isOverrideEnabled()) {
                setpoint = this.getSetpoint() != -1 ? String.format(Locale.ROOT, "%.1f°", this.getSetpoint()) : "OFF";
            } else {
                setpoint = this.getSetpoint() == -1 ? LanguageAdapter.Parse("{EXEC_NULL}") : String.format(Locale.ROOT, "%.1f°", this.getSetpoint());
            }
        } else {
            setpoint = "OFF";
        }
        this.setMainText(String.format(Locale.ROOT, "%s/%s", current, setpoint));
        this.setSubText(this.getScheduleEnabled() ? "AUTO" : "MAN");
    }

    @SuppressWarnings("unused")
    @Bindable
    @Nullable
    public String getMainText() {
        return this.mainText;
    }

    @SuppressWarnings("unused")
    @Bindable
    public boolean getBoost() {
        // Local override first, then the sensor through GetValueOrDefault, then false when there
        // is no sensor.
        if (this.boost != null) {
            return this.boost;
        }
        if (this.sensorData != null) {
            return MiscUtil.GetValueOrDefault(this.sensorData.getBoost(), Boolean.FALSE);
        }
        return false;
    }

    @SuppressWarnings("unused")
    @Bindable
    public float getCurrent() {
        // Float.NaN marks an unknown temperature here and in the sensor fallback.
        if (this.current != null) {
            return this.current;
        }
        if (this.sensorData != null) {
            return MiscUtil.GetValueOrDefault(this.sensorData.getTemperature(), Float.NaN);
        }
        return Float.NaN;
    }

    @SuppressWarnings("unused")
    @Bindable
    public boolean getScheduleEnabled() {
        // The schedule state comes from the sensor's auto temperature schedule flag.
        if (this.scheduleEnabled != null) {
            return this.scheduleEnabled;
        }
        if (this.sensorData != null) {
            return MiscUtil.GetValueOrDefault(this.sensorData.getAutoTemperatureScheduleEnabled(), Boolean.FALSE);
        }
        return false;
    }

    @SuppressWarnings("unused")
    @Bindable
    public float getSetpoint() {
        // -1 is the "no setpoint" value that refreshDisplayText checks for.
        if (this.setpoint != null) {
            return this.setpoint;
        }
        if (this.sensorData != null) {
            return MiscUtil.GetValueOrDefault(this.sensorData.getSetpoint(), -1f);
        }
        return -1f;
    }

    @SuppressWarnings("unused")
    @Bindable
    public boolean getSetpointEnabled() {
        // The enabled state comes from the sensor's auto temperature flag.
        if (this.setpointEnabled != null) {
            return this.setpointEnabled;
        }
        if (this.sensorData != null) {
            return MiscUtil.GetValueOrDefault(this.sensorData.getAutoTemperature(), Boolean.FALSE);
        }
        return false;
    }

    @SuppressWarnings("unused")
    @Bindable
    public int getValve() {
        // A local override is capped at 100, so 120 yields 100; the sensor path below applies no
        // cap.
        if (this.valve != null) {
            return Math.min(100, this.valve);
        }
        if (this.sensorData != null) {
            // valve is null on this path, so the result is the sensor's valve with -1 as the
            // default.
            return MiscUtil.GetValueOrDefault(this.valve, MiscUtil.GetValueOrDefault(this.sensorData.getValve(), -1));
        }
        return -1;
    }

    public void setScheduleEnabled(@Nullable final Boolean scheduleEnabled) {
        // Compares the effective value before and after storing the override, so listeners hear of
        // a change only when the visible state flips. Storing true while the sensor already
        // reports true keeps the override but notifies nothing. Passing null drops the override
        // and falls back to the sensor.
        final boolean wasEnabled = this.getScheduleEnabled();
        if (!Objects.equals(scheduleEnabled, this.scheduleEnabled)) {
            this.scheduleEnabled = scheduleEnabled;
            if (this.getScheduleEnabled() != wasEnabled) {
                this.notifyPropertyChanged(BR.scheduleEnabled);
                this.refreshDisplayText();
            }
        }
    }

    public void setSetpoint(final Float setpoint) {
        // Same pattern: storing 21.0 while the sensor already reports 21.0 keeps the override
        // without notifying or redrawing.
        final float oldSetpoint = this.getSetpoint();
        if (!Objects.equals(this.setpoint, setpoint)) {
            this.setpoint = setpoint;
            if (this.getSetpoint() != oldSetpoint) {
                this.notifyPropertyChanged(BR.setpoint);
                this.refreshDisplayText();
            }
        }
    }

    public void setSetpointEnabled(@Nullable final Boolean setpointEnabled) {
        // Same effective-value comparison as setScheduleEnabled.
        final boolean oldSetpointEnable = this.getSetpointEnabled();
        if (!Objects.equals(setpointEnabled, this.setpointEnabled)) {
            this.setpointEnabled = setpointEnabled;
            if (this.getSetpointEnabled() != oldSetpointEnable) {
                this.notifyPropertyChanged(BR.setpointEnabled);
                this.refreshDisplayText();
            }
        }
    }

    public void setSubText(final String subText) {
        // Notifies only when the text actually differs, so repeated refreshDisplayText calls do
        // not re-raise subText.
        if (!StringUtil.Equals(subText, this.subText)) {
            this.subText = subText;
            this.notifyPropertyChanged(BR.subText);
        }
    }

    @SuppressWarnings("unused")
    @Bindable
    @Nullable
    public String getSubText() {
        return this.subText;
    }

    @NonNull
    public ObservableBoolean getOverrideFlag() {
        // Lazy creation also covers deserialized instances, where this transient field is null.
        if (overrideFlag == null) {
            overrideFlag = new ObservableBoolean();
        }
        return overrideFlag;
    }

    public void setOverrideEnabled(boolean overrideEnabled) {
        // Reads the old flag before setting the new one so the comparison below can see the
        // change. notifyChange always runs and itself rebuilds the texts; they are rebuilt once
        // more when the flag actually flipped.
        boolean oldFlag = getOverrideFlag().get();

        getOverrideFlag().set(overrideEnabled);
        this.notifyChange();
        if (overrideEnabled != oldFlag) {
            this.refreshDisplayText();
        }
    }

    public void clear() {
        // Drops all local overrides so every getter reads the sensor again. When none is set it
        // does nothing and raises no notification; otherwise notifyChange rebuilds the texts from
        // the sensor values.
        if (this.setpoint != null || this.boost != null || this.setpointEnabled != null || this.scheduleEnabled != null || this.current != null || this.valve != null) {
            this.setpoint = null;
            this.setpointEnabled = null;
            this.scheduleEnabled = null;
            this.boost = null;
            this.valve = null;
            this.current = null;
            this.notifyChange();
        }
    }

    @Override
    public View createView(@NonNull final Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        // The tile is a TileContainer tagged with this config and driven by a ThermoTileListener.
        final TileContainer tileContainer = (TileContainer) LayoutInflater.from(context).inflate(R.layout.cellview_empty, null, false);
        if (tileContainer != null) {

            tileContainer.setSensorId(this.getSensorId());
            tileContainer.setTag(this);
            final ThermoTileListener tileListener = new ThermoTileListener(this);
            tileContainer.setTileListener(tileListener);

            // When the sensor id resolves, its name and data are attached, and the config is
            // marked initialized only if the sensor reports a successful update.
            final ISensorData tmpSensor = SensorDataProvider.GetSensorById(this.getSensorId());
            if (tmpSensor != null) {
                this.setName(tmpSensor.getDisplayedName());
                this.setSensorData(tmpSensor);
                if (tmpSensor.updatedSuccessfully()) {
                    this.setInitialized();
                }
            }

            // The layout update with the current column and row span is run through
            // ApplicationContextProvider.RunOnUiThread.
            ApplicationContextProvider.RunOnUiThread(new ThermoTileListener.UpdateLayoutRunnable(tileListener, this.getColumnSpan(), this.getRowSpan()), true);
        }

        return tileContainer;
    }

    @Override
    public void finalize() throws Throwable {
        // Unregisters the callback so the sensor no longer holds this config; this runs only when
        // both sensor and callback are set.
        if (this.sensorData != null && this.sensorCallback != null) {
            this.sensorData.removeOnPropertyChangedCallback(this.sensorCallback);
            this.sensorCallback = null;
            this.sensorData = null;
        }
        super.finalize();
    }

    public void setMainText(final String mainText) {
        // A change here raises only BR.mainText, not a full change.
        if (!StringUtil.Equals(mainText, this.mainText)) {
            this.mainText = mainText;
            this.notifyPropertyChanged(BR.mainText);
        }
    }

    @Override
    public void notifyChange() {
        // Rebuilds the texts before the full-change notification so bound views read fresh
        // mainText and subText.
        this.refreshDisplayText();
        super.notifyChange();
    }

    @Bindable
    public String getName() {
        return this.name;
    }

    public void setName(final String mName) {
        if (!StringUtil.Equals(mName, this.name)) {
            // A null name is stored as an empty string.
            this.name = MiscUtil.GetValueOrDefault(mName, "");
            this.notifyPropertyChanged(BR.name);
        }
    }

    public boolean isOverrideEnabled() {
        return getOverrideFlag().get();
    }

    @Bindable
    public ISensorData getSensorData() {
        return this.sensorData;
    }

    /**
     * Static accessor that PropertyChangedCallback uses to read the config's current sensor.
     */
    public static ISensorData getSensorDataOf(final ThermoConfig config) {
        return config.sensorData;
    }

    public void setSensorData(final ISensorData sensorData) {
        // Swapping sensors detaches the callback from the old one and discards every override and
        // both texts. It then attaches the same callback instance to the new sensor and rebuilds
        // the texts through notifyChange. Passing null leaves the config detached, with getters
        // returning their defaults (NaN, -1, false, -1). Passing the current sensor again does
        // nothing.
        if (this.sensorData != sensorData) {
            if (this.sensorData != null && this.sensorCallback != null) {
                this.sensorData.removeOnPropertyChangedCallback(this.sensorCallback);
            }
            this.sensorData = sensorData;
            this.setIgnoreOnce(false);
            this.setpoint = null;
            this.setpointEnabled = null;
            this.scheduleEnabled = null;
            this.boost = null;
            this.valve = null;
            this.current = null;
            this.mainText = this.subText = null;
            if (this.sensorData != null) {
                if (this.sensorCallback == null) {
                    this.sensorCallback = new PropertyChangedCallback(this);
                }
                this.sensorData.addOnPropertyChangedCallback(this.sensorCallback);
            }
            this.notifyChange();
        }
    }

    /**
     * Holds a strong reference to its config; the sensor keeps this callback until setSensorData
     * or finalize removes it.
     */
    public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback {
        public final ThermoConfig config;

        public PropertyChangedCallback(final ThermoConfig config) {
            this.config = config;
        }

        // Forwards property changes of the sensor to the matching properties of the config
        @Override
        public void onPropertyChanged(final Observable sender, final int propertyId) {
            // Events from any sensor other than the config's current one are ignored.
            if (Objects.equals(sender, ThermoConfig.getSensorDataOf(this.config))) {
                // Sensor property ids are mapped onto this config's own bindable ids. Only the
                // branches that affect mainText or subText also rebuild the display text.
                if (propertyId == BR.displayedName) {
                    // setName notifies BR.name only when the name actually differs.
                    this.config.setName(ThermoConfig.getSensorDataOf(this.config).getDisplayedName());

                }
                else if (propertyId == BR.setpoint) {
                    this.config.notifyPropertyChanged(BR.setpoint);
                    this.config.refreshDisplayText();
                }
                else if (propertyId == BR.autoTemperature) {
                    this.config.notifyPropertyChanged(BR.setpointEnabled);
                    this.config.refreshDisplayText();
                }
                else if (propertyId == BR.autoTemperatureScheduleEnabled) {
                    this.config.notifyPropertyChanged(BR.scheduleEnabled);
                    this.config.refreshDisplayText();
                }
                else if (propertyId == BR.temperature) {
                    this.config.notifyPropertyChanged(BR.current);
                    this.config.refreshDisplayText();
                }
                else if (propertyId == BR.valve) {
                    this.config.notifyPropertyChanged(BR.valve);
                }
                else if (propertyId == BR.boost) {
                    this.config.notifyPropertyChanged(BR.boost);
                }
            }
        }
    }


}
