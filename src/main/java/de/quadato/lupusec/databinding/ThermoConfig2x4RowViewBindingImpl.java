/*
 * Binds one thermostat row of a dashboard settings screen to three observable inputs: a
 * ThermoConfig, a SensorDataProvider and an ObservableBoolean tracking flag. The setters and
 * onFieldChange only record what changed as bits in mDirtyFlags and request a rebind.
 * executeBindings later takes a snapshot of those bits and clears them, derives texts, switch
 * states and a shutter-bar position, and writes only to views whose mask bits are set. Bits below
 * 0x1000 are inputs; higher bits are set inside executeBindings to remember which side of each
 * null or state test was taken, so getters run only when their result is used. The constructor
 * calls invalidateAll so the first pass fills every view.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

public class ThermoConfig2x4RowViewBindingImpl extends ThermoConfig2x4RowViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout view IDs to slots 7 to 13 of the bindings array. Slots 0 to 6 hold views the
        // layout marks for binding by tag, and the constructor clears those tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.col1Guideline, 9);
        sViewsWithIds.put(R.id.col2Guideline, 10);
        sViewsWithIds.put(R.id.col3Guideline, 11);
        sViewsWithIds.put(R.id.imgInfo, 7);
        sViewsWithIds.put(R.id.row1GuidelineBottom, 12);
        sViewsWithIds.put(R.id.row2guidelineTop, 13);
        sViewsWithIds.put(R.id.sclSetpoint, 8);
    }

    public ThermoConfig2x4RowViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the size of the bindings array, one slot for each view index 0 to 13 that the next
        // constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public ThermoConfig2x4RowViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observables that can be registered, matching local ids 0, 1 and 2
        // used by the setters and onFieldChange. Each cast depends on the slot order fixed by
        // sViewsWithIds and the layout.
        super(bindingComponent, root, 3
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[8]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[6]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[0]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar) bindings[5]
            );
        // Clears the tags that mapBindings used to find these seven views.
        this.swbSetpoint.setTag(null);
        this.thermoRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtSetpoint.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        this.vsbSetpoint.setTag(null);
        setRootTag(root);
        // Without this first full bind, no view would show anything until a variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 is the catch-all bit: every view mask in executeBindings contains it, so
                // the next pass recomputes and writes everything. Plain assignment also drops the
                // all-ones value from the field initializer.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, input or catch-all, means a bind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes a variable by its id: 37 goes to setConfig, 152 to setProvider and 207 to
        // setTracking. Any other id returns false, which tells the caller this layout does not
        // take that variable.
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
        // Registers the config under local id 0, so its property changes reach onFieldChange case
        // 0. Bit 0x1 is in every config-based view mask, so replacing the object refreshes all of
        // them.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // The provider uses local id 1 and bit 0x2. Among the view masks, only 0xd83 and 0xd87
        // contain 0x2, so only the switch and shutter enabled states react.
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
        // Tracking uses local id 2 and bit 0x4. That bit reaches the setpoint text and bar
        // (0x845), the shutter thumb (0x985) and the shutter enabled state (0xd87).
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
        // Dispatches a change by the local id given at registration. Returning true makes the
        // framework schedule a rebind; false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig Config, int fieldId) {
        // Field id 0 means the whole object changed, so every config view is marked. Each other id
        // sets one bit that reaches only its views: 0x8 the name, 0x10 the main status, 0x20 the
        // sub status and 0x40 the setpoint text and bar. 0x80 and 0x100 reach the thumb and
        // enabled states, and 0x200 reaches the switch checked state.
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
        else if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 174) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        // Field 64 sets 0x400. Among the view masks, only the enabled-state masks 0xd83 and 0xd87
        // contain that bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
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
        long dirtyFlags = 0;
        // Takes the snapshot and clears it under the lock the setters use. A change that arrives
        // during this pass therefore marks bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads each variable once, so the whole pass works from the same references even if a
        // setter runs meanwhile.
        de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig config = mConfig;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;
        androidx.databinding.ObservableBoolean tracking = mTracking;
        boolean shutterEnabled = true;
        boolean configPresent;
        boolean configMissing;

        // Records in high bits which side of each config null test applies, so later blocks call
        // getters only on the non-null side. For example, a dirty 0x10 with a non-null config sets
        // 0x10000, which later allows getMainText.
        if ((dirtyFlags & 0xfffL) != 0) {
            if ((dirtyFlags & 0xf83L) != 0) {
                configPresent = config != null;
                if((dirtyFlags & 0x410000d83L) != 0) {
                    if(configPresent) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0xa01L) != 0) {
                    if(configPresent) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }
            }
            else {
                configPresent = false;
            }

            if ((dirtyFlags & 0x87dL) != 0) {
                configMissing = config == null;
                if((dirtyFlags & 0x811L) != 0) {
                    if(configMissing) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                if((dirtyFlags & 0x845L) != 0) {
                    // A missing config sets 0x2000000 and 0x2000000000, leading to a blank
                    // setpoint text and bar position 0. A present config sets 0x1000000 and
                    // 0x1000000000 instead, so the setpoint is read.
                    if(configMissing) {
                            dirtyFlags |= 0x2000000L;
                            dirtyFlags |= 0x2000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                            dirtyFlags |= 0x1000000000L;
                    }
                }
                if((dirtyFlags & 0x809L) != 0) {
                    if(configMissing) {
                            dirtyFlags |= 0x8000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000L;
                    }
                }
                if((dirtyFlags & 0x821L) != 0) {
                    if(configMissing) {
                            dirtyFlags |= 0x20000000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000000L;
                    }
                }
            }
            else {
                configMissing = false;
            }
        }
        else {
            configPresent = false;
            configMissing = false;
        }

        boolean trackingActive;
        // A null tracking flag counts as not tracking. Its branch bits later choose between the
        // tracking and non-tracking results for the bar position, enabled state, setpoint text and
        // thumb.
        if ((dirtyFlags & 0xd87L) != 0) {
            if (tracking != null) {
                trackingActive = tracking.get();
            }
            else {
                trackingActive = false;
            }
            if((dirtyFlags & 0x80000000000L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0xd87L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
            if((dirtyFlags & 0x8000000L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
            }
            if((dirtyFlags & 0x985L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }
        }
        else {
            trackingActive = false;
        }

        float setpoint;
        boolean setpointUnset;
        String subText;
        String name;
        String mainText;
        if ((dirtyFlags & 0x15001010000L) != 0) {
            if ((dirtyFlags & 0x1001000000L) != 0) {
                if (config != null) {
                    // A null config yields 0.0, which is not the unset marker, so the unset branch
                    // is never taken without a config.
                    setpoint = config.getSetpoint();
                }
                else {
                    setpoint = 0.0f;
                }
                // a setpoint of -1 means no setpoint is set
                setpointUnset = setpoint == -1.0f;
                // An unset setpoint selects the tracking text (0x8000000) over the formatted value
                // (0x4000000). The next test makes the same choice for the bar position.
                if((dirtyFlags & 0x1000000000L) != 0) {
                    if(setpointUnset) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                if((dirtyFlags & 0x1000000L) != 0) {
                    if(setpointUnset) {
                            dirtyFlags |= 0x80000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000000L;
                    }
                }
            }
            else {
                setpoint = 0.0f;
                setpointUnset = false;
            }
            // Each getter runs only when its present-side bit was set above; otherwise the value
            // stays null.
            subText = (dirtyFlags & 0x10000000000L) != 0 && config != null ? config.getSubText() : null;
            name = (dirtyFlags & 0x4000000000L) != 0 && config != null ? config.getName() : null;
            mainText = (dirtyFlags & 0x10000L) != 0 && config != null ? config.getMainText() : null;
        }
        else {
            name = null;
            mainText = null;
            subText = null;
            setpoint = 0.0f;
            setpointUnset = false;
        }

        // A missing config shows empty text rather than null. When the view mask is clear, the
        // value is unused and reset to null.
        if ((dirtyFlags & 0x811L) != 0) {
            if(configMissing) {
                    mainText = "";
            }
        }
        else {
            mainText = null;
        }

        if ((dirtyFlags & 0x809L) != 0) {
            if(configMissing) {
                    name = "";
            }
        }
        else {
            name = null;
        }

        if ((dirtyFlags & 0x821L) != 0) {
            if(configMissing) {
                    subText = "";
            }
        }
        else {
            subText = null;
        }

        int shutterPosition;
        String setpointText;
        if ((dirtyFlags & 0x40004000000L) != 0) {
            if (config != null) {
                setpoint = config.getSetpoint();
            }
            if ((dirtyFlags & 0x40000000000L) != 0) {
                // Two bar steps per degree above 5.0: 21.5 gives round(16.5 * 2) = 33, and 5.0
                // gives 0.
                shutterPosition = Math.round((setpoint - 5.0f) * 2.0f);
            }
            else {
                shutterPosition = 0;
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                // Locale.US keeps a dot as the decimal separator on every device, so 21.5 becomes
                // 21.5 followed by a degree sign.
                setpointText = String.format(java.util.Locale.US, "%.1f\u00b0", setpoint);
            }
            else {
                setpointText = null;
            }
        }
        else {
            setpointText = null;
            shutterPosition = 0;
        }

        String trackingText;
        if ((dirtyFlags & 0x80008000000L) != 0) {
            // Repeats the tracking read and branch bits for the case where only the
            // setpoint-dependent bits, not the earlier masks, were set.
            if (tracking != null) {
                trackingActive = tracking.get();
            }
            if((dirtyFlags & 0x80000000000L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0xd87L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
            if((dirtyFlags & 0x8000000L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
            }
            if((dirtyFlags & 0x985L) != 0) {
                if(trackingActive) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }
            if ((dirtyFlags & 0x8000000L) != 0) {
                // For an unset setpoint, the text is OFF while tracking is active and otherwise
                // the LanguageAdapter result for a fixed key.
                trackingText = trackingActive ? "OFF" : LanguageAdapter.Parse("{EXEC_NULL}");
            }
            else {
                trackingText = null;
            }
        }
        else {
            trackingText = null;
        }

        if ((dirtyFlags & 0x1000000000L) != 0) {
            if(setpointUnset) {
                    // Only an unset setpoint swaps in the tracking text; a set one keeps the
                    // formatted value.
                    setpointText = trackingText;
            }
        }
        else {
            setpointText = null;
        }

        // A missing config blanks the setpoint text; null means the view is not written this pass.
        String setpointLabel = (dirtyFlags & 0x845L) != 0 ? (configMissing ? "" : setpointText) : null;

        if ((dirtyFlags & 0x410002000L) != 0) {
            if ((dirtyFlags & 0x2000L) != 0) {
                // Recomputes the bar position from the config setpoint with the same
                // two-steps-per-degree formula.
                shutterPosition = Math.round(((config != null ? config.getSetpoint() : setpoint) - 5.0f) * 2.0f);
            }
            if ((dirtyFlags & 0x410000000L) != 0) {
                configPresent = config != null;
                if((dirtyFlags & 0x410000d83L) != 0) {
                    if(configPresent) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                if((dirtyFlags & 0xa01L) != 0) {
                    if(configPresent) {
                            dirtyFlags |= 0x80000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                    }
                }
            }
        }

        // An unset setpoint without tracking puts the bar at 24, the position a setpoint of 17.0
        // would give. While tracking, the bar uses the position computed from the config.
        int trackingPosition = (dirtyFlags & 0x80000000000L) != 0 ? (trackingActive ? shutterPosition : 24) : 0;
        if ((dirtyFlags & 0x1000000L) != 0) {
            if(setpointUnset) {
                    shutterPosition = trackingPosition;
            }
        }
        else {
            shutterPosition = 0;
        }
        // A missing config, or a pass that does not touch the setpoint views, leaves the bar at 0.
        if ((dirtyFlags & 0x845L) == 0 || configMissing) {
            shutterPosition = 0;
        }

        boolean setpointEnabled = (dirtyFlags & 0x80000000L) != 0 && config != null ? config.getSetpointEnabled() : false;
        boolean initialized;
        // initialized is read only from a non-null config; a missing config forces false below.
        if ((dirtyFlags & 0x200000L) != 0 && config != null) {
            initialized = config.getInitialized();
        }
        else {
            initialized = false;
        }
        if ((dirtyFlags & 0x410000d83L) != 0) {
            if(!configPresent) {
                    initialized = false;
            }
            if((dirtyFlags & 0x10000d83L) != 0) {
                if(initialized) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
        }
        else {
            initialized = false;
        }
        if ((dirtyFlags & 0xa01L) == 0 || !configPresent) {
            setpointEnabled = false;
        }

        long shutterThumbCheck = dirtyFlags & 0x985L;
        boolean trackingOrInitialized;
        if (shutterThumbCheck != 0) {
            // The shutter thumb is considered while tracking, or once the config is initialized.
            trackingOrInitialized = trackingActive ? true : initialized;
            if((shutterThumbCheck) != 0) {
                if(trackingOrInitialized) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
        }
        else {
            trackingOrInitialized = false;
        }

        boolean dashboardLocked;
        if ((dirtyFlags & 0x88000L) != 0) {
            // A null config counts as not unlocked, so dashboardLocked becomes true.
            dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
        }
        else {
            dashboardLocked = false;
        }

        long switchThumbCheck = dirtyFlags & 0x10000d83L;
        boolean switchShowThumb;
        if (switchThumbCheck != 0) {
            // The switch thumb shows only for an initialized config on a locked dashboard. Its
            // branch bits decide whether the provider error is read.
            switchShowThumb = initialized ? dashboardLocked : false;
            if((switchThumbCheck) != 0) {
                if(switchShowThumb) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        else {
            switchShowThumb = false;
        }

        long shutterThumbFlags = dirtyFlags & 0x985L;
        // The shutter thumb reuses dashboardLocked, forced to false unless tracking is active or
        // the config is initialized.
        if (shutterThumbFlags == 0 || !trackingOrInitialized) {
            dashboardLocked = false;
        }

        boolean switchEnabled;
        if ((dirtyFlags & 0x800000L) != 0) {
            // A null provider counts as no error, so the switch stays enabled when its thumb is
            // shown.
            switchEnabled = !(provider != null ? provider.getError() : false);
        }
        else {
            switchEnabled = false;
        }
        if ((dirtyFlags & 0x10000d83L) == 0 || !switchShowThumb) {
            switchEnabled = false;
        }

        long shutterEnabledFlags = dirtyFlags & 0xd87L;
        if (shutterEnabledFlags != 0) {
            // While tracking, the shutter bar stays enabled; otherwise it follows the switch
            // enabled state.
            if(!trackingActive) {
                    shutterEnabled = switchEnabled;
            }
        }
        else {
            shutterEnabled = false;
        }

        // Each write is guarded by the mask its value was computed under, so a change to one
        // property touches only the views that depend on it.
        if ((dirtyFlags & 0xa01L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSetpoint, setpointEnabled);
        }
        if ((dirtyFlags & 0x981L) != 0) {
            this.swbSetpoint.setShowThumb(switchShowThumb);
        }
        if ((dirtyFlags & 0xd83L) != 0) {
            CellConfigHelper.SetEnabled(this.swbSetpoint, switchEnabled);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtName, name);
        }
        if ((dirtyFlags & 0x845L) != 0) {
            // The text and the bar share mask 0x845 because both follow the setpoint, tracking and
            // config-missing logic.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtSetpoint, setpointLabel);
            CellConfigHelper.Setpoint(this.vsbSetpoint, shutterPosition);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtStatusMain, mainText);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtStatusSub, subText);
        }
        if (shutterThumbFlags != 0) {
            this.vsbSetpoint.setShowThumb(dashboardLocked);
        }
        if (shutterEnabledFlags != 0) {
            CellConfigHelper.SetEnabled(this.vsbSetpoint, shutterEnabled);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
