/*
 * Keeps a thermostat dashboard row in sync with a ThermoConfig and a SensorDataProvider by
 * recording what changed in a bit mask and then recomputing only the affected views. The setters
 * and the observable callbacks routed through onFieldChange OR bits into mDirtyFlags while holding
 * the object lock, then ask for a rebind. executeBindings later takes and clears that mask, calls
 * only the getters its bits require, and pushes text, checked, thumb and enabled state to the
 * views. invalidateAll sets a bit that every mask includes, which forces a full pass.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;

public class ThermoConfig2x2RowViewBindingImpl extends ThermoConfig2x2RowViewBinding {

    /**
     * Null because this layout has no included sub-layouts for mapBindings to resolve.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the layout ids of views that have no bound expression to slots 5–8 of the bindings
     * array, matching the casts in the constructor.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imgInfo, 5);
        sViewsWithIds.put(R.id.sclSetpoint, 6);
        sViewsWithIds.put(R.id.row1GuidelineBottom, 7);
        sViewsWithIds.put(R.id.row2GuidelineTop, 8);
    }
    /**
     * Bit meanings: 0x1 config replaced, 0x2 tracking, 0x4 provider, 0x8–0x100 single config
     * fields, 0x200 provider field 64, 0x400 full invalidation. It starts at -1 (all bits set)
     * until the constructor's invalidateAll narrows it to 0x400. Every access holds the lock on
     * this.
     */
    public long mDirtyFlags = -1L;

    public ThermoConfig2x2RowViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 9-slot array: slots 5–8 come from sViewsWithIds, and slots 0–4 hold
        // the views that receive bound values.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ThermoConfig2x2RowViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the count of observable local fields: config 0, tracking 1 and provider 2, the
        // same ids that onFieldChange switches on.
        super(bindingComponent, root, 3
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[6]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[4]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[0]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            );
        // Clears the tags on the five bound views and tags the root before invalidateAll schedules
        // the first full bind.
        this.swbSetpoint.setTag(null);
        this.thermoRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, because 0x400 is part of every mask in executeBindings, so all
        // values get recomputed anyway.
        synchronized(this) {
                mDirtyFlags = 0x400L;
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
        // These ids are the same ones setConfig and setProvider pass to notifyPropertyChanged. Any
        // other id returns false, which tells the caller this layout has no such variable.
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (207 == variableId) {
            setTracking((androidx.databinding.ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config) {
        // Registers the new config as local field 0 first, so that later property changes on it
        // reach onChangeConfig. Only then does it flag and request a rebind.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean tracking) {
        // Only stores the reference: it adds no registration, dirty bit or rebind request. The 0x2
        // bit is also left out of the 0x7fd gate, so tracking never changes these views.
        this.mTracking = tracking;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. A true result means dirty bits
        // were set and a rebind is needed; unknown slots return false and are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig) object, fieldId);
            case 1 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config, int fieldId) {
        // fieldId 0 (the whole object changed) re-marks it as setConfig does. Every other id sets
        // a single bit that feeds one output; for example, 129 sets 0x8, which appears only in the
        // 0x409 and 0x439 masks, so only the name text is redone.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 129: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 121: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 194: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 174: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 80: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 44: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeTracking(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // 0x200 appears only in the 0x785 and 0x7c5 masks, so this change re-evaluates only
            // the switch's enabled state.
            case 64: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Snapshots and clears the mask under the lock, so a change that arrives during this pass
        // sets fresh bits and triggers another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig config = mConfig;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;
        boolean configNotNull = false;
        boolean configNull = false;
        java.lang.String configName = null;
        java.lang.String configMainText = null;
        boolean configSetpointEnabled = false;
        java.lang.String configSubText = null;
        boolean configInitialized = false;
        boolean setpointChecked = false;
        java.lang.String statusMainText = null;
        boolean initialized = false;
        java.lang.String nameText = null;
        java.lang.String statusSubText = null;
        boolean dashboardLocked = false;
        boolean showThumb = false;
        boolean providerNoError = false;
        boolean switchEnabled = false;

        // 0x7fd covers every input bit except tracking's 0x2.
        if ((dirtyFlags & 0x7fdL) != 0) {

            // The derived bits (0x4000, 0x8000 and so on) live only in the local copy and gate
            // which getters run below. Example: a dirty mask of 0x10 (field 121) misses 0x7c5 and
            // hits 0x439 and then 0x411, which sets 0x8000; as a result only getMainText is read
            // and only txtStatusMain is updated.
            if ((dirtyFlags & 0x7c5L) != 0) {

                    // read config != null
                    configNotNull = (config) != (null);
                if((dirtyFlags & 0x441L) != 0) {
                    if(configNotNull) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x785L) != 0) {
                    if(configNotNull) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
            }
            if ((dirtyFlags & 0x439L) != 0) {

                    // read config == null
                    configNull = (config) == (null);
                if((dirtyFlags & 0x411L) != 0) {
                    if(configNull) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if((dirtyFlags & 0x409L) != 0) {
                    if(configNull) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                if((dirtyFlags & 0x421L) != 0) {
                    if(configNull) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
            }
        }
        // Each getter runs only when its derived bit is set, and still checks config for null,
        // because the bits came from separate tests.
        if ((dirtyFlags & 0x200000L) != 0) {

                if (config != null) {
                    // read config.name
                    configName = config.getName();
                }
        }
        if ((dirtyFlags & 0x8000L) != 0) {

                if (config != null) {
                    // read config.mainText
                    configMainText = config.getMainText();
                }
        }
        if ((dirtyFlags & 0x4000L) != 0) {

                if (config != null) {
                    // read config.setpointEnabled
                    configSetpointEnabled = config.getSetpointEnabled();
                }
        }
        if ((dirtyFlags & 0x800000L) != 0) {

                if (config != null) {
                    // read config.subText
                    configSubText = config.getSubText();
                }
        }
        if ((dirtyFlags & 0x40000L) != 0) {

                if (config != null) {
                    // read config.initialized
                    configInitialized = config.getInitialized();
                }
        }

        if ((dirtyFlags & 0x441L) != 0) {

                // read config != null ? config.setpointEnabled : false
                setpointChecked = ((configNotNull) ? (configSetpointEnabled) : (false));
        }
        // A null config shows an empty string instead of leaving the previous text in place.
        if ((dirtyFlags & 0x411L) != 0) {

                // read config == null ? "" : config.mainText
                statusMainText = ((configNull) ? ("") : (configMainText));
        }
        if ((dirtyFlags & 0x785L) != 0) {

                // read config != null ? config.initialized : false
                initialized = ((configNotNull) ? (configInitialized) : (false));
                // 0x1000 lets dashboardUnlocked be read only when initialized is true, which in
                // turn requires a non-null config.
                if(initialized) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
        }
        if ((dirtyFlags & 0x409L) != 0) {

                // read config == null ? "" : config.name
                nameText = ((configNull) ? ("") : (configName));
        }
        if ((dirtyFlags & 0x421L) != 0) {

                // read config == null ? "" : config.subText
                statusSubText = ((configNull) ? ("") : (configSubText));
        }
        if ((dirtyFlags & 0x1000L) != 0) {

                // read !config.dashboardUnlocked
                dashboardLocked = !((config != null) ? (config.getDashboardUnlocked()) : (false));
        }
        // showThumb is true only when the config is initialized and the dashboard is not unlocked.
        // Only then does 0x100000 allow the provider's error flag to be read.
        if ((dirtyFlags & 0x785L) != 0) {

                // read initialized ? !config.dashboardUnlocked : false
                showThumb = ((initialized) ? (dashboardLocked) : (false));
                if(showThumb) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
        }
        // A null provider counts as having no error.
        if ((dirtyFlags & 0x100000L) != 0) {

                // read !provider.error
                providerNoError = !((provider != null) ? (provider.getError()) : (false));
        }
        // Example: initialized true, unlocked false, error false gives true. If unlocked is true,
        // showThumb is false, so the switch is disabled without reading the provider.
        if ((dirtyFlags & 0x785L) != 0) {

                // read showThumb ? !provider.error : false
                switchEnabled = ((showThumb) ? (providerNoError) : (false));
        }

        if ((dirtyFlags & 0x441L) != 0) {
            // Reapplied when the config is replaced, when its 0x40 field changes, or on full
            // invalidation.
            de.quadato.common.views.switchbutton.SwitchButton.SetCheckedSilently(this.swbSetpoint, setpointChecked);
        }
        // 0x581 leaves out the provider bits because showThumb depends only on config fields.
        if ((dirtyFlags & 0x581L) != 0) {
            this.swbSetpoint.setShowThumb(showThumb);
        }
        if ((dirtyFlags & 0x785L) != 0) {
            de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper.SetEnabled(this.swbSetpoint, switchEnabled);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtName, nameText);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtStatusMain, statusMainText);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtStatusSub, statusSubText);
        }
    }
}
