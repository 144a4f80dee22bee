/*
 * Keeps the views of one group cell in step with a PssGroupsConfig and a SensorDataProvider. It
 * shows the config's name and shows at most one panel of each kind (shutter, switch or trigger)
 * according to the config's group. It allows the buttons to be pressed only when the config is
 * initialized, the dashboard is locked, a group is present and the provider reports no error.
 * Setters and observer callbacks OR bits into mDirtyFlags under a lock and request a rebind.
 * executeBindings then takes and clears those bits, reads only the getters the bits call for, and
 * updates only the views whose masks overlap them.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig.PssGroupsConfig;

public class PssGroupsConfigViewBindingImpl extends PssGroupsConfigViewBinding  {

    /**
     * Stays null because this layout includes no other layouts; it is passed unchanged to
     * mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps ids of views that have no binding expressions to their slots 12 to 18 in the
        // bindings array; slots 0 to 11 hold the views that are bound.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 12);
        sViewsWithIds.put(R.id.guidelineSwitchTop, 13);
        sViewsWithIds.put(R.id.guidelineSwitchBottom, 14);
        sViewsWithIds.put(R.id.guidelineShutterTop, 15);
        sViewsWithIds.put(R.id.guidelineShutterBottom, 16);
        sViewsWithIds.put(R.id.guidelineTriggerTop, 17);
        sViewsWithIds.put(R.id.guidelineTriggerBottom, 18);
    }

    public PssGroupsConfigViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 19 is the size of the bindings array, one slot for each view that the super
        // constructor receives.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public PssGroupsConfigViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local slots: 0 for config, 1 for provider and 2 for
        // group, matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (Guideline) bindings[16]
            , (Guideline) bindings[15]
            , (Guideline) bindings[14]
            , (Guideline) bindings[13]
            , (Guideline) bindings[18]
            , (Guideline) bindings[17]
            , (CustomImageView) bindings[12]
            , (ImageButton) bindings[9]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[7]
            , (ImageButton) bindings[4]
            , (ImageButton) bindings[3]
            , (ImageButton) bindings[5]
            , (RelativeLayout) bindings[0]
            , (ConstraintLayout) bindings[6]
            , (ConstraintLayout) bindings[2]
            , (TriggerButton) bindings[11]
            , (ConstraintLayout) bindings[10]
            , (CustomTextView) bindings[1]
            );
        // These tags are set after mapBindings has found the views, so they replace whatever tag
        // each view had; the string values are read by code outside this class.
        this.imbShutterDown.setTag("0");
        this.imbShutterPause.setTag("stop");
        this.imbShutterUp.setTag("1");
        this.imbSwitchOff.setTag("0");
        this.imbSwitchOn.setTag("1");
        this.imbSwitchToggle.setTag("2");
        this.pssGroupRoot.setTag(null);
        this.shutterLayout.setTag(null);
        this.switchLayout.setTag(null);
        this.triTrigger.setTag("trigger");
        this.triggerLayout.setTag(null);
        this.txtName.setTag(null);
        // invalidateAll must run last so that the first executeBindings refreshes every view once
        // all fields are assigned.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x1000, rather than OR-ing it, and drops any earlier bits; this is
                // harmless because 0x1000 is part of every mask that executeBindings tests, so
                // every view is refreshed.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 152 or 37, so the caller can tell that this layout
        // has no such variable.
        boolean variableSet = true;
        if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (37 == variableId) {
            setConfig((PssGroupsConfig) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Registers the new provider as observed local slot 1 before storing it, so later property
        // changes reach onChangeProvider; bit 0x2 then marks every output that depends on the
        // provider.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setConfig(@Nullable PssGroupsConfig Config) {
        // Same pattern as setProvider, using slot 0 and bit 0x1; a null config is allowed, and
        // every read in executeBindings then falls back to false or null.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a property change to the handler for the slot the object was registered under;
        // returning true asks for a rebind, and an unknown slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((PssGroupsConfig) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeGroup((IPSSGroup) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(PssGroupsConfig Config, int fieldId) {
        // fieldId 0 means the whole object changed and maps to bit 0x1. The other ids map to
        // narrower bits: 0x8 is tested only by the name mask 0x1009, and 0x20 only by masks that
        // include the dashboard-unlock mask 0x1021.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 67) {
            // Uses bit 0x4, the same bit onChangeGroup sets for a whole-group change, so this
            // config property reloads the group-dependent outputs.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
            return false;
    }
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            // Bit 0x40 is part of mask 0x1077 only, so this provider property affects only whether
            // the buttons can be pressed.
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bits 0x80 to 0x800 each feed some of the panel visibility masks: for example 0x400 is in the
     * shutter mask 0x1415 only, and 0x800 is in the trigger mask 0x1815 only.
     */
    public final boolean onChangeGroup(IPSSGroup Group, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 105) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 102) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 101) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 106) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // binding sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        PssGroupsConfig config = mConfig;
        // Working on local copies keeps one pass consistent even if a setter replaces mConfig or
        // mProvider meanwhile.
        SensorDataProvider provider = mProvider;
        // config.getDashboardUnlocked()
        boolean configDashboardUnlocked;
        // !config.getDashboardUnlocked()
        boolean cDashboardUnlockedNotConfigDashboardUnlocked;
        // config.getName()
        String configName;
        // config.getName() == null
        boolean configNameIsNull;
        // config.getInitialized()
        boolean configInitialized;

        // 0x1fff covers all change bits 0x1 to 0x1000. The bits set below, from 0x2000 up, live
        // only in this local copy and record computed booleans, so that later getters are called
        // only when their result can matter.
        if ((dirtyFlags & 0x1fffL) != 0) {
            if ((dirtyFlags & 0x1021L) != 0) {
                if (config != null) {
                    configDashboardUnlocked = config.getDashboardUnlocked();
                }
                else {
                    configDashboardUnlocked = false;
                }
                cDashboardUnlockedNotConfigDashboardUnlocked = !configDashboardUnlocked;
            }
            else {
                configDashboardUnlocked = false;
                cDashboardUnlockedNotConfigDashboardUnlocked = false;
            }
            if ((dirtyFlags & 0x1009L) != 0) {
                if (config != null) {
                    configName = config.getName();
                }
                else {
                    configName = null;
                }
                configNameIsNull = configName == null;
                if (configNameIsNull) {
                    // Bit 0x40000000 marks a null name and 0x20000000 a present one; the text
                    // shown below turns null into an empty string.
                    dirtyFlags |= 0x40000000L;
                }
                else {
                    dirtyFlags |= 0x20000000L;
                }
            }
            else {
                configName = null;
                configNameIsNull = false;
            }
            if ((dirtyFlags & 0x1ff7L) != 0) {
                if (config != null) {
                    configInitialized = config.getInitialized();
                }
                else {
                    configInitialized = false;
                }
                // Bits 0x4000 and 0x40000 record that the config is initialized, for the lock path
                // (0x1077) and the group path (0x1f95); 0x2000 and 0x20000 record the opposite.
                if ((dirtyFlags & 0x1077L) != 0) {
                    if (configInitialized) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x1f95L) != 0) {
                    if (configInitialized) {
                        dirtyFlags |= 0x40000L;
                    }
                    else {
                        dirtyFlags |= 0x20000L;
                    }
                }
            }
            else {
                configInitialized = false;
            }
        }
        else {
            configName = null;
            configDashboardUnlocked = false;
            cDashboardUnlockedNotConfigDashboardUnlocked = false;
            configInitialized = false;
            configNameIsNull = false;
        }

        // config.getGroup()
        IPSSGroup configGroup;
        // group != null
        boolean groupNotNull;
        // If only the provider changed (0x2), the dashboard flag was not read above, but the
        // config may be initialized and set 0x4000. This block then reads the flag, so the lock
        // test does not use the default false.
        if ((dirtyFlags & 0x44000L) != 0) {
            if ((dirtyFlags & 0x4000L) != 0) {
                if (config != null) {
                    configDashboardUnlocked = config.getDashboardUnlocked();
                }
                cDashboardUnlockedNotConfigDashboardUnlocked = !configDashboardUnlocked;
            }
            if ((dirtyFlags & 0x40000L) != 0) {
                if (config != null) {
                    configGroup = config.getGroup();
                }
                else {
                    configGroup = null;
                }
                // Observing the group as slot 2 makes later group property changes arrive through
                // onChangeGroup.
                updateRegistration(2, configGroup);
                groupNotNull = configGroup != null;
            }
            else {
                configGroup = null;
                groupNotNull = false;
            }
        }
        else {
            configGroup = null;
            groupNotNull = false;
        }

        // config.name != null ? config.name : ""
        String configNameOrEmpty = (dirtyFlags & 0x1009L) != 0 ? (configNameIsNull ? "" : configName) : null;

        // initialized ? !dashboardUnlocked : false
        boolean initializedLocked;
        // initializedLocked is true only when the config is initialized and the dashboard is not
        // unlocked; for example, initialized true and unlocked true gives false.
        if ((dirtyFlags & 0x1077L) != 0) {
            initializedLocked = (configInitialized) ? (cDashboardUnlockedNotConfigDashboardUnlocked) : (false);
            if (initializedLocked) {
                dirtyFlags |= 0x4000000L;
            }
            else {
                dirtyFlags |= 0x2000000L;
            }
        }
        else {
            initializedLocked = false;
        }

        // initialized ? group != null : false
        boolean initializedWithGroup;
        // The outcome is recorded once for each panel, as 0x10000, 0x1000000 or 0x10000000, so
        // each panel reads its group getter only when that panel's mask is dirty and the result is
        // true.
        if ((dirtyFlags & 0x1f95L) != 0) {
            initializedWithGroup = (configInitialized) ? (groupNotNull) : (false);
            if ((dirtyFlags & 0x1395L) != 0) {
                if (initializedWithGroup) {
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x1815L) != 0) {
                if (initializedWithGroup) {
                    dirtyFlags |= 0x1000000L;
                }
                else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x1415L) != 0) {
                if (initializedWithGroup) {
                    dirtyFlags |= 0x10000000L;
                }
                else {
                    dirtyFlags |= 0x8000000L;
                }
            }
        }
        else {
            initializedWithGroup = false;
        }

        boolean groupIsShutter;
        boolean groupIsSwitchable;
        boolean groupIsTriggerable;
        // Reads the group again because it may not have been fetched above, for example when only
        // the provider changed. The group path is then not dirty, yet initializedLocked may still
        // need to know whether a group exists.
        if ((dirtyFlags & 0x15010000L) != 0) {
            if (config != null) {
                configGroup = config.getGroup();
            }
            updateRegistration(2, configGroup);
            if ((dirtyFlags & 0x10000000L) != 0 && configGroup != null) {
                groupIsShutter = configGroup.getIsShutter();
            }
            else {
                groupIsShutter = false;
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                groupNotNull = configGroup != null;
            }
            // getIsSwitchable is read only on the switch path; a false result sets 0x800000000,
            // and only then is dimmable read.
            if ((dirtyFlags & 0x10000L) != 0) {
                if (configGroup != null) {
                    groupIsSwitchable = configGroup.getIsSwitchable();
                }
                else {
                    groupIsSwitchable = false;
                }
                if (groupIsSwitchable) {
                    dirtyFlags |= 0x1000000000L;
                }
                else {
                    dirtyFlags |= 0x800000000L;
                }
            }
            else {
                groupIsSwitchable = false;
            }
            if ((dirtyFlags & 0x1000000L) != 0 && configGroup != null) {
                groupIsTriggerable = configGroup.getIsTriggerable();
            }
            else {
                groupIsTriggerable = false;
            }
        }
        else {
            groupIsShutter = false;
            groupIsSwitchable = false;
            groupIsTriggerable = false;
        }

        // triggerable ? View.VISIBLE : View.GONE
        int triggerableViewVISIBLEViewGONE;
        // Forces triggerable to false when there is no initialized group, so the trigger panel is
        // hidden. The 0 set in the else branch is never applied, because the view update tests the
        // same mask.
        if ((dirtyFlags & 0x1815L) != 0) {
            if (!initializedWithGroup) {
                groupIsTriggerable = false;
            }
            if (groupIsTriggerable) {
                dirtyFlags |= 0x100000000L;
            }
            else {
                dirtyFlags |= 0x80000000L;
            }
            triggerableViewVISIBLEViewGONE = (groupIsTriggerable) ? (View.VISIBLE) : (View.GONE);
        }
        else {
            triggerableViewVISIBLEViewGONE = 0;
        }

        // from here on: initialized, locked and group != null
        if ((dirtyFlags & 0x1077L) != 0) {
            // From here groupNotNull means initialized, locked and a group present; a true result
            // sets 0x400000000, which allows the provider error to be read.
            if (!initializedLocked) {
                groupNotNull = false;
            }
            if (groupNotNull) {
                dirtyFlags |= 0x400000000L;
            }
            else {
                dirtyFlags |= 0x200000000L;
            }
        }
        else {
            groupNotNull = false;
        }

        // isShutter ? View.VISIBLE : View.GONE
        int isShutterViewVISIBLEViewGONE;
        // The shutter panel is shown only for an initialized group whose getIsShutter is true;
        // otherwise it is set to GONE.
        if ((dirtyFlags & 0x1415L) != 0) {
            if (!initializedWithGroup) {
                groupIsShutter = false;
            }
            if (groupIsShutter) {
                dirtyFlags |= 0x100000L;
            }
            else {
                dirtyFlags |= 0x80000L;
            }
            isShutterViewVISIBLEViewGONE = (groupIsShutter) ? (View.VISIBLE) : (View.GONE);
        }
        else {
            isShutterViewVISIBLEViewGONE = 0;
        }

        // !provider.error
        boolean providerErrorFalseTrue;
        // A null provider counts as no error, so the result is true; for example, provider error
        // true gives false.
        if ((dirtyFlags & 0x400000000L) != 0) {
            providerErrorFalseTrue = !(provider != null ? provider.getError() : false);
        }
        else {
            providerErrorFalseTrue = false;
        }

        boolean groupIsDimmable;
        // Reached only when the group is not switchable, so switchable or dimmable can be combined
        // without reading both.
        if ((dirtyFlags & 0x800000000L) != 0 && configGroup != null) {
            groupIsDimmable = configGroup.getIsDimmable();
        }
        else {
            groupIsDimmable = false;
        }
        // Makes the pressable flag false unless the lock path was evaluated and the initialized,
        // locked and group-present test passed. For example, with the dashboard unlocked it
        // becomes false even when the provider has no error.
        if ((dirtyFlags & 0x1077L) == 0 || !groupNotNull) {
            providerErrorFalseTrue = false;
        }

        // isSwitchable || isDimmable
        if ((dirtyFlags & 0x10000L) != 0) {
            // groupIsDimmable now means switchable or dimmable; when it is false, 0x200000 is set
            // and only then is the smart-light getter read.
            if (groupIsSwitchable) {
                groupIsDimmable = true;
            }
            if (groupIsDimmable) {
                dirtyFlags |= 0x400000L;
            }
            else {
                dirtyFlags |= 0x200000L;
            }
        }
        else {
            groupIsDimmable = false;
        }

        boolean groupIsSmartLight = (dirtyFlags & 0x200000L) != 0 && configGroup != null ? configGroup.getIsSmartLight() : false;

        // isSwitchable || isDimmable || isSmartLight
        boolean showSwitches = true;
        // showSwitches begins true and drops to the smart-light value only when the group is
        // neither switchable nor dimmable. Without bit 0x10000 it is false, because no initialized
        // group was found.
        if ((dirtyFlags & 0x10000L) != 0) {
            if (!groupIsDimmable) {
                showSwitches = groupIsSmartLight;
            }
        }
        else {
            showSwitches = false;
        }

        int switchesViewVISIBLEViewGONE;
        // Example: an initialized group that is not switchable, is dimmable and is not a smart
        // light gives VISIBLE, while a missing group gives GONE.
        if ((dirtyFlags & 0x1395L) != 0) {
            if (!initializedWithGroup) {
                showSwitches = false;
            }
            if (showSwitches) {
                dirtyFlags |= 0x4000000000L;
            }
            else {
                dirtyFlags |= 0x2000000000L;
            }
            switchesViewVISIBLEViewGONE = (showSwitches) ? (View.VISIBLE) : (View.GONE);
        }
        else {
            switchesViewVISIBLEViewGONE = 0;
        }

        // Each button receives the locked flag and the unlocked flag as opposite values; the pause
        // button and the trigger are not part of this update.
        if (((dirtyFlags & 0x1021L) != 0)) {
            ImageButton.ShowImageDrawable(this.imbShutterDown, cDashboardUnlockedNotConfigDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbShutterDown, configDashboardUnlocked);
            ImageButton.ShowImageDrawable(this.imbShutterUp, cDashboardUnlockedNotConfigDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbShutterUp, configDashboardUnlocked);
            ImageButton.ShowImageDrawable(this.imbSwitchOff, cDashboardUnlockedNotConfigDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbSwitchOff, configDashboardUnlocked);
            ImageButton.ShowImageDrawable(this.imbSwitchOn, cDashboardUnlockedNotConfigDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbSwitchOn, configDashboardUnlocked);
            ImageButton.ShowImageDrawable(this.imbSwitchToggle, cDashboardUnlockedNotConfigDashboardUnlocked);
            ImageButton.ShowImageDrawable2(this.imbSwitchToggle, configDashboardUnlocked);
        }
        if (((dirtyFlags & 0x1077L) != 0)) {
            // The pause button and the trigger go through CellConfigHelper.SetEnabled while the
            // other buttons use SetPressable, but all of them receive the same flag.
            ImageButton.SetPressable(this.imbShutterDown, providerErrorFalseTrue);
            CellConfigHelper.SetEnabled(this.imbShutterPause, providerErrorFalseTrue);
            ImageButton.SetPressable(this.imbShutterUp, providerErrorFalseTrue);
            ImageButton.SetPressable(this.imbSwitchOff, providerErrorFalseTrue);
            ImageButton.SetPressable(this.imbSwitchOn, providerErrorFalseTrue);
            ImageButton.SetPressable(this.imbSwitchToggle, providerErrorFalseTrue);
            CellConfigHelper.SetEnabled(this.triTrigger, providerErrorFalseTrue);
        }
        if (((dirtyFlags & 0x1415L) != 0)) {
            this.shutterLayout.setVisibility(isShutterViewVISIBLEViewGONE);
        }
        if (((dirtyFlags & 0x1395L) != 0)) {
            this.switchLayout.setVisibility(switchesViewVISIBLEViewGONE);
        }
        // Mask 0x1035 lies within 0x1077, so groupNotNull has already been narrowed to
        // initialized, locked and group present before it is passed here.
        if (((dirtyFlags & 0x1035L) != 0)) {
            this.triTrigger.setShowThumb(groupNotNull);
        }
        if (((dirtyFlags & 0x1815L) != 0)) {
            this.triggerLayout.setVisibility(triggerableViewVISIBLEViewGONE);
        }
        // configNameOrEmpty is computed under the same mask 0x1009, so it is never the null
        // placeholder when this line runs.
        if (((dirtyFlags & 0x1009L) != 0)) {
            TextViewBindingAdapter.setText(this.txtName, configNameOrEmpty);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
