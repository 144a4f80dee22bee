/*
 * Binds a history log row. The root button layout is filled from a HistoryEntry through
 * LogsFragmentData.SetHistoryLogEntry, and clicks on it go to the current LogsFragmentData's
 * showDetails. Each setter stores its value, sets a bit in mDirtyFlags under the object lock and
 * asks for a rebind. executeBindings later takes and clears those bits and runs only the work that
 * the set bits ask for.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListRowHistorylogentryBindingImpl extends ListRowHistorylogentryBinding implements de.quadato.lupusec.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child view id to its slot in the bindings array. Slot 0 belongs to the root,
        // which makes the six slots passed to mapBindings.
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

    public ListRowHistorylogentryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ListRowHistorylogentryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable registration slot, which setData uses for the data object.
        // The children are passed in the order the superclass expects, not in slot order: the
        // bottom row is slot 5 and the header is slot 2.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            );
        this.mboundView0 = (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[0];
        // Clears the root's layout tag, then records this binding on the root so it can be found
        // from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new de.quadato.lupusec.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x4 and drops any other bits. That bit alone passes both checks in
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
        // Id 108 routes to setItem and id 45 to setData. Any other id returns false so the caller
        // knows this binding has no such variable.
        if (108 == variableId) {
            setItem((de.quadato.lupusec.core.adapter.history.HistoryEntry) variable);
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
    public void setItem(@Nullable de.quadato.lupusec.core.adapter.history.HistoryEntry Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.logs.LogsFragmentData Data) {
        // Moves the change listener in slot 0 from any previous data object to this one, so an old
        // object can no longer mark this row dirty.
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
        // Only field id 0 marks data dirty. Any other field returns false and leaves the flags
        // unchanged.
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
        // Takes and clears the flags in one locked step, so a setter that runs during this pass
        // leaves its bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.core.adapter.history.HistoryEntry item = mItem;

        // Mask 0x6 covers item (0x2) and full invalidation (0x4); data alone (0x1) rebinds
        // nothing, since mData is read only on click. Example: after setItem the flags are 0x2, so
        // 0x2 & 0x6 is non-zero and the entry is reapplied, while 0x2 & 0x4 = 0 keeps the listener
        // as it is.
        if ((dirtyFlags & 0x6L) != 0) {
                de.quadato.lupusec.fragments.xt.logs.LogsFragmentData.SetHistoryLogEntry(mboundView0, item);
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



        // mData is read once into a local, so the check and the call use the same object. With no
        // data set, a click does nothing, and sourceId is not read.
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
