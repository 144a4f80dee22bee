/*
 * Binds three variables onto the single root view of the dynamic item layout, a PssDynamicRowView.
 * When the data changes, the row gets expand and goto listeners built from the data. When the
 * sensor data or category changes, both are handed to PssDynamicRowView.SetSensorData. Each setter
 * and observable callback ORs one bit into mDirtyFlags and requests a rebind: 0x1 category, 0x2
 * sensor data, 0x4 data, and 0x8 from invalidateAll for everything. executeBindings takes and
 * clears the bits under the lock.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PssScreenDynamicItemBindingImpl extends PssScreenDynamicItemBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    public final de.quadato.lupusec.fragments.xt.pss.PssDynamicRowView mboundView0;

    public PssScreenDynamicItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout maps only one view, the root, while the constructor below tracks three
        // observable slots for the variables; the two counts are independent.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    public PssScreenDynamicItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            );
        mboundView0 = (de.quadato.lupusec.fragments.xt.pss.PssDynamicRowView) bindings[0];
        // Clears the root's layout tag, then setRootTag stores this binding on it so a later bind
        // on the same view can find it.
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x8, which both masks in executeBindings include.
                mDirtyFlags = 0x8L;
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

    /**
     * Ids 27, 167 and 45 match the notifyPropertyChanged ids of the category, sensor data and data
     * setters; any other id returns false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (27 == variableId) {
            setCategory((de.quadato.lupusec.fragments.xt.pss.PssCategory) variable);
        }
        else if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (45 == variableId) {
            setData((de.quadato.lupusec.fragments.xt.pss.PssFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCategory(@Nullable de.quadato.lupusec.fragments.xt.pss.PssCategory Category) {
        updateRegistration(0, Category);
        this.mCategory = Category;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves slot 1's listener to the new sensor data before storing it, so updates from the
        // previous one stop marking this binding dirty.
        updateRegistration(1, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.pss.PssFragmentData Data) {
        updateRegistration(2, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCategoryChanged((de.quadato.lupusec.fragments.xt.pss.PssCategory) object, fieldId);
            case 1 :
                return onSensorDataChanged((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 2 :
                return onDataChanged((de.quadato.lupusec.fragments.xt.pss.PssFragmentData) object, fieldId);
        }
        return false;
    }
    /**
     * Only the whole-object notification, fieldId 0, counts here and in the other two handlers;
     * any other property id returns false and schedules no rebind.
     */
    public final boolean onCategoryChanged(de.quadato.lupusec.fragments.xt.pss.PssCategory object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onSensorDataChanged(de.quadato.lupusec.core.ISensorData object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onDataChanged(de.quadato.lupusec.fragments.xt.pss.PssFragmentData object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Bits are cleared before any view is touched, so changes made during the updates
            // below stay set for the next rebind.
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.fragments.xt.pss.PssCategory category = mCategory;
        de.quadato.lupusec.core.ISensorData sensorData = mSensorData;
        de.quadato.lupusec.fragments.xt.pss.PssFragmentData data = mData;

        // 0xc covers data or a full rebind. For example, setSensorData alone gives 0x2, which
        // misses 0xc, so the listeners are not set again.
        if ((dirtyFlags & 0xcL) != 0) {

            de.quadato.lupusec.fragments.xt.pss.PssFragmentData.SetExpandListener(this.mboundView0, data);
            de.quadato.lupusec.fragments.xt.pss.PssFragmentData.SetGotoListener(this.mboundView0, data);
        }
        // 0xb covers category, sensor data or a full rebind, so a data change (0x4) alone leaves
        // the row's sensor data untouched.
        if ((dirtyFlags & 0xbL) != 0) {

            de.quadato.lupusec.fragments.xt.pss.PssDynamicRowView.SetSensorData(this.mboundView0, sensorData, category);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
