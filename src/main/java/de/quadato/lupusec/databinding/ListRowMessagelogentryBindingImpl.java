/*
 * Binds a list row whose root is a LinearButtonLayout to two variables, a MessageEntry item and a
 * LogsFragmentData object. The constructor gets the row's views from mapBindings and creates one
 * click callback. It then calls invalidateAll, so the first pass binds everything. setItem,
 * setData and observed changes to the data object set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and runs only the steps they
 * select, while clicks come back through _internalCallbackOnClick.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.R;

public class ListRowMessagelogentryBindingImpl extends ListRowMessagelogentryBinding implements de.quadato.lupusec.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each child id to its slot in the array mapBindings fills; the constructor reads
        // slots 1 to 5 with matching casts, e.g. txtLogDate lands in slot 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.headerLayout, 1);
        sViewsWithIds.put(R.id.txtLogHeader, 2);
        sViewsWithIds.put(R.id.txtLogDate, 3);
        sViewsWithIds.put(R.id.txtLogMiddleRow, 4);
        sViewsWithIds.put(R.id.txtLogBottomRow, 5);
    }

    @NonNull
    public final de.quadato.common.views.buttonlayout.LinearButtonLayout buttonLayout;
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public ListRowMessagelogentryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 sizes that array: slot 0 holds the root, cast below to LinearButtonLayout,
        // and slots 1 to 5 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ListRowMessagelogentryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            );
        this.buttonLayout = (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[0];
        this.buttonLayout.setTag(null);
        setRootTag(root);
        // Source id 1 comes back as sourceId on a click; with only this one callback,
        // _internalCallbackOnClick does not check it.
        mCallback1 = new de.quadato.lupusec.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 falls inside both masks executeBindings
                // tests, so every binding step reruns anyway.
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

    // Variable ids: 108 is item, 45 is data.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false so the caller can tell the variable is not handled here; a
        // value of the wrong type fails the cast with ClassCastException.
        if (108 == variableId) {
            setItem((de.quadato.lupusec.core.adapter.messages.MessageEntry) variable);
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
    public void setItem(@Nullable de.quadato.lupusec.core.adapter.messages.MessageEntry Item) {
        // The item is not registered for observation, so only another setItem call, not a change
        // inside the MessageEntry, sets bit 0x2.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.logs.LogsFragmentData Data) {
        // Registers Data as observed local field 0, so its change notifications reach
        // onFieldChange and then onChangeData.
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
        // Field id 0 marks data dirty and returns true, which asks the base class for a rebind;
        // other field ids are ignored.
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
            // Copying and clearing in one locked step means a setter that runs during binding sets
            // fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.core.adapter.messages.MessageEntry item = mItem;

        // Example: after setItem alone the flags are 0x2, so 0x2 & 0x6 runs this block, while 0x2
        // & 0x4 is 0 and skips the listener block.
        if ((dirtyFlags & 0x6L) != 0) {
            de.quadato.lupusec.fragments.xt.logs.LogsFragmentData.SetMessageLogEntry(this.buttonLayout, item);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.buttonLayout.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        boolean dataJavaLangObjectNull = false;
        // mData is read at click time, so the click goes to whichever data object was set last;
        // with none set, the click does nothing.
        de.quadato.lupusec.fragments.xt.logs.LogsFragmentData data = mData;


        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {


            data.showDetails(callbackArg_0);
        }
    }
    // Dirty flags: 0x1L data, 0x2L item, 0x4L initial binding.
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
