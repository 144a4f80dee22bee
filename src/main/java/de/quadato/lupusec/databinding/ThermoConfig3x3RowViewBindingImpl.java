/*
 * Drives one row view, made of a name text, two status texts, a setpoint label, two switches and a
 * vertical shutter bar, from three bound inputs: a ThermoConfig, a SensorDataProvider and an
 * ObservableBoolean tracking flag. Setters and observable callbacks only set bits in mDirtyFlags
 * and request a rebind. executeBindings later snapshots and clears those bits under the object
 * lock, derives every view value from the current inputs, and writes only the views whose inputs
 * changed. Bits 0x1 to 0x800 mark single inputs, 0x1000 marks a full refresh, and all higher bits
 * exist only in the local copy inside executeBindings, where they record which side of each
 * condition was taken.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;

import java.util.Locale;

public class ThermoConfig3x3RowViewBindingImpl extends ThermoConfig3x3RowViewBinding {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 8 to 16 of the bindings array; slots 0 to 7 hold the views that carry
     * binding expressions and are found by their tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.quadato.lupusec.R.id.imgInfo, 8);
        sViewsWithIds.put(de.quadato.lupusec.R.id.sclSetpoint, 9);
        sViewsWithIds.put(de.quadato.lupusec.R.id.sclSchedule, 10);
        sViewsWithIds.put(de.quadato.lupusec.R.id.col1Guideline, 11);
        sViewsWithIds.put(de.quadato.lupusec.R.id.col2Guideline, 12);
        sViewsWithIds.put(de.quadato.lupusec.R.id.row1GuidelineBottom, 13);
        sViewsWithIds.put(de.quadato.lupusec.R.id.row2GuidelineTop, 14);
        sViewsWithIds.put(de.quadato.lupusec.R.id.row2GuidelineBottom, 15);
        sViewsWithIds.put(de.quadato.lupusec.R.id.row3GuidelineTop, 16);
    }
    /**
     * Starts at -1, so every bit is set until the constructor's invalidateAll narrows it to the
     * full-refresh bit.
     */
    public long mDirtyFlags = -1L;
    public ThermoConfig3x3RowViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: 8 tagged views plus the 9 views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public ThermoConfig3x3RowViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots, matching registration indexes 0, 1 and 2 and
        // the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[10]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[9]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[5]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[4]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[0]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[6]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar) bindings[7]
            );
        // Clears the binding tags that mapBindings used to locate these views.
        this.swbSchedule.setTag(null);
        this.swbSetpoint.setTag(null);
        this.thermoRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtSetpoint.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        this.vsbSetpoint.setTag(null);
        setRootTag(root);
        // Forces the first pass to write every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1000 is part of every mask that guards a view write in executeBindings, so
                // this one bit refreshes everything.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any input or refresh bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 37, 152 and 207 route to config, provider and tracking; any other id leaves
        // the binding unchanged and returns false.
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

    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config) {
        // Slot 0 must match case 0 in onFieldChange, so later property changes of this config
        // reach markConfigDirty.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that the config variable was replaced.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 1 pairs with case 1 in onFieldChange.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        // Slot 2 pairs with case 2 in onFieldChange.
        updateRegistration(2, Tracking);
        this.mTracking = Tracking;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(207);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The registration slot picks the mark method; a true result means a dirty bit was set and
        // a rebind follows.
        switch (localFieldId) {
            case 0 :
                return markConfigDirty((de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig) object, fieldId);
            case 1 :
                return markProviderDirty((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return markTrackingDirty((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    // Maps a changed property of the config to its dirty flag
    public final boolean markConfigDirty(de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config, int fieldId) {
        // Field id 0 means the whole object changed, which sets the same bit as setConfig.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Each property gets its own bit so only its dependents refresh: 0x8 gates the name, 0x10
        // the main text, 0x20 the sub text, 0x40 the setpoint switch, 0x80 and 0x100 the thumbs
        // and enabled states, 0x200 the schedule switch and 0x400 the setpoint label and bar
        // position.
        if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 174) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 162) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 64 sets 0x800, which appears only in the masks 0x1983 and 0x1987, so a provider change
     * touches only switch and shutter-bar enablement.
     */
    public final boolean markProviderDirty(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    public final boolean markTrackingDirty(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        // Only a change of the whole boolean is tracked; any other field id returns false.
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
        // Snapshot and clear under the lock: a change arriving mid-pass sets fresh bits and leads
        // to another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once so the whole pass works on one consistent set of inputs.
        ThermoConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        ObservableBoolean tracking = mTracking;
        // Stays true when tracking is on, so the shutter bar is enabled regardless of the
        // switches.
        boolean shutterBarEnabled = true;
        boolean hasConfig;
        String configSubText;
        boolean configIsNull;
        String configName;
        String configMainText;

        // 0x1fff covers every input bit plus the refresh bit; with none set, all derived values
        // fall back to null or false.
        if ((dirtyFlags & 0x1fffL) != 0) {
                if ((dirtyFlags & 0x1bc3L) != 0) {
                        hasConfig = config != null;
                        // Records which branch later steps need: 0x100000 means read the
                        // initialized state, 0x80000 means treat it as false because there is no
                        // config.
                        if((dirtyFlags & 0x808001983L) != 0) {
                            if(hasConfig) {
                                    dirtyFlags |= 0x100000L;
                            }
                            else {
                                    dirtyFlags |= 0x80000L;
                            }
                        }
                        if((dirtyFlags & 0x1041L) != 0) {
                            if(hasConfig) {
                                    dirtyFlags |= 0x40000000L;
                            }
                            else {
                                    dirtyFlags |= 0x20000000L;
                            }
                        }
                        if((dirtyFlags & 0x1201L) != 0) {
                            if(hasConfig) {
                                    dirtyFlags |= 0x100000000L;
                            }
                            else {
                                    dirtyFlags |= 0x80000000L;
                            }
                        }
                }
                else {
                        hasConfig = false;
                }
                // Each text getter runs only when its own bit or the refresh bit is set; the
                // matching setText further down uses the same mask, so a null here is never
                // written when the mask is clear.
                if ((dirtyFlags & 0x1021L) != 0 && config != null) {
                        configSubText = config.getSubText();
                }
                else {
                        configSubText = null;
                }
                if ((dirtyFlags & 0x1009L) != 0 && config != null) {
                        configName = config.getName();
                }
                else {
                        configName = null;
                }
                if ((dirtyFlags & 0x1011L) != 0 && config != null) {
                        configMainText = config.getMainText();
                }
                else {
                        configMainText = null;
                }
                // A null config routes the label to an empty string and the bar to 0; otherwise
                // 0x800000 and 0x2000000000 request the setpoint for the bar position and the
                // label.
                if ((dirtyFlags & 0x1405L) != 0) {
                        configIsNull = config == null;
                    if((dirtyFlags & 0x1405L) != 0) {
                        if(configIsNull) {
                                dirtyFlags |= 0x1000000L;
                                dirtyFlags |= 0x4000000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                                dirtyFlags |= 0x2000000000L;
                        }
                    }
                }
                else {
                        configIsNull = false;
                }
        }
        else {
                configSubText = null;
                configName = null;
                configMainText = null;
                hasConfig = false;
                configIsNull = false;
        }
        boolean trackingGet;
        if ((dirtyFlags & 0x1987L) != 0) {
                if (tracking != null) {
                    trackingGet = tracking.get();
                }
                else {
                    trackingGet = false;
                }
                if((dirtyFlags & 0x10000000000L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x1987L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                if((dirtyFlags & 0x4000000L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x400000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000L;
                    }
                }
                if((dirtyFlags & 0x1185L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x1000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000000L;
                    }
                }
        }
        else {
                trackingGet = false;
        }
        float configSetpoint;
        boolean setpointUnset;
        // The setpoint is read when either the position branch or the label branch is live; a
        // missing config reads as 0.
        if ((dirtyFlags & 0x2000800000L) != 0) {
                if (config != null) {
                    configSetpoint = config.getSetpoint();
                }
                else {
                    configSetpoint = 0f;
                }
                // a setpoint of -1 means no setpoint is set
                setpointUnset = configSetpoint == -1f;
            // An unset setpoint routes the label to the tracking text (0x4000000), any other value
            // to the formatted number (0x2000000).
            if((dirtyFlags & 0x2000000000L) != 0) {
                if(setpointUnset) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
            // An unset setpoint routes the bar position to the tracking-dependent value
            // (0x10000000000), any other value to the formula (0x8000000000).
            if((dirtyFlags & 0x800000L) != 0) {
                if(setpointUnset) {
                        dirtyFlags |= 0x10000000000L;
                }
                else {
                        dirtyFlags |= 0x8000000000L;
                }
            }
        }
        else {
                configSetpoint = 0f;
                setpointUnset = false;
        }
        int setpointProgress;
        String setpointText;
        if ((dirtyFlags & 0x8002000000L) != 0) {
                if (config != null) {
                    configSetpoint = config.getSetpoint();
                }
                if ((dirtyFlags & 0x8000000000L) != 0) {
                    // Each half degree above 5 is one step, rounded half up: 21.5 gives 33, 5.0
                    // gives 0, 20.25 gives 30.5 and then 31.
                    setpointProgress = Math.round((configSetpoint - 5.0f) * 2.0f);
                }
                else {
                    setpointProgress = 0;
                }
            if ((dirtyFlags & 0x2000000L) != 0) {
                    // Locale.US keeps a dot as separator on any device: 21.5 shows as "21.5°" and
                    // 21 as "21.0°".
                    setpointText = String.format(Locale.US, "%.1f°", configSetpoint);
            }
            else {
                    setpointText = null;
            }
        }
        else {
                setpointText = null;
                setpointProgress = 0;
        }
        String trackingText;
        // Re-reads tracking here because this block can run when the earlier tracking block was
        // skipped.
        if ((dirtyFlags & 0x10004000000L) != 0) {
                if (tracking != null) {
                    trackingGet = tracking.get();
                }
                if((dirtyFlags & 0x10000000000L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x1987L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                if((dirtyFlags & 0x4000000L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x400000000L;
                    }
                    else {
                            dirtyFlags |= 0x200000000L;
                    }
                }
                if((dirtyFlags & 0x1185L) != 0) {
                    if(trackingGet) {
                            dirtyFlags |= 0x1000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000000L;
                    }
                }
            if ((dirtyFlags & 0x4000000L) != 0) {
                    // With tracking on the label reads "OFF"; otherwise it is the text
                    // LanguageAdapter.Parse returns for this key.
                    trackingText = trackingGet ? "OFF" : LanguageAdapter.Parse("{EXEC_NULL}");
            }
            else {
                    trackingText = null;
            }
        }
        else {
                trackingText = null;
        }
        // Only for an unset setpoint does the tracking text replace the label.
        if ((dirtyFlags & 0x2000000000L) != 0) {
                if (setpointUnset) {
                    setpointText = trackingText;
                }
        }
        else {
                setpointText = null;
        }
        // A missing config yields an empty label, so the view shows nothing rather than keeping
        // the old text.
        String setpointLabel = (dirtyFlags & 0x1405L) != 0 ? (configIsNull ? "" : setpointText) : null;
        if ((dirtyFlags & 0x808004000L) != 0) {
                if ((dirtyFlags & 0x4000L) != 0) {
                    // With tracking on and the setpoint unset, the position is recomputed with the
                    // same formula from the stored setpoint.
                    setpointProgress = Math.round(((config != null ? config.getSetpoint() : configSetpoint) - 5.0f) * 2.0f);
                }
                if ((dirtyFlags & 0x808000000L) != 0) {
                        hasConfig = config != null;
                        if((dirtyFlags & 0x808001983L) != 0) {
                            if(hasConfig) {
                                    dirtyFlags |= 0x100000L;
                            }
                            else {
                                    dirtyFlags |= 0x80000L;
                            }
                        }
                        if((dirtyFlags & 0x1041L) != 0) {
                            if(hasConfig) {
                                    dirtyFlags |= 0x40000000L;
                            }
                            else {
                                    dirtyFlags |= 0x20000000L;
                            }
                        }
                        if((dirtyFlags & 0x1201L) != 0) {
                            if(hasConfig) {
                                    dirtyFlags |= 0x100000000L;
                            }
                            else {
                                    dirtyFlags |= 0x80000000L;
                            }
                        }
                }
        }
        // For an unset setpoint the position is the recomputed value while tracking and the fixed
        // value 24 when not tracking.
        int trackingProgress = (dirtyFlags & 0x10000000000L) != 0 ? (trackingGet ? setpointProgress : 24) : 0;
        if ((dirtyFlags & 0x800000L) != 0) {
                if (setpointUnset) {
                    setpointProgress = trackingProgress;
                }
        }
        else {
                setpointProgress = 0;
        }
        // A missing config puts the bar at position 0.
        int shutterProgress = (dirtyFlags & 0x1405L) != 0 ? (configIsNull ? 0 : setpointProgress) : 0;
        boolean configSetpointEnabled = (dirtyFlags & 0x40000000L) != 0 && config != null ? config.getSetpointEnabled() : false;
        boolean configScheduleEnabled = (dirtyFlags & 0x100000000L) != 0 && config != null ? config.getScheduleEnabled() : false;
        boolean configInitialized;
        if ((dirtyFlags & 0x100000L) != 0 && config != null) {
                configInitialized = config.getInitialized();
        }
        else {
                configInitialized = false;
        }
        if ((dirtyFlags & 0x808001983L) != 0) {
                // Without a config the row counts as not initialized; the result then picks
                // 0x10000 or 0x8000 for the thumb logic.
                if (!hasConfig) {
                    configInitialized = false;
                }
                if ((dirtyFlags & 0x8001983L) != 0) {
                    if (configInitialized) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
        }
        else {
                configInitialized = false;
        }
        if ((dirtyFlags & 0x1041L) == 0 || !hasConfig) {
                configSetpointEnabled = false;
        }
        if ((dirtyFlags & 0x1201L) == 0 || !hasConfig) {
                configScheduleEnabled = false;
        }
        long initializedFlags = dirtyFlags & 0x1185L;
        boolean initializedOrTracking;
        // Tracking alone is enough here, even for an uninitialized config; this decides whether
        // the bar thumb may show.
        if (initializedFlags != 0) {
                if (trackingGet) {
                    initializedOrTracking = true;
                }
                else {
                    initializedOrTracking = configInitialized;
                }
                if (initializedFlags != 0) {
                    if (initializedOrTracking) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
        }
        else {
                initializedOrTracking = false;
        }
        boolean dashboardLocked;
        if ((dirtyFlags & 0x50000L) != 0) {
                // A missing config reads as not unlocked, so it counts as locked.
                dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
        }
        else {
                dashboardLocked = false;
        }
        long switchThumbFlags = dirtyFlags & 0x8001983L;
        boolean showSwitchThumb;
        if (switchThumbFlags != 0) {
                // Switch thumbs show only for an initialized config whose dashboard is not
                // unlocked.
                if (configInitialized) {
                    showSwitchThumb = dashboardLocked;
                }
                else {
                    showSwitchThumb = false;
                }
                if (switchThumbFlags != 0) {
                    if (showSwitchThumb) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
        }
        else {
                showSwitchThumb = false;
        }
        long shutterThumbFlags = dirtyFlags & 0x1185L;
        // The bar thumb uses the lock state only when the config is initialized or tracking is on;
        // otherwise it is hidden.
        if (shutterThumbFlags == 0 || !initializedOrTracking) {
                dashboardLocked = false;
        }
        boolean switchesEnabled;
        if ((dirtyFlags & 0x400000L) != 0) {
                // Switches are enabled only while their thumbs show and the provider reports no
                // error; a null provider counts as no error.
                switchesEnabled = !(provider != null ? provider.getError() : false);
        }
        else {
                switchesEnabled = false;
        }
        // Trace: initialized config, not unlocked, no provider error, tracking off gives thumbs
        // shown and switches and bar enabled; an error then disables both.
        if ((dirtyFlags & 0x8001983L) == 0 || !showSwitchThumb) {
                switchesEnabled = false;
        }
        long shutterEnabledFlags = dirtyFlags & 0x1987L;
        // Tracking keeps the bar enabled; without tracking it follows the switches.
        if (shutterEnabledFlags != 0) {
                if (!trackingGet) {
                    shutterBarEnabled = switchesEnabled;
                }
        }
        else {
                shutterBarEnabled = false;
        }

        // Each write below is guarded by the mask of the inputs it depends on, and every mask
        // holds 0x1000, so a full refresh writes them all.
        if ((dirtyFlags & 0x1201L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSchedule, configScheduleEnabled);
        }
        if ((dirtyFlags & 0x1181L) != 0) {
            this.swbSchedule.setShowThumb(showSwitchThumb);
            this.swbSetpoint.setShowThumb(showSwitchThumb);
        }
        if ((dirtyFlags & 0x1983L) != 0) {
            CellConfigHelper.SetEnabled(this.swbSchedule, switchesEnabled);
            CellConfigHelper.SetEnabled(this.swbSetpoint, switchesEnabled);
        }
        if ((dirtyFlags & 0x1041L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSetpoint, configSetpointEnabled);
        }
        if ((dirtyFlags & 0x1009L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if ((dirtyFlags & 0x1405L) != 0) {
            TextViewBindingAdapter.setText(this.txtSetpoint, setpointLabel);
            CellConfigHelper.Setpoint(this.vsbSetpoint, shutterProgress);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, configMainText);
        }
        if ((dirtyFlags & 0x1021L) != 0) {
            TextViewBindingAdapter.setText(this.txtStatusSub, configSubText);
        }
        if (shutterThumbFlags != 0) {
            this.vsbSetpoint.setShowThumb(dashboardLocked);
        }
        if (shutterEnabledFlags != 0) {
            CellConfigHelper.SetEnabled(this.vsbSetpoint, shutterBarEnabled);
        }
    }
}
