/*
 * Binds a dashboard cell to three observable variables: a status string, a DoorlockConfig and a
 * SensorDataProvider. Each setter, and each observed property change, sets a bit in mDirtyFlags
 * and requests a rebind. executeBindings then takes and clears those bits and derives the thumb
 * visibility, enabled state, checked state, name text and status text. It writes each view only
 * when a bit in that view's mask is set. When the status string is null, the config's sensor data
 * is read and registered as a fourth observed field to supply a fallback status text.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig;

public class DoorlockConfigViewBindingImpl extends DoorlockConfigViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with no binding expression, mapped to their slots in the bindings array: 4 is the
     * image and 5 and 6 are the guidelines, matching the casts in the constructor.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.imageView3, 4);
        sViewsWithIds.put(R.id.guidelineTop2Rows, 5);
        sViewsWithIds.put(R.id.guidelineBottom, 6);
    }

    public DoorlockConfigViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the views under root into a seven-slot array whose indexes match
        // the casts in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public DoorlockConfigViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observed local fields, ids 0 to 3, which are the cases onFieldChange
        // dispatches on.
        super(bindingComponent, root, 4
            , (ConstraintLayout) bindings[0]
            , (Guideline) bindings[6]
            , (Guideline) bindings[5]
            , (CustomImageView) bindings[4]
            , (DoorlockView) bindings[3]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[2]
            );
        // Clears the tags that let mapBindings locate these bound views.
        this.doorlockRoot.setTag(null);
        this.nukLock.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORs, but nothing is lost: 0x400 is part of every mask tested
                // in executeBindings, so the next pass recomputes and writes every bound view.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including derived ones never stored here, means executeBindings still
            // has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by variable id: 190 is status, 37 is config and 152 is provider. Any other id
        // returns false, so the caller learns that this binding lacks that variable.
        boolean variableSet = true;
        if (190 == variableId) {
            setStatus((de.quadato.common.collections.databinding.ObservableString) variable);
        }
        else if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStatus(@Nullable de.quadato.common.collections.databinding.ObservableString Status) {
        // Moves the change listener from the previous status object to the new one under local
        // field id 0, so later changes to the string reach onFieldChange.
        updateRegistration(0, Status);
        this.mStatus = Status;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(190);
        // Schedules executeBindings; the bit set above tells it which values to recompute.
        super.requestRebind();
    }
    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig Config) {
        updateRegistration(1, Config);
        this.mConfig = Config;
        synchronized(this) {
            // Bit 0x2 appears in the lock state, name, initialized and status text masks, so a new
            // config refreshes every view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // Bit 0x4 reaches the status text mask 0x70f and the enabled mask 0x5e6, because the
            // provider's error flag feeds both.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 is status, 1 is config, 2 is
        // provider and 3 is the config's sensor data. Returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeStatus((de.quadato.common.collections.databinding.ObservableString) object, fieldId);
            case 1 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 3 :
                return onChangeConfigSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeStatus(de.quadato.common.collections.databinding.ObservableString Status, int fieldId) {
        // Field id 0 means the whole object changed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig Config, int fieldId) {
        // Each observed config property gets its own bit so executeBindings can skip unrelated
        // work. For example, property 129 sets 0x10, which only falls in the name mask 0x412 and
        // the general config block 0x5f6.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 167) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 117) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConfigSensorData(de.quadato.lupusec.core.ISensorData ConfigSensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 192) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits in one locked step, so a change arriving during this
        // pass sets fresh bits and a new rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableString status = mStatus;
        DoorlockConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        // Starts true and is cleared further down unless bit 0x1000 is set and the lock state
        // value is above 0.
        boolean lockStatePositive = true;
        String statusGet = null;
        boolean statusGetNull = false;
        DoorlockState configLockState = null;
        boolean configLockStateUnlocked = false;
        String configName = null;
        boolean configInitialized = false;
        boolean showThumb = false;
        boolean unlockedOrUnlocking = false;
        ISensorData configSensorData = null;
        boolean hasSensorData = false;
        boolean providerOk = false;
        boolean lockChecked = false;
        boolean controllable = false;
        String statusInfo = null;
        boolean enabled = false;

        // 0x70f gathers every input of the status text: status 0x1, config 0x2, provider 0x4, 0x8,
        // 0x100, 0x200 and full invalidation 0x400.
        if ((dirtyFlags & 0x70fL) != 0) {
            // read status.get()
            if (status != null) {
                statusGet = status.get();
            }
            statusGetNull = statusGet == null;
            if ((dirtyFlags & 0x70fL) != 0) {
                // A null status sets 0x400000, which later triggers reading the sensor data as a
                // fallback; a non-null status sets 0x200000 and no fallback is read.
                if (statusGetNull) {
                    dirtyFlags |= 0x400000L;
                }
                else {
                    dirtyFlags |= 0x200000L;
                }
            }
        }
        if ((dirtyFlags & 0x5f6L) != 0) {
            // 0x482 covers config, its property 117 and invalidation. 0x4000000 marks Unlocked,
            // and 0x2000000 marks any other or null state, which later steps examine further.
            if ((dirtyFlags & 0x482L) != 0) {
                // read config.getLockState()
                configLockState = config != null ? config.getLockState() : null;
                configLockStateUnlocked = configLockState == DoorlockState.Unlocked;
                if ((dirtyFlags & 0x482L) != 0) {
                    if (configLockStateUnlocked) {
                        dirtyFlags |= 0x4000000L;
                    }
                    else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x412L) != 0) {
                // read config.getName()
                configName = config != null ? config.getName() : null;
            }
            if ((dirtyFlags & 0x5e6L) != 0) {
                // read config.getInitialized()
                configInitialized = config != null ? config.getInitialized() : false;
                if ((dirtyFlags & 0x5e6L) != 0) {
                    // 0x4000 (initialized) lets the dashboard-unlocked flag be read below; 0x2000
                    // skips that read.
                    if (configInitialized) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
                }
            }
        }
        // Each value here is needed by only one branch of an earlier test and is guarded by that
        // branch's bit.
        if ((dirtyFlags & 0x2404000L) != 0) {
            if ((dirtyFlags & 0x4000L) != 0) {
                // read !config.getDashboardUnlocked()
                showThumb = !(config != null ? config.getDashboardUnlocked() : false);
            }
            if ((dirtyFlags & 0x2000000L) != 0) {
                if (config != null) {
                    configLockState = config.getLockState();
                }
                unlockedOrUnlocking = configLockState == DoorlockState.Unlocking;
            }
            if ((dirtyFlags & 0x400000L) != 0) {
                // read config.getSensorData()
                configSensorData = config != null ? config.getSensorData() : null;
                // Registers the sensor data under local id 3 so its changes reach
                // onChangeConfigSensorData. This happens only when the status string is null.
                updateRegistration(3, configSensorData);
                hasSensorData = configSensorData != null;
                if ((dirtyFlags & 0x400000L) != 0) {
                    dirtyFlags |= hasSensorData ? 0x100000L : 0x80000L;
                }
            }
        }
        if ((dirtyFlags & 0x5e6L) != 0) {
            // the thumb is only shown for an initialized, locked dashboard cell
            if (!configInitialized) {
                showThumb = false;
            }
            if ((dirtyFlags & 0x5e6L) != 0) {
                // 0x10000 (thumb shown) makes the provider error be read below, since enabling the
                // control needs it.
                dirtyFlags |= showThumb ? 0x10000L : 0x8000L;
            }
        }
        else {
            showThumb = false;
        }
        if ((dirtyFlags & 0x482L) != 0) {
            if (configLockStateUnlocked) {
                unlockedOrUnlocking = true;
            }
            if ((dirtyFlags & 0x482L) != 0) {
                // 0x1000000 means Unlocked or Unlocking. 0x800000 means any other state, which
                // still counts as checked when it is Opening.
                if (unlockedOrUnlocking) {
                    dirtyFlags |= 0x1000000L;
                }
                else {
                    dirtyFlags |= 0x800000L;
                }
            }
        }
        else {
            unlockedOrUnlocking = false;
        }
        // Runs when the thumb is shown (0x10000) or sensor data exists (0x100000); a null provider
        // counts as no error.
        if ((dirtyFlags & 0x110000L) != 0) {
            // read !provider.getError()
            providerOk = !(provider != null ? provider.getError() : false);
        }
        // Trace for Opening: not Unlocked gives 0x2000000, not Unlocking sets 0x800000, and the
        // test here makes lockChecked true. A state matching none of the three stays unchecked.
        if ((dirtyFlags & 0x800000L) != 0) {
            if (config != null) {
                configLockState = config.getLockState();
            }
            lockChecked = configLockState == DoorlockState.Opening;
        }
        if ((dirtyFlags & 0x5e6L) != 0) {
            // controllable is fixed before providerOk is narrowed below, so the sensor-data
            // condition there does not affect the lock control.
            controllable = showThumb ? providerOk : false;
            if ((dirtyFlags & 0x5e6L) != 0) {
                if (controllable) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
        }
        if ((dirtyFlags & 0x400000L) != 0) {
            // For the status fallback, providerOk also requires sensor data, and 0x40000 then
            // allows its status info to be read.
            if (!hasSensorData) {
                providerOk = false;
            }
            if ((dirtyFlags & 0x400000L) != 0) {
                if (providerOk) {
                    dirtyFlags |= 0x40000L;
                }
                else {
                    dirtyFlags |= 0x20000L;
                }
            }
        }
        else {
            providerOk = false;
        }
        if ((dirtyFlags & 0x482L) != 0) {
            if (unlockedOrUnlocking) {
                lockChecked = true;
            }
        }
        else {
            lockChecked = false;
        }
        if ((dirtyFlags & 0x40000L) != 0 && configSensorData != null) {
            // read config.getSensorData().getStatusInfo()
            statusInfo = configSensorData.getStatusInfo();
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            if (config != null) {
                configLockState = config.getLockState();
            }
            // A null lock state counts as 0, so with no state, or a value of 0 or less, the lock
            // stays disabled even when controllable.
            if ((configLockState != null ? configLockState.getValue() : 0) <= 0) {
                lockStatePositive = false;
            }
        }
        else {
            lockStatePositive = false;
        }
        // Example: with the config initialized, not dashboard-unlocked, no provider error and lock
        // state value 1, showThumb, controllable and lockStatePositive are all true, so enabled is
        // true.
        enabled = (dirtyFlags & 0x5e6L) != 0 ? (controllable ? lockStatePositive : false) : false;
        if ((dirtyFlags & 0x400000L) != 0) {
            if (!providerOk) {
                // A provider error or missing sensor data gives an empty fallback string rather
                // than the status info.
                statusInfo = "";
            }
        }
        else {
            statusInfo = null;
        }
        if ((dirtyFlags & 0x70fL) != 0) {
            // without a status text the sensor's status info is shown
            if (statusGetNull) {
                statusGet = statusInfo;
            }
        }
        else {
            statusGet = null;
        }
        if ((dirtyFlags & 0x462L) != 0) {
            // 0x462 refreshes the thumb on config, its properties 80 and 44, or invalidation;
            // provider changes never reach it because showThumb ignores the provider.
            this.nukLock.setShowThumb(showThumb);
        }
        if ((dirtyFlags & 0x5e6L) != 0) {
            CellConfigHelper.SetEnabled(this.nukLock, enabled);
        }
        if ((dirtyFlags & 0x482L) != 0) {
            // Unlocked, Unlocking and Opening give a checked lock; every other state gives an
            // unchecked one.
            DoorlockView.SetCheckedSilently(this.nukLock, lockChecked);
        }
        if ((dirtyFlags & 0x412L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if ((dirtyFlags & 0x70fL) != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, statusGet);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
