/*
 * Concrete binding for the recipient row, using the bit mask mDirtyFlags to track which inputs
 * changed. Setters and the observable callback OR bits into the mask and schedule a rebind.
 * executeBindings later snapshots and clears the mask under a lock, then updates only the views
 * whose bits are set. A click on the delete button goes through mCallback1 to
 * _internalCallbackOnClick, which passes the current recipient to the recipients object's select.
 */
package de.quadato.dahua.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.dahua.BR;

public class IpcEmailConfigurationRecipientRowBindingImpl extends IpcEmailConfigurationRecipientRowBinding implements de.quadato.dahua.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // btlSwitchRecipient has an ID but no binding expression, so this map places it in slot 3
        // of the bindings array; tagged views fill slots 0 to 2.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.quadato.dahua.R.id.btlSwitchRecipient, 3);
    }
    // views
    @NonNull
    public final de.quadato.common.views.cliplayout.ClipLayout mboundView0;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public IpcEmailConfigurationRecipientRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 4 slots: 0 the root ClipLayout, 1 the text view, 2 the delete button,
        // 3 the switch layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public IpcEmailConfigurationRecipientRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            );
        // Clears the binding tags that mapBindings used to find these views.
        this.imbDeleteRecipient.setTag(null);
        this.mboundView0 = (de.quadato.common.views.cliplayout.ClipLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtRecipientName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new de.quadato.dahua.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x4 alone still triggers both view updates in
                // executeBindings, because both of its checks include that bit.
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
        if (BR.recipient == variableId) {
            setRecipient((String) variable);
        }
        else if (BR.recipients == variableId) {
            setRecipients((de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecipient(@Nullable String Recipient) {
        this.mRecipient = Recipient;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.recipient);
        super.requestRebind();
    }
    @Override
    public void setRecipients(@Nullable de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients Recipients) {
        // Moves the change listener from any previous object to this one; later changes arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Recipients);
        this.mRecipients = Recipients;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.recipients);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRecipients((de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeRecipients(de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients Recipients, int fieldId) {
        // Only a whole-object change marks bit 0x1; executeBindings tests no view against 0x1,
        // since recipients is read only at click time.
        if (fieldId == BR._all) {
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
            // Copying and clearing under the lock lets setters on other threads add new bits for
            // the next pass without losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String recipient = mRecipient;

        // Set only on the first pass after invalidateAll; the listener stays attached afterwards.
        if ((dirtyFlags & 0x4L) != 0) {
            this.imbDeleteRecipient.setOnClickListener(mCallback1);
        }
        // 0x6 is the recipient bit 0x2 plus the initial bit 0x4. After setRecipient("a"), flags
        // are 0x2 and 0x2 & 0x6 ≠ 0, so the text updates; after only setRecipients, flags are 0x1
        // and the text is left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtRecipientName, recipient);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        java.lang.String recipient = mRecipient;
        boolean mRecipientsJavaLangObjectNull = false;
        de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients mRecipients = this.mRecipients;

        // If no recipients object was bound, the click does nothing.
        mRecipientsJavaLangObjectNull = (mRecipients) != (null);
        if (mRecipientsJavaLangObjectNull) {
            mRecipients.select(recipient);
        }
    }
    // dirty flags: 0x1L recipients, 0x2L recipient, 0x4L initial bindings
    public long mDirtyFlags = -0x1L;
}
