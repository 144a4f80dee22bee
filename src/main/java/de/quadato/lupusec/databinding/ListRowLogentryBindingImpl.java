/*
 * Binds a general log row. The root button layout is filled from an ILogEntry through
 * LogsFragmentData.SetLogEntry, and clicks go to the current LogsFragmentData's showDetails.
 * Setters record a dirty bit under the object lock and request a rebind. executeBindings consumes
 * the bits and repeats only the work they call for. The data object is watched in registration
 * slot 0, so its field-0 changes set the same bit as replacing it.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListRowLogentryBindingImpl extends ListRowLogentryBinding implements de.quadato.lupusec.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Child ids map to slots 1 to 5 of the bindings array. Slot 0 is the root, which is why
        // mapBindings is asked for six slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.quadato.lupusec.R.id.headerLayout, 1);
        sViewsWithIds.put(de.quadato.lupusec.R.id.txtLogHeader, 2);
        sViewsWithIds.put(de.quadato.lupusec.R.id.txtLogDate, 3);
        sViewsWithIds.put(de.quadato.lupusec.R.id.txtLogMiddleRow, 4);
        sViewsWithIds.put(de.quadato.lupusec.R.id.txtLogBottomRow, 5);
    }
    // views
    @NonNull
    public final de.quadato.common.views.buttonlayout.LinearButtonLayout mboundView0;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback2;

    public ListRowLogentryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ListRowLogentryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One registration slot is reserved, for the data object. The children are handed over in
        // the superclass's parameter order, not in slot order.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            );
        this.mboundView0 = (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[0];
        // Removes the root's layout tag and then tags the root with this binding, so the binding
        // can be looked up from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new de.quadato.lupusec.generated.callback.OnClickListener(this, 1);
        // Triggers the first pass, which fills the row and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x4 alone. That bit satisfies both checks in
                // executeBindings, so a full pass reapplies the entry and reattaches mCallback2.
                mDirtyFlags = 0x4L;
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
        // Variable id 108 goes to setItem and id 45 to setData. Unknown ids return false and
        // change nothing.
        if (108 == variableId) {
            setItem((de.quadato.lupusec.core.adapter.logs.ILogEntry) variable);
        }
        else if (45 == variableId) {
            setData((de.quadato.lupusec.fragments.xt.logs.LogsFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable de.quadato.lupusec.core.adapter.logs.ILogEntry Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.logs.LogsFragmentData Data) {
        // Switches the slot-0 listener to the new data object, so changes on a replaced object
        // stop marking this row dirty.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((de.quadato.lupusec.fragments.xt.logs.LogsFragmentData) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeData(de.quadato.lupusec.fragments.xt.logs.LogsFragmentData Data, int fieldId) {
        // Only field id 0 sets the data bit and reports a change. Other field ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and resets the flags under the lock, so bits set during the pass survive for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.core.adapter.logs.ILogEntry item = mItem;

        // Mask 0x6 matches item (0x2) or full invalidation (0x4), so a change to data alone (0x1)
        // binds nothing here. Example: flags 0x4 after invalidateAll pass both checks, while 0x2
        // after setItem passes only this one.
        if ((dirtyFlags & 0x6L) != 0) {
                de.quadato.lupusec.fragments.xt.logs.LogsFragmentData.SetLogEntry(mboundView0, item);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // data != null
        boolean dataJavaLangObjectNull = false;
        // data
        de.quadato.lupusec.fragments.xt.logs.LogsFragmentData data = mData;



        // A single read of mData keeps the null check and the call on the same object. With no
        // data set the click is ignored, and sourceId is unused.
        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {



            data.showDetails(callbackArg_0);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): item
        flag 2 (0x4L): null
    flag mapping end*/
}
