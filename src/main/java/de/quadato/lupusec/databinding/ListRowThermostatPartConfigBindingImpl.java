/*
 * Binds a thermostat configuration row to four observable inputs: a sensor data object, a tracking
 * flag, a tracked setpoint float and a provider. Setters and change callbacks only record dirty
 * bits in mDirtyFlags under the object lock and ask for a rebind. executeBindings later takes a
 * snapshot of those bits, reads just the values they call for, and pushes them into the shutter
 * bar, the two switch buttons and the schedule text. The shutter bar shows the tracked setpoint
 * while tracking is on and the sensor's own setpoint otherwise, and both switches are enabled only
 * while the provider reports no error.
 */
package de.quadato.lupusec.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.R;

public class ListRowThermostatPartConfigBindingImpl extends ListRowThermostatPartConfigBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 5 to 9 of the bindings array; these views are located by id but have
     * no bound values, and the constructor hands them to the superclass from exactly those slots.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.detailsLayout, 5);
        sViewsWithIds.put(R.id.headerSetpoint, 6);
        sViewsWithIds.put(R.id.headerOnOff, 7);
        sViewsWithIds.put(R.id.seperator, 8);
        sViewsWithIds.put(R.id.imbSensorEdit, 9);
    }

    // Bits 0-3: sensorData, tracking, provider, trackingSetpoint; bits 4-7: setpoint, autoTemperature,
    // autoTemperatureScheduleEnabled, provider error; bit 8: rebind all; higher bits: branch flags
    public long mDirtyFlags = -1L;

    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Collects the 10 views of the inflated row into one array and passes it to the main
     * constructor.
     */
    public ListRowThermostatPartConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ListRowThermostatPartConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 matches the four observer slots, 0 to 3, that the setters pass to
        // updateRegistration; array slots 1 to 4 hold the bound views and slots 5 to 9 the id-only
        // views from sViewsWithIds.
        super(bindingComponent, root, 4
            , (android.widget.LinearLayout) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[7]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[6]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[9]
            , (android.view.View) bindings[8]
            , (de.quadato.lupusec.views.shutterbar.ShutterBar) bindings[1]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[3]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Tags on the root and on the four bound views are reset once each view sits in its field.
        this.rootLayout.setTag(null);
        this.shbSetpoint.setTag(null);
        this.swbSchedule.setTag(null);
        this.swbThermoOnff.setTag(null);
        this.txtSchedule.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills all four views, even before
        // any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing: bit 0x100 lies in every mask that executeBindings
                // tests, so this one bit makes every block run and covers any bits set earlier.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while a setter or change callback has marked work that executeBindings has not
            // yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes a variable id to its typed setter; an unknown id changes nothing and returns
        // false, while a value of the wrong type throws ClassCastException in the cast.
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (207 == variableId) {
            setTracking((androidx.databinding.ObservableBoolean) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (209 == variableId) {
            setTrackingSetpoint((androidx.databinding.ObservableFloat) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves the listener in slot 0 from the old sensor data to the new one before the field is
        // stored, so later field changes of the new object reach onChangeSensorData.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces the change under id 167, the same id setVariable routes here, then schedules
        // executeBindings; the other three setters follow this pattern with their own slot, bit
        // and id.
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        updateRegistration(1, Tracking);
        this.mTracking = Tracking;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(207);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setTrackingSetpoint(@Nullable androidx.databinding.ObservableFloat TrackingSetpoint) {
        updateRegistration(3, TrackingSetpoint);
        this.mTrackingSetpoint = TrackingSetpoint;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(209);
        super.requestRebind();
    }

    /**
     * Called when an object in one of the four observer slots reports a change; the slot picks the
     * handler, true asks for a rebind, and an unknown slot returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 3 :
                return onChangeTrackingSetpoint((androidx.databinding.ObservableFloat) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // Field id 0 means the whole object changed and is treated like a new assignment; ids 173,
        // 17 and 18 set bits 0x10, 0x20 and 0x40, which in executeBindings reach the shutter bar,
        // the on/off switch, and the schedule switch with its text. Any other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 17) {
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
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTrackingSetpoint(androidx.databinding.ObservableFloat TrackingSetpoint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a change that arrives while the views
        // are being updated sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.core.ISensorData sensorData = mSensorData;
        androidx.databinding.ObservableBoolean tracking = mTracking;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;
        androidx.databinding.ObservableFloat trackingSetpoint = mTrackingSetpoint;
        boolean autoTemperatureSensorDataGetF = false;
        java.lang.Boolean autoTemperatureScheduleEnabledSensorDataGet = null;
        boolean autoTemperatureScheduleEnabledSensorDataGetNull = false;
        boolean autoTemperatureScheduleEnabledSensorDataGetF = false;
        boolean trackingGet = false;
        boolean providerErrorBool = false;
        java.lang.String scheduleStateText = null;
        java.lang.String txtScheduleSetTextTypeNULL = null;
        float setpoint = 0f;
        float trackingSetpointGet = 0f;

        // Mask 0x161 is sensorData (0x1), bits 0x20 and 0x40, and the full-rebind bit 0x100; the
        // inner masks 0x121 and 0x141 split it, so a change to one flag does not re-read the
        // other.
        if ((dirtyFlags & 0x161L) != 0) {
            if ((dirtyFlags & 0x121L) != 0) {
                // read safeUnbox(sensorData.autoTemperature)
                autoTemperatureSensorDataGetF = androidx.databinding.ViewDataBinding.safeUnbox(((sensorData) != null) ? sensorData.getAutoTemperature() : null);
            }
            if ((dirtyFlags & 0x141L) != 0) {
                // read sensorData.autoTemperatureScheduleEnabled
                autoTemperatureScheduleEnabledSensorDataGet = ((sensorData) != null) ? sensorData.getAutoTemperatureScheduleEnabled() : null;
                // A null schedule flag is kept apart from false: bit 0x1000 marks null and 0x800
                // non-null, and only the non-null case picks an on or off text below, while
                // safeUnbox turns null into false for the switch.
                autoTemperatureScheduleEnabledSensorDataGetNull = autoTemperatureScheduleEnabledSensorDataGet == null;
                autoTemperatureScheduleEnabledSensorDataGetF = androidx.databinding.ViewDataBinding.safeUnbox(autoTemperatureScheduleEnabledSensorDataGet);
                if (autoTemperatureScheduleEnabledSensorDataGetNull) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
                if ((dirtyFlags & 0x800L) != 0) {
                    if (autoTemperatureScheduleEnabledSensorDataGetF) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
        }
        // Mask 0x11b covers every input of the shutter bar value: sensorData, tracking,
        // trackingSetpoint, the 0x10 field bit and 0x100. The result sets 0x4000 when tracking is
        // on and 0x2000 when it is off, so only the chosen setpoint source is read; a null
        // tracking counts as off.
        if ((dirtyFlags & 0x11bL) != 0) {
            // read tracking.get()
            trackingGet = (tracking != null) ? tracking.get() : false;
            if (trackingGet) {
                    dirtyFlags |= 0x4000L;
            }
            else {
                    dirtyFlags |= 0x2000L;
            }
        }
        // A null provider counts as having no error, which gives true here.
        if ((dirtyFlags & 0x184L) != 0) {
            // read !(provider.error)
            providerErrorBool = !(provider != null ? provider.getError() : false);
        }
        if ((dirtyFlags & 0x800L) != 0) {
            scheduleStateText = autoTemperatureScheduleEnabledSensorDataGetF ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}";
        }
        // Read only when tracking is off; a null sensorData or a null setpoint yields 0f.
        if ((dirtyFlags & 0x2000L) != 0) {
            // read safeUnbox(sensorData.setpoint)
            setpoint = androidx.databinding.ViewDataBinding.safeUnbox((sensorData) != null ? sensorData.getSetpoint() : null);
        }
        // Read only when tracking is on; a null trackingSetpoint leaves the value at 0f.
        if ((dirtyFlags & 0x4000L) != 0 && trackingSetpoint != null) {
            // read trackingSetpoint.get()
            trackingSetpointGet = trackingSetpoint.get();
        }
        // Example: a schedule flag of true picks the ON key, false picks the OFF key, and null
        // picks "-"; the chosen string goes through LanguageAdapter.Parse before it reaches the
        // text view.
        if ((dirtyFlags & 0x141L) != 0) {
            // read LanguageAdapter.Parse(scheduleEnabled == null ? "-" : scheduleStateText)
            txtScheduleSetTextTypeNULL = de.quadato.lupusec.core.adapter.language.LanguageAdapter.Parse(autoTemperatureScheduleEnabledSensorDataGetNull ? "-" : scheduleStateText);
        }
        // Example: with tracking on and trackingSetpoint at 21.5 the bar gets 21.5; with tracking
        // off and a sensor setpoint of 19 it gets 19, whatever trackingSetpoint holds.
        if ((dirtyFlags & 0x11bL) != 0) {
            // read (tracking) ? (trackingSetpoint) : (setpoint)
            setpoint = (trackingGet) ? (trackingSetpointGet) : (setpoint);
        }

        if ((dirtyFlags & 0x11bL) != 0) {
            de.quadato.lupusec.fragments.xt.sensorstatus.SensorStatusFragmentBindingAdapter.SetShutterBarSetpoint(this.shbSetpoint, setpoint);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            de.quadato.common.views.switchbutton.SwitchButton.SetCheckedSilently(this.swbSchedule, autoTemperatureScheduleEnabledSensorDataGetF);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtSchedule, txtScheduleSetTextTypeNULL);
        }
        // Both switches get the same value, so they are enabled or disabled together.
        if ((dirtyFlags & 0x184L) != 0) {
            de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper.SetEnabled(this.swbSchedule, providerErrorBool);
            de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper.SetEnabled(this.swbThermoOnff, providerErrorBool);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            de.quadato.common.views.switchbutton.SwitchButton.SetCheckedSilently(this.swbThermoOnff, autoTemperatureSensorDataGetF);
        }
    }
}
