/*
 * Implements the two-row dimmer cell binding by tracking changes in a bit mask and applying them
 * in one pass. Setters, and change callbacks from the observed config and provider, OR bits into
 * mDirtyFlags under the object lock and request a rebind. executeBindings later snapshots and
 * clears the mask, then reads only the config, column and provider values whose bits are set. It
 * derives intermediate results such as level validity and lock state, and writes to a view only
 * when one of that view's input bits changed. Bit 0x1000 is part of every view's mask, so
 * invalidateAll forces a full refresh.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;

public class DimmerConfig2RowsViewBindingImpl extends DimmerConfig2RowsViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These views have no binding expression and are found by id. The values are their slots
        // in the bindings array, after slots 0 to 5, which hold the bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guidelineTop2Rows, 6);
        sViewsWithIds.put(R.id.guidelineBottom, 7);
        sViewsWithIds.put(R.id.switchGuidelineBottom, 8);
        sViewsWithIds.put(R.id.sclSwitch, 9);
    }

    /**
     * Bits 0x1 to 0x800 record changed inputs, and 0x1000 means refresh everything. Higher bits
     * are set only on the local copy inside executeBindings, to remember which branch a derived
     * value took.
     */
    public long mDirtyFlags = -1L;
    public DimmerConfig2RowsViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's ten views into an array indexed as sViewsWithIds and
        // the constructor below expect.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public DimmerConfig2RowsViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields are observed: slot 0 is config, slot 1 is tracking and slot 2 is
        // provider. These match the ids used in updateRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (de.quadato.common.views.scalelayout.ScaleLayout) bindings[9]
            , (de.quadato.common.views.switchbutton.SwitchButton) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            );
        // The bound views were located through their tags; the tags are cleared once the views are
        // stored in fields.
        this.ddbDimmer.setTag(null);
        this.dimmerRoot.setTag(null);
        this.swbSwitch.setTag(null);
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x1000 alone is enough: every view mask in
                // executeBindings contains it.
                mDirtyFlags = 0x1000L;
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

    /**
     * Dispatches by variable id: 37 goes to config, 136 to the column count, 207 to tracking and
     * 152 to provider. Any other id returns false, meaning this layout has no such variable. A
     * null value for id 136 fails when it is unboxed to int.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig) variable);
        }
        else if (136 == variableId) {
            setNumColumns((int) variable);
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
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig Config) {
        // Moves the change listener from the previous config to this one, so property changes of
        // the new object arrive in onFieldChange as local field 0.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the config variable changed, then schedules
        // executeBindings.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setNumColumns(int NumColumns) {
        // An int cannot be observed, so only dirty bit 0x8 records the change. That bit drives the
        // thumb ratio and the switch visibility.
        this.mNumColumns = NumColumns;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(136);
        super.requestRebind();
    }

    @Override
    public void setTracking(@Nullable androidx.databinding.ObservableBoolean Tracking) {
        // Only stores the reference. No listener is registered and no dirty bit is set, so this
        // call alone triggers no rebind.
        this.mTracking = Tracking;
    }

    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Registers the provider as local field 2, so changes to its error state arrive through
        // onChangeProvider.
        updateRegistration(2, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a property change of an observed object by the slot it was registered under.
        // Returning true makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig) object, fieldId);
            case 1 :
                return onChangeTracking((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig Config, int fieldId) {
        // fieldId 0 means the whole object changed and sets the same bit as setConfig. Every other
        // known id sets one bit for a single property. For example, 129 sets 0x10, which only the
        // name mask 0x1011 tests, so only txtName is rewritten.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 95) {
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
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // Ids of config properties that no view uses fall through and return false, so no rebind
        // follows.
        return false;
    }
    public final boolean onChangeTracking(androidx.databinding.ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the mask under the lock, so a setter that runs during this pass
            // sets bits for the next pass and its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are copied to locals once, so the whole pass works on one consistent set
        // even if a setter replaces them meanwhile.
        de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig config = mConfig;
        int numColumns = mNumColumns;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;
        java.lang.String configName = null;
        int configLevel = 0;
        boolean configLevelValid = false;
        boolean configIsOn = false;
        boolean configInitialized = false;

        // 0x1f95 is the union of the masks that read the config. With a null config the defaults
        // above remain: null name, level 0, off, not initialized.
        if ((dirtyFlags & 0x1f95L) != 0) {
                if ((dirtyFlags & 0x1011L) != 0) {
                        // read config.name
                        if (config != null) {
                                configName = config.getName();
                        }
                }
                if ((dirtyFlags & 0x1381L) != 0) {
                        // read config.level
                        if (config != null) {
                                configLevel = config.getLevel();
                        }
                        // read config.level != -1
                        configLevelValid = configLevel != -1;
                        if ((dirtyFlags & 0x1281L) != 0) {
                            if (configLevelValid) {
                                dirtyFlags |= 0x1000000L;
                            } else {
                                dirtyFlags |= 0x800000L;
                            }
                        }
                        if ((dirtyFlags & 0x1181L) != 0) {
                            if (configLevelValid) {
                                dirtyFlags |= 0x4000000L;
                            } else {
                                dirtyFlags |= 0x2000000L;
                            }
                        }
                }
                if ((dirtyFlags & 0x1181L) != 0) {
                        // read config.isOn
                        if (config != null) {
                                configIsOn = config.getIsOn();
                        }
                }
                if ((dirtyFlags & 0x1e05L) != 0) {
                        // read config.initialized
                        if (config != null) {
                                configInitialized = config.getInitialized();
                        }
                        // Bit 0x4000 (initialized) is one of the two bits that make the lock state
                        // be read below.
                        if (configInitialized) {
                            dirtyFlags |= 0x4000L;
                        } else {
                            dirtyFlags |= 0x2000L;
                        }
                }
        }

        boolean moreThanTwoColumns = false;
        float thumbRatio = 0.0f;
        if ((dirtyFlags & 0x1008L) != 0) {
                // read numColumns > 2
                moreThanTwoColumns = numColumns > 2;
                if (moreThanTwoColumns) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
                thumbRatio = moreThanTwoColumns ? 1f : 0.0f;
        }

        boolean providerError = false;
        boolean providerNoError = false;
        if ((dirtyFlags & 0x1865L) != 0) {
                // read provider.error
                if (provider != null) {
                        // With no provider the error stays false, so the status texts are shown
                        // and the dimmer is enabled.
                        providerError = provider.getError();
                }
                if ((dirtyFlags & 0x1825L) != 0) {
                    if (providerError) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                if ((dirtyFlags & 0x1845L) != 0) {
                    if (providerError) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x1804L) != 0) {
                        providerNoError = !providerError;
                }
        }

        boolean dashboardLocked = false;
        // The lock state is needed only when the level is valid (0x1000000, for the thumbs) or the
        // config is initialized (0x4000, for the switch). A null config counts as locked.
        if ((dirtyFlags & 0x1004000L) != 0) {
                // read !config.dashboardUnlocked
                dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
        }
        // the level is only passed on when it is valid
        if ((dirtyFlags & 0x1181L) == 0 || !configLevelValid) {
                configLevel = 0;
        }

        boolean configInitializedAndLocked = false;
        if ((dirtyFlags & 0x1e05L) != 0) {
                // The switch can be enabled only for an initialized and locked config. For
                // example, initialized true with dashboardUnlocked false gives true and sets
                // 0x40000.
                configInitializedAndLocked = configInitialized ? dashboardLocked : false;
                if (configInitializedAndLocked) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
        }

        boolean showThumb = false;
        if ((dirtyFlags & 0x1281L) != 0) {
                // Thumbs are shown only for a valid level on a locked dashboard. A level of -1
                // hides them whatever the lock state.
                showThumb = configLevelValid ? dashboardLocked : false;
        }

        // When only the config changed, the first provider block ran without 0x1804 and left
        // providerNoError false. This second read recomputes it, so the switch's enabled state
        // uses the current error.
        if ((dirtyFlags & 0x40000L) != 0) {
                // read provider.error
                if (provider != null) {
                        providerError = provider.getError();
                }
                if ((dirtyFlags & 0x1825L) != 0) {
                    if (providerError) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                if ((dirtyFlags & 0x1845L) != 0) {
                    if (providerError) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                providerNoError = !providerError;
        }

        long switchEnabledFlags = dirtyFlags & 0x1e05L;
        // Example: an initialized config, a locked dashboard and no provider error enable the
        // switch; if any of the three fails, the switch is disabled.
        boolean switchEnabled = switchEnabledFlags != 0 ? (configInitializedAndLocked ? providerNoError : false) : false;

        java.lang.String configMainText = null;
        java.lang.String configSubText = null;
        // The texts are fetched only on the no-error branches (0x80000 and 0x200000), because an
        // error replaces both with an empty string.
        if ((dirtyFlags & 0x280000L) != 0) {
                // read config.mainText
                if ((dirtyFlags & 0x80000L) != 0 && config != null) {
                        configMainText = config.getMainText();
                }
                // read config.subText
                if ((dirtyFlags & 0x200000L) != 0 && config != null) {
                        configSubText = config.getSubText();
                }
        }

        long mainTextFlags = dirtyFlags & 0x1825L;
        java.lang.String statusMainText = null;
        if (mainTextFlags != 0) {
                statusMainText = providerError ? "" : configMainText;
        }
        long subTextFlags = dirtyFlags & 0x1845L;
        java.lang.String statusSubText = null;
        if (subTextFlags != 0) {
                statusSubText = providerError ? "" : configSubText;
        }

        if ((dirtyFlags & 0x1804L) != 0) {
            // The dimmer bar's enabled state follows only the provider error, not the lock state.
            CellConfigHelper.SetEnabled(this.ddbDimmer, providerNoError);
        }
        if ((dirtyFlags & 0x1281L) != 0) {
            this.ddbDimmer.setShowThumb(showThumb);
            this.swbSwitch.setShowThumb(showThumb);
        }
        if ((dirtyFlags & 0x1008L) != 0) {
            this.ddbDimmer.setThumbRatio(thumbRatio);
            DefaultBindingAdapters.SetVisibility(this.swbSwitch, moreThanTwoColumns);
        }
        if ((dirtyFlags & 0x1181L) != 0) {
            // The bar receives level 0 whenever the level is invalid, because of the reset above,
            // together with the on state.
            DimmerConfig.SetCorrectedValue(this.ddbDimmer, configLevel, configIsOn);
        }
        if (switchEnabledFlags != 0) {
            CellConfigHelper.SetEnabled(this.swbSwitch, switchEnabled);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            // The switch mirrors config.isOn whenever the config or bit 0x100 has changed.
            SwitchButton.SetCheckedSilently(this.swbSwitch, configIsOn);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
        if (mainTextFlags != 0) {
            TextViewBindingAdapter.setText(this.txtStatusMain, statusMainText);
        }
        if (subTextFlags != 0) {
            TextViewBindingAdapter.setText(this.txtStatusSub, statusSubText);
        }
    }
}
