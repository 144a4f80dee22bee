/*
 * Implements the dimmer row binding by tracking changed inputs in a bit mask and recomputing only
 * the affected view properties. Setters and the change callbacks for the config, the provider and
 * the config's sensor data OR bits into mDirtyFlags and request a rebind. executeBindings then
 * snapshots and clears the mask and derives name, level, on state, visibility, thumb and enabled
 * values from the config, the column count and the provider. It applies them to the dimmer bar,
 * the switch and two text views. During that pass it sets extra high bits to record which way a
 * derived condition went, and later steps test those bits.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;

public class DimmerConfig1RowViewBindingImpl extends DimmerConfig1RowViewBinding {

    /**
     * Both stay null and are handed to mapBindings, which then collects no included layouts and no
     * extra id-mapped views.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public DimmerConfig1RowViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers six views into an array whose order the next constructor relies on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public DimmerConfig1RowViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the count of observable slots 0 to 3 used by updateRegistration and onFieldChange.
        // In bindings, index 0 is the root, 1 and 2 the name and status texts, 3 the scale layout,
        // 4 the switch and 5 the dimmer bar.
        super(bindingComponent, root, 4
            , (de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[3]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[4]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            );
        // Clears the tags the views carried in the layout, now that they are held in fields.
        this.ddbDimmer.setTag(null);
        this.dimmerRoot.setTag(null);
        this.sclSwitch.setTag(null);
        this.swbSwitch.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings sets every view, even before any
        // variable is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask instead of ORing into it. 0x1000 is contained in every mask
                // that guards a view update in executeBindings, so this single bit forces all of
                // them.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still due. executeBindings resets the mask to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an unknown id, so the caller learns the variable does not belong to
        // this layout. A null passed for id 136 fails when unboxed to int.
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig) variable);
        }
        else if (136 == variableId) {
            setNumColumns((Integer) variable);
        }
        else if (207 == variableId) {
            setTracking((androidx.databinding.ObservableBoolean) variable);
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
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        this.mTracking = Tracking;
    }
    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig Config) {
        // Moves the listener in slot 0 to the new config, so its property changes arrive through
        // onConfigChanged.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            // Bit 0x1 lies in every config-dependent mask, that is, every mask except the
            // column-count one 0x1010. A new config therefore recomputes name, level, on state,
            // sensor data, initialized flag and status text.
            mDirtyFlags |= 0x1L;
        }
        // Uses id 37, the same id setVariable routes to setConfig.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setNumColumns(int NumColumns) {
        this.mNumColumns = NumColumns;
        synchronized(this) {
            // Bit 0x10 appears only in the 0x1010 mask, so a column change touches just the
            // dimmer's thumb ratio and the visibility of dimmer and switch.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(136);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 2 observes the provider, so its changes reach onProviderChanged.
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // 0x4 lies in the initialized and error masks (0x1b05, 0x1845), so the switch enabled
            // state and the status text are recomputed.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number: 0 config, 1 tracking, 2 provider, 3 sensor data. A true
        // result asks for a rebind, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onConfigChanged((de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig) object, fieldId);
            case 1 :
                return onTrackingChanged((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onProviderChanged((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 3 :
                return onSensorDataChanged((de.quadato.lupusec.core.ISensorData) object, fieldId);
        }
        return false;
    }
    public final boolean onConfigChanged(de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig Config, int fieldId) {
        // fieldId 0 stands for the whole object and sets the same bit as setConfig. Each listed
        // property id sets its own bit, and unlisted ids return false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 95) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 167) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    public final boolean onTrackingChanged(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onProviderChanged(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    public final boolean onSensorDataChanged(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // Reports for the sensor data registered in slot 3 during executeBindings. 0x8 lies only
        // in the 0x1609 masks that decide sensor-data-dependent values.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Taking and zeroing the mask under the lock lets changes arriving during this pass set
        // fresh bits for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DimmerConfig config = mConfig;
        int numColumns = mNumColumns;
        SensorDataProvider provider = mProvider;
        String configName;
        int configLevel;
        boolean hasLevel;
        boolean hasSensorData;
        boolean configInitialized;
        boolean configIsOn;

        // 0x1fad is the union of the config-derived masks below. When none of its bits is set,
        // every config value falls back to null, 0 or false.
        if ((dirtyFlags & 0x1fadL) != 0) {
            if (((dirtyFlags & 0x1021L) != 0) && config != null) {
                configName = config.getName();
            } else {
                configName = null;
            }
            if ((dirtyFlags & 0x1681L) != 0) {
                if (config != null) {
                    configLevel = config.getLevel();
                } else {
                    // Without a config the level counts as 0. Since only -1 means no level,
                    // hasLevel is then true.
                    configLevel = 0;
                }
                // a level of -1 means the device has no dimmer level
                hasLevel = configLevel != -1;
                if ((dirtyFlags & 0x1601L) != 0) {
                    if (hasLevel) {
                        // These high bits record how hasLevel came out. 0x1000000 later causes the
                        // dashboard lock state to be read for the thumb steps.
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x1481L) != 0) {
                    if (hasLevel) {
                        dirtyFlags |= 0x4000000L;
                    } else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
            } else {
                configLevel = 0;
                hasLevel = false;
            }
            if (((dirtyFlags & 0x1481L) != 0) && config != null) {
                configIsOn = config.getIsOn();
            } else {
                configIsOn = false;
            }
            // The sensor data step and the later switch-thumb step share the mask 0x1609.
            long sensorDataDirty = dirtyFlags & 0x1609L;
            if (sensorDataDirty != 0) {
                ISensorData sensorData;
                if (config != null) {
                    sensorData = config.getSensorData();
                } else {
                    sensorData = null;
                }
                // Points slot 3 at whatever sensor data the config returns now, so a replaced
                // object is the one observed.
                updateRegistration(3, sensorData);
                hasSensorData = sensorData != null;
                if (sensorDataDirty != 0) {
                    if (hasSensorData) {
                        // 0x100000 makes the later step re-read the level whenever sensor data
                        // exists.
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            } else {
                hasSensorData = false;
            }
            long initializedDirty = dirtyFlags & 0x1b05L;
            if (initializedDirty != 0) {
                if (config != null) {
                    configInitialized = config.getInitialized();
                } else {
                    configInitialized = false;
                }
                if (initializedDirty != 0) {
                    if (configInitialized) {
                        // 0x4000 lets the dashboard unlock state be read only for an initialized
                        // config. Otherwise dashboardLocked stays false at that step.
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
            } else {
                configInitialized = false;
            }
        } else {
            configName = null;
            configLevel = 0;
            hasSensorData = false;
            configIsOn = false;
            hasLevel = false;
            configInitialized = false;
        }

        long numColumnsDirty = dirtyFlags & 0x1010L;
        float thumbRatio;
        boolean showSwitch;
        boolean showDimmer;
        if (numColumnsDirty != 0) {
            // Example: 3 columns give showDimmer true, a thumb ratio of 1.0 and, as 3 % 2 is 1, a
            // hidden switch. 2 columns give a hidden dimmer, a ratio of 0.0 and a shown switch. 4
            // columns show both.
            showDimmer = numColumns > 2;
            int numColumnsRemainder = numColumns % 2;
            if (numColumnsDirty != 0) {
                dirtyFlags |= showDimmer ? 0x10000L : 0x8000L;
            }
            thumbRatio = showDimmer ? 1.0f : 0.0f;
            showSwitch = numColumnsRemainder == 0;
        } else {
            showSwitch = false;
            thumbRatio = 0.0f;
            showDimmer = false;
        }

        // The provider error decides both whether the switch can be enabled and where the status
        // text comes from.
        long errorDirty = dirtyFlags & 0x1845L;
        boolean providerError;
        if (errorDirty != 0) {
            if (provider != null) {
                providerError = provider.getError();
            } else {
                providerError = false;
            }
            if (errorDirty != 0) {
                if (providerError) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
        } else {
            providerError = false;
        }

        boolean configDashboardUnlocked;
        boolean dashboardLocked;
        // Entered when sensor data exists (0x100000) or the config is initialized (0x4000).
        if ((dirtyFlags & 0x104000L) != 0) {
            if ((dirtyFlags & 0x100000L) != 0) {
                if (config != null) {
                    configLevel = config.getLevel();
                }
                hasLevel = configLevel != -1;
                if ((dirtyFlags & 0x1601L) != 0) {
                    dirtyFlags |= hasLevel ? 0x1000000L : 0x800000L;
                }
                if ((dirtyFlags & 0x1481L) != 0) {
                    dirtyFlags |= hasLevel ? 0x4000000L : 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x4000L) != 0) {
                if (config != null) {
                    configDashboardUnlocked = config.getDashboardUnlocked();
                } else {
                    configDashboardUnlocked = false;
                }
                dashboardLocked = !configDashboardUnlocked;
            } else {
                configDashboardUnlocked = false;
                dashboardLocked = false;
            }
        } else {
            configDashboardUnlocked = false;
            dashboardLocked = false;
        }

        long lockedInitializedDirty = dirtyFlags & 0x1b05L;
        boolean initializedAndLocked;
        // True only for an initialized config whose dashboard is not unlocked. Bit 0x40000 then
        // lets the provider error decide the switch state.
        if (lockedInitializedDirty != 0) {
            if (configInitialized) {
                initializedAndLocked = dashboardLocked;
            } else {
                initializedAndLocked = false;
            }
            if (lockedInitializedDirty != 0) {
                if (initializedAndLocked) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
        } else {
            initializedAndLocked = false;
        }

        long sensorLevelDirty = dirtyFlags & 0x1609L;
        boolean sensorWithLevel;
        if (sensorLevelDirty != 0) {
            if (hasSensorData) {
                sensorWithLevel = hasLevel;
            } else {
                sensorWithLevel = false;
            }
            if (sensorLevelDirty != 0) {
                dirtyFlags |= sensorWithLevel ? 0x10000000L : 0x8000000L;
            }
        } else {
            sensorWithLevel = false;
        }

        // Set when a level exists, or when sensor data with a level exists. The lock state is thus
        // also known for the thumb steps when the config is not initialized.
        if ((dirtyFlags & 0x11000000L) != 0) {
            dashboardLocked = !(config != null ? config.getDashboardUnlocked() : configDashboardUnlocked);
        }
        // The value passed to the dimmer bar becomes 0 when there is no level, so -1 never reaches
        // SetCorrectedValue.
        if ((dirtyFlags & 0x1481L) == 0 || !hasLevel) {
            configLevel = 0;
        }

        boolean switchEnabled;
        if ((dirtyFlags & 0x40000L) != 0) {
            if (provider != null) {
                providerError = provider.getError();
            }
            if ((dirtyFlags & 0x1845L) != 0) {
                if (providerError) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            // Example: initialized, locked and no provider error give an enabled switch, while a
            // provider error disables it.
            switchEnabled = !providerError;
        } else {
            switchEnabled = false;
        }
        long switchEnabledDirty = dirtyFlags & 0x1b05L;
        // Any pass where the config is not both initialized and locked ends with a disabled
        // switch.
        if (switchEnabledDirty == 0 || !initializedAndLocked) {
            switchEnabled = false;
        }
        long dimmerThumbDirty = dirtyFlags & 0x1601L;
        // The dimmer thumb shows only when a level exists and the dashboard is locked. The switch
        // thumb below additionally needs sensor data.
        boolean dimmerShowThumb = dimmerThumbDirty != 0 && hasLevel ? dashboardLocked : false;
        long switchThumbDirty = dirtyFlags & 0x1609L;
        boolean switchShowThumb = switchThumbDirty != 0 ? (sensorWithLevel ? dashboardLocked : false) : false;
        // The config's main text is taken only when the provider reported no error (0x200000).
        String statusText = (dirtyFlags & 0x200000L) != 0 && config != null ? config.getMainText() : null;
        long statusTextDirty = dirtyFlags & 0x1845L;
        if (statusTextDirty != 0) {
            // on a provider error the status text is cleared
            if (providerError) {
                statusText = "";
            }
        } else {
            statusText = null;
        }

        // Each view update is guarded by the mask of its own inputs, so unchanged properties are
        // not set again.
        if (dimmerThumbDirty != 0) {
            this.ddbDimmer.setShowThumb(dimmerShowThumb);
        }
        if ((dirtyFlags & 0x1010L) != 0) {
            this.ddbDimmer.setThumbRatio(thumbRatio);
            DefaultBindingAdapters.SetVisibility(this.ddbDimmer, showDimmer);
            DefaultBindingAdapters.SetVisibility(this.sclSwitch, showSwitch);
        }
        if ((dirtyFlags & 0x1481L) != 0) {
            // Receives the level (0 when none) together with the on state, so the bar reflects
            // both.
            DimmerConfig.SetCorrectedValue(this.ddbDimmer, configLevel, configIsOn);
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            SwitchButton.SetCheckedSilently(this.swbSwitch, configIsOn);
        }
        if (switchEnabledDirty != 0) {
            CellConfigHelper.SetEnabled(this.swbSwitch, switchEnabled);
        }
        if (switchThumbDirty != 0) {
            this.swbSwitch.setShowThumb(switchShowThumb);
        }
        if ((dirtyFlags & 0x1021L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if (statusTextDirty != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, statusText);
        }
    }
    /**
     * Starts with every bit set. The constructor's invalidateAll then replaces it with 0x1000
     * before any binding runs.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
