/*
 * Keeps the profile-edit screen's widgets and a ProfileEditFragmentData object in step in both
 * directions. When the data object reports a property change, onFieldChange ORs that property's
 * bit into mDirtyFlags. executeBindings later takes and clears those bits and rewrites only the
 * views whose mask overlaps them. Edits made in the widgets flow back through the
 * InverseBindingListener fields, which read each widget and call the matching setter on mData. The
 * constructor ends with invalidateAll, so the first pass sees bit 0x10000, reads every property
 * and attaches those listeners; mDirtyFlags is only touched inside synchronized(this).
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData;

/**
 * Most widget fields used here (chkP2P, edtHost, spnType and the rest) are inherited from
 * ProfileEditScreenBinding; four more are declared below. mData may be null, and every binding
 * path and listener allows for that: the widgets get default values and user edits are dropped.
 */
public class ProfileEditScreenBindingImpl extends ProfileEditScreenBinding {
    
    /**
     * Writes the P2P checkbox state into mData.p2p whenever the box is toggled; it is attached to
     * chkP2P only in a full rebind (bit 0x10000), not on every data change.
     */
    public InverseBindingListener p2pListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            boolean p2p = chkP2P.isChecked();
            
            // Copying the outer mData into a local makes the null check and the setter use the
            // same reference even if setData replaces the object in between; edits made while no
            // data object is bound are discarded.
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setP2p(p2p);
            }
        }
    };
    /**
     * Runs on every text change of edtHost, because it is passed as the after-text-changed hook of
     * a text watcher in executeBindings; the current text goes to setHost.
     */
    public InverseBindingListener hostListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            String host = de.quadato.common.views.textbox.TextBox.GetText(edtHost);
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setHost(host);
            }
        }
    };
    /**
     * Same pattern as hostListener, for edtName and setName.
     */
    public InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            String name = de.quadato.common.views.textbox.TextBox.GetText(edtName);
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setName(name);
            }
        }
    };
    /**
     * Unlike the other boxes, the port is read as an int through TextBox.GetNumericText and stored
     * with setPort; edtPort gets this listener through TextBox.SetNumericText rather than a plain
     * text watcher.
     */
    public InverseBindingListener portListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            int port = de.quadato.common.views.textbox.TextBox.GetNumericText(edtPort);
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setPort(port);
            }
        }
    };
    /**
     * Same pattern as hostListener, for edtUID and setUid.
     */
    public InverseBindingListener uidListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            String uid = de.quadato.common.views.textbox.TextBox.GetText(edtUID);
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setUid(uid);
            }
        }
    };
    /**
     * Same pattern as hostListener, for edtUser and setUser.
     */
    public InverseBindingListener userListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            String user = de.quadato.common.views.textbox.TextBox.GetText(edtUser);
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setUser(user);
            }
        }
    };
    /**
     * The password is read through PasswordBox.GetText instead of TextBox, and the listener is
     * attached with PasswordBox.SetText in executeBindings.
     */
    public InverseBindingListener passListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            String pass = de.quadato.common.views.textbox.PasswordBox.GetText(pwbPass);
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setPass(pass);
            }
        }
    };
    /**
     * Mirrors useAutoLogin's checked state into mData.auto.
     */
    public InverseBindingListener autoLoginListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            boolean auto = useAutoLogin.isChecked();
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setAuto(auto);
            }
        }
    };
    /**
     * Mirrors useSSL's checked state into mData.ssl.
     */
    public InverseBindingListener sslListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            
            boolean ssl = useSSL.isChecked();
            
            ProfileEditFragmentData mData = ProfileEditScreenBindingImpl.this.mData;
            if(mData != null) {
                mData.setSsl(ssl);
            }
        }
    };
    
    /**
     * No included layouts exist, so mapBindings receives null here.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final android.util.SparseIntArray viewIndexes;
    
    static {
        
        includedLayouts = null;
        // Maps view resource IDs to slots 22 to 40 of the 41-entry bindings array. The constructor
        // reads those slots back by the same numbers; for example, bulSaving goes to 22 and
        // bindings[22] is cast to BusyLayout. Changing a number here means changing the matching
        // index in the constructor.
        viewIndexes = new android.util.SparseIntArray();
        viewIndexes.put(de.quadato.lupusec.R.id.bulSaving, 22);
        viewIndexes.put(de.quadato.lupusec.R.id.ssvProfiles, 23);
        viewIndexes.put(de.quadato.lupusec.R.id.imgTopSymbol, 24);
        viewIndexes.put(de.quadato.lupusec.R.id.typeLayout, 25);
        viewIndexes.put(de.quadato.lupusec.R.id.txtLupusec, 26);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderType, 27);
        viewIndexes.put(de.quadato.lupusec.R.id.nameLayout, 28);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderName, 29);
        viewIndexes.put(de.quadato.lupusec.R.id.addressLayout, 30);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderUID, 31);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderHost, 32);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderPort, 33);
        viewIndexes.put(de.quadato.lupusec.R.id.userLayout, 34);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderUser, 35);
        viewIndexes.put(de.quadato.lupusec.R.id.passLayout, 36);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHeaderPass, 37);
        viewIndexes.put(de.quadato.lupusec.R.id.txtHinweis, 38);
        viewIndexes.put(de.quadato.lupusec.R.id.autoLoginLayout, 39);
        viewIndexes.put(de.quadato.lupusec.R.id.cdvDialog, 40);
    }
    // views
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView profilesList;
    /**
     * Taken from slot 0, the layout root.
     */
    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    /**
     * Slot 21; shown only while data.enabled is false.
     */
    @NonNull
    public final android.widget.RelativeLayout hintLayout;
    /**
     * Slot 4; shown only while the profiles list is null, the reverse of aggregationLayout.
     */
    @NonNull
    public final android.widget.LinearLayout emptyLayout;
    /**
     * Bit layout: 0x1 is the profiles list and 0x2 the whole data object. 0x4 to 0x8000 are single
     * properties, in order enabled, name, canP2P, p2p, uid, host, portNeeded, port, user, pass,
     * itemBinding, hasSsl, ssl, auto. 0x10000 means rebind everything. The starting value -1 is
     * narrowed to 0x10000 by the constructor's invalidateAll; bits above 0x10000 exist only in
     * executeBindings' local copy.
     */
    public long mDirtyFlags = -1L;
    
    /**
     * mapBindings walks the view tree under root and fills a 41-slot array, placing the ID-located
     * views at the slots given in viewIndexes.
     */
    public ProfileEditScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, includedLayouts, viewIndexes));
    }
    
    /**
     * The 2 passed to super is the number of observable registrations this class uses: slot 0 for
     * the profiles list and slot 1 for the data object.
     */
    public ProfileEditScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
                , bindings[30] != null ? (android.widget.LinearLayout) bindings[30] : null
                , bindings[16] != null ? (android.widget.RelativeLayout) bindings[16] : null
                , bindings[39] != null ? (android.widget.RelativeLayout) bindings[39] : null
                , bindings[9] != null ? (androidx.appcompat.widget.AppCompatButton) bindings[9] : null
                , bindings[22] != null ? (de.quadato.common.views.busylayout.BusyLayout) bindings[22] : null
                , bindings[40] != null ? (de.quadato.common.views.commondialogview.CommonDialogView) bindings[40] : null
                , bindings[6] != null ? (de.quadato.common.views.checkbox.CheckBox) bindings[6] : null
                , bindings[11] != null ? (de.quadato.common.views.textbox.TextBox) bindings[11] : null
                , bindings[3] != null ? (de.quadato.common.views.textbox.TextBox) bindings[3] : null
                , bindings[13] != null ? (de.quadato.common.views.textbox.TextBox) bindings[13] : null
                , bindings[8] != null ? (de.quadato.common.views.textbox.TextBox) bindings[8] : null
                , bindings[14] != null ? (de.quadato.common.views.textbox.TextBox) bindings[14] : null
                , bindings[10] != null ? (android.widget.RelativeLayout) bindings[10] : null
                , bindings[24] != null ? (de.quadato.common.views.customimageview.CustomImageView) bindings[24] : null
                , bindings[28] != null ? (android.widget.RelativeLayout) bindings[28] : null
                , bindings[5] != null ? (android.widget.LinearLayout) bindings[5] : null
                , bindings[36] != null ? (android.widget.RelativeLayout) bindings[36] : null
                , bindings[12] != null ? (android.widget.RelativeLayout) bindings[12] : null
                , bindings[15] != null ? (de.quadato.common.views.textbox.PasswordBox) bindings[15] : null
                , bindings[2] != null ? (android.widget.Spinner) bindings[2] : null
                , bindings[18] != null ? (android.widget.RelativeLayout) bindings[18] : null
                , bindings[23] != null ? (android.widget.ScrollView) bindings[23] : null
                , bindings[1] != null ? (de.quadato.common.views.titlebarview.TitleBarView) bindings[1] : null
                , bindings[32] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[32] : null
                , bindings[29] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[29] : null
                , bindings[37] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[37] : null
                , bindings[33] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[33] : null
                , bindings[27] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[27] : null
                , bindings[31] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[31] : null
                , bindings[35] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[35] : null
                , bindings[38] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[38] : null
                , bindings[26] != null ? (de.quadato.common.views.customtextview.CustomTextView) bindings[26] : null
                , bindings[25] != null ? (android.widget.RelativeLayout) bindings[25] : null
                , bindings[7] != null ? (android.widget.RelativeLayout) bindings[7] : null
                , bindings[20] != null ? (de.quadato.common.views.checkbox.CheckBox) bindings[20] : null
                , bindings[19] != null ? (de.quadato.common.views.checkbox.CheckBox) bindings[19] : null
                , bindings[34] != null ? (android.widget.RelativeLayout) bindings[34] : null
                );
        // Binding tags are cleared once the views are mapped. Slots 0, 17, 21 and 4 are cast and
        // dereferenced without a null check, so those views must exist in the layout.
        this.aggregationLayout.setTag(null);
        this.btnScanUID.setTag(null);
        this.chkP2P.setTag(null);
        this.edtHost.setTag(null);
        this.edtName.setTag(null);
        this.edtPort.setTag(null);
        this.edtUID.setTag(null);
        this.edtUser.setTag(null);
        this.hostLayout.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.profilesList = (androidx.recyclerview.widget.RecyclerView) bindings[17];
        this.profilesList.setTag(null);
        this.hintLayout = (android.widget.RelativeLayout) bindings[21];
        this.hintLayout.setTag(null);
        this.emptyLayout = (android.widget.LinearLayout) bindings[4];
        this.emptyLayout.setTag(null);
        this.p2pLayout.setTag(null);
        this.portLayout.setTag(null);
        this.pwbPass.setTag(null);
        this.spnType.setTag(null);
        this.sslLayout.setTag(null);
        this.titleBar.setTag(null);
        // uidLayout alone keeps a tag, the string "QR-CODE", instead of having it cleared.
        this.uidLayout.setTag("QR-CODE");
        this.useAutoLogin.setTag(null);
        this.useSSL.setTag(null);
        setRootTag(root);
        // This must come last, so every field is assigned before the first bind is scheduled.
        invalidateAll();
    }
    
    /**
     * Assigns rather than ORs: 0x10000 alone is enough, because every mask tested in
     * executeBindings includes it; requestRebind then schedules executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10000L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the 0x10000 left by the constructor until the
        // first bind runs.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only variable id 45 is accepted; any other id returns false and changes nothing, and a
     * variable of the wrong type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 45: the "data" variable
        if (45 == variableId) {
            setData((de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData Data) {
        // The change subscription in slot 1 is moved to the new object before it is stored, so its
        // later property notifications reach onDataFieldChange and the old object's no longer do.
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized(this) {
            // Bit 0x2 is part of nearly every mask, so the next bind re-reads every property of
            // the new object. With null data, the views get null text, port 0 and false flags.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    
    /**
     * Dispatches by registration slot: 0 is the profiles list registered in executeBindings, 1 is
     * the data object registered in setData. Returning true tells the base class that a rebind is
     * needed; any other slot returns false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onProfilesChange((de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.common.types.profile.ProfileSelection>) object, fieldId);
            case 1 :
                return onDataFieldChange((de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, meaning the whole list changed, marks bit 0x1; any other notification from
     * the list is ignored and triggers no rebind.
     */
    public final boolean onProfilesChange(de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.common.types.profile.ProfileSelection> Profiles, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Maps each property id to its dirty bit, so that, for example, a host notification (id 74)
     * sets 0x80 and only edtHost's text is rewritten. Id 0 (all properties) sets 0x2, like
     * replacing the object. profiles (149) shares bit 0x1 with a change inside the list itself.
     * Unknown ids return false.
     */
    public final boolean onDataFieldChange(de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData Data, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // enabled
            case 61: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // name
            case 129: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            // profiles
            case 149: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // canP2P
            case 25: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            // p2p
            case 141: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // uid
            case 214: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            // host
            case 74: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            // portNeeded
            case 146: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
            // port
            case 145: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
            // user
            case 215: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
                }
                return true;
            }
            // pass
            case 142: {
                synchronized(this) {
                        mDirtyFlags |= 0x800L;
                }
                return true;
            }
            // itemBinding
            case 109: {
                synchronized(this) {
                        mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            // hasSsl
            case 72: {
                synchronized(this) {
                        mDirtyFlags |= 0x2000L;
                }
                return true;
            }
            // ssl
            case 189: {
                synchronized(this) {
                        mDirtyFlags |= 0x4000L;
                }
                return true;
            }
            // auto
            case 16: {
                synchronized(this) {
                        mDirtyFlags |= 0x8000L;
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means notifications that arrive during this pass set
        // bits for a later pass instead of being lost. The body reads properties first, then
        // derives the flag-dependent values, then writes the views.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataPass = null;
        boolean dataPortNeeded = false;
        boolean dataHasSsl = false;
        boolean dataEnabled = false;
        java.lang.String dataUid = null;
        int dataPort = 0;
        java.lang.String dataHost = null;
        de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.common.types.profile.ProfileSelection> dataProfiles = null;
        java.lang.String dataUser = null;
        boolean dataSsl = false;
        boolean dataP2p = false;
        boolean dataAuto = false;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.common.types.profile.ProfileSelection> dataItemBinding = null;
        java.lang.String dataName = null;
        de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData data = mData;
        boolean emptyVisibilityAggregationVisibilityProfilesNull = false;
        boolean aggregationVisibilityProfilesNotNull = false;
        boolean dataCanP2P = false;
        boolean hostVisibility = false;
        
        // 0x1ffff covers every stored bit. Each read is guarded by its own bit plus 0x2 and
        // 0x10000; for example, pass uses 0x800 | 0x2 | 0x10000 = 0x10802.
        if ((dirtyFlags & 0x1ffffL) != 0) {
            if ((dirtyFlags & 0x10802L) != 0 && data != null) {
                // read data.pass
                dataPass = data.getPass();
            }
            // profiles and itemBinding are read together because the adapter call needs both;
            // 0x11003 = itemBinding 0x1000 + profiles 0x1 + data 0x2 + 0x10000.
            if ((dirtyFlags & 0x11003L) != 0) {
                if (data != null) {
                    // read data.profiles
                    dataProfiles = data.getProfiles();
                    // read data.itemBinding
                    dataItemBinding = data.getItemBinding();
                }
                // Re-subscribes slot 0 to the current list (or to null when there is no data), so
                // changes inside the list reach onProfilesChange.
                updateRegistration(0, dataProfiles);
                if ((dirtyFlags & 0x10003L) != 0) {
                    aggregationVisibilityProfilesNotNull = dataProfiles != null;
                    emptyVisibilityAggregationVisibilityProfilesNull = dataProfiles == null;
                }
            }
            if ((dirtyFlags & 0x10102L) != 0 && data != null) {
                // read data.portNeeded
                dataPortNeeded = data.getPortNeeded();
            }
            if ((dirtyFlags & 0x10042L) != 0 && data != null) {
                // read data.uid
                dataUid = data.getUid();
            }
            // hasSsl is needed whenever hasSsl, portNeeded, profiles or the data object changed
            // (0x2000 + 0x100 + 0x1 + 0x2 + 0x10000 = 0x12103), because all of them feed
            // sslLayout. Its result is kept as local bit 0x100000 (true) or 0x80000 (false).
            if ((dirtyFlags & 0x12103L) != 0) {
                if (data != null) {
                    // read data.hasSsl
                    dataHasSsl = data.getHasSsl();
                }
                if (dataHasSsl) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x10006L) != 0 && data != null) {
                // read data.enabled
                dataEnabled = data.getEnabled();
            }
            if ((dirtyFlags & 0x10402L) != 0 && data != null) {
                // read data.user
                dataUser = data.getUser();
            }
            if ((dirtyFlags & 0x10202L) != 0 && data != null) {
                // read data.port
                dataPort = data.getPort();
            }
            if ((dirtyFlags & 0x10012L) != 0 && data != null) {
                // read data.canP2P
                dataCanP2P = data.getCanP2P();
            }
            if ((dirtyFlags & 0x10082L) != 0 && data != null) {
                // read data.host
                dataHost = data.getHost();
            }
            // The mask includes canP2P's bit 0x10 as well as p2p's 0x20, because uidLayout depends
            // on both. Local bit 0x40000 (p2p true) later forces canP2P to be re-read; 0x20000
            // marks false.
            if ((dirtyFlags & 0x10032L) != 0) {
                if (data != null) {
                    // read data.p2p
                    dataP2p = data.getP2p();
                }
                if (dataP2p) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
                // hostLayout is shown exactly when p2p is off. It is recomputed only when p2p or
                // the data object changed (0x10022).
                if ((dirtyFlags & 0x10022L) != 0) {
                    hostVisibility = !dataP2p;
                }
            }
            if ((dirtyFlags & 0x18002L) != 0 && data != null) {
                // read data.auto
                dataAuto = data.getAuto();
            }
            if ((dirtyFlags & 0x1000aL) != 0 && data != null) {
                // read data.name
                dataName = data.getName();
            }
            if ((dirtyFlags & 0x14002L) != 0 && data != null) {
                // read data.ssl
                dataSsl = data.getSsl();
            }
        }
        // values only needed by the conditional branches are read again here
        boolean portVisibility = ((dirtyFlags & 0x100000L) != 0 && data != null) ? data.getPortNeeded() : dataPortNeeded;
        // When p2p is true (bit 0x40000), canP2P is read straight from data even if its own mask
        // was clean; otherwise the value read above is used, or false if it wasn't read. Example:
        // only p2p turns true (bits 0x20). Then 0x10012 is clean, so dataCanP2P was never read,
        // but the re-read here still supplies it.
        boolean p2pVisibility = ((dirtyFlags & 0x40000L) != 0 && data != null) ? data.getCanP2P() : dataCanP2P;
        // uidLayout is visible only when both p2p and canP2P are true; with p2p false, it is
        // hidden whatever canP2P is.
        boolean uidVisibility = ((dirtyFlags & 0x10032L) != 0) ? (dataP2p) ? p2pVisibility : false : false;
        boolean hasSslAndPortNeeded = false;
        // portVisibility above re-reads portNeeded when hasSsl is true (0x100000), so this product
        // is current even if only hasSsl changed. Example: hasSsl true and portNeeded true give
        // true and set local bit 0x400000; otherwise 0x200000 is set.
        if ((dirtyFlags & 0x12103L) != 0) {
            hasSslAndPortNeeded = dataHasSsl ? portVisibility : false;
            if (hasSslAndPortNeeded) {
                dirtyFlags |= 0x400000L;
            } else {
                dirtyFlags |= 0x200000L;
            }
        }
        // When that product is true, the profiles list is fetched and registered again so
        // sslVisibility sees the current list even if the profiles mask was clean.
        if ((dirtyFlags & 0x400000L) != 0) {
            if (data != null) {
                dataProfiles = data.getProfiles();
            }
            updateRegistration(0, dataProfiles);
            emptyVisibilityAggregationVisibilityProfilesNull = dataProfiles == null;
        }
        long sslFlags = dirtyFlags & 0x12103L;
        // sslLayout is visible only when hasSsl and portNeeded are both true and the profiles list
        // is null. For example, hasSsl true, portNeeded true and a non-null list give false.
        boolean sslVisibility = (sslFlags != 0 && hasSslAndPortNeeded) ? emptyVisibilityAggregationVisibilityProfilesNull : false;
        // aggregationLayout and emptyLayout are always set to opposite visibilities: the first for
        // a non-null list, the second for a null one.
        if ((dirtyFlags & 0x10003L) != 0) {
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.aggregationLayout, aggregationVisibilityProfilesNotNull);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.emptyLayout, emptyVisibilityAggregationVisibilityProfilesNull);
        }
        // enabled gates every editable widget. hintLayout appears while editing is disabled, and
        // the title bar's save action is shown only while it is enabled.
        if ((dirtyFlags & 0x10006L) != 0) {
            this.btnScanUID.setEnabled(dataEnabled);
            this.chkP2P.setEnabled(dataEnabled);
            this.edtHost.setEnabled(dataEnabled);
            this.edtName.setEnabled(dataEnabled);
            this.edtPort.setEnabled(dataEnabled);
            this.edtUID.setEnabled(dataEnabled);
            this.edtUser.setEnabled(dataEnabled);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.hintLayout, !dataEnabled);
            this.portLayout.setEnabled(dataEnabled);
            de.quadato.common.DefaultBindingAdapters.SetEnabled(this.pwbPass, dataEnabled);
            this.spnType.setEnabled(dataEnabled);
            de.quadato.common.DefaultBindingAdapters.SetShowSave(this.titleBar, dataEnabled);
            this.useAutoLogin.setEnabled(dataEnabled);
            this.useSSL.setEnabled(dataEnabled);
        }
        // The checkbox state and hostLayout's visibility are written in the same step, so the host
        // row is hidden whenever P2P is checked.
        if ((dirtyFlags & 0x10022L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.chkP2P, dataP2p);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.hostLayout, hostVisibility);
        }
        // Runs only in a full rebind, so listeners and the profilesList scroll settings are
        // applied once per invalidateAll, not on each data change.
        if ((dirtyFlags & 0x10000L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.chkP2P, null, p2pListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtHost, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, hostListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameListener);
            de.quadato.common.views.textbox.TextBox.SetNumericText(this.edtPort, portListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtUID, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uidListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtUser, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, userListener);
            de.quadato.common.DefaultBindingAdapters.SetNestedScrollingEnabled(this.profilesList, false);
            de.quadato.common.DefaultBindingAdapters.SetCanScrollVertically(this.profilesList, false);
            de.quadato.common.DefaultBindingAdapters.SetAutoMeasure(this.profilesList, true);
            de.quadato.common.views.textbox.PasswordBox.SetText(this.pwbPass, passListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.useAutoLogin, null, autoLoginListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.useSSL, null, sslListener);
        }
        // Each field is rewritten only when its own bit, the data bit or the full-rebind bit is
        // set; edtHost uses 0x80, so editing another field never rewrites it.
        if ((dirtyFlags & 0x10082L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtHost, dataHost);
        }
        if ((dirtyFlags & 0x1000aL) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtName, dataName);
        }
        // The port goes back in as an int through SetNumericText, the counterpart of
        // GetNumericText in portListener.
        if ((dirtyFlags & 0x10202L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetNumericText(this.edtPort, dataPort);
        }
        if ((dirtyFlags & 0x10042L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtUID, dataUid);
        }
        if ((dirtyFlags & 0x10402L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.edtUser, dataUser);
        }
        if ((dirtyFlags & 0x11003L) != 0) {
            // The item binding and the list are passed together; both are null when no data object
            // is bound.
            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.profilesList, dataItemBinding, dataProfiles, null, null, null, null);
        }
        if ((dirtyFlags & 0x10012L) != 0) {
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.p2pLayout, p2pVisibility);
        }
        if ((dirtyFlags & 0x10102L) != 0) {
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.portLayout, portVisibility);
        }
        if ((dirtyFlags & 0x10802L) != 0) {
            de.quadato.common.views.textbox.PasswordBox.SetText(this.pwbPass, dataPass);
        }
        // Reusing sslFlags means sslLayout is written exactly when hasSslAndPortNeeded was
        // recomputed above.
        if (sslFlags != 0) {
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.sslLayout, sslVisibility);
        }
        // Uses the same mask as the p2p read, so a change to either p2p or canP2P refreshes
        // uidLayout.
        if ((dirtyFlags & 0x10032L) != 0) {
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.uidLayout, uidVisibility);
        }
        // useAutoLogin is set from auto when bit 0x8000, the data bit or the full-rebind bit is
        // set.
        if ((dirtyFlags & 0x18002L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.useAutoLogin, dataAuto);
        }
        // useSSL is set from ssl when bit 0x4000, the data bit or the full-rebind bit is set; its
        // visibility is handled separately through sslLayout.
        if ((dirtyFlags & 0x14002L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.useSSL, dataSsl);
        }
    }
}
