/*
 * Holds the dashboard cell settings for a dimmer sensor, starting at size 2,2 and limited to spans
 * between 2,1 and 4,3. Its bindable getters return a value from the transient override fields when
 * one is set, and otherwise from the bound sensor. A nested callback listens to the sensor's
 * property changes and re-raises them as this config's binding ids, and refreshes the texts where
 * they depend on the change. createView inflates the tile, attaches a DimmerTileListener, binds
 * the sensor looked up by id, and lays the tile out once that sensor reports a successful update.
 * setSensorData moves the callback between sensors and drops all overrides except the column
 * count.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import de.quadato.common.types.HueColor;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.HueColorCollection;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Locale;
import java.util.Objects;

/**
 * DimmerConfig.java - Dashboard cell containing a dimmer bar
 */
public class DimmerConfig extends CellConfig {

    private static final long serialVersionUID = -46003323139437354L;

    /**
     * Turns change notifications from the bound sensor into notifications on the owning config, so
     * the bound views refresh without watching the sensor directly.
     */
    public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback {

        public final DimmerConfig owner;

        public PropertyChangedCallback(DimmerConfig parent) {
            owner = parent;
        }

        // property ids are data binding ids
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Notifications from any observable other than the owner's current sensor are ignored,
            // so a callback still registered on an earlier sensor has no effect.
            if (Objects.equals(sender, getSensorDataOf(owner))) {
                // A sensor id often maps to a differently named config id, and the last branch
                // fans three sensor ids out to the same four notifications.
                if (propertyId == BR.signalStrength) {
                    // Signal strength only changes the texts, since refreshTexts switches between
                    // the status string and the level when the signal drops to zero or below.
                    owner.refreshTexts();
                } else if (propertyId == BR.displayedName) {
                    // The name is taken from the sensor again rather than from the event.
                    owner.setName(getSensorDataOf(owner).getDisplayedName());
                } else if (propertyId == BR.level) {
                    owner.notifyPropertyChanged(BR.level);
                    owner.refreshTexts();
                } else if (propertyId == BR.onOff) {
                    owner.notifyPropertyChanged(BR.isOn);
                    owner.refreshTexts();
                } else if (propertyId == BR.currentColor) {
                    owner.notifyPropertyChanged(BR.color);
                } else if (propertyId == BR.colorPresets) {
                    owner.notifyPropertyChanged(BR.presets);
                } else if (propertyId == BR.isHue
                        || propertyId == BR.isHueAmbience
                        || propertyId == BR.isHueColor) {
                    owner.notifyPropertyChanged(BR.isAmbientHue);
                    owner.notifyPropertyChanged(BR.isColorHue);
                    owner.notifyPropertyChanged(BR.presets);
                    owner.notifyPropertyChanged(BR.color);
                }
            }
        }
    }

    /**
     * Not transient, unlike the fields below, so the name is kept through Java serialization while
     * the sensor link and overrides are not.
     */
    private String name;

    // mutable state
    @Nullable public transient String mainText, subText;
    /**
     * In each override field below, null means "use the sensor's value"; a set value takes
     * priority in the matching getter.
     */
    public transient HueColor colorOverride;
    public transient Boolean colorHueOverride;
    public transient Boolean ambientHueOverride;
    public transient Integer levelOverride;
    public transient Boolean isOnOverride;
    public transient HueColorCollection presetsOverride;
    public transient Integer numColumnsOverride;

    /**
     * Null after deserialization because it is transient; getSwitchState creates it on demand.
     */
    public transient ObservableBoolean switchState;

    public transient ISensorData sensorData;
    /**
     * One callback per config, reused when the config moves to another sensor.
     */
    public transient PropertyChangedCallback sensorCallback;

    /**
     * Constructor
     * @param sensorId ID of the displayed sensor
     */
    public DimmerConfig(@NonNull final String sensorId) {
        super(sensorId);
        setSize(2, 2);
        setMinSpan(2, 1);
        setMaxSpan(4, 3);
    }

    @SuppressWarnings("WeakerAccess")
    public void refreshTexts() {
        // With no sensor bound, both texts keep their previous values.
        if (sensorData != null) {
            // A signal of zero or below is treated as offline: a one-row tile shows "-", taller
            // tiles show the sensor's status string, and the subtext is cleared.
            if (sensorData.getSignalStrength() <= 0) {
                if (getRowSpan() == 1) {
                    setMainText("-");
                }
                else {
                    setMainText(sensorData.getStatusString());
                }
                setSubText("");
            } else {
                // A level of -1 means unknown and gives empty text; e.g. level 40 shows "40%" in
                // one row, "(40%)" under the on/off label in two rows, and "40%" under it when
                // both spans exceed 2, as in a 3x3 tile.
                final int level = getLevel();
                if (getRowSpan() == 1) {
                    setMainText(level != -1 ? String.format(Locale.ROOT, "%d%%", level) : "");
                } else {
                    setMainText(LanguageAdapter.Parse(getIsOn() ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}"));
                    String formatString = "(%d%%)";
                    if (getRowSpan() > 2 && getColumnSpan() > 2) {
                        formatString = "%d%%";
                    }
                    setSubText(level != -1 ? String.format(Locale.ROOT, formatString, level) : "");
                }
            }
        }
    }

    /**
     * Clears all overriding state and updates the UI (if state was set)
     */
    @SuppressWarnings("WeakerAccess")
    public void clear() {
        // Binding updates are raised only if at least one override was set; numColumnsOverride is
        // not touched here.
        if (levelOverride != null
                || isOnOverride != null
                || colorHueOverride != null
                || ambientHueOverride != null
                || colorOverride != null
                || presetsOverride != null) {

            levelOverride = null;
            isOnOverride = null;
            colorHueOverride = null;
            ambientHueOverride = null;
            colorOverride = null;
            presetsOverride = null;

            notifyChange();
        }
    }

    /**
     * Creates and initializes the view described by this configuration
     * @param context Context in which to create
     * @return Initialized and completed view, or null if it failed
     * @throws IllegalArgumentException if context is null
     */
    @Override
    public View createView(@NonNull final Context context) {
        // Checked explicitly because the annotation alone does not stop a null at runtime.
        if (context == null) { throw new IllegalArgumentException("context is null"); }

        // Inflated without a parent; the caller places the returned tile.
        final TileContainer tileDimmer = (TileContainer) LayoutInflater.from(context).inflate(R.layout.cellview_empty, null, false);
        if (tileDimmer != null) {
            tileDimmer.setSensorId(getSensorId());
            // The tag carries this config so code holding only the tile can reach its settings.
            tileDimmer.setTag(this);
            final DimmerTileListener dimmerTileListener = new DimmerTileListener(this);
            tileDimmer.setTileListener(dimmerTileListener);

            // If no sensor exists for the id, the tile is returned without a name, texts or
            // layout.
            final ISensorData sensorData = SensorDataProvider.GetSensorById(getSensorId());
            if (sensorData != null) {
                setName(sensorData.getDisplayedName());
                setSensorData(sensorData);
                refreshTexts();

                // Layout and the initialized flag wait for a successful sensor update; otherwise
                // the tile stays uninitialized.
                if (sensorData.updatedSuccessfully()) {
                    setInitialized();

                    dimmerTileListener.updateLayout();
                    // Run synchronously with the current column span, column count and hue flags
                    // instead of being posted.
                    DimmerTileListener.UpdateLayoutRunnable dimmerLayoutRunnable =
                            new DimmerTileListener.UpdateLayoutRunnable(dimmerTileListener,
                                    getColumnSpan(), getNumColumns(), getIsColorHue(), getIsAmbientHue());
                    dimmerLayoutRunnable.run();
                }
            }
        }

        return tileDimmer;
    }

    public boolean isSwitchOn() {
        // Reads the local switch state, which can differ from getIsOn, the sensor or override
        // value.
        return getSwitchState().get();
    }

    public void setSwitchOn(boolean isOn) {
        // The previous value is captured before setting so texts are rebuilt only on a real
        // change, while notifyChange is raised every time.
        final boolean wasOn = getSwitchState().get();
        getSwitchState().set(isOn);
        notifyChange();
        if (isOn != wasOn) {
            refreshTexts();
        }
    }

    /**
     * Lazily created because the transient field is null after deserialization.
     */
    @NonNull public ObservableBoolean getSwitchState() {
        if (switchState == null) {
            switchState = new ObservableBoolean();
        }
        return switchState;
    }

    @Override
    public void finalize() throws Throwable {
        // Detaches the callback so the sensor no longer holds a reference to this config.
        if (sensorData != null && sensorCallback != null) {
            sensorData.removeOnPropertyChangedCallback(sensorCallback);
            sensorCallback = null;
            sensorData = null;
        }

        super.finalize();
    }

    public void setLevelOverride(Integer _levelOverride) {
        // Notification depends on the effective level, not the field: with the sensor at 50,
        // setting an override of 50 stores it but notifies nothing.
        final int oldLevel = getLevel();
        if (!Objects.equals(levelOverride, _levelOverride)) {
            levelOverride = _levelOverride;
            if (getLevel() != oldLevel) {
                notifyPropertyChanged(BR.level);
                refreshTexts();
            }
        }
    }

    public void setIsOnOverride(Boolean _isOnOverride) {
        // As with the level, listeners hear of a change only when the effective on/off value
        // flips.
        final boolean oldIsOn = getIsOn();
        if (!Objects.equals(isOnOverride, _isOnOverride)) {
            isOnOverride = _isOnOverride;
            if (oldIsOn != getIsOn()) {
                notifyPropertyChanged(BR.isOn);
                refreshTexts();
            }
        }
    }

    public void setColorOverride(@Nullable HueColor _colorOverride) {
        // Same pattern as the level: the override is stored on any change, but BR.color is raised
        // only if getColor's result differs.
        final HueColor oldColor = getColor();
        if (!Objects.equals(_colorOverride, colorOverride)) {
            colorOverride = _colorOverride;
            if (!Objects.equals(oldColor, getColor())) {
                notifyPropertyChanged(BR.color);
            }
        }
    }

    /**
     * Static accessor used by the nested callback to compare and read the owner's current sensor.
     */
    public static ISensorData getSensorDataOf(DimmerConfig instance) {
        return instance.sensorData;
    }

    @Bindable
    @Nullable
    public String getMainText() { return mainText; }

    @Bindable
    public String getName() { return name; }

    @Bindable
    public ISensorData getSensorData() { return sensorData; }

    @Bindable
    public int getLevel() {
        // Order: override first, then sensor level, then -1 when the sensor is missing or reports
        // no level.
        int sensorLevel = -1; // default value

        if (levelOverride != null) {
            sensorLevel = levelOverride;
        } else if (sensorData != null) {
            sensorLevel = MiscUtil.GetValueOrDefault(sensorData.getLevel(), -1);
        }

        // A raw level of 1 is reported as 0, e.g. sensor 1 gives 0, sensor 2 gives 2; -1 passes
        // through unchanged.
        return sensorLevel == 1 ? 0 : sensorLevel;
    }

    @Bindable
    public boolean getIsOn() {
        if (isOnOverride != null) {
            return isOnOverride;
        } else if (sensorData != null) {
            return MiscUtil.GetValueOrDefault(sensorData.getOnOff(), false);
        }

        return false;
    }

    @Bindable
    public boolean getIsColorHue() {
        // Both hue flags come from the sensor only; the hue override fields are not consulted.
        return sensorData != null ? sensorData.getIsHueColor() : false;
    }

    @Bindable
    public boolean getIsAmbientHue() {
        return sensorData != null ? sensorData.getIsHueAmbience() : false;
    }

    @Bindable
    @Nullable
    public HueColor getColor() {
        if (colorOverride != null) {
            return colorOverride;
        } else if (sensorData != null) {
            return sensorData.getCurrentColor();
        }

        return null;
    }

    @Bindable
    public int getNumColumns() {
        // Falls back to the column span, so with a span of 3 and no override this returns 3.
        return numColumnsOverride != null ? numColumnsOverride : getColumnSpan();
    }

    public void setNumColumnsOverride(@Nullable final Integer value) {
        final int oldNumColumns = getNumColumns();
        if (!Objects.equals(numColumnsOverride, value)) {
            numColumnsOverride = value;
            if (!Objects.equals(oldNumColumns, getNumColumns())) {
                notifyPropertyChanged(BR.numColumns);
            }
        }
    }

    @Bindable
    @Nullable
    public HueColorCollection getPresets() {
        if (presetsOverride != null) {
            return presetsOverride;
        } else if (sensorData != null) {
            return sensorData.getColorPresets();
        }

        return null;
    }

    @Bindable
    @Nullable
    public String getSubText() { return subText; }

    public void setMainText(String newValue) {
        // Binding is notified only when the text actually changes, and the same holds for
        // setSubText.
        if (!StringUtil.Equals(newValue, mainText)) {
            mainText = newValue;
            notifyPropertyChanged(BR.mainText);
        }
    }

    public void setSubText(String newValue) {
        if (!StringUtil.Equals(newValue, subText)) {
            subText = newValue;
            notifyPropertyChanged(BR.subText);
        }
    }

    public void setName(String newValue) {
        if (!StringUtil.Equals(newValue, name)) {
            // A null name is stored as an empty string.
            name = MiscUtil.GetValueOrDefault(newValue, "");
            notifyPropertyChanged(BR.name);
        }
    }

    public void setSensorData (ISensorData sensorData) {
        final ISensorData previousSensor = this.sensorData;
        // A new sensor loses the callback from the old one, resets ignore-once and drops the
        // overrides before the callback is added to the new one.
        if (previousSensor != sensorData) {
            if (previousSensor != null && sensorCallback != null) {
                previousSensor.removeOnPropertyChangedCallback(sensorCallback);
            }

            setIgnoreOnce(false);

            levelOverride = null;
            isOnOverride = null;
            colorHueOverride = null;
            ambientHueOverride = null;
            colorOverride = null;
            presetsOverride = null;
            this.sensorData = sensorData;

            if (sensorData != null) {
                if (sensorCallback == null) {
                    sensorCallback = new PropertyChangedCallback(this);
                }

                this.sensorData.addOnPropertyChangedCallback(sensorCallback);
            }
        }
        else {
            // Rebinding the same sensor still drops the overrides, so this also serves as a reset.
            levelOverride = null;
            isOnOverride = null;
            colorHueOverride = null;
            ambientHueOverride = null;
            colorOverride = null;
            presetsOverride = null;
        }
        // Raised on every call, including a rebind to the same sensor.
        notifyChange();
    }

    @BindingAdapter({"correctedLevel", "onOff"})
    public static void SetCorrectedValue(DashboardDimmerBar dimmer, int level, boolean onOff) {
        // A level of 1 while the switch is off is shown as 0; e.g. level 1 and on stays 1, and
        // level 30 and off stays 30.
        DashboardDimmerBar.SetValueSilently(dimmer, !onOff && level == 1 ? 0 : level);
    }
}
