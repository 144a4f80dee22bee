/*
 * Implements the binding for the switch-and-temperature sensor status view: it finds the views,
 * observes the sensor data and the two tracking observables, and pushes their values into texts,
 * switches, the shutter bar and the valve row. Setters and change callbacks only OR bits into
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, computes only the values whose inputs are marked, and writes only the affected views. Bits
 * below 0x4000 name inputs, with 0x2000 forcing everything, while higher bits are set during the
 * pass to record the outcome of each null, -1 or tracking test.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.core.observable.ArrayParameter;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.fragments.xt.sensorstatus.SensorStatusFragmentBindingAdapter;

import java.util.Locale;

public class SensorStatusSwitchTemperatureViewBindingImpl extends SensorStatusSwitchTemperatureViewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have no binding expressions to their slots 12 to 17 in the
        // bindings array. Slots 0 to 11 are found by mapBindings through the tags that the
        // constructor clears afterwards.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.quadato.lupusec.R.id.miniBar, 12);
        sViewsWithIds.put(de.quadato.lupusec.R.id.sollTempLayout, 13);
        sViewsWithIds.put(de.quadato.lupusec.R.id.txtValveHeader, 14);
        sViewsWithIds.put(de.quadato.lupusec.R.id.scheduleLayout, 15);
        sViewsWithIds.put(de.quadato.lupusec.R.id.headerOnOff, 16);
        sViewsWithIds.put(de.quadato.lupusec.R.id.headerSchedule, 17);
    }
    /**
     * Guarded by this. The starting value -1 marks every bit as dirty until the constructor's
     * invalidateAll replaces it with 0x2000.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public SensorStatusSwitchTemperatureViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects 18 views, slots 0 to 17, from the root into an array; 18 is the highest slot in
        // sViewsWithIds plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    public SensorStatusSwitchTemperatureViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observer slots: 0 is sensor data, 1 provider, 2 tracked setpoint
        // and 3 tracking, matching the cases in onFieldChange. The array indexes route each view
        // to its constructor parameter; for example, slot 9 is the shutter bar and slot 14 the
        // valve header.
        super(bindingComponent, root, 4
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[16]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[15]
            , (de.quadato.lupusec.views.shutterbar.ShutterBar) bindings[9]
            , (android.widget.RelativeLayout) bindings[13]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[11]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[10]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[6]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[8]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[14]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags that mapBindings used to find these views. setRootTag then ties the root
        // view to this binding.
        this.mboundView0.setTag(null);
        this.shbSetpoint.setTag(null);
        this.swbSchedule.setTag(null);
        this.swbTemp.setTag(null);
        this.txtActive.setTag(null);
        this.txtArea.setTag(null);
        this.txtCurrent.setTag(null);
        this.txtName.setTag(null);
        this.txtSetpoint.setTag(null);
        this.txtValve.setTag(null);
        this.txtZone.setTag(null);
        this.valveLayout.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, so the views show the state for null variables before any
        // setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2000 is part of every input mask in executeBindings, so the next pass
                // recomputes and writes every view. Assigning the bit instead of OR-ing it loses
                // nothing, because this bit already covers all the others.
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work, whichever input it marks.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // These ids are the same ones the setters pass to notifyPropertyChanged. An unknown id
        // changes nothing and returns false.
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (209 == variableId) {
            setTrackingSetpoint((androidx.databinding.ObservableFloat) variable);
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
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves the slot 0 observer from the previous object to the new one, so property changes
        // of this sensor reach onChangeSensorData. Bit 0x1 then makes every sensor-derived value
        // recompute.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Stores the reference only: no observer slot, dirty bit or rebind is set here.
        this.mProvider = Provider;
    }
    @Override
    public void setTrackingSetpoint(@Nullable androidx.databinding.ObservableFloat TrackingSetpoint) {
        // Observer in slot 2. Bit 0x4 is part of the setpoint masks, so replacing the tracked
        // value refreshes the shutter bar and the setpoint text.
        updateRegistration(2, TrackingSetpoint);
        this.mTrackingSetpoint = TrackingSetpoint;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(209);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        // Observer in slot 3. Bit 0x8 makes the pass decide again whether the tracked or the
        // sensor setpoint is shown.
        updateRegistration(3, Tracking);
        this.mTracking = Tracking;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(207);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by observer slot. Returning true means a bit was set and the base class
        // schedules a rebind; a slot outside 0 to 3 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeTrackingSetpoint((androidx.databinding.ObservableFloat) object, fieldId);
            case 3 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each known property id sets its own bit, so only the views fed by that property are
     * rewritten. For example, a zone change (id 228) sets 0x40, and 0x40 appears only in the
     * 0x3ffd gate and the txtZone mask. Unknown ids return false and cause no rebind.
     */
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // displayedName
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // statusString
        else if (fieldId == 193) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // zone
        else if (fieldId == 228) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // area
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // temperature
        else if (fieldId == 200) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // setpoint
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // valve
        else if (fieldId == 219) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // autoTemperature
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // autoTemperatureScheduleEnabled
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field id 0 is reported when the ObservableFloat's value changes, so setting a new tracked
     * value, not only replacing the object, leads to a rebind.
     */
    public final boolean onChangeTrackingSetpoint(androidx.databinding.ObservableFloat TrackingSetpoint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTracking(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    // Low bits mark changed variables and properties; higher bits are added here to select the branches below.
    @Override
    public void executeBindings() {
        // Taking and zeroing the flags inside the lock means that a change arriving during this
        // pass sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are copied to locals once, so the whole pass works on one consistent set
        // of objects.
        ISensorData sensorData = mSensorData;
        ObservableFloat trackingSetpoint = mTrackingSetpoint;
        ObservableBoolean tracking = mTracking;
        float shownSetpoint = 0.0f;
        String areaToString;
        String sensorDataDisplayedName;
        Float sensorDataTemperature;
        boolean temperatureNotNull;
        Integer sensorDataValve;
        boolean valveNull;
        Float sensorDataSetpoint;
        ArrayParameter setpointTextColor;
        boolean setpointNotNull;
        boolean sensorDataNotNull;
        boolean valveNotNull;
        String zoneToString;
        boolean autoTemperatureGet;
        boolean autoTemperatureScheduleEnabledGet;

        // 0x3ffd covers every input bit except 0x2. When none of them is set, every sensor-derived
        // value falls back to null, false or 0 in the else branch.
        if ((dirtyFlags & 0x3ffdL) != 0) {
            // A null sensor shows "0" for the area instead of an empty text.
            areaToString = (dirtyFlags & 0x2081L) != 0 ? String.valueOf(sensorData != null ? sensorData.getArea() : 0) : null;
            sensorDataDisplayedName = (dirtyFlags & 0x2011L) != 0 && sensorData != null ? sensorData.getDisplayedName() : null;

            float temperatureValue;
            // The temperature is read for the sensor, temperature, setpoint or full-rebind bits.
            // The colour parameter needs it next to the setpoint even when only the setpoint
            // changed.
            if ((dirtyFlags & 0x2301L) != 0) {
                if (sensorData != null) {
                    sensorDataTemperature = sensorData.getTemperature();
                } else {
                    sensorDataTemperature = null;
                }
                if ((dirtyFlags & 0x2101L) != 0) {
                    temperatureNotNull = sensorDataTemperature != null;
                    // Records the null test as 0x8000000 or 0x4000000, so the text step later
                    // knows whether to format a number or show a dash.
                    if (temperatureNotNull) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                } else {
                    temperatureNotNull = false;
                }
                // A null temperature unboxes to 0. That 0 only feeds the colour parameter, because
                // the text relies on the null test instead.
                temperatureValue = ViewDataBinding.safeUnbox(sensorDataTemperature);
            } else {
                sensorDataTemperature = null;
                temperatureValue = 0.0f;
                temperatureNotNull = false;
            }

            if ((dirtyFlags & 0x2401L) != 0) {
                if (sensorData != null) {
                    sensorDataValve = sensorData.getValve();
                } else {
                    sensorDataValve = null;
                }
                valveNull = sensorDataValve == null;
                valveNotNull = sensorDataValve != null;
                // A null valve sets 0x8000 and any other value sets 0x4000. The valve number and
                // the row visibility below are both derived from this test.
                if (valveNull) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            } else {
                sensorDataValve = null;
                valveNull = false;
                valveNotNull = false;
            }

            // 0x230d includes the tracking bits, so a tracking change reads the sensor setpoint
            // again even though the sensor itself did not change.
            if ((dirtyFlags & 0x230dL) != 0) {
                if (sensorData != null) {
                    sensorDataSetpoint = sensorData.getSetpoint();
                } else {
                    sensorDataSetpoint = null;
                }
                if ((dirtyFlags & 0x2301L) != 0) {
                    // Pairs the current temperature and the setpoint for the text colour, with
                    // nulls read as 0. For example, 19.5 and a missing setpoint give [19.5, 0.0].
                    setpointTextColor = ArrayParameter.Of(new Float[]{temperatureValue, ViewDataBinding.safeUnbox(sensorDataSetpoint)});
                } else {
                    setpointTextColor = null;
                }
                if ((dirtyFlags & 0x220dL) != 0) {
                    setpointNotNull = sensorDataSetpoint != null;
                    // 0x200000 means a setpoint exists and enables the -1 check and numeric
                    // formatting below. 0x100000 ends in the "/ -" text.
                    if (setpointNotNull) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;
                    }
                } else {
                    setpointNotNull = false;
                }
            } else {
                setpointTextColor = null;
                setpointNotNull = false;
                sensorDataSetpoint = null;
            }

            if ((dirtyFlags & 0x2021L) != 0) {
                sensorDataNotNull = sensorData != null;
                // 0x2000000 lets the status string be read below. Without sensor data, the active
                // text becomes empty instead.
                if (sensorDataNotNull) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            } else {
                sensorDataNotNull = false;
            }

            if ((dirtyFlags & 0x2041L) != 0) {
                zoneToString = String.valueOf(sensorData != null ? sensorData.getZone() : 0);
            } else {
                zoneToString = null;
            }

            if ((dirtyFlags & 0x2801L) != 0) {
                // safeUnbox turns a null sensor or a null flag into false, so the switch is set
                // unchecked.
                autoTemperatureGet = ViewDataBinding.safeUnbox(sensorData != null ? sensorData.getAutoTemperature() : null);
            } else {
                autoTemperatureGet = false;
            }

            if ((dirtyFlags & 0x3001L) != 0) {
                autoTemperatureScheduleEnabledGet = ViewDataBinding.safeUnbox(sensorData != null
                        ? sensorData.getAutoTemperatureScheduleEnabled() : null);
            } else {
                autoTemperatureScheduleEnabledGet = false;
            }
        } else {
            areaToString = null;
            sensorDataDisplayedName = null;
            setpointTextColor = null;
            autoTemperatureScheduleEnabledGet = false;
            valveNotNull = false;
            zoneToString = null;
            sensorDataTemperature = null;
            setpointNotNull = false;
            sensorDataValve = null;
            temperatureNotNull = false;
            sensorDataSetpoint = null;
            sensorDataNotNull = false;
            valveNull = false;
            autoTemperatureGet = false;
        }

        boolean trackingGet;
        // Tracking is only consulted when setpoint-related bits are set. A null ObservableBoolean
        // counts as not tracking.
        if ((dirtyFlags & 0x220dL) != 0) {
            if (tracking != null) {
                trackingGet = tracking.get();
            } else {
                trackingGet = false;
            }
            if ((dirtyFlags & 0x1220dL) != 0) {
                // 0x80000 selects the tracked value and 0x40000 the sensor's setpoint.
                if (trackingGet) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
        } else {
            trackingGet = false;
        }

        String temperatureText;
        if ((dirtyFlags & 0x8000000L) != 0) {
            // Locale.US keeps a dot as the decimal separator. For example, 21.0f becomes "21.0°",
            // and the width of 2 never pads, because the result always has at least three
            // characters.
            temperatureText = String.format(Locale.US, "%2.1f\u00b0", sensorDataTemperature);
        } else {
            temperatureText = null;
        }

        // A null valve becomes -1 for SetValveText, while a value such as 40 stays 40.
        int valveValue = (dirtyFlags & 0x2401L) != 0 ? (valveNull ? -1 : sensorDataValve.intValue()) : 0;

        String sensorDataStatus;
        boolean statusEmpty;
        float setpointValue;
        boolean setpointUnset;
        if ((dirtyFlags & 0x2200000L) != 0) {
            if ((dirtyFlags & 0x2000000L) != 0) {
                if (sensorData != null) {
                    sensorDataStatus = sensorData.getStatusString();
                } else {
                    sensorDataStatus = null;
                }
                // A null status string counts as not empty and stays null. Only an empty string is
                // replaced by the sensor_active string resource.
                statusEmpty = sensorDataStatus != null ? sensorDataStatus.isEmpty() : false;
                if (statusEmpty) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            } else {
                sensorDataStatus = null;
                statusEmpty = false;
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                if (sensorData != null) {
                    sensorDataSetpoint = sensorData.getSetpoint();
                }
                setpointValue = ViewDataBinding.safeUnbox(sensorDataSetpoint);
                // -1 marks a setpoint that is not available
                setpointUnset = setpointValue == -1.0f;
                // 0x20000 leads to the unavailable text further down. 0x10000 allows numeric
                // formatting; for example, 21.5 gives "/ 21.5°".
                if (setpointUnset) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            } else {
                setpointValue = 0.0f;
                setpointUnset = false;
            }
        } else {
            sensorDataStatus = null;
            statusEmpty = false;
            setpointValue = 0.0f;
            setpointUnset = false;
        }

        // A missing temperature shows "-" instead of a number.
        if ((dirtyFlags & 0x2101L) != 0) {
            if (!temperatureNotNull) {
                temperatureText = "-";
            }
        } else {
            temperatureText = null;
        }

        if ((dirtyFlags & 0x2000000L) != 0) {
            if (statusEmpty) {
                sensorDataStatus = Strings.Get(R.string.sensor_active);
            }
        } else {
            sensorDataStatus = null;
        }

        // Reads tracking again once 0x10000 is known, so the tracked-or-sensor bits are set before
        // the setpoint is chosen.
        if ((dirtyFlags & 0x10000L) != 0) {
            if (tracking != null) {
                trackingGet = tracking.get();
            }
            if ((dirtyFlags & 0x1220dL) != 0) {
                if (trackingGet) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
        }

        // Without sensor data, the active text is forced to "", overriding any status string.
        long activeFlags = dirtyFlags & 0x2021L;
        if (activeFlags != 0) {
            if (!sensorDataNotNull) {
                sensorDataStatus = "";
            }
        } else {
            sensorDataStatus = null;
        }

        if ((dirtyFlags & 0x40000L) != 0) {
            // For the non-tracking branch, takes the sensor setpoint with null read as 0. For
            // example, a missing setpoint with tracking off puts the shutter bar at 0.
            setpointValue = ViewDataBinding.safeUnbox(sensorData != null ? sensorData.getSetpoint() : sensorDataSetpoint);
        }

        // Read only while tracking is true. A null ObservableFloat gives 0.
        float trackedSetpoint = (dirtyFlags & 0x80000L) != 0 && trackingSetpoint != null ? trackingSetpoint.get() : 0.0f;

        String setpointText;
        if ((dirtyFlags & 0x1220dL) != 0) {
            // while tracking, the tracked setpoint is shown instead of the sensor's one
            if (trackingGet) {
                shownSetpoint = trackedSetpoint;
            } else {
                shownSetpoint = setpointValue;
            }
            // Only a setpoint that exists and is not -1 is formatted, and while tracking the
            // number shown is the tracked one. For example, tracked 22.5 over a sensor value of
            // 21.0 gives "/ 22.5°".
            if ((dirtyFlags & 0x10000L) != 0) {
                setpointText = String.format(Locale.US, "/ %2.1f\u00b0", Float.valueOf(shownSetpoint));
            } else {
                setpointText = null;
            }
        } else {
            setpointText = null;
        }

        // Overrides are applied in order: first the numeric text, then -1 becomes "/" followed by
        // LanguageAdapter's result for {EXEC_NULL}, then a null setpoint becomes "/ -". The last
        // matching rule wins.
        if ((dirtyFlags & 0x200000L) != 0) {
            if (setpointUnset) {
                setpointText = "/" + LanguageAdapter.Parse("{EXEC_NULL}");
            }
        } else {
            setpointText = null;
        }

        long setpointFlags = dirtyFlags & 0x220dL;
        if (setpointFlags != 0) {
            if (!setpointNotNull) {
                setpointText = "/ -";
            }
        } else {
            setpointText = null;
        }

        // The shutter bar always receives shownSetpoint, even when the text shows a placeholder.
        // For example, a setpoint of -1 with tracking off moves the bar to -1.
        if (setpointFlags != 0) {
            SensorStatusFragmentBindingAdapter.SetShutterBarSetpoint(this.shbSetpoint, shownSetpoint);
            TextViewBindingAdapter.setText(this.txtSetpoint, setpointText);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            // Each switch is written only for its own bit or the sensor/full bits, so a schedule
            // change does not touch swbTemp.
            SwitchButton.SetCheckedSilently(this.swbSchedule, autoTemperatureScheduleEnabledGet);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbTemp, autoTemperatureGet);
        }
        if (activeFlags != 0) {
            TextViewBindingAdapter.setText(this.txtActive, sensorDataStatus);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            TextViewBindingAdapter.setText(this.txtArea, areaToString);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            TextViewBindingAdapter.setText(this.txtCurrent, temperatureText);
        }
        if ((dirtyFlags & 0x2301L) != 0) {
            // txtCurrent is written twice: its text follows the temperature bits, and its colour
            // follows the temperature and setpoint bits. A setpoint change therefore recolours it
            // without rewriting the text.
            DefaultBindingAdapters.SetSetpointTextColor(this.txtCurrent, setpointTextColor);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, sensorDataDisplayedName);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            // The valve text receives -1 when there is no valve value, and the valve row's
            // visibility follows the same null test.
            SensorStatusFragmentBindingAdapter.SetValveText(this.txtValve, valveValue);
            DefaultBindingAdapters.SetVisibility(this.valveLayout, valveNotNull);
        }
        if ((dirtyFlags & 0x2041L) != 0) {
            TextViewBindingAdapter.setText(this.txtZone, zoneToString);
        }
    }
}
