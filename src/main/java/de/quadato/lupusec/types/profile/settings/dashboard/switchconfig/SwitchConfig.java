/*
 * Holds the state of one dashboard switch tile and builds its view. The tile reads on/off,
 * trigger, power and energy from an ISensorData. Local override fields take precedence over those
 * readings until clear() or setSensorData() drops them, so a user's action shows before the sensor
 * reports it. setSensorData moves a PropertyChangedCallback from the old sensor to the new one;
 * the callback maps sensor property ids to this tile's bindable ids and calls updateTexts to
 * rebuild the main and sub text. createView wires one SwitchTileListener into the container, the
 * SwitchConfigView and its buttons, then assigns the sensor if the provider already knows it.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.switchconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Locale;
import java.util.Objects;

public class SwitchConfig extends CellConfig {

    private static final long serialVersionUID = 5947967364279466756L;

    /**
     * Callback registered on the current sensor data.
     */
    public transient Observable.OnPropertyChangedCallback sensorCallback;

    /**
     * Apart from serialVersionUID this is the only non-transient field declared here, so it is the
     * only field of this class kept when the config is serialized; the fields below are runtime
     * state rebuilt from the sensor.
     */
    private String name;

    /**
     * Both texts are rebuilt by updateTexts; setSensorData sets them to null so the next setter
     * call always sees a difference and notifies.
     */
    public transient String subText;

    public transient String mainText;

    /**
     * Whether the sensor has the Gardena property; it changes the sequence bar bounds and how a
     * switch-on is posted.
     */
    public transient boolean gardena;

    public transient ISensorData sensorData;

    /**
     * These overrides win over the sensor readings in the getters below, and null means read the
     * sensor; clear() and setSensorData() reset all four to null.
     */
    public transient @Nullable Boolean checkedOverride;

    public transient @Nullable Float energyOverride;

    public transient @Nullable Float powerOverride;

    public transient @Nullable Boolean triggerOverride;

    /**
     * Duration for the next timed switch-on; a null value counts as zero through getTimeSpan.
     */
    public transient TimeSpan timeSpan;

    public TimeSpan getTimeSpan() {
        return timeSpan == null ? TimeSpan.Zero : timeSpan;
    }

    /**
     * Starts at size 2 by 2, with spans limited between 2 by 2 and 2 by 3; the view and listener
     * choose layout and behaviour by a row span of 2 or 3.
     */
    public SwitchConfig(@NonNull String sensorId) {
        super(sensorId);
        setSize(2, 2);
        setMinSpan(2, 2);
        setMaxSpan(2, 3);
    }

    public void setTimeSpan(TimeSpan timeSpan) {
        this.timeSpan = timeSpan;
    }

    @Bindable
    @Nullable
    public String getName() {
        return name;
    }

    @Bindable
    public ISensorData getSensorData() {
        return sensorData;
    }

    @Bindable
    public boolean getIsGardena() {
        return gardena;
    }

    @Bindable
    @Nullable
    public String getMainText() {
        return mainText;
    }

    @Bindable
    @Nullable
    public String getSubText() {
        return subText;
    }

    /**
     * A trigger sensor is never shown as checked. Otherwise the override wins, then the sensor's
     * on/off reading, and the result is false when the sensor gives no reading or there is no
     * sensor.
     */
    @Bindable
    public boolean getChecked() {
        if (getTrigger()) {
            return false;
        }

        ISensorData sensorData = this.sensorData;

        return this.checkedOverride != null
                ? this.checkedOverride
                : sensorData != null
                ? MiscUtil.GetValueOrDefault(SensorReader.GetOnOff(sensorData), Boolean.FALSE)
                : false;
    }

    /**
     * -1 marks an unknown value, which updateTexts leaves out of the sub text; getPower uses the
     * same rule.
     */
    @Bindable
    public float getEnergy() {
        ISensorData sensorData = this.sensorData;

        return this.energyOverride != null
                ? this.energyOverride
                : sensorData != null
                ? MiscUtil.GetValueOrDefault(SensorReader.GetEnergy(sensorData), -1f)
                : -1f;
    }

    @Bindable
    public float getPower() {
        ISensorData sensorData = this.sensorData;

        return this.powerOverride != null
                ? this.powerOverride
                : sensorData != null
                ? MiscUtil.GetValueOrDefault(SensorReader.GetPower(sensorData), -1f)
                : -1f;
    }

    /**
     * True for a sensor that is always off; this makes getChecked return false and makes the
     * sequence bar reset instead of switching the tile on.
     */
    @Bindable
    public boolean getTrigger() {
        ISensorData sensorData = this.sensorData;

        return this.triggerOverride != null
                ? this.triggerOverride
                : sensorData != null
                ? sensorData.isAlwaysOff()
                : false;
    }

    public void setGardena(boolean gardena) {
        if (gardena != this.gardena) {
            this.gardena = gardena;
            notifyPropertyChanged(BR.isGardena);
        }
    }

    /**
     * Rebuilds both texts from the current getters, and for a Gardena sensor a non-empty error
     * replaces the on/off word. Locale.ROOT keeps the decimal point a dot: power 12.34 with energy
     * -1 gives "12.3W " and then "12.3W" after the trim, and when both values are unknown the sub
     * text is empty.
     */
    public void updateTexts() {
        String mainText = LanguageAdapter.Parse(getChecked() && !getTrigger() ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}");
        if (gardena && sensorData != null && !StringUtil.IsNullOrEmpty(sensorData.getError())) {
            mainText = sensorData.getError();
        }
        String subText = "";

        float power = getPower();
        float energy = getEnergy();
        if (power != -1) {
            subText += String.format(Locale.ROOT, "%.1fW ", power);
        }

        if (energy != -1) {
            subText += String.format(Locale.ROOT, "%.1fkWh ", energy);
        }
        subText = StringUtil.Trim(subText);

        setMainText(mainText);
        setSubText(subText);
    }

    public void setName(String name) {
        if (!StringUtil.Equals(name, this.name)) {
            this.name = name;
            notifyPropertyChanged(BR.name);
        }
    }

    /**
     * Stores the value as an override but notifies only when the visible checked state changes.
     * Example: the sensor already reads on and no override exists; setChecked(true) stores true,
     * getChecked stays true, and nothing is notified. On a trigger sensor getChecked stays false,
     * so nothing is notified there either.
     */
    public void setChecked(boolean checked) {
        boolean wasChecked = getChecked();
        boolean newChecked = checked;
        // A null override never equals the boxed value, so the first call always stores it.
        boolean overrideChanged = !Objects.equals(newChecked, this.checkedOverride);

        if (overrideChanged) {
            this.checkedOverride = newChecked;
            boolean bindableChanged = getChecked() != wasChecked;
            if (bindableChanged) {
                notifyPropertyChanged(BR.checked);
                updateTexts();
            }
        }
    }


    public void setMainText(String text) {
        if (!StringUtil.Equals(text, this.mainText)) {
            this.mainText = text;
            notifyPropertyChanged(BR.mainText);
        }
    }


    public void setSubText(String text) {
        if (!StringUtil.Equals(text, this.subText)) {
            this.subText = text;
            notifyPropertyChanged(BR.subText);
        }
    }


    /**
     * Sets the sensor data shown by this tile and moves the change callback to it.
     *
     * @param sensorData The new sensorData.
     */
    public void setSensorData(ISensorData sensorData) {
        ISensorData sensorDataBefore = this.sensorData;
        if (sensorDataBefore != sensorData) {
            if (sensorDataBefore != null && this.sensorCallback != null) {
                //Remove previous listener callback
                sensorDataBefore.removeOnPropertyChangedCallback(this.sensorCallback);
            }

            this.sensorData = sensorData;

            // Overrides from the previous sensor must not carry over. The texts are nulled so that
            // updateTexts below sets them again and notifies.
            this.setIgnoreOnce(false);
            this.mainText = null;
            this.subText = null;
            this.triggerOverride = null;
            this.checkedOverride = null;
            this.energyOverride = null;
            this.powerOverride = null;

            ISensorData sensorDataAfter = this.sensorData;
            if (sensorDataAfter != null) {
                setName(sensorDataAfter.getDisplayedName());

                //When new sensor assigned, add listener callback.
                if (this.sensorCallback == null) {
                    // The callback is created once and reused for every later sensor.
                    this.sensorCallback = new PropertyChangedCallback(this);
                }

                sensorDataAfter.addOnPropertyChangedCallback(this.sensorCallback);
            }
            updateTexts();

            // BR._all makes bindings re-read every property, because the sensor itself was
            // replaced.
            notifyPropertyChanged(BR._all);
        }
    }

    /**
     * Drops the overrides so the getters fall back to the sensor; when no override is set it does
     * nothing and sends no notification.
     */
    public void clear() {
        if (this.triggerOverride != null || this.checkedOverride != null || this.powerOverride != null || this.energyOverride != null) {
            this.triggerOverride = null;
            this.checkedOverride = null;
            this.powerOverride = null;
            this.energyOverride = null;
            updateTexts();
            notifyChange();
        }
    }

    @Override
    public View createView(@NonNull Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // The empty cell container is the tile root and carries this config as its tag. A single
        // SwitchTileListener serves the view's clicks, the switch, the trigger button, the
        // container and its attach events.
        TileContainer container = (TileContainer) LayoutInflater.from(context)
                .inflate(R.layout.cellview_empty, null, false);
        if (container != null) {
            container.setSensorId(getSensorId());
            container.setTag(this);

            SwitchTileListener listener = new SwitchTileListener(this);
            SwitchConfigView view = new SwitchConfigView(context, this);
            view.setOnClickListener(listener);
            view.setCheckedListener(listener);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            SwitchButton swbSwitch = container.findViewById(R.id.swbSwitch);
            if (swbSwitch != null) {
                swbSwitch.setOnCheckedChangeListener(listener);
            }
            TriggerButton triSwitch = container.findViewById(R.id.triSwich);
            if (triSwitch != null) {
                triSwitch.setOnClickListener(listener);
            }
            container.setTileListener(listener);
            container.setOnClickListener(listener);

            // A sensor the provider already has is assigned now. The tile is marked initialized
            // only after a successful update; otherwise SwitchTileListener does this on a later
            // SensorDataChangedEvent.
            ISensorData sensorData = SensorDataProvider.GetSensorById(getSensorId());
            if (sensorData != null) {
                setSensorData(sensorData);
                if (sensorData.updatedSuccessfully()) {
                    setGardena(SensorType.GardenaProperty.isOwnedBy(sensorData));
                    setInitialized();
                }
            }
        }
        return container;
    }

    @Override
    public void finalize() throws Throwable {
        ISensorData sensorData = this.sensorData;
        if (sensorData != null && this.sensorCallback != null) {
            sensorData.removeOnPropertyChangedCallback(this.sensorCallback);
            this.sensorCallback = null;
            this.sensorData = null;
        }
        super.finalize();
    }

    /**
     * Handles sensor data change notifications and forwards them to the bindable properties.
     */
    public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback {
        public final SwitchConfig switchConfig;

        public PropertyChangedCallback(SwitchConfig switchConfig) {
            this.switchConfig = switchConfig;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Events from a sensor that is no longer this tile's current one are ignored. Each
            // handled sensor property is passed on as the matching tile property, and the texts
            // are rebuilt because they depend on it.
            boolean notifyDataBinding = Objects.equals(sender, this.switchConfig.sensorData);

            if (notifyDataBinding) {
                if (propertyId == BR.displayedName) {
                    this.switchConfig.setName(this.switchConfig.sensorDataOf(this.switchConfig).getDisplayedName());
                } else if (propertyId == BR.onOff) {
                    this.switchConfig.notifyPropertyChanged(BR.checked);
                    this.switchConfig.updateTexts();
                } else if (propertyId == BR.alwaysOff) {
                    this.switchConfig.notifyPropertyChanged(BR.trigger);
                    this.switchConfig.updateTexts();
                } else if (propertyId == BR.power) {
                    this.switchConfig.notifyPropertyChanged(BR.power);
                    this.switchConfig.updateTexts();
                } else if (propertyId == BR.energy) {
                    this.switchConfig.notifyPropertyChanged(BR.energy);
                    this.switchConfig.updateTexts();
                }
            }
        }
    }

    public static ISensorData sensorDataOf(SwitchConfig switchConfig) {
        return switchConfig.sensorData;
    }
}
