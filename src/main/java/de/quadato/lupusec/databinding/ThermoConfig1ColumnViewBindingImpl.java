/*
 * Binds a ThermoConfig, a SensorDataProvider and an ObservableBoolean tracking flag to a name
 * text, a setpoint text and a VerticalShutterBar in a one-column thermostat cell. The setters and
 * the onFieldChange callbacks only OR bits into dirtyFlags and ask for a rebind. executeBindings
 * later takes and clears those bits under the lock, picks a branch for each view by setting
 * further bits in its local copy, and writes only to the views whose mask matched. The constructor
 * must end with invalidateAll so that the first pass fills every view. The variable ids given to
 * setVariable select which of the three setters runs.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

import java.util.Locale;

//CHECKSTYLE:OFF
public class ThermoConfig1ColumnViewBindingImpl extends ThermoConfig1ColumnViewBinding {

    /**
     * Null, so mapBindings is told there are no included layouts and no extra id-only views to
     * collect.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public ThermoConfig1ColumnViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns an array of 4 views, which the next constructor
        // unpacks by index 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}
    public ThermoConfig1ColumnViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields, matching registration ids 0, 1 and 2 used
        // by setConfig, setProvider and setTracking.
        super(bindingComponent, root, 3
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[0]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar) bindings[3]
            );
        // Clears the tags that mapBindings used to locate these views, now that the views are held
        // in fields.
        this.thermoRoot.setTag(null);
        this.txtName.setTag(null);
        this.txtSetpoint.setTag(null);
        this.vsbSetpoint.setTag(null);
        // Links this binding to the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Must come last: it sets the full-rebind bit, so the first executeBindings writes every
        // view even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assignment, not OR: 0x200 is a bit that no setter or change callback uses, and every
            // view mask in executeBindings (0x209, 0x235, 0x215, 0x2c5, 0x3c7) contains it, so the
            // next pass rebinds every view regardless of earlier bits.
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit means a setter or field change has not yet been applied by
            // executeBindings.
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown ids return false so the caller can tell this layout has no such variable; a
        // value of the wrong type fails in the cast with ClassCastException.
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
        // Moves the change listener to the new config under local id 0, so later property changes
        // on it arrive in onFieldChange case 0.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            // Bit 0x1 is in every view mask, so replacing the config refreshes the name, setpoint
            // text, bar value, thumb and enabled state.
            dirtyFlags |= 0x1L;
        }
        // Uses the same id 37 that setVariable maps to this setter, so observers of this binding
        // see the variable change.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // Bit 0x2 appears only in mask 0x3c7, so a new provider refreshes only the bar's
            // enabled state.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        updateRegistration(2, Tracking);
        this.mTracking = Tracking;
        synchronized(this) {
            // Bit 0x4 is in every mask except the name mask 0x209, so tracking affects the
            // setpoint text, bar value, thumb and enabled state.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(207);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration id passed to updateRegistration, so these cases must
        // match the ids used in the setters; unknown ids report no change.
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
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig ThermoConfig, int fieldId) {
        // fieldId 0 means the whole object changed and sets the same bit as setConfig. Each other
        // id sets one bit that only some masks read: 129 (0x8) reaches only the name, 174 (0x20)
        // only the setpoint text, 173 (0x10) the text and the bar value, and 80 (0x40) and 44
        // (0x80) the thumb and enabled state.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 173) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 174) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        // Returning false tells the caller that no rebind is needed for this field.
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            // Provider field 64 sets 0x100, which only mask 0x3c7 holds, so such a change
            // refreshes just the bar's enabled state.
            synchronized(this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTracking(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        // A change of the boolean's value arrives as field 0 and is handled like a new tracking
        // object.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits under the lock, so changes that arrive while this pass
        // runs set fresh bits and schedule another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig config = mConfig;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;
        androidx.databinding.ObservableBoolean tracking = mTracking;
        java.lang.String configName = null;
        boolean configIsNull = false;
        boolean trackingGet = false;
        float configSetpoint = 0f;
        boolean configSetpointIsSetPointDisableTrue = false;
        int setpointProgress = 0;
        boolean configSetpointEnabled = false;
        java.lang.String trackingText = null;
        java.lang.String setpointText = null;
        boolean configNotNull = false;

        // 0x23d is the union of the name, setpoint text and bar value masks; the config is
        // inspected here only when one of those outputs needs it.
        if ((dirtyFlags & 0x23dL) != 0) {
            if ((dirtyFlags & 0x209L) != 0) {
                    if (config != null) {
                        // read config.name
                        configName = config.getName();
                    }
            }
            // On the text and bar paths, a null config picks 0x8000 or 0x80000, which lead to an
            // empty text and a bar value of 0. A non-null config picks 0x4000 or 0x40000, which
            // lead to reading the setpoint.
            if ((dirtyFlags & 0x235L) != 0) {
                    // read config == null
                    configIsNull = ((config) == (null));
                if((dirtyFlags & 0x235L) != 0) {
                    if(configIsNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                if((dirtyFlags & 0x215L) != 0) {
                    if(configIsNull) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
            }
        }
        // 0x3c7 covers the thumb and enabled outputs; tracking is recorded as 0x2000000 when true
        // or 0x1000000 when false for the initialized check further down.
        if ((dirtyFlags & 0x3c7L) != 0) {
                if (tracking != null) {
                    // read tracking.get()
                    trackingGet = tracking.get();
                }
            if ((dirtyFlags & 0x80000000L) != 0) {
                if(trackingGet) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x800000L) != 0) {
                if(trackingGet) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x3c7L) != 0) {
                if(trackingGet) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
        }
        // Runs for a non-null config on either path; a setpoint equal to -1.0F selects the
        // tracking-based display instead of the numeric one.
        if ((dirtyFlags & 0x44000L) != 0) {
                if (config != null) {
                    // read config.setpoint
                    configSetpoint = config.getSetpoint();
                }

                // read config.setpoint == -1
                configSetpointIsSetPointDisableTrue = ((configSetpoint) == (-1.0F));
            // On the text path, -1 picks 0x800000 (text chosen by tracking), and any other value
            // picks 0x400000 (numeric text or OFF).
            if((dirtyFlags & 0x4000L) != 0) {
                if(configSetpointIsSetPointDisableTrue) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
            // On the bar path, -1 picks 0x80000000 (value chosen by tracking), and any other value
            // picks 0x40000000 (value taken from the setpoint).
            if((dirtyFlags & 0x40000L) != 0) {
                if(configSetpointIsSetPointDisableTrue) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
        }
        // 0x40400000 means a numeric setpoint on either path.
        if ((dirtyFlags & 0x40400000L) != 0) {
            if ((dirtyFlags & 0x40000000L) != 0) {
                    if (config != null) {
                        // read config.setpoint
                        configSetpoint = config.getSetpoint();
                    }
                    // bar position in half-degree steps above 5 degrees
                    setpointProgress = Math.round((configSetpoint - 5.0F) * 2.0F);
            }
            // For numeric text, setpointEnabled picks 0x8000000 (formatted value) or 0x4000000
            // (text OFF).
            if ((dirtyFlags & 0x400000L) != 0) {
                    if (config != null) {
                        // read config.setpointEnabled
                        configSetpointEnabled = config.getSetpointEnabled();
                    }
                if((dirtyFlags & 0x400000L) != 0) {
                    if(configSetpointEnabled) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
            }
        }
        // Runs once the -1 checks above have set 0x80000000 or 0x800000, so the tracking-dependent
        // choices for the -1 bar and text are made after those bits exist.
        if ((dirtyFlags & 0x80800000L) != 0) {
                if (tracking != null) {
                    // read tracking.get()
                    trackingGet = tracking.get();
                }
            if ((dirtyFlags & 0x80000000L) != 0) {
                if(trackingGet) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x800000L) != 0) {
                if(trackingGet) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x3c7L) != 0) {
                if(trackingGet) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }
            // With setpoint -1, tracking true shows OFF; otherwise the text comes from
            // LanguageAdapter.Parse with the given key.
            if ((dirtyFlags & 0x800000L) != 0) {
                    // read tracking.get() ? OFF : {EXEC_NULL}
                    trackingText = ((trackingGet) ? ("OFF") : (LanguageAdapter.Parse("{EXEC_NULL}")));
            }
        }
        // 0x9000800 joins three cases: a formatted numeric setpoint, tracking false, and the -1
        // bar with tracking true.
        if ((dirtyFlags & 0x9000800L) != 0) {
                if ((dirtyFlags & 0x8000800L) != 0) {
                        if (config != null) {
                            // read config.setpoint
                            configSetpoint = config.getSetpoint();
                        }
                    if ((dirtyFlags & 0x800L) != 0) {
                            setpointProgress = Math.round((configSetpoint - 5.0F) * 2.0F);
                    }
                    if ((dirtyFlags & 0x8000000L) != 0) {
                            // Locale.US keeps a dot as the decimal mark; a setpoint of 21.5 gives
                            // the text 21.5° and 21.46 also gives 21.5°.
                            setpointText = String.format(Locale.US, "%.1f\u00b0", configSetpoint);
                    }
                }
                // With tracking false, a non-null config sets 0x20000 so that its initialized flag
                // is read below; a null config sets 0x10000.
                if ((dirtyFlags & 0x1000000L) != 0) {
                        // read config != null
                        configNotNull = ((config) != (null));
                    if((dirtyFlags & 0x1000000L) != 0) {
                        if(configNotNull) {
                                dirtyFlags |= 0x20000L;
                        }
                        else {
                                dirtyFlags |= 0x10000L;
                        }
                    }
                }
        }

        // read tracking.get() ? setpoint progress : 24
        int trackingProgress = ((dirtyFlags & 0x80000000L) != 0) ? ((trackingGet) ? (setpointProgress) : (24)) : (0);
        // A numeric setpoint with setpointEnabled false shows OFF; outside the numeric text path
        // this text is null, and the -1 path uses trackingText instead.
        if ((dirtyFlags & 0x400000L) != 0) {
                if (!configSetpointEnabled) {
                    setpointText = "OFF";
                }
        }
        else {
                setpointText = null;
        }
        java.lang.String setpointDisplay = null;
        if ((dirtyFlags & 0x4000L) != 0) {
                setpointDisplay = ((configSetpointIsSetPointDisableTrue) ? (trackingText) : (setpointText));
        }
        int setpointValue = 0;
        if ((dirtyFlags & 0x40000L) != 0) {
                setpointValue = ((configSetpointIsSetPointDisableTrue) ? (trackingProgress) : (setpointProgress));
        }
        // A config with setpoint 21.5 and setpointEnabled true gives 21.5°; a null config gives
        // the empty string, not null.
        java.lang.String txtSetpointText = ((dirtyFlags & 0x235L) != 0) ? ((configIsNull) ? ("") : (setpointDisplay)) : (null);
        // A null config puts the bar at 0; a setpoint of 21.5 puts it at 33, from (21.5 - 5) * 2.
        int vsbSetpointValue = ((dirtyFlags & 0x215L) != 0) ? ((configIsNull) ? (0) : (setpointValue)) : (0);

        boolean configInitialized = false;
        if ((dirtyFlags & 0x20000L) != 0 && config != null) {
                // read config.initialized
                configInitialized = config.getInitialized();
        }
        // Together with the tracking check below, configInitialized ends up true when tracking is
        // on, or when tracking is off and a non-null config reports initialized.
        if ((dirtyFlags & 0x1000000L) == 0 || !configNotNull) {
                configInitialized = false;
        }
        if ((dirtyFlags & 0x3c7L) != 0) {
                if (trackingGet) {
                    configInitialized = true;
                }
            if ((dirtyFlags & 0x3c7L) != 0) {
                if(configInitialized) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
        }
        else {
                configInitialized = false;
        }
        boolean vsbSetpointShowThumb = false;
        // The thumb starts as the negation of dashboardUnlocked, with a null config counted as
        // locked, and is then forced off unless configInitialized is true.
        if ((dirtyFlags & 0x2000L) != 0) {
                // read !(config.dashboardUnlocked)
                vsbSetpointShowThumb = !((config != null) ? (config.getDashboardUnlocked()) : (false));
        }
        if ((dirtyFlags & 0x3c7L) != 0) {
                if (!configInitialized) {
                    vsbSetpointShowThumb = false;
                }
            if ((dirtyFlags & 0x3c7L) != 0) {
                if(vsbSetpointShowThumb) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }
        }
        else {
                vsbSetpointShowThumb = false;
        }
        // read !(provider.error)
        boolean providerNoError = ((dirtyFlags & 0x20000000L) != 0) ? (!((provider != null) ? (provider.getError()) : (false))) : (false);
        // The bar is enabled only when the thumb shows and the provider reports no error; a null
        // provider counts as no error. For example, tracking off with an initialized, locked
        // config and no provider error shows the thumb and enables the bar, while
        // dashboardUnlocked hides the thumb and disables the bar.
        boolean vsbSetpointEnabled = ((dirtyFlags & 0x3c7L) != 0) ? ((vsbSetpointShowThumb) ? (providerNoError) : (false)) : (false);

        // Each view is written only when its mask matched, so a change to one config field leaves
        // unrelated views untouched.
        if ((dirtyFlags & 0x209L) != 0) {
                TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if ((dirtyFlags & 0x235L) != 0) {
                TextViewBindingAdapter.setText(this.txtSetpoint, txtSetpointText);
        }
        if ((dirtyFlags & 0x215L) != 0) {
                CellConfigHelper.Setpoint(this.vsbSetpoint, vsbSetpointValue);
        }
        if ((dirtyFlags & 0x2c5L) != 0) {
                CellConfigHelper.ShowThumb(this.vsbSetpoint, vsbSetpointShowThumb);
        }
        if ((dirtyFlags & 0x3c7L) != 0) {
                CellConfigHelper.SetEnabled(this.vsbSetpoint, vsbSetpointEnabled);
        }
    }
    // dirty flag
    public long dirtyFlags = -1L;
}
//CHECKSTYLE:ON
