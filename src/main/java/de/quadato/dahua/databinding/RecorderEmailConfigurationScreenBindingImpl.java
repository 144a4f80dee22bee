/*
 * Keeps an email configuration screen and two bound objects, an EmailConfig and an
 * EmailConfigRecipients, in step in both directions. Setters and observable change callbacks set
 * bits in mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under
 * the object lock, calls only the getters whose bits are set, and pushes the values into the text
 * boxes, password box, spinner, switches and recipients RecyclerView. The inverse listeners,
 * installed only on the full pass marked by bit 0x8000, copy user edits back through the
 * EmailConfig setters while mEmaildata is non-null.
 */
package de.quadato.dahua.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig;

public class RecorderEmailConfigurationScreenBindingImpl extends RecorderEmailConfigurationScreenBinding {

    /**
     * Always null because this layout pulls in no included layouts; it is passed to mapBindings
     * together with sViewsWithIds.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no bound expression to fixed slots 13 to 50 of the bindings array,
     * and mapBindings fills those slots from this table. Slots 0 to 12 hold the root and the views
     * with bound values, and the constructor clears their tags.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The slot number chosen here is the index the constructor later casts, so titleBar at 13
        // must stay matched with the TitleBarView cast of bindings[13].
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
        // Slot 50 is the highest index, so the array size of 51 passed to mapBindings in the
        // public constructor must stay above it.
        sViewsWithIds.put(R.id.cdvDialog, 50);
    }
    /**
     * Filled from bindings[0], the root RelativeLayout of the inflated screen; it is not passed to
     * the superclass constructor.
     */
    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    /**
     * Registered on cusEncryption during the full pass and called when the spinner selection
     * changes. It reads the selected index with CustomSpinner.GetIndex and stores it as the
     * encryption value. If no EmailConfig is set yet, the selection is dropped without any error.
     */
    public InverseBindingListener encryptionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getEncryption()
            // is emailconfig.setEncryption((int) callbackArg_0)
            int callbackArg_0 = CustomSpinner.GetIndex(cusEncryption);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            // The check uses the local copy taken above, so a concurrent setEmaildata(null)
            // between this check and the setter call cannot cause a NullPointerException.
            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                // If EmailConfig raises BR.encryption from this setter, onEmailConfigChanged sets
                // bit 0x400 and the next pass writes the same index back with SetIndexSilently.
                emailconfig.setEncryption(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the health-report text box into the interval as a raw String, unparsed, so an empty
     * box gives whatever string TextBox.GetText returns for it.
     */
    public InverseBindingListener healthReportIntervalListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getHealthReportInterval()
            // is emailconfig.setHealthReportInterval((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextBox.GetText(edtHealthReport);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                // The value goes straight to the setter with no range or format check; any
                // validation of the interval is left to EmailConfig.
                emailconfig.setHealthReportInterval(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies edtPort text into the port field as a String, so non-numeric input reaches
     * EmailConfig unchanged.
     */
    public InverseBindingListener portListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getPort()
            // is emailconfig.setPort((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextBox.GetText(edtPort);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setPort(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies edtSendAddress text into the sender address on every text change reported through the
     * text watcher set in the full pass.
     */
    public InverseBindingListener senderAddressListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getSenderAddress()
            // is emailconfig.setSenderAddress((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextBox.GetText(edtSendAddress);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setSenderAddress(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies edtSmtpServer text into the SMTP server field and skips the write when mEmaildata is
     * null.
     */
    public InverseBindingListener smtpServerListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getSmtpServer()
            // is emailconfig.setSmtpServer((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextBox.GetText(edtSmtpServer);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setSmtpServer(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies edtSubject text into the subject field through the same null-guarded pattern as the
     * other text listeners.
     */
    public InverseBindingListener subjectListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getSubject()
            // is emailconfig.setSubject((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextBox.GetText(edtSubject);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setSubject(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies edtUser text into the user name field. Its watcher is attached with
     * TextViewBindingAdapter.setTextWatcher, the same way as the other text boxes.
     */
    public InverseBindingListener userNameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getUserName()
            // is emailconfig.setUserName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextBox.GetText(edtUser);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setUserName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Reads the password with PasswordBox.GetText rather than TextBox.GetText, because pwbPass is
     * a PasswordBox and is wired through PasswordBox.SetText instead of a text watcher.
     */
    public InverseBindingListener passwordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getPassword()
            // is emailconfig.setPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = PasswordBox.GetText(pwbPass);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the checked state of swiAnonym into the anonym flag. It is attached through
     * CompoundButtonBindingAdapter.setListeners with no checked-change listener of its own.
     */
    public InverseBindingListener anonymListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getAnonym()
            // is emailconfig.setAnonym((boolean) callbackArg_0)
            boolean callbackArg_0 = Switch.GetChecked(swiAnonym);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setAnonym(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the checked state of swiAttachment into the attachment flag, guarded by the same null
     * check on the local snapshot.
     */
    public InverseBindingListener attachmentListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getAttachment()
            // is emailconfig.setAttachment((boolean) callbackArg_0)
            boolean callbackArg_0 = Switch.GetChecked(swiAttachment);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setAttachment(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Copies the checked state of swiHealthReport into hasHealthReportInfo. The interval text box
     * has its own listener, so the two values are stored independently.
     */
    public InverseBindingListener hasHealthReportInfoListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of emailconfig.getHasHealthReportInfo()
            // is emailconfig.setHasHealthReportInfo((boolean) callbackArg_0)
            boolean callbackArg_0 = Switch.GetChecked(swiHealthReport);
            // localize variables for thread safety
            // emailconfig
            EmailConfig emailconfig = mEmaildata;
            // emailconfig != null
            boolean emailconfigJavaLangObjectNull = false;



            emailconfigJavaLangObjectNull = (emailconfig) != (null);
            if (emailconfigJavaLangObjectNull) {




                emailconfig.setHasHealthReportInfo(((boolean) (callbackArg_0)));
            }
        }
    };

    /**
     * Lets mapBindings walk the inflated view tree into a 51-slot array, then hands that array to
     * the constructor below.
     */
    public RecorderEmailConfigurationScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    /**
     * The 3 passed to the superclass is the number of observed local fields. Ids 0 (recipients), 1
     * (recipients item list) and 2 (emaildata) match the updateRegistration calls and the cases in
     * onFieldChange.
     */
    public RecorderEmailConfigurationScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Clears the tags on every bound view after it has been found, so those tags no longer
        // stay on the views.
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
        // Links this binding to the root view before the first bind is requested.
        setRootTag(root);
        // Schedules the first full bind, which installs all inverse listeners and writes every
        // bound value into its view.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x8000 alone rather than OR-ing it in. This is enough because
     * every mask tested in executeBindings includes 0x8000.
     */
    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with the read-and-clear at the start of
        // executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set. It takes the same lock used by the
     * setters and the change callbacks.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by BR id and returns false for any id this layout does not declare. A variable of
     * the wrong type for a known id fails with ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.recipients == variableId) {
            setRecipients((de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients) variable);
        }
        else if (BR.emaildata == variableId) {
            setEmaildata((de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Moves observation slot 0 to the new recipients object and sets bit 0x1. The next pass then
     * re-reads items and itemBinding and rebuilds the RecyclerView adapter.
     */
    public void setRecipients(@Nullable de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients Recipients) {
        updateRegistration(0, Recipients);
        this.mRecipients = Recipients;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.recipients);
        super.requestRebind();
    }
    /**
     * Moves observation slot 2 to the new config and sets bit 0x4. Every per-field mask in
     * executeBindings includes that bit, so all eleven fields are re-read and rewritten.
     */
    public void setEmaildata(@Nullable de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig Emaildata) {
        updateRegistration(2, Emaildata);
        this.mEmaildata = Emaildata;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.emaildata);
        super.requestRebind();
    }

    /**
     * Routes a change notification to the handler for the observed slot that raised it. A true
     * result marks that a rebind is needed; an unknown slot returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onRecipientsChanged((de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients) object, fieldId);
            case 1 :
                return onItemsChanged((de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<java.lang.String>) object, fieldId);
            case 2 :
                return onEmailConfigChanged((de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig) object, fieldId);
        }
        return false;
    }
    /**
     * BR._all sets the whole-object bit 0x1. A change to itemBinding sets 0x8 and a change to
     * items sets 0x2, and all three fall inside the 0x800b mask that redoes the adapter.
     */
    public final boolean onRecipientsChanged(de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients Recipients, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.itemBinding) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.items) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-list notification is handled, by setting 0x2. Any other field id on the list
     * returns false and causes no rebind.
     */
    public final boolean onItemsChanged(de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<java.lang.String> items, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each property sets its own bit. For example, a port change sets 0x20, so in the next pass
     * only the masks containing 0x20 (0x8024) match, getPort is called and only edtPort is
     * rewritten. BR._all sets 0x4, which refreshes every field.
     */
    public final boolean onEmailConfigChanged(de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig EmailConfig, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.smtpServer) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.port) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.anonym) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.userName) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.password) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.senderAddress) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.encryption) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.subject) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.attachment) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BR.hasHealthReportInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == BR.healthReportInterval) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one pass: it snapshots and clears the dirty bits, reads the changed values, then writes
     * them to the views. Bits set by callbacks during the pass stay in mDirtyFlags for a later
     * pass.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Local copies keep the whole pass working on one recipients and one config object, even
        // if a setter swaps them meanwhile.
        de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfigRecipients recipients = mRecipients;
        de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig emaildata = mEmaildata;
        // These defaults are what the views receive when the matching object is null: null text,
        // unchecked switches and spinner index 0.
        de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<java.lang.String> emailConfigRecipientsItems = null;
        de.quadato.common.collections.databinding.ItemBinding<java.lang.String> emailConfigRecipientsItemBinding = null;
        int emaildataEncryption = 0;
        java.lang.String emaildataSmtpServer = null;
        java.lang.String emaildataSubject = null;
        java.lang.String emaildataHealthReportInterval = null;
        boolean emaildataAnonym = false;
        java.lang.String emaildataPassword = null;
        java.lang.String emaildataPort = null;
        java.lang.String emaildataUserName = null;
        boolean emaildataAttachment = false;
        boolean emaildataHasHealthReportInfo = false;
        java.lang.String emaildataSenderAddress = null;

        // 0xc00f covers the recipients bits 0x1, 0x2 and 0x8, the full-pass bit 0x8000, and also
        // 0x4 and 0x4000. The inner 0x800b test limits the recipients reads to the first four of
        // these.
        if ((dirtyFlags & 0xc00fL) != 0) {


                if ((dirtyFlags & 0x800bL) != 0) {
                    if (recipients != null) {
                        // read emailconfig.recipients.items
                        emailConfigRecipientsItems = recipients.getItems();
                        // read emailconfig.recipients.itemBinding
                        emailConfigRecipientsItemBinding = recipients.getItemBinding();
                    }
                    // Re-registers slot 1 on the list just read, so later list changes reach
                    // onItemsChanged. When recipients is null this registers null and the list is
                    // no longer observed.
                    updateRegistration(1, emailConfigRecipientsItems);
                }
        }
        // 0xfff4 is the union of the full-pass bit, the config bit 0x4 and all eleven property
        // bits from 0x10 to 0x4000.
        if ((dirtyFlags & 0xfff4L) != 0) {



                // Each test ORs the full-pass bit, the config bit and one property bit. Here
                // 0x8204 is 0x8000, 0x200 for senderAddress and 0x4 for the config.
                if ((dirtyFlags & 0x8204L) != 0 && emaildata != null) {
                    // read emailconfig.senderAddress
                    emaildataSenderAddress = emaildata.getSenderAddress();
                }
                if ((dirtyFlags & 0x8014L) != 0 && emaildata != null) {
                    // read emailconfig.smtpServer
                    emaildataSmtpServer = emaildata.getSmtpServer();
                }
                if ((dirtyFlags & 0x8804L) != 0 && emaildata != null) {
                    // read emailconfig.subject
                    emaildataSubject = emaildata.getSubject();
                }
                if ((dirtyFlags & 0x8404L) != 0 && emaildata != null) {
                    // read emailconfig.encryption
                    emaildataEncryption = emaildata.getEncryption();
                }
                // The mask 0xc004 pairs the interval bit 0x4000 with the full-pass and config
                // bits, and this same mask guards the edtHealthReport update below.
                if ((dirtyFlags & 0xc004L) != 0 && emaildata != null) {
                    // read emailconfig.healthReportInterval
                    emaildataHealthReportInterval = emaildata.getHealthReportInterval();
                }
                if ((dirtyFlags & 0x8044L) != 0 && emaildata != null) {
                    // read emailconfig.anonym
                    emaildataAnonym = emaildata.getAnonym();
                }
                if ((dirtyFlags & 0x9004L) != 0 && emaildata != null) {
                    // read emailconfig.attachment
                    emaildataAttachment = emaildata.getAttachment();
                }
                if ((dirtyFlags & 0x8104L) != 0 && emaildata != null) {
                    // read emailconfig.password
                    emaildataPassword = emaildata.getPassword();
                }
                if ((dirtyFlags & 0x8024L) != 0 && emaildata != null) {
                    // read emailconfig.port
                    emaildataPort = emaildata.getPort();
                }
                if ((dirtyFlags & 0x8084L) != 0 && emaildata != null) {
                    // read emailconfig.userName
                    emaildataUserName = emaildata.getUserName();
                }
                if ((dirtyFlags & 0xa004L) != 0 && emaildata != null) {
                    // read emailconfig.hasHealthReportInfo
                    emaildataHasHealthReportInfo = emaildata.getHasHealthReportInfo();
                }
        }
        // The spinner index is rewritten only when encryption, the config object or a full pass is
        // dirty, using the same mask as the encryption read above.
        if ((dirtyFlags & 0x8404L) != 0) {

            de.quadato.common.views.customspinner.CustomSpinner.SetIndexSilently(this.cusEncryption, emaildataEncryption);
        }
        // Only a full pass installs the listeners, so they are attached once after invalidateAll
        // rather than again on every field change.
        if ((dirtyFlags & 0x8000L) != 0) {

            de.quadato.common.views.customspinner.CustomSpinner.SetInverseBindingListener(this.cusEncryption, encryptionListener);
            // The before, on and after text callbacks are null, so only the inverse listener is
            // attached to the text box.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtHealthReport, null, null, null, healthReportIntervalListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtPort, null, null, null, portListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtSendAddress, null, null, null, senderAddressListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtSmtpServer, null, null, null, smtpServerListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtSubject, null, null, null, subjectListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtUser, null, null, null, userNameListener);
            // This overload receives the inverse listener instead of a text value, and is how the
            // password box gets its change hook.
            de.quadato.common.views.textbox.PasswordBox.SetText(this.pwbPass, passwordListener);
            // No checked-change listener is passed, so the switch only reports through the inverse
            // listener that updates anonym.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.swiAnonym, null, anonymListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.swiAttachment, null, attachmentListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.swiHealthReport, null, hasHealthReportInfoListener);
        }
        // Text boxes are rewritten only under their own mask, so editing one field and raising its
        // property does not reset the others.
        if ((dirtyFlags & 0xc004L) != 0) {

            de.quadato.common.views.textbox.TextBox.SetText(this.edtHealthReport, emaildataHealthReportInterval);
        }
        if ((dirtyFlags & 0x8024L) != 0) {

            de.quadato.common.views.textbox.TextBox.SetText(this.edtPort, emaildataPort);
        }
        if ((dirtyFlags & 0x8204L) != 0) {

            de.quadato.common.views.textbox.TextBox.SetText(this.edtSendAddress, emaildataSenderAddress);
        }
        if ((dirtyFlags & 0x8014L) != 0) {

            de.quadato.common.views.textbox.TextBox.SetText(this.edtSmtpServer, emaildataSmtpServer);
        }
        if ((dirtyFlags & 0x8804L) != 0) {

            de.quadato.common.views.textbox.TextBox.SetText(this.edtSubject, emaildataSubject);
        }
        if ((dirtyFlags & 0x8084L) != 0) {

            de.quadato.common.views.textbox.TextBox.SetText(this.edtUser, emaildataUserName);
        }
        if ((dirtyFlags & 0x8104L) != 0) {

            // The password is pushed through PasswordBox.SetText with a String, the counterpart of
            // the listener overload used in the full pass.
            de.quadato.common.views.textbox.PasswordBox.SetText(this.pwbPass, emaildataPassword);
        }
        // The adapter is rebuilt with the current item binding and item list whenever the
        // recipients object, its list, its itemBinding or a full pass is dirty. Both are null when
        // no recipients object is set.
        if ((dirtyFlags & 0x800bL) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcvRecipients, emailConfigRecipientsItemBinding, emailConfigRecipientsItems, null, null, null, null);
        }
        if ((dirtyFlags & 0x8044L) != 0) {

            de.quadato.common.views.switchview.Switch.SetChecked(this.swiAnonym, emaildataAnonym);
        }
        if ((dirtyFlags & 0x9004L) != 0) {

            de.quadato.common.views.switchview.Switch.SetChecked(this.swiAttachment, emaildataAttachment);
        }
        // The health-report switch follows hasHealthReportInfo through bit 0x2000, separately from
        // the interval text box updated under 0x4000.
        if ((dirtyFlags & 0xa004L) != 0) {

            de.quadato.common.views.switchview.Switch.SetChecked(this.swiHealthReport, emaildataHasHealthReportInfo);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
