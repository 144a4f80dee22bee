/*
 * Binds one thermostat list row: four text views show a sensor's name, current temperature,
 * setpoint and status, filled from an ISensorData plus two observables for a tracked setpoint. The
 * setters and the property-change callbacks only set bits in mDirtyFlags under a lock and request
 * a rebind. executeBindings later takes and clears those bits and refreshes only the views whose
 * inputs changed. The sensor data is registered as an observable in slot 0, tracking in slot 1 and
 * the tracking setpoint in slot 3, so their changes come back through onFieldChange. The provider
 * is stored but never read when binding.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.pss.PssRow;

import java.util.Locale;

public class ListRowThermostatBindingImpl extends ListRowThermostatBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textsLayout, 5);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public ListRowThermostatBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills an array of 6 views; this layout has no
        // included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ListRowThermostatBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots, 0 to 3, that onFieldChange dispatches on.
        super(bindingComponent, root, 4
            , (LinearLayout) bindings[5]
            , (CustomTextView) bindings[3]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtCurrent.setTag(null);
        this.txtName.setTag(null);
        this.txtSetpoint.setTag(null);
        this.txtStatus.setTag(null);
        setRootTag(root);
        // Forces a first full bind: invalidateAll replaces the initial -1 flags with bit 11 alone,
        // and every view mask in executeBindings contains that bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR drops earlier bits, which loses nothing because bit 11
                // alone makes every view rebind.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Unknown ids change nothing and return false.
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (207 == variableId) {
            setTracking((ObservableBoolean) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (209 == variableId) {
            setTrackingSetpoint((ObservableFloat) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves the change listener from the old sensor data to the new one, so later property
        // changes of this object reach onChangeSensorData.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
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
        // Only stored: no listener is registered and no dirty bit is set, so a new provider alone
        // causes no rebind.
        this.mProvider = Provider;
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

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; returning true marks the binding
        // dirty for a rebind.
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
    // maps the changed property id of the sensor data to its dirty flag
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // Field id 0 means all properties changed and sets the same bit as replacing the object;
        // each other known id sets one bit from 4 to 10, e.g. 51 sets bit 4 (0x10), which only the
        // name mask 0x811 contains.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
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
        else if (fieldId == 219) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 193) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 200) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // Unknown property ids return false and cause no rebind.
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
        // Taking and clearing the flags in one locked step lets changes that arrive during binding
        // set fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData sensorData = mSensorData;
        ObservableBoolean tracking = mTracking;
        ObservableFloat trackingSetpoint = mTrackingSetpoint;
        String sensorDataDisplayedName = null;
        Float sensorDataTemperature = null;
        boolean sensorDataTemperatureNotNull = false;
        Boolean sensorDataAutoTemperature = null;
        Boolean sensorDataAutoTemperatureScheduleEnabled = null;
        String sensorDataStatusString = null;
        Integer sensorDataValve = null;
        Float sensorDataSetpoint = null;
        boolean sensorDataSetpointNotNull = false;
        // 0xffb covers bits 0 to 11 except bit 2, so a provider change alone reads nothing.
        if ((dirtyFlags & 0xffbL) != 0) {
            // Each mask lists the bits a value depends on; 0x811 is bit 0 (new sensor data), bit 4
            // and bit 11 (full rebind).
            if ((dirtyFlags & 0x811L) != 0) {
                if (sensorData != null) {
                    sensorDataDisplayedName = sensorData.getDisplayedName();
                }
            }
            if ((dirtyFlags & 0xe01L) != 0) {
                if (sensorData != null) {
                    sensorDataTemperature = sensorData.getTemperature();
                }
                if ((dirtyFlags & 0xc01L) != 0) {
                    sensorDataTemperatureNotNull = sensorDataTemperature != null;
                    if (sensorDataTemperatureNotNull) {
                            // Bits from 12 upward live only in this local copy and record which
                            // branch later steps take; 0x80000 means the temperature is present
                            // and must be formatted.
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
            }
            if ((dirtyFlags & 0x9e1L) != 0) {
                if (sensorData != null) {
                    sensorDataAutoTemperature = sensorData.getAutoTemperature();
                    sensorDataAutoTemperatureScheduleEnabled = sensorData.getAutoTemperatureScheduleEnabled();
                    sensorDataStatusString = sensorData.getStatusString();
                    sensorDataValve = sensorData.getValve();
                }
            }
            if ((dirtyFlags & 0xe0bL) != 0) {
                if (sensorData != null) {
                    sensorDataSetpoint = sensorData.getSetpoint();
                }
                if ((dirtyFlags & 0xa0bL) != 0) {
                    sensorDataSetpointNotNull = sensorDataSetpoint != null;
                    if (sensorDataSetpointNotNull) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
        }
        // read String.format(Locale.US, "%2.1f°", sensorData.temperature)
        String sensorDataTemperatureFormatted = null;
        if ((dirtyFlags & 0x80000L) != 0) {
            // Locale.US keeps a dot as the decimal separator; e.g. 21.5 gives "21.5°", and 5 gives
            // "5.0°" because the width of 2 is below the text length.
            sensorDataTemperatureFormatted = String.format(Locale.US, "%2.1f\u00b0", sensorDataTemperature);
        }
        // read safeUnbox(sensorData.setpoint)
        float sensorDataSetpointUnboxed = 0f;
        // read safeUnbox(sensorData.setpoint) != -1.0f
        boolean sensorDataSetpointValid = false;
        if ((dirtyFlags & 0x2000L) != 0) {
            if (sensorData != null) {
                sensorDataSetpoint = sensorData.getSetpoint();
            }
            sensorDataSetpointUnboxed = ViewDataBinding.safeUnbox(sensorDataSetpoint);
            // A setpoint of -1.0 is handled like a missing one.
            sensorDataSetpointValid = sensorDataSetpointUnboxed != -1.0f;
        }
        if ((dirtyFlags & 0xa0bL) != 0) {
            // Validity needs a non-null setpoint whose value is not -1; e.g. null or -1 sets bit
            // 0x4000 and later yields the text "/ -".
            if (!sensorDataSetpointNotNull) {
                sensorDataSetpointValid = false;
            }
            if (sensorDataSetpointValid) {
                    dirtyFlags |= 0x8000L;
            }
            else {
                    dirtyFlags |= 0x4000L;
            }
        }
        else {
            // When no setpoint input changed, the setpoint text is neither built nor applied.
            sensorDataSetpointValid = false;
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            // A null temperature shows "-", and so does a null sensorData, since the temperature
            // then stays null.
            if (!sensorDataTemperatureNotNull) {
                sensorDataTemperatureFormatted = "-";
            }
        }
        else {
            sensorDataTemperatureFormatted = null;
        }
        // read tracking.get()
        boolean trackingGet = false;
        // Tracking is only consulted for a valid setpoint; a null tracking observable counts as
        // not tracking.
        if ((dirtyFlags & 0x8000L) != 0) {
            if (tracking != null) {
                trackingGet = tracking.get();
            }
            if (trackingGet) {
                    dirtyFlags |= 0x20000L;
            }
            else {
                    dirtyFlags |= 0x10000L;
            }
        }
        if ((dirtyFlags & 0x10000L) != 0) {
            // When not tracking, the sensor's own setpoint is unboxed again for the text.
            if (sensorData != null) {
                sensorDataSetpoint = sensorData.getSetpoint();
            }
            sensorDataSetpointUnboxed = ViewDataBinding.safeUnbox(sensorDataSetpoint);
        }
        // read trackingSetpoint.get()
        float trackingSetpointGet = 0f;
        if ((dirtyFlags & 0x20000L) != 0) {
            // A null observable leaves 0, so tracking without a setpoint observable shows "/
            // 0.0°".
            if (trackingSetpoint != null) {
                trackingSetpointGet = trackingSetpoint.get();
            }
        }
        // while tracking, the tracked setpoint is shown instead of the sensor's setpoint
        String setpointFormatted = null;
        if ((dirtyFlags & 0x8000L) != 0) {
            // E.g. while tracking with a tracked value of 22.5 the text is "/ 22.5°", whatever the
            // sensor's setpoint is.
            float shownSetpoint = trackingGet ? trackingSetpointGet : sensorDataSetpointUnboxed;
            setpointFormatted = String.format(Locale.US, "/ %2.1f\u00b0", Float.valueOf(shownSetpoint));
        }
        String txtSetpointText = null;
        if ((dirtyFlags & 0xa0bL) != 0) {
            txtSetpointText = sensorDataSetpointValid ? setpointFormatted : "/ -";
        }

        if ((dirtyFlags & 0xc01L) != 0) {
            TextViewBindingAdapter.setText(this.txtCurrent, sensorDataTemperatureFormatted);
        }
        if ((dirtyFlags & 0xe01L) != 0) {
            // Gets the raw temperature, setpoint and sensor data; the setpoint is always read
            // beforehand here, because the mask 0xe01 lies within 0xe0b.
            PssRow.SetSetpointTextColor(this.txtCurrent, sensorDataTemperature, sensorDataSetpoint, sensorData);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, sensorDataDisplayedName);
        }
        if ((dirtyFlags & 0xa0bL) != 0) {
            TextViewBindingAdapter.setText(this.txtSetpoint, txtSetpointText);
        }
        if ((dirtyFlags & 0x9e1L) != 0) {
            // All status inputs are read together under 0x9e1, so a change in any of bits 5 to 8
            // refreshes the whole status view.
            PssRow.SetThermostatStatus(this.txtStatus, sensorDataAutoTemperature, sensorDataAutoTemperatureScheduleEnabled, sensorDataValve, sensorDataStatusString, sensorData);
        }
    }
    // dirty flag
    // bit 0: sensorData, bit 1: tracking, bit 2: provider, bit 3: trackingSetpoint, bit 11: invalidate all
    public  long mDirtyFlags = -1L;
}
