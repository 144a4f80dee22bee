/*
 * Binds the sensor row layout through data binding. A static table gives each of 23 child ids a
 * slot in a 24-entry array, with slot 0 for the root, and the second constructor casts those slots
 * into the parent binding. Sensor data comes in through setVariable or setSensorData, and a change
 * to its field 0 sets a dirty bit. Dirty bits are read and written under the instance lock.
 * executeBindings clears them without writing to any view.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;

public class ListRowSensorBindingImpl extends ListRowSensorBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings resolves only the ids listed below.
        sIncludes = null;
        // Each value is the array index that the second constructor reads, so renumbering one
        // needs the matching cast there changed too. For example, alarmLayout maps to 5 and is
        // read as bindings[5].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.selectableLayout, 1);
        sViewsWithIds.put(R.id.btlRow, 2);
        sViewsWithIds.put(R.id.doorbellLayout, 3);
        sViewsWithIds.put(R.id.warnLayout, 4);
        sViewsWithIds.put(R.id.alarmLayout, 5);
        sViewsWithIds.put(R.id.platzhalter, 6);
        sViewsWithIds.put(R.id.txtArea, 7);
        sViewsWithIds.put(R.id.txtZone, 8);
        sViewsWithIds.put(R.id.imgSensorSymbol, 9);
        sViewsWithIds.put(R.id.leftMarker, 10);
        sViewsWithIds.put(R.id.stateRssi, 11);
        sViewsWithIds.put(R.id.rssi4, 12);
        sViewsWithIds.put(R.id.rssi3, 13);
        sViewsWithIds.put(R.id.rssi2, 14);
        sViewsWithIds.put(R.id.rssi1, 15);
        sViewsWithIds.put(R.id.stateRect, 16);
        sViewsWithIds.put(R.id.stateTamper, 17);
        sViewsWithIds.put(R.id.stateBattery, 18);
        sViewsWithIds.put(R.id.centerMarker, 19);
        sViewsWithIds.put(R.id.txtName, 20);
        sViewsWithIds.put(R.id.txtStatus, 21);
        sViewsWithIds.put(R.id.rightMarker, 22);
        sViewsWithIds.put(R.id.btlSettings, 23);
    }
    // views
    @NonNull
    public final de.quadato.common.views.cliplayout.ClipLayout rootLayout;

    public ListRowSensorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 24 is one root slot plus the 23 mapped ids, so adding an id to the table means
        // raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    public ListRowSensorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, and only field 0 is handled in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[5]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[2]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[23]
            , (android.view.View) bindings[19]
            , (android.widget.RelativeLayout) bindings[3]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[12]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[16]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[17]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[7]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[20]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[21]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[4]
            );
        this.rootLayout = (de.quadato.common.views.cliplayout.ClipLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // This sets flag 0x2, so the binding reports pending work and a rebind is requested right
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces any pending bits with the invalidate bit alone.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The initial value of all ones makes this return true until the first
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 167 is accepted and any other id returns false. The cast throws
        // ClassCastException for an object that is not ISensorData.
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Only the reference is stored here: no dirty bit is set and no rebind is requested.
        this.mSensorData = SensorData;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSensorDataChanged((de.quadato.lupusec.core.ISensorData) object, fieldId);
        }
        return false;
    }
    public final boolean onSensorDataChanged(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        switch (fieldId) {
            // Only property id 0 sets flag 0x1 and reports a change. Every other property id
            // returns false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // This clears every bit, including 0x2 from invalidateAll, so hasPendingBindings then
            // returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sensorData
        flag 1 (0x2L): null
    flag mapping end*/
}
