/*
 * Concrete binding for the system-log row: it maps the root LinearButtonLayout and five child
 * views with ids, and records which variables changed as bits in mDirtyFlags. On executeBindings
 * it pushes the current ISystemLogEntry into the root view through
 * LogsFragmentData.SetSystemLogEntry and installs a click listener. Setters and field-change
 * callbacks only set bits and request a rebind; executeBindings later reads and clears those bits
 * under the same lock. A click on the root goes through mCallback1 to _internalCallbackOnClick,
 * which forwards to showDetails on whatever mData holds at that moment.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.logs.ISystemLogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;

public class ListRowSystemlogentryBindingImpl extends ListRowSystemlogentryBinding implements de.quadato.lupusec.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives each view with an id its index in the bindings array built by mapBindings; index 0
        // is the root, which is why the constructor casts bindings[0] to mboundView0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerLayout, 1);
        sViewsWithIds.put(R.id.txtLogHeader, 2);
        sViewsWithIds.put(R.id.txtLogDate, 3);
        sViewsWithIds.put(R.id.txtLogMiddleRow, 4);
        sViewsWithIds.put(R.id.txtLogBottomRow, 5);
    }
    // views
    @NonNull
    public final de.quadato.common.views.buttonlayout.LinearButtonLayout mboundView0;
    // variables
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public ListRowSystemlogentryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five ids registered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ListRowSystemlogentryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 matches the single registration slot used by setData; the indices
        // follow sViewsWithIds, so, for example, bindings[5] is txtLogBottomRow.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            );
        this.mboundView0 = (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new de.quadato.lupusec.generated.callback.OnClickListener(this, 1);
        // Sets the 0x4 bit, so the first executeBindings both binds the entry and attaches the
        // click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any pending 0x1 or 0x2 bits, which are not
                // needed here, because 0x4 alone satisfies both masks in executeBindings.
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
        // Ids 108 and 45 are the same ones the setters pass to notifyPropertyChanged; any other id
        // returns false, telling the caller the variable does not belong to this layout.
        if (108 == variableId) {
            setItem((ISystemLogEntry) variable);
        }
        else if (45 == variableId) {
            setData((LogsFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable LogsFragmentData Data) {
        // Registers Data on local field slot 0, so its property changes arrive in onFieldChange
        // with localFieldId 0; a new value replaces the previous registration.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // Neither branch of executeBindings tests bit 0x1; the click callback reads mData when
            // it fires, so a new value takes effect without rebinding any view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable de.quadato.lupusec.core.adapter.logs.ISystemLogEntry Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDataFieldChange((LogsFragmentData) object, fieldId);
        }
        return false;
    }
    public final boolean onDataFieldChange(LogsFragmentData Data, int fieldId) {
        // Only fieldId 0 marks the data dirty; any other property id returns false and sets no
        // bit.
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
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setter called during binding sets
            // bits for the next pass and none are lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.core.adapter.logs.ISystemLogEntry item = mItem;

        // 0x6 covers the item bit and the initial bit. After setItem alone the flags are 0x2, and
        // 0x2 & 0x6 = 2, so the entry is rebound, while 0x2 & 0x4 = 0 leaves the listener alone.
        if ((dirtyFlags & 0x6L) != 0) {
            de.quadato.lupusec.fragments.xt.logs.LogsFragmentData.SetSystemLogEntry(this.mboundView0, item);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Runs only on a pass that carries 0x4 from invalidateAll, so the listener is set once
            // per full invalidation.
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // data != null
        boolean dataJavaLangObjectNull = false;
        // data
        de.quadato.lupusec.fragments.xt.logs.LogsFragmentData data = mData;



        // sourceId is not checked because mCallback1 is the only callback this class creates; when
        // mData is null the click does nothing.
        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {




            data.showDetails(view);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): item
        flag 2 (0x4L): null
    flag mapping end*/
}
