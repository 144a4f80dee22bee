/*
 * Implements the recipient row binding by keeping a bit mask of pending changes, which
 * executeBindings applies to the views. Setting recipient marks 0x2, setting recipients or a
 * whole-object change to it marks 0x1, and invalidateAll marks 0x4; each then requests a rebind.
 * The delete button gets one shared click callback, and a click reads the current recipient and
 * recipients and calls select.
 */
package de.quadato.dahua.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.cliplayout.ClipLayout;

public class RecorderEmailConfigurationRecipientRowBindingImpl extends RecorderEmailConfigurationRecipientRowBinding implements de.quadato.dahua.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.quadato.dahua.R.id.btlSwitchRecipient, 3);
    }
    public long mDirtyFlags = -1L;
    @NonNull
    public final ClipLayout mboundView0;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;

    public RecorderEmailConfigurationRecipientRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 tells the superclass there is one observed object, recipients, tracked as local field
     * 0.
     */
    public RecorderEmailConfigurationRecipientRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            );
        this.imbDeleteRecipient.setTag(null);
        this.mboundView0 = (ClipLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtRecipientName.setTag(null);
        setRootTag(root);
        mCallback2 = new de.quadato.dahua.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so earlier pending bits are dropped; 0x4 alone still
                // triggers both branches in executeBindings.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (de.quadato.dahua.BR.recipients == variableId) {
            setRecipients((de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients) variable);
        }
        else if (de.quadato.dahua.BR.recipient == variableId) {
            setRecipient((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecipients(@Nullable de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients Recipients) {
        // Moves the change listener from the previous recipients object to this one, so
        // whole-object notifications reach onFieldChange.
        updateRegistration(0, Recipients);
        this.mRecipients = Recipients;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(de.quadato.dahua.BR.recipients);
        super.requestRebind();
    }
    @Override
    public void setRecipient(@Nullable java.lang.String Recipient) {
        this.mRecipient = Recipient;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(de.quadato.dahua.BR.recipient);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRecipients((de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeRecipients(de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients Recipients, int fieldId) {
        // Only a notification for all properties marks the row dirty; a change to a single
        // property returns false and triggers no rebind.
        if (fieldId == de.quadato.dahua.BR._all) {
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
            // Takes and clears the mask under the lock, so changes made while the views update are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String recipient = mRecipient;

        // Bit 0x4 is set only by invalidateAll, so the listener is attached at that point rather
        // than on every variable change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.imbDeleteRecipient.setOnClickListener(mCallback2);
        }
        // 0x6 covers a new recipient or a full invalidate; for example setRecipient alone leaves
        // 0x2, and 0x2 & 0x6 is nonzero, so the text updates while the listener is left alone. A
        // recipients change (0x1) touches no view.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtRecipientName, recipient);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        boolean recipientsJavaLangObjectNull = false;
        java.lang.String recipient = mRecipient;
        de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients recipients = mRecipients;



        // Despite its name, the flag is true when recipients is not null; with no recipients set,
        // the click has no effect.
        recipientsJavaLangObjectNull = (recipients) != (null);
        if (recipientsJavaLangObjectNull) {



            recipients.select(recipient);
        }
    }

}
