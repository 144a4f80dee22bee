/*
 * Implements the alarm-port screen binding by connecting the data object's item list and item
 * binding to the RecyclerView. The constructor gathers thirteen views into an array with
 * mapBindings and requests a first full bind. A long bitmask, mDirtyFlags, records what changed.
 * setData and the observable callbacks set bits in it and call requestRebind, and the later
 * executeBindings run reads and clears the bits. Observable slot 0 watches the items list and slot
 * 1 watches the data object. executeBindings re-registers slot 0 each run, so the list observer
 * follows whichever list the data object currently returns. Every access to the flags happens
 * under the object's own lock.
 */
package de.quadato.dahua.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.collections.databinding.BindingRecyclerViewAdapters;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.alarmports.AlarmPortInfo;
import de.quadato.dahua.fragments.recorder.alarmports.RecorderAlarmPortsFragmentData;

public class RecorderAlarmportsScreenBindingImpl extends RecorderAlarmportsScreenBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array; slots 0 and 1 have no entry,
        // because they belong to the root and the RecyclerView, the two views whose tags the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 2);
        sViewsWithIds.put(R.id.normalLayout, 3);
        sViewsWithIds.put(R.id.ssvMotion, 4);
        sViewsWithIds.put(R.id.mainTile, 5);
        sViewsWithIds.put(R.id.motionTopSymbol, 6);
        sViewsWithIds.put(R.id.motionLayout, 7);
        sViewsWithIds.put(R.id.prbQueryData, 8);
        sViewsWithIds.put(R.id.txtNoPorts, 9);
        sViewsWithIds.put(R.id.alarmPortsContainer, 10);
        sViewsWithIds.put(R.id.bulLogin, 11);
        sViewsWithIds.put(R.id.cdvDialog, 12);
    }

    // views
    @NonNull
    public final RelativeLayout rootLayout;

    public RecorderAlarmportsScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the size of the bindings array, covering slots 0 through 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public RecorderAlarmportsScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots, matching the two localFieldId cases in
        // onFieldChange.
        super(bindingComponent, root, 2
                , (LinearLayout) bindings[10]
                , (BusyLayout) bindings[11]
                , (CommonDialogView) bindings[12]
                , (RelativeLayout) bindings[5]
                , (RelativeLayout) bindings[7]
                , (CustomImageView) bindings[6]
                , (RelativeLayout) bindings[3]
                , (ColorProgressBar) bindings[8]
                , (RecyclerView) bindings[1]
                , (NestedScrollView) bindings[4]
                , (TitleBarView) bindings[2]
                , (TextView) bindings[9]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        // mapBindings has finished using these tags to locate the views, so they are cleared and
        // left free for other use.
        this.rootLayout.setTag(null);
        this.rcvAlarmPorts.setTag(null);
        // Stores this binding on the root view so that a later bind on the same root finds it
        // again.
        setRootTag(root);
        // Forces a complete first binding, because no data object has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR; bit 0x8 lies inside the 0xf mask that
            // executeBindings tests, so it alone triggers a full pass.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the "data" variable is known here; any other ID returns false so the caller can see
        // that nothing was set.
        if (BR.data == variableId) {
            setData((RecorderAlarmPortsFragmentData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable RecorderAlarmPortsFragmentData Data) {
        // Moves observable slot 1 from the previous data object to the new one, so later property
        // changes arrive in onFieldChange with localFieldId 1; a null argument only removes the
        // old observer.
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        // Schedules executeBindings instead of running it here, so several setter calls can be
        // merged into one pass.
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration: 0 for the list and 1 for
        // the data object.
        switch (localFieldId) {
            case 0:
                return onItemsFieldChange((ReadOnlyObservableList<AlarmPortInfo>) object, fieldId);
            case 1:
                return onDataFieldChange((RecorderAlarmPortsFragmentData) object, fieldId);
        }
        return false;
    }

    public final boolean onItemsFieldChange(ReadOnlyObservableList<AlarmPortInfo> Items, int fieldId) {
        switch (fieldId) {
            // Only whole-object notifications mark the list dirty; any other field ID returns
            // false, so no rebind is requested for it.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean onDataFieldChange(RecorderAlarmPortsFragmentData Data, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // A change to the item binding sets its own bit, 0x4, while an "items" change sets
            // 0x1, the same bit the list observer uses.
            case BR.itemBinding: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.items: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets fresh bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RecorderAlarmPortsFragmentData Data = mData;
        ReadOnlyObservableList<AlarmPortInfo> dataItems = null;
        ItemBinding<AlarmPortInfo> dataItemBinding = null;

        // The 0xf mask covers all four bits, so any change, for example 0x4 alone, re-reads both
        // items and itemBinding.
        if ((dirtyFlags & 0xfL) != 0) {
                if (Data != null) {
                    // read data.items
                    dataItems = Data.getItems();
                    // read data.itemBinding
                    dataItemBinding = Data.getItemBinding();
                }
                // Runs even when data is null; in that case dataItems stays null and the list
                // observer in slot 0 is dropped.
                updateRegistration(0, dataItems);
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // Both values come from the same read, so the adapter always receives the item binding
            // and list of one data object, or null for both when data is null.
            BindingRecyclerViewAdapters.setAdapter(this.rcvAlarmPorts, dataItemBinding, dataItems, null, null, null, null);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.items
        flag 1 (0x2L): data
        flag 2 (0x4L): data.itemBinding
        flag 3 (0x8L): null
    flag mapping end*/
}
