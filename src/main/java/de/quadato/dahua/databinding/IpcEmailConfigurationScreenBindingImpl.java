/*
 * Binds an EmailConfig object and an EmailConfigRecipients object to the widgets of an email
 * configuration screen, in both directions. Inverse binding listeners copy edited widget values
 * back into the bound EmailConfig through its setters. Setters and observable change callbacks
 * each OR a bit into mDirtyFlags and request a rebind. executeBindings then takes and clears those
 * bits and pushes only the affected values into the views. The recipients' item binding and
 * observable items feed a RecyclerView adapter. Every per-field bitmask includes 0x8000, the
 * full-rebind bit, so invalidateAll refreshes everything and also attaches the inverse listeners.
 */
package de.quadato.dahua.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.dahua.BR;
import de.quadato.dahua.R;

/**
 * Holds the two bound variables and tracks which of their properties changed with one long bitmask
 * guarded by synchronized(this). Views with indices 0 to 12 are bound to data; those with indices
 * 13 to 50 are only located by id so the base class can expose them.
 */
public class IpcEmailConfigurationScreenBindingImpl extends IpcEmailConfigurationScreenBinding  {

    /**
     * Null because the layout includes no sub-layouts that need their own bindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each plain view id to its slot in the bindings array passed to the second
        // constructor. Slots 0 to 12 are left for the views found by their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 13);
        sViewsWithIds.put(R.id.normalLayout, 14);
        sViewsWithIds.put(R.id.ssvMotion, 15);
        sViewsWithIds.put(R.id.mainTile, 16);
        sViewsWithIds.put(R.id.emailConfigTopSymbol, 17);
        sViewsWithIds.put(R.id.emailConfigLayout, 18);
        sViewsWithIds.put(R.id.smtpServerLayout, 19);
        sViewsWithIds.put(R.id.txtSmtpServer, 20);
        sViewsWithIds.put(R.id.portLayout, 21);
        sViewsWithIds.put(R.id.txtHeaderPort, 22);
        sViewsWithIds.put(R.id.userLayout, 23);
        sViewsWithIds.put(R.id.txtHeaderUser, 24);
        sViewsWithIds.put(R.id.passLayout, 25);
        sViewsWithIds.put(R.id.txtHeaderPass, 26);
        sViewsWithIds.put(R.id.sendAddressLayout, 27);
        sViewsWithIds.put(R.id.txtSendAddress, 28);
        sViewsWithIds.put(R.id.encryptionLayout, 29);
        sViewsWithIds.put(R.id.txtEncryption, 30);
        sViewsWithIds.put(R.id.subjectLayout, 31);
        sViewsWithIds.put(R.id.txtSubject, 32);
        sViewsWithIds.put(R.id.txtRecipients, 33);
        sViewsWithIds.put(R.id.recipientsContainer, 34);
        sViewsWithIds.put(R.id.addRowLayout, 35);
        sViewsWithIds.put(R.id.btnConfirmRecipients, 36);
        sViewsWithIds.put(R.id.btlAddRecipients, 37);
        sViewsWithIds.put(R.id.imbAddRecipients, 38);
        sViewsWithIds.put(R.id.txtAddRecipients, 39);
        sViewsWithIds.put(R.id.edtAddRecipients, 40);
        sViewsWithIds.put(R.id.thirdTile, 41);
        sViewsWithIds.put(R.id.emailConfigTopSymbol2, 42);
        sViewsWithIds.put(R.id.emailConfigLayout2, 43);
        sViewsWithIds.put(R.id.healthReportLayout, 44);
        sViewsWithIds.put(R.id.txtHealthReport, 45);
        sViewsWithIds.put(R.id.txtHealthReportInfo, 46);
        sViewsWithIds.put(R.id.btnEmailTest, 47);
        sViewsWithIds.put(R.id.bulLogin, 48);
        sViewsWithIds.put(R.id.bulEmailTest, 49);
        sViewsWithIds.put(R.id.cdvDialog, 50);
    }
    /**
     * bindings[0], the root RelativeLayout of the layout.
     */
    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    // Inverse Binding Event Handlers
    public androidx.databinding.InverseBindingListener encryptionListener = new androidx.databinding.InverseBindingListener() {
        // Reads the spinner's selected index with CustomSpinner.GetIndex and writes it into the
        // bound EmailConfig. The spinner and EmailConfig both carry encryption as an int index,
        // not as text.
        @Override
        public void onChange() {
            // Inverse of emaildata.encryption.getValue()
            int encryptionValue = de.quadato.common.views.customspinner.CustomSpinner.GetIndex(cusEncryption);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            // mEmaildata is read once into a local, so a concurrent setEmaildata cannot swap the
            // target between the null check and the setter call.
            emaildataJavaLangObjectNull = (emaildata) != (null);
            // With no EmailConfig bound, the edited value is discarded. Nothing is buffered for a
            // later setEmaildata call.
            if (emaildataJavaLangObjectNull) {
                emaildata.setEncryption(encryptionValue);
            }
        }
    };
    /**
     * Copies the text of edtHealthReport into healthReportInterval. The interval is stored as a
     * String, so no parsing or range check happens here.
     */
    public androidx.databinding.InverseBindingListener healthReportIntervalListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.healthReportInterval.getValue()
            java.lang.String healthReportIntervalValue = de.quadato.common.views.textbox.TextBox.GetText(edtHealthReport);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setHealthReportInterval(healthReportIntervalValue);
            }
        }
    };
    /**
     * Copies the port text from edtPort as a String. An empty or non-numeric entry is stored
     * unchanged.
     */
    public androidx.databinding.InverseBindingListener portListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.port.getValue()
            java.lang.String portValue = de.quadato.common.views.textbox.TextBox.GetText(edtPort);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setPort(portValue);
            }
        }
    };
    /**
     * Pushes the sender address text from edtSendAddress into the bound EmailConfig.
     */
    public androidx.databinding.InverseBindingListener senderAddressListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.senderAddress.getValue()
            java.lang.String senderAddressValue = de.quadato.common.views.textbox.TextBox.GetText(edtSendAddress);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setSenderAddress(senderAddressValue);
            }
        }
    };
    /**
     * Pushes the SMTP server text from edtSmtpServer into the bound EmailConfig.
     */
    public androidx.databinding.InverseBindingListener smtpServerListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.smtpServer.getValue()
            java.lang.String smtpServerValue = de.quadato.common.views.textbox.TextBox.GetText(edtSmtpServer);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setSmtpServer(smtpServerValue);
            }
        }
    };
    /**
     * Pushes the subject text from edtSubject into the bound EmailConfig.
     */
    public androidx.databinding.InverseBindingListener subjectListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.subject.getValue()
            java.lang.String subjectValue = de.quadato.common.views.textbox.TextBox.GetText(edtSubject);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setSubject(subjectValue);
            }
        }
    };
    /**
     * Pushes the user name text from edtUser into the bound EmailConfig.
     */
    public androidx.databinding.InverseBindingListener userNameListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.userName.getValue()
            java.lang.String userNameValue = de.quadato.common.views.textbox.TextBox.GetText(edtUser);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setUserName(userNameValue);
            }
        }
    };
    /**
     * Reads the password with PasswordBox.GetText, not TextBox.GetText, because pwbPass is a
     * PasswordBox.
     */
    public androidx.databinding.InverseBindingListener passwordListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.password.getValue()
            java.lang.String passwordValue = de.quadato.common.views.textbox.PasswordBox.GetText(pwbPass);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setPassword(passwordValue);
            }
        }
    };
    /**
     * Copies the checked state of swiAnonym into the anonym flag.
     */
    public androidx.databinding.InverseBindingListener anonymListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.anonym.getValue()
            boolean anonymValue = de.quadato.common.views.switchview.Switch.GetChecked(swiAnonym);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setAnonym(anonymValue);
            }
        }
    };
    /**
     * Copies the checked state of swiAttachment into the attachment flag.
     */
    public androidx.databinding.InverseBindingListener attachmentListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.attachment.getValue()
            boolean attachmentValue = de.quadato.common.views.switchview.Switch.GetChecked(swiAttachment);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setAttachment(attachmentValue);
            }
        }
    };
    /**
     * Copies the checked state of swiHealthReport into hasHealthReportInfo.
     */
    public androidx.databinding.InverseBindingListener hasHealthReportInfoListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emaildata.hasHealthReportInfo.getValue()
            boolean hasHealthReportInfoValue = de.quadato.common.views.switchview.Switch.GetChecked(swiHealthReport);
            // emaildata != null
            boolean emaildataJavaLangObjectNull = false;
            // emaildata
            de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
            emaildataJavaLangObjectNull = (emaildata) != (null);
            if (emaildataJavaLangObjectNull) {
                emaildata.setHasHealthReportInfo(hasHealthReportInfoValue);
            }
        }
    };

    /**
     * Bit meanings: 0x1 recipients variable, 0x2 items list, 0x4 emaildata variable, 0x8
     * itemBinding, 0x10 to 0x4000 single EmailConfig properties (smtpServer, port, anonym,
     * userName, password, senderAddress, encryption, subject, attachment, hasHealthReportInfo,
     * healthReportInterval), 0x8000 full rebind. The constructor's invalidateAll overwrites the
     * initial -1 with 0x8000.
     */
    public long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree once and fills a 51-slot array. Views tagged for binding
     * go to slots 0 to 12, and the ids in sViewsWithIds go to slots 13 to 50.
     */
    public IpcEmailConfigurationScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    public IpcEmailConfigurationScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable local fields, ids 0 to 2, that updateRegistration and
        // onFieldChange use. The casts must match the view types in the layout, or construction
        // fails with ClassCastException.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[35]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[37]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[36]
            , (android.widget.Button) bindings[47]
            , (de.quadato.common.views.busylayout.BusyLayout) bindings[49]
            , (de.quadato.common.views.busylayout.BusyLayout) bindings[48]
            , (de.quadato.common.views.commondialogview.CommonDialogView) bindings[50]
            , (de.quadato.common.views.customspinner.CustomSpinner) bindings[7]
            , (de.quadato.common.views.textbox.TextBox) bindings[40]
            , (de.quadato.common.views.textbox.TextBox) bindings[12]
            , (de.quadato.common.views.textbox.TextBox) bindings[2]
            , (de.quadato.common.views.textbox.TextBox) bindings[6]
            , (de.quadato.common.views.textbox.TextBox) bindings[1]
            , (de.quadato.common.views.textbox.TextBox) bindings[8]
            , (de.quadato.common.views.textbox.TextBox) bindings[4]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[43]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[17]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[42]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[44]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[38]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[21]
            , (de.quadato.common.views.textbox.PasswordBox) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[19]
            , (de.quadato.common.views.snapscrollview.SnapScrollView) bindings[15]
            , (android.widget.RelativeLayout) bindings[31]
            , (de.quadato.common.views.switchview.Switch) bindings[3]
            , (de.quadato.common.views.switchview.Switch) bindings[9]
            , (de.quadato.common.views.switchview.Switch) bindings[11]
            , (android.widget.RelativeLayout) bindings[41]
            , (de.quadato.common.views.titlebarview.TitleBarView) bindings[13]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[39]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[30]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[26]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[22]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[24]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[45]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[46]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[33]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[28]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[20]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[32]
            , (android.widget.RelativeLayout) bindings[23]
            );
        // Clears the binding tags that mapBindings used to find these views. The views then carry
        // no leftover tag from the lookup.
        this.cusEncryption.setTag(null);
        this.edtHealthReport.setTag(null);
        this.edtPort.setTag(null);
        this.edtSendAddress.setTag(null);
        this.edtSmtpServer.setTag(null);
        this.edtSubject.setTag(null);
        this.edtUser.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pwbPass.setTag(null);
        this.rcvRecipients.setTag(null);
        this.swiAnonym.setTag(null);
        this.swiAttachment.setTag(null);
        this.swiHealthReport.setTag(null);
        // Links the root view to this binding, so the binding can be retrieved from the view
        // later.
        setRootTag(root);
        // Schedules the first binding pass, which writes every value and attaches the inverse
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. This is enough because 0x8000 is part of every mask
                // tested in executeBindings, so any bits it overwrites are covered.
                mDirtyFlags = 0x8000L;
        }
        // Only schedules the pass; the views change when executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means at least one view still shows stale data.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes by BR id to the typed setters. An unknown id returns false and changes nothing. A
        // value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.recipients == variableId) {
            setRecipients((de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients) variable);
        }
        else if (BR.emaildata == variableId) {
            setEmaildata((de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRecipients(@Nullable de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients Recipients) {
        // Local field id 0 must match case 0 in onFieldChange. Registering the new object replaces
        // the observer on the previous one, and null just removes it.
        updateRegistration(0, Recipients);
        // The field is assigned after the registration, and before the dirty bit is set.
        this.mRecipients = Recipients;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the recipients variable itself changed.
        notifyPropertyChanged(BR.recipients);
        super.requestRebind();
    }
    @Override
    public void setEmaildata(@Nullable de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig Emaildata) {
        // Uses local field id 2, which onFieldChange routes to onChangeEmaildata.
        updateRegistration(2, Emaildata);
        this.mEmaildata = Emaildata;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.emaildata);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches change callbacks by local field id: 0 recipients, 1 items list, 2 emaildata.
        // An unknown id returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeRecipients((de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients) object, fieldId);
            case 1 :
                return onChangeItems((de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeEmaildata((de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig) object, fieldId);
        }
        return false;
    }
    /**
     * BR._all marks the whole recipients object (0x1). itemBinding and items each mark only their
     * own bit. All three bits feed the 0x800b mask that rebuilds the RecyclerView adapter.
     */
    public final boolean onChangeRecipients(de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients object, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.itemBinding: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case BR.items: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        // Other recipients properties are not used by this layout and cause no rebind.
        return false;
    }
    /**
     * Any change to the observed items list marks 0x2. This causes the adapter to be set again
     * with the same list reference.
     */
    public final boolean onChangeItems(de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<java.lang.String> object, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Each EmailConfig property sets its own bit so that only the matching view is refreshed. For
     * example, BR.port sets 0x20, and in executeBindings 0x20 passes the 0x8024 mask only, so only
     * edtPort is rewritten.
     */
    public final boolean onChangeEmaildata(de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig object, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.smtpServer: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case BR.port: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case BR.anonym: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case BR.userName: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case BR.password: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case BR.senderAddress: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case BR.encryption: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case BR.subject: {
                synchronized(this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
            case BR.attachment: {
                synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case BR.hasHealthReportInfo: {
                synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
            case BR.healthReportInterval: {
                synchronized(this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        // Properties not shown on this screen return false and trigger no rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Snapshots and clears the bits under the lock. A change that arrives during this pass
        // sets fresh bits and is handled by the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read once into locals, so one pass works on a consistent pair even if
        // a setter runs meanwhile.
        de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfigRecipients recipients = mRecipients;
        de.quadato.dahua.fragments.ipc.emailconfiguration.EmailConfig emaildata = mEmaildata;
        // These defaults (null, false, 0) are what the views receive when emaildata is null.
        // Binding null therefore blanks the text boxes, unchecks the switches and sets the spinner
        // to index 0.
        java.lang.String smtpServerEmaildata = null;
        java.lang.String portEmaildata = null;
        boolean anonymEmaildata = false;
        java.lang.String userNameEmaildata = null;
        java.lang.String senderAddressEmaildata = null;
        java.lang.String passwordEmaildata = null;
        int encryptionEmaildata = 0;
        java.lang.String subjectEmaildata = null;
        boolean attachmentEmaildata = false;
        boolean hasHealthReportInfoEmaildata = false;
        java.lang.String healthReportIntervalEmaildata = null;
        de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<java.lang.String> items = null;
        de.quadato.common.collections.databinding.ItemBinding<java.lang.String> itemBinding = null;

        // 0x800b covers full rebind, recipients, items and itemBinding.
        if ((dirtyFlags & 0x800bL) != 0) {


                // With recipients null, items and itemBinding stay null and are passed to the
                // adapter as such.
                if (recipients != null) {
                    // read recipients.items
                    items = recipients.getItems();
                    // read recipients.itemBinding
                    itemBinding = recipients.getItemBinding();
                }
            // Re-registers local field 1 on the current items list, so list changes reach
            // onChangeItems. A null list removes the observer on the previous list.
            updateRegistration(1, items);
        }
        // 0xfff4 is every EmailConfig bit plus 0x4 and 0x8000. It skips all the reads when only
        // recipient bits are set.
        if ((dirtyFlags & 0xfff4L) != 0) {


                // Each read needs its property bit, the emaildata bit 0x4 or the full bit 0x8000.
                // For example, only 0x200 set gives 0x200 & 0x8204 = 0x200, so senderAddress is
                // read, while 0x200 & 0x8014 = 0, so smtpServer is not.
                if ((dirtyFlags & 0x8204L) != 0 && emaildata != null) {
                    // read emaildata.senderAddress
                    senderAddressEmaildata = emaildata.getSenderAddress();
                }
                if ((dirtyFlags & 0x8014L) != 0 && emaildata != null) {
                    // read emaildata.smtpServer
                    smtpServerEmaildata = emaildata.getSmtpServer();
                }
                if ((dirtyFlags & 0x8804L) != 0 && emaildata != null) {
                    // read emaildata.subject
                    subjectEmaildata = emaildata.getSubject();
                }
                if ((dirtyFlags & 0x8404L) != 0 && emaildata != null) {
                    // read emaildata.encryption
                    encryptionEmaildata = emaildata.getEncryption();
                }
                // 0xc004 is 0x8000, 0x4000 and 0x4. Its value is above 0x8000 because
                // healthReportInterval uses the highest property bit.
                if ((dirtyFlags & 0xc004L) != 0 && emaildata != null) {
                    // read emaildata.healthReportInterval
                    healthReportIntervalEmaildata = emaildata.getHealthReportInterval();
                }
                if ((dirtyFlags & 0x8044L) != 0 && emaildata != null) {
                    // read emaildata.anonym
                    anonymEmaildata = emaildata.getAnonym();
                }
                if ((dirtyFlags & 0x9004L) != 0 && emaildata != null) {
                    // read emaildata.attachment
                    attachmentEmaildata = emaildata.getAttachment();
                }
                if ((dirtyFlags & 0x8104L) != 0 && emaildata != null) {
                    // read emaildata.password
                    passwordEmaildata = emaildata.getPassword();
                }
                if ((dirtyFlags & 0x8024L) != 0 && emaildata != null) {
                    // read emaildata.port
                    portEmaildata = emaildata.getPort();
                }
                if ((dirtyFlags & 0x8084L) != 0 && emaildata != null) {
                    // read emaildata.userName
                    userNameEmaildata = emaildata.getUserName();
                }
                if ((dirtyFlags & 0xa004L) != 0 && emaildata != null) {
                    // read emaildata.hasHealthReportInfo
                    hasHealthReportInfoEmaildata = emaildata.getHasHealthReportInfo();
                }
        }
        // Uses SetIndexSilently so that writing the model value into the spinner does not itself
        // count as a user edit.
        if ((dirtyFlags & 0x8404L) != 0) {
            de.quadato.common.views.customspinner.CustomSpinner.SetIndexSilently(this.cusEncryption, encryptionEmaildata);
        }
        // inverse listeners are attached only on a full rebind
        if ((dirtyFlags & 0x8000L) != 0) {
            // The listeners are attached once per full rebind rather than on every field change,
            // which avoids stacking duplicates.
            de.quadato.common.views.customspinner.CustomSpinner.SetInverseBindingListener(this.cusEncryption, encryptionListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtHealthReport, null, null, null, healthReportIntervalListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtPort, null, null, null, portListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtSendAddress, null, null, null, senderAddressListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtSmtpServer, null, null, null, smtpServerListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtSubject, null, null, null, subjectListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtUser, null, null, null, userNameListener);
            // Uses the PasswordBox.SetText overload that takes a listener to attach
            // passwordListener. The password value itself is written further down.
            de.quadato.common.views.textbox.PasswordBox.SetText(this.pwbPass, passwordListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.swiAnonym, null, anonymListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.swiAttachment, null, attachmentListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.swiHealthReport, null, hasHealthReportInfoListener);
        }
        // Writes a value back only when its own bit, the emaildata bit or the full bit is set.
        // Unrelated edits do not overwrite the text the user is typing in other boxes.
        if ((dirtyFlags & 0xc004L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtHealthReport, healthReportIntervalEmaildata);
        }
        if ((dirtyFlags & 0x8024L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtPort, portEmaildata);
        }
        if ((dirtyFlags & 0x8204L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtSendAddress, senderAddressEmaildata);
        }
        if ((dirtyFlags & 0x8014L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtSmtpServer, smtpServerEmaildata);
        }
        if ((dirtyFlags & 0x8804L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtSubject, subjectEmaildata);
        }
        if ((dirtyFlags & 0x8084L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtUser, userNameEmaildata);
        }
        if ((dirtyFlags & 0x8104L) != 0) {
            de.quadato.common.views.textbox.PasswordBox.SetText(this.pwbPass, passwordEmaildata);
        }
        // Sets the adapter from itemBinding and items whenever recipients, its items or its
        // itemBinding change. The four trailing nulls leave the optional adapter arguments unset.
        if ((dirtyFlags & 0x800bL) != 0) {
            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcvRecipients, itemBinding, items, null, null, null, null);
        }
        // The three switches follow the same pattern as the text boxes. Each is set only when its
        // own bit, 0x4 or 0x8000 is present.
        if ((dirtyFlags & 0x8044L) != 0) {
            de.quadato.common.views.switchview.Switch.SetChecked(this.swiAnonym, anonymEmaildata);
        }
        if ((dirtyFlags & 0x9004L) != 0) {
            de.quadato.common.views.switchview.Switch.SetChecked(this.swiAttachment, attachmentEmaildata);
        }
        if ((dirtyFlags & 0xa004L) != 0) {
            de.quadato.common.views.switchview.Switch.SetChecked(this.swiHealthReport, hasHealthReportInfoEmaildata);
        }
    }
}
