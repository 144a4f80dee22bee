/*
 * Implements the dimmer binding by recording which inputs changed in a bit mask and applying only
 * the affected view updates on the next rebind. Setters and observable callbacks OR bits into
 * mDirtyFlags and request a rebind. executeBindings then takes and clears the mask under the lock,
 * reads config, provider and column count, and derives level validity, lock and error states. It
 * pushes the results into the dimmer bar, the switch and three text views. Config, provider and
 * tracking are observable slots 0, 1 and 2, so their property changes arrive through
 * onFieldChange.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;

public class DimmerConfig3RowsViewBindingImpl extends DimmerConfig3RowsViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have an id but no bound expression, together with their slots 6 to 10
        // in the bindings array; the bound views fill slots 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imgInfo, 6);
        sViewsWithIds.put(R.id.sclSwitch, 7);
        sViewsWithIds.put(R.id.switchGuidelineTop, 8);
        sViewsWithIds.put(R.id.switchGuidelineBottom, 9);
        sViewsWithIds.put(R.id.guidelineDimmerTop, 10);
    }

    public DimmerConfig3RowsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Scans the hierarchy into an 11-entry array with one slot per view, then hands it to the
        // other constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public DimmerConfig3RowsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots. Array slots are cast in the order the base
        // constructor expects, so these indexes must stay in step with sViewsWithIds.
        super(bindingComponent, root, 3
            , (de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[6]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[7]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            );
        // Clears the tags that marked the bound views during mapping, then tags the root with this
        // binding so that a later bind on the same view finds it.
        this.ddbDimmer.setTag(null);
        this.dimmerRoot.setTag(null);
        this.swbSwitch.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        setRootTag(root);
        // Marks everything pending so that the first rebind fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1000 means rebind everything, because every mask tested in executeBindings
                // includes it. The assignment replaces the mask rather than ORing into it.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, derived bits included; executeBindings resets the
            // mask to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable id to its setter and returns false for any id not listed here.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (136 == variableId) {
            setNumColumns((int) variable);
        }
        else if (207 == variableId) {
            setTracking((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig Config) {
        // Moves the change listener from the old config to the new one in slot 0, so later
        // property changes of this config reach onChangeConfig.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            // Bit 0x1 marks the whole config as replaced; every config-dependent mask in
            // executeBindings includes it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    /**
     * A plain int needs no observable registration. Bit 0x8 appears only in the thumb ratio mask
     * 0x1008.
     */
    public void setNumColumns(int NumColumns) {
        this.mNumColumns = NumColumns;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(136);
        super.requestRebind();
    }
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        this.mTracking = Tracking;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateRegistration. Returning true marks the
        // binding dirty and schedules a rebind, while false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig Config, int fieldId) {
        // fieldId 0 means every property changed, so the whole-config bit is set. Each other id
        // sets one property bit, so only its views update.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // name
        if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // main text
        if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // sub text
        if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // initialized
        if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // dashboard unlocked
        if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // isOn
        if (fieldId == 95) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // level
        if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        // An error change sets 0x800, which is part of the masks for the dimmer enabled state,
        // switch enablement and both status texts.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // error
        if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTracking(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The mask is copied and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DimmerConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        int numColumns = mNumColumns;
        int configLevel;
        boolean configLevelValid;
        boolean configInitialized;
        boolean configIsOn;
        java.lang.String configName;

        // The outer mask covers every config bit, and the inner masks choose the reads each view
        // needs. For example, a level change (0x400) matches 0x1701 but not the name mask 0x1011.
        if ((dirtyFlags & 0x1f93L) != 0) {
            if ((dirtyFlags & 0x1601L) != 0 && config != null) {
                // read config.isOn
                configIsOn = config.getIsOn();
            }
            else {
                configIsOn = false;
            }
            if ((dirtyFlags & 0x1011L) != 0 && config != null) {
                // read config.name
                configName = config.getName();
            }
            else {
                configName = null;
            }
            if ((dirtyFlags & 0x1701L) != 0) {
                if (config != null) {
                    // read config.level
                    configLevel = config.getLevel();
                }
                else {
                    configLevel = 0;
                }
                // a level of -1 means there is no level
                configLevelValid = configLevel != -1;
                if ((dirtyFlags & 0x1601L) != 0) {
                    dirtyFlags |= configLevelValid ? 0x100000L : 0x80000L;
                }
                // The valid-level branch sets 0x4000000, which lets the dashboard-lock read below
                // run.
                if ((dirtyFlags & 0x1501L) != 0) {
                    dirtyFlags |= configLevelValid ? 0x4000000L : 0x2000000L;
                }
            }
            else {
                configLevel = 0;
                configLevelValid = false;
            }
            if ((dirtyFlags & 0x1983L) != 0) {
                if (config != null) {
                    // read config.initialized
                    configInitialized = config.getInitialized();
                }
                else {
                    configInitialized = false;
                }
                // An initialized config sets 0x4000, which also triggers the dashboard-lock read.
                dirtyFlags |= configInitialized ? 0x4000L : 0x2000L;
            }
            else {
                configInitialized = false;
            }
        }
        else {
            configName = null;
            configIsOn = false;
            configLevel = 0;
            configLevelValid = false;
            configInitialized = false;
        }

        boolean providerError;
        boolean providerErrorInverted;
        if ((dirtyFlags & 0x1863L) != 0) {
            if (provider != null) {
                // read provider.error
                providerError = provider.getError();
            }
            else {
                providerError = false;
            }
            if ((dirtyFlags & 0x1823L) != 0) {
                dirtyFlags |= providerError ? 0x400000L : 0x200000L;
            }
            if ((dirtyFlags & 0x1843L) != 0) {
                dirtyFlags |= providerError ? 0x1000000L : 0x800000L;
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                providerErrorInverted = !providerError;
            }
            else {
                providerErrorInverted = false;
            }
        }
        else {
            providerError = false;
            providerErrorInverted = false;
        }

        float thumbRatio;
        if ((dirtyFlags & 0x1008L) != 0) {
            // read numColumns > 2
            boolean manyColumns = numColumns > 2;
            dirtyFlags |= manyColumns ? 0x10000L : 0x8000L;
            thumbRatio = manyColumns ? 1.0f : 0.0f;
        }
        else {
            thumbRatio = 0.0f;
        }

        boolean dashboardLocked;
        // Runs when the level is valid with thumb bits dirty, or when the config is initialized. A
        // null config counts as locked, because unlocked then defaults to false.
        if ((dirtyFlags & 0x4004000L) != 0) {
            // read !config.dashboardUnlocked
            dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
        }
        else {
            dashboardLocked = false;
        }

        // An invalid level sends 0 instead of -1. For example, level -1 with isOn true becomes
        // SetCorrectedValue(bar, 0, true).
        if ((dirtyFlags & 0x1601L) == 0 || !configLevelValid) {
            configLevel = 0;
        }

        boolean initializedAndLocked;
        // This runs before dashboardLocked is masked for the thumb, so switch enablement follows
        // the lock state whatever the level is. Swapping the two steps would tie enablement to
        // level validity.
        if ((dirtyFlags & 0x1983L) != 0) {
            initializedAndLocked = configInitialized ? dashboardLocked : false;
            dirtyFlags |= initializedAndLocked ? 0x40000L : 0x20000L;
        }
        else {
            initializedAndLocked = false;
        }

        // the thumb is only shown for a valid level
        if ((dirtyFlags & 0x1501L) == 0 || !configLevelValid) {
            dashboardLocked = false;
        }

        // If only initialized or dashboardUnlocked changed, the provider block above was skipped,
        // because its mask lacks 0x80 and 0x100. The error is therefore read here so that switch
        // enablement is computed correctly.
        if ((dirtyFlags & 0x40000L) != 0) {
            if (provider != null) {
                // read provider.error
                providerError = provider.getError();
            }
            if ((dirtyFlags & 0x1823L) != 0) {
                dirtyFlags |= providerError ? 0x400000L : 0x200000L;
            }
            if ((dirtyFlags & 0x1843L) != 0) {
                dirtyFlags |= providerError ? 0x1000000L : 0x800000L;
            }
            providerErrorInverted = !providerError;
        }

        long switchEnabledFlags = dirtyFlags & 0x1983L;
        // The switch is enabled only when the config is initialized, the dashboard is locked and
        // the provider reports no error.
        boolean switchEnabled = switchEnabledFlags != 0 ? (initializedAndLocked ? providerErrorInverted : false) : false;

        java.lang.String configSubText;
        java.lang.String configMainText;
        // The texts are fetched only in the no-error branches (0x200000 for main, 0x800000 for
        // sub), so a provider error skips the config getters.
        if ((dirtyFlags & 0xa00000L) != 0) {
            configSubText = (dirtyFlags & 0x800000L) != 0 && config != null ? config.getSubText() : null;
            configMainText = (dirtyFlags & 0x200000L) != 0 && config != null ? config.getMainText() : null;
        }
        else {
            configSubText = null;
            configMainText = null;
        }

        long statusMainFlags = dirtyFlags & 0x1823L;
        java.lang.String statusMainText = null;
        if (statusMainFlags != 0) {
            // On error the text becomes an empty string; otherwise it shows the config text, which
            // is null when the config is null.
            statusMainText = providerError ? "" : configMainText;
        }
        long statusSubFlags = dirtyFlags & 0x1843L;
        java.lang.String statusSubText = null;
        if (statusSubFlags != 0) {
            statusSubText = providerError ? "" : configSubText;
        }

        if ((dirtyFlags & 0x1802L) != 0) {
            // The dimmer bar is enabled exactly when there is no provider error.
            this.ddbDimmer.setEnabled(providerErrorInverted);
        }
        if ((dirtyFlags & 0x1501L) != 0) {
            // One flag drives the thumbs of both the dimmer bar and the switch.
            this.ddbDimmer.setShowThumb(dashboardLocked);
            this.swbSwitch.setShowThumb(dashboardLocked);
        }
        if ((dirtyFlags & 0x1008L) != 0) {
            this.ddbDimmer.setThumbRatio(thumbRatio);
        }
        if ((dirtyFlags & 0x1601L) != 0) {
            // Receives the level masked above together with the on state.
            DimmerConfig.SetCorrectedValue(this.ddbDimmer, configLevel, configIsOn);
        }
        if (switchEnabledFlags != 0) {
            CellConfigHelper.SetEnabled(this.swbSwitch, switchEnabled);
        }
        if ((dirtyFlags & 0x1201L) != 0) {
            // Updated for isOn (0x200) or whole-config changes, never for a level change alone.
            SwitchButton.SetCheckedSilently(this.swbSwitch, configIsOn);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if (statusMainFlags != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, statusMainText);
        }
        if (statusSubFlags != 0) {
            TextViewBindingAdapter.setText(this.txtStatusSub, statusSubText);
        }
    }

    /**
     * Starts with every bit set; invalidateAll in the constructor replaces it with 0x1000 before
     * the first rebind.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
