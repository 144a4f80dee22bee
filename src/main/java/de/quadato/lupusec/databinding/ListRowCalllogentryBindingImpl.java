/*
 * Implements the call-log row binding: it pushes the current entry into the root
 * LinearButtonLayout and routes a click on that root to the data object's showDetails. The setters
 * and field-change callbacks only set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears the flags under the lock and applies only the steps whose bits are set.
 * Bit 0x1 marks data, 0x2 marks item, and 0x4 marks a full refresh set by invalidateAll.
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
import de.quadato.lupusec.core.adapter.logs.ICallLogEntry;
import de.quadato.lupusec.fragments.xt.logs.LogsFragmentData;
import de.quadato.lupusec.generated.callback.OnClickListener;

public class ListRowCalllogentryBindingImpl extends ListRowCalllogentryBinding implements OnClickListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child id to its slot in the bindings array; slot 0 holds the root, which is
        // why mapBindings is asked for 6 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerLayout, 1);
        sViewsWithIds.put(R.id.txtLogHeader, 2);
        sViewsWithIds.put(R.id.txtLogDate, 3);
        sViewsWithIds.put(R.id.txtLogMiddleRow, 4);
        sViewsWithIds.put(R.id.txtLogBottomRow, 5);
    }
    @NonNull
    public final LinearButtonLayout mboundView0;
    @Nullable
    public final View.OnClickListener mCallback1;

    public ListRowCalllogentryBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ListRowCalllogentryBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // One observable slot is declared, and setData uses it as slot 0.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[1]
            , (CustomTextView) bindings[5]
            , (CustomTextView) bindings[3]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[4]
            );
        this.mboundView0 = (LinearButtonLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The listener carries source id 1 and forwards clicks to _internalCallbackOnClick.
        mCallback1 = new OnClickListener(this, 1);
        // Sets the full-refresh bit, so the first executeBindings both installs the click listener
        // and pushes the entry.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(final int variableId, @Nullable final Object variable)  {
        boolean variableSet = true;
        // Ids 108 and 45 are the ids the setters pass to notifyPropertyChanged; any other id
        // leaves the binding unchanged and returns false.
        if (108 == variableId) {
            setItem((ICallLogEntry) variable);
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
    public void setItem(@Nullable final ICallLogEntry Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable final LogsFragmentData Data) {
        // Moves the observer to the new data object, so its change events reach onFieldChange with
        // local id 0.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDataFieldChanged((LogsFragmentData) object, fieldId);
        }
        return false;
    }
    public final boolean onDataFieldChanged(final LogsFragmentData Data, final int fieldId) {
        // Only field id 0 marks the data dirty; other ids are ignored and return false.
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
            dirtyFlags = mDirtyFlags;
            // The flags are copied and reset inside the lock, so bits set by another thread during
            // this pass survive for the next one.
            mDirtyFlags = 0;
        }
        ICallLogEntry item = mItem;
        // Mask 0x6 means the item changed or a full refresh was requested. After setItem alone the
        // flags are 0x2, so the entry is pushed but the listener below is not set again.
        if ((dirtyFlags & 0x6L) != 0) {
            LogsFragmentData.SetCallLogEntry(this.mboundView0, item);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(final int sourceId , final View callbackArg_0) {
        // mData is read at click time, so the click uses whatever data object is current; when no
        // data is bound, the click does nothing.
        boolean dataJavaLangObjectNull = false;
        LogsFragmentData data = mData;

        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {
            data.showDetails(callbackArg_0);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
