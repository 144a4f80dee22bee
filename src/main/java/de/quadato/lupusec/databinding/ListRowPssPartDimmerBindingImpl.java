/*
 * Binds one row's DimmerBar to a sensor's level. Setters and change callbacks only OR bits into
 * mDirtyFlags, and the framework later calls executeBindings, which takes and clears those bits
 * and pushes the level and thumb visibility onto the bar. Every write to the flags happens under
 * the object's lock, so a change that arrives during a pass is kept for the next one. The provider
 * is stored in mProvider, but no expression here reads it.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;

public class ListRowPssPartDimmerBindingImpl extends ListRowPssPartDimmerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    // dirty bits: 0x1 sensorData, 0x2 provider, 0x4 sensorData.level, 0x8 all
    public long mDirtyFlags = -1L;

    public ListRowPssPartDimmerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 tells mapBindings to collect one view, the DimmerBar, into the array that the next
        // constructor reads as bindings[0].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    public ListRowPssPartDimmerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots: slot 0 takes the sensor in setSensorData, and slot
        // 1 is what onFieldChange maps to the provider.
        super(bindingComponent, root, 2
            , (DimmerBar) bindings[0]);
        this.dibDimmer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only the 0x8 bit is enough, because every mask tested in executeBindings
                // includes 0x8.
                mDirtyFlags = 8L;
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
        boolean variableSet = true;
        // 167 routes to setSensorData and 152 to setProvider; any other id returns false, telling
        // the caller this layout has no such variable.
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSensorData(@Nullable ISensorData SensorData) {
        // Moves the change listener in slot 0 from any previous sensor to this one, so later
        // change events on it reach onFieldChange.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        // Requests a rebind instead of binding at once, so several setter calls before the next
        // pass collapse into one executeBindings.
        super.requestRebind();
    }
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Only stores the value: it sets no dirty bit, registers no listener and requests no
        // rebind.
        this.mProvider = Provider;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        // Field id 0 is a whole-object change; 112 sets 0x4, the bit the header labels
        // sensorData.level. Returning true tells the framework that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a bit set by another thread after
            // this point survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer sensorDataLevel = null;
        boolean sensorDataLevelNull = false;
        boolean showThumb = false;
        boolean levelNull = false;
        ISensorData sensorData = mSensorData;
        java.lang.Integer levelGetter = 0;
        int level = 0;

        // 0xd is 0x1 | 0x4 | 0x8: a new sensor, a changed level or a full invalidation. A
        // provider-only change (0x2) does no work.
        if ((dirtyFlags & 0xdL) != 0) {



                if (sensorData != null) {
                    // read sensorData.level
                    sensorDataLevel = sensorData.getLevel();
                }


                // read sensorData.level == null
                sensorDataLevelNull = (sensorDataLevel) == (null);
                // read sensorData.level != null
                showThumb = (sensorDataLevel) != (null);

            if((dirtyFlags & 0xdL) != 0) {
                if(sensorDataLevelNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }



                levelNull = sensorDataLevelNull;
                levelGetter = sensorDataLevel;
            // read sensorData.level == null ? 0 : sensorData.level
            level = ((levelNull) ? (0) : (levelGetter));
        }
        if ((dirtyFlags & 0xdL) != 0) {

            DimmerBar.SetValueSilently(this.dibDimmer, level);
            this.dibDimmer.setShowThumb(showThumb);
        }
    }
}
