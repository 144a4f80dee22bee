/*
 * Binds a ThermoConfig and its sensor data to a one-row thermostat view with five text fields:
 * name, mode, reading, setpoint and valve-or-boost. Setters and change callbacks only OR bits into
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, adds branch
 * bits for whether the config, its sensor data and each sensor value are null, and writes only the
 * text views whose inputs changed. The config is listened to as local field 0 and its sensor data
 * as local field 2, so property changes on either return through onFieldChange. Every read and
 * write of mDirtyFlags is synchronized on the instance.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;

import java.util.Locale;

public class ThermoConfig1RowViewBindingImpl extends ThermoConfig1RowViewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the statusContainer view is found by id, at index 6 of the bindings array; the other
     * six slots are filled from the layout's binding tags.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(de.quadato.lupusec.R.id.statusContainer, 6);
    }
    // dirty flag
    public long mDirtyFlags = -1L;

    public ThermoConfig1RowViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The root is scanned for seven views, matching the indices 0 to 6 that the next
        // constructor casts into fields.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ThermoConfig1RowViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields are reserved for observable registration: 0 for the config, 1 for the
        // tracking flag and 2 for the sensor data, matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            );
        // The tags used to locate the views are cleared once each view is held in a field.
        this.rootLayout.setTag(null);
        this.txtMode.setTag(null);
        this.txtName.setTag(null);
        this.txtReading.setTag(null);
        this.txtSetpoint.setTag(null);
        this.txtValveBoost.setTag(null);
        setRootTag(root);
        // Forces a first full bind, so the views are filled even before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 is part of every text mask (0x109, 0x125, 0x145, 0x115, 0x185), so it
                // alone makes executeBindings refresh all five text views; it replaces the initial
                // -1 rather than adding to it.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a change has been recorded since executeBindings last reset the flags
            // to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids this layout does not bind return false, so the caller can tell the variable was
        // ignored.
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig) variable);
        }
        else if (207 == variableId) {
            setTracking((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfig(@Nullable ThermoConfig Config) {
        // Registering as local field 0 moves the property listener from the previous config to
        // this one, so later config changes arrive in onChangeConfig.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
                // Bit 0x1 is in every text mask, so a new config refreshes all five views.
                mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        // Only the field is stored here: no dirty bit is set and no rebind is requested.
        this.mTracking = Tracking;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; returning true tells the framework
        // a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig) object, fieldId);
            case 1 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config, int fieldId) {
        // Field id 0 means the whole config changed, so bit 0x1 dirties every view; id 167 sets
        // 0x4, which all sensor masks share, and id 129 sets 0x8, which only the name mask 0x109
        // contains.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 167) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTracking(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // Field id 0 sets 0x4, shared by every sensor-driven view; each other id sets one bit
        // found in one view's mask only: 200 sets 0x10 for the reading (0x115), 173 sets 0x20 for
        // the setpoint (0x125), 18 sets 0x40 for the mode (0x145) and 21 sets 0x80 for valve and
        // boost (0x185).
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 200) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Taking and zeroing the flags under the lock means a change recorded during this pass
        // schedules a fresh pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ThermoConfig config = mConfig;
        boolean configIsNull;
        // 0x1fd covers every input bit (0x1 and 0x4 through 0x100) except the tracking bit 0x2, so
        // a tracking-only change skips all of this work.
        if ((dirtyFlags & 0x1fdL) != 0L) {
            configIsNull = config == null;
            // Branch bits above 0x100 record which side of a null test each view needs: 0x80000 or
            // 0x100000 for the name with or without a config, 0x2000000 or 0x4000000 for the
            // sensor-driven views.
            if ((dirtyFlags & 0x109L) != 0L) {
                if (configIsNull) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x1f5L) != 0L) {
                if (configIsNull) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
        } else {
            configIsNull = false;
        }
        String name;
        ISensorData sensorData;
        boolean sensorDataIsNull;
        // 0x2080000 is the union of the two config-present bits, so the config is read only when
        // some view needs it.
        if ((dirtyFlags & 0x2080000L) != 0L) {
            name = (dirtyFlags & 0x80000L) != 0L && config != null ? config.getName() : null;
            if ((dirtyFlags & 0x2000000L) != 0L) {
                if (config != null) {
                    sensorData = config.getSensorData();
                } else {
                    sensorData = null;
                }
                // Registering slot 2 on each pass follows the config to its current sensor data
                // object, so a replaced ISensorData is listened to in place of the old one.
                updateRegistration(2, sensorData);
                sensorDataIsNull = sensorData == null;
            } else {
                sensorData = null;
                sensorDataIsNull = false;
            }
        } else {
            name = null;
            sensorData = null;
            sensorDataIsNull = false;
        }
        // without a config the name is shown empty
        if ((dirtyFlags & 0x109L) != 0L) {
            if (configIsNull) {
                name = "";
            }
        } else {
            name = null;
        }
        // without a config there is no sensor data either
        if ((dirtyFlags & 0x1f5L) != 0L) {
            if (configIsNull) {
                sensorDataIsNull = true;
            }
            // Each view gets its own present/absent pair for the sensor data: setpoint
            // 0x800/0x1000, mode 0x800000/0x1000000, valve 0x8000000/0x10000000, reading
            // 0x20000000/0x40000000.
            if ((dirtyFlags & 0x125L) != 0L) {
                if (sensorDataIsNull) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x145L) != 0L) {
                if (sensorDataIsNull) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x185L) != 0L) {
                if (sensorDataIsNull) {
                    dirtyFlags |= 0x10000000L;
                } else {
                    dirtyFlags |= 0x8000000L;
                }
            }
            if ((dirtyFlags & 0x115L) != 0L) {
                if (sensorDataIsNull) {
                    dirtyFlags |= 0x40000000L;
                } else {
                    dirtyFlags |= 0x20000000L;
                }
            }
        } else {
            sensorDataIsNull = false;
        }
        Float sensorDataSetpoint;
        boolean setpointIsNull;
        boolean boost;
        Boolean autoTemperatureScheduleEnabled;
        boolean autoIsNull;
        Float sensorDataTemperature;
        boolean temperatureIsNull;
        // 0x28800800 is the union of the four sensor-present bits; if none is set, no sensor value
        // is read.
        if ((dirtyFlags & 0x28800800L) != 0L) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            updateRegistration(2, sensorData);
            if ((dirtyFlags & 0x800L) != 0L) {
                if (sensorData != null) {
                    sensorDataSetpoint = sensorData.getSetpoint();
                } else {
                    sensorDataSetpoint = null;
                }
                setpointIsNull = sensorDataSetpoint == null;
            } else {
                sensorDataSetpoint = null;
                setpointIsNull = false;
            }
            // Boost true sets 0x400000 and false sets 0x200000; only the false bit leads on to
            // reading the valve, so a boosting row never formats the valve position.
            long boostCheck = dirtyFlags & 0x8000000L;
            if (boostCheck != 0L) {
                boost = ViewDataBinding.safeUnbox(sensorData != null ? sensorData.getBoost() : null);
                if (boostCheck != 0L) {
                    if (boost) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
            } else {
                boost = false;
            }
            if ((dirtyFlags & 0x800000L) != 0L) {
                if (sensorData != null) {
                    autoTemperatureScheduleEnabled = sensorData.getAutoTemperatureScheduleEnabled();
                } else {
                    autoTemperatureScheduleEnabled = null;
                }
                autoIsNull = autoTemperatureScheduleEnabled == null;
            } else {
                autoTemperatureScheduleEnabled = null;
                autoIsNull = false;
            }
            if ((dirtyFlags & 0x20000000L) != 0L) {
                if (sensorData != null) {
                    sensorDataTemperature = sensorData.getTemperature();
                } else {
                    sensorDataTemperature = null;
                }
                temperatureIsNull = sensorDataTemperature == null;
            } else {
                sensorDataTemperature = null;
                temperatureIsNull = false;
            }
        } else {
            sensorDataSetpoint = null;
            sensorDataTemperature = null;
            autoTemperatureScheduleEnabled = null;
            setpointIsNull = false;
            boost = false;
            temperatureIsNull = false;
            autoIsNull = false;
        }
        // A missing sensor counts as a missing value, so each view falls through to its
        // placeholder; a present value then sets its format bit (0x2000 setpoint, 0x8000 mode,
        // 0x20000 reading) and an absent one its placeholder bit (0x4000, 0x10000, 0x40000).
        long setpointCheck = dirtyFlags & 0x125L;
        if (setpointCheck != 0L) {
            if (sensorDataIsNull) {
                setpointIsNull = true;
            }
            if (setpointCheck != 0L) {
                if (setpointIsNull) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        } else {
            setpointIsNull = false;
        }
        long modeCheck = dirtyFlags & 0x145L;
        if (modeCheck != 0L) {
            if (sensorDataIsNull) {
                autoIsNull = true;
            }
            if (modeCheck != 0L) {
                if (autoIsNull) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
        } else {
            autoIsNull = false;
        }
        long readingCheck = dirtyFlags & 0x115L;
        if (readingCheck != 0L) {
            if (sensorDataIsNull) {
                temperatureIsNull = true;
            }
            if (readingCheck != 0L) {
                if (temperatureIsNull) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
        } else {
            temperatureIsNull = false;
        }
        Integer sensorDataValve;
        boolean valveIsNull;
        String setpointText;
        String modeText;
        String readingText;
        // 0x22a000 is the union of 0x200000, 0x20000, 0x8000 and 0x2000, the bits meaning some
        // value must be read and formatted.
        if ((dirtyFlags & 0x22a000L) != 0L) {
            if (config != null) {
                sensorData = config.getSensorData();
            }
            updateRegistration(2, sensorData);
            long valveCheck = dirtyFlags & 0x200000L;
            if (valveCheck != 0L) {
                if (sensorData != null) {
                    sensorDataValve = sensorData.getValve();
                } else {
                    sensorDataValve = null;
                }
                valveIsNull = sensorDataValve == null;
                if (valveCheck != 0L) {
                    if (valveIsNull) {
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x80000000L;
                    }
                }
            } else {
                sensorDataValve = null;
                valveIsNull = false;
            }
            if ((dirtyFlags & 0x2000L) != 0L) {
                Float setpoint = sensorData != null ? sensorData.getSetpoint() : sensorDataSetpoint;
                // Locale.US keeps the decimal point the same whatever the device language: a
                // setpoint of 21.5 becomes "21.5°".
                setpointText = String.format(Locale.US, "%.1f\u00b0", setpoint);
            } else {
                setpointText = null;
            }
            long autoCheck = dirtyFlags & 0x8000L;
            if (autoCheck != 0L) {
                boolean auto = ViewDataBinding.safeUnbox(sensorData != null
                        ? sensorData.getAutoTemperatureScheduleEnabled() : autoTemperatureScheduleEnabled);
                if (autoCheck != 0L) {
                    dirtyFlags |= auto ? 1024L : 512L;
                }
                // A true schedule flag shows AUTO and false shows MAN; a null flag was already
                // routed to the dash placeholder.
                modeText = auto ? "AUTO" : "MAN";
            } else {
                modeText = null;
            }
            if ((dirtyFlags & 0x20000L) != 0L) {
                Float temperature = sensorData != null ? sensorData.getTemperature() : sensorDataTemperature;
                readingText = String.format(Locale.US, "%.1f\u00b0", temperature);
            } else {
                readingText = null;
            }
        } else {
            sensorDataValve = null;
            setpointText = null;
            modeText = null;
            readingText = null;
            valveIsNull = false;
        }
        long setpointFlags = dirtyFlags & 0x125L;
        if (setpointFlags != 0L) {
            if (setpointIsNull) {
                // A missing setpoint shows the text LanguageAdapter resolves for the {EXEC_NULL}
                // key, while a missing mode or reading shows a plain dash.
                setpointText = LanguageAdapter.Parse("{EXEC_NULL}");
            }
        } else {
            setpointText = null;
        }
        long modeFlags = dirtyFlags & 0x145L;
        if (modeFlags != 0L) {
            if (autoIsNull) {
                modeText = "-";
            }
        } else {
            modeText = null;
        }
        long readingFlags = dirtyFlags & 0x115L;
        if (readingFlags != 0L) {
            if (temperatureIsNull) {
                readingText = "-";
            }
        } else {
            readingText = null;
        }
        // Example: valve 40 with boost off gives "40%", since %% prints a literal percent sign.
        String valveText = (dirtyFlags & 0x80000000L) != 0L ? String.format(Locale.US, "%d%%", sensorDataValve) : null;
        if ((dirtyFlags & 0x200000L) != 0L) {
            if (valveIsNull) {
                valveText = "-";
            }
        } else {
            valveText = null;
        }
        // boost mode replaces the valve position
        if ((dirtyFlags & 0x8000000L) != 0L) {
            if (boost) {
                valveText = "BOOST";
            }
        } else {
            valveText = null;
        }
        long valveBoostFlags = dirtyFlags & 0x185L;
        // A missing sensor shows "-" whatever the boost or valve state; otherwise the valve or
        // BOOST text from above is used.
        String valveBoostText = valveBoostFlags != 0L ? sensorDataIsNull ? "-" : valveText : null;
        // Each view is written only when one of its own input bits was dirty, so a change to the
        // reading alone leaves the other four texts untouched.
        if (modeFlags != 0L) {
            TextViewBindingAdapter.setText(this.txtMode, modeText);
        }
        if ((dirtyFlags & 0x109L) != 0L) {
            TextViewBindingAdapter.setText(this.txtName, name);
        }
        if (readingFlags != 0L) {
            TextViewBindingAdapter.setText(this.txtReading, readingText);
        }
        if (setpointFlags != 0L) {
            TextViewBindingAdapter.setText(this.txtSetpoint, setpointText);
        }
        if (valveBoostFlags != 0L) {
            TextViewBindingAdapter.setText(this.txtValveBoost, valveBoostText);
        }
    }
}
