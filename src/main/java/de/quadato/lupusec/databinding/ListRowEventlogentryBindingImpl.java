/*
 * Implements the event log row binding. setData and setItem store the variable, set a dirty bit
 * and request a rebind, and executeBindings later applies the pending bits to the root
 * LinearButtonLayout. The item reaches the row through LogsFragmentData.SetEventLogEntry, while a
 * click listener built in the constructor forwards row clicks to mData.showDetails. mData is also
 * observed, so its field changes arrive through onFieldChange and set the data bit.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.logs.IEventLogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;
import de.quadato.lupusec.generated.callback.OnClickListener;

public class ListRowEventlogentryBindingImpl extends ListRowEventlogentryBinding implements OnClickListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each child view id to its slot in the array built by mapBindings; slot 0 stays for the
     * root.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    @NonNull
    public final LinearButtonLayout mboundView0;

    // Dirty bits: 1 = data, 2 = item, 4 = full rebind
    public long mDirtyFlags;

    @Nullable
    public final View.OnClickListener mboundView01;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.headerLayout, 1);
        sparseIntArray.put(R.id.txtLogHeader, 2);
        sparseIntArray.put(R.id.txtLogDate, 3);
        sparseIntArray.put(R.id.txtLogMiddleRow, 4);
        sparseIntArray.put(R.id.txtLogBottomRow, 5);
    }

    public ListRowEventlogentryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover the root plus the five ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override // de.quadato.lupusec.generated.callback.OnClickListener.Listener
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // A click before setData, or after data is set to null, does nothing. sourceId is ignored
        // because this row has a single listener.
        LogsFragmentData logsFragmentData = this.mData;
        boolean hasData = logsFragmentData != null;
        if (hasData) {
            logsFragmentData.showDetails(callbackArg_0);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so bits that a setter sets while this
            // pass runs survive for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        IEventLogEntry iEventLogEntry = this.mItem;
        // Mask 6 applies the item on an item change or a full rebind. A change only to data leaves
        // the row untouched, e.g. flags 1 gives 1 & 6 = 0.
        if ((6L & dirtyFlags) != 0) {
            LogsFragmentData.SetEventLogEntry(this.mboundView0, iEventLogEntry);
        }
        if ((dirtyFlags & 4L) != 0) {
            this.mboundView0.setOnClickListener(this.mboundView01);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; the full-rebind bit already covers both the item and the
            // listener in executeBindings.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration, made by setData, so other slots are ignored.
        if (localFieldId != 0) {
            return false;
        }
        return onDataFieldChange((LogsFragmentData) object, fieldId);
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 108 and 45 are the ids that setItem and setData pass to notifyPropertyChanged. Returning
        // false tells the caller this layout has no such variable.
        if (108 == variableId) {
            setItem((IEventLogEntry) variable);
            return true;
        }
        boolean isDataVariable = 45 == variableId;
        if (!isDataVariable) {
            return false;
        }
        setData((LogsFragmentData) variable);
        return true;
    }

    public ListRowEventlogentryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        super(bindingComponent, root, 1, (LinearLayout) objects[1], (CustomTextView) objects[5], (CustomTextView) objects[3], (CustomTextView) objects[2], (CustomTextView) objects[4]);
        // Setting all bits here is superseded by invalidateAll at the end, which leaves only the
        // full-rebind bit.
        this.mDirtyFlags = -1L;
        LinearButtonLayout linearButtonLayout = (LinearButtonLayout) objects[0];
        this.mboundView0 = linearButtonLayout;
        linearButtonLayout.setTag(null);
        setRootTag(root);
        this.mboundView01 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public final boolean onDataFieldChange(LogsFragmentData data, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override // de.quadato.lupusec.databinding.ListRowEventlogentryBinding
    public void setData(@Nullable LogsFragmentData Data) {
        // Registers Data in observer slot 0 so its field changes reach onFieldChange.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override // de.quadato.lupusec.databinding.ListRowEventlogentryBinding
    public void setItem(@Nullable IEventLogEntry Item) {
        // The item is not registered for observation, so changes inside it only show after setItem
        // is called again or the row is fully rebound.
        this.mItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
}
