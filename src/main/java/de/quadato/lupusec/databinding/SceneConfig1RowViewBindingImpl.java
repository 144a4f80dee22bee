/*
 * Binds one single-row scene cell to a SceneConfig and a SensorDataProvider. The setters and
 * change callbacks only OR bits into mDirtyFlags and ask for a rebind. executeBindings later reads
 * and clears those bits and updates only the views whose inputs changed. The row is visible only
 * when the config has exactly one row, the text shows the config name, and the trigger button's
 * thumb and enabled state come from a chain of config checks plus the provider's error state.
 * Every access to mDirtyFlags synchronizes on the binding.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;

public class SceneConfig1RowViewBindingImpl extends SceneConfig1RowViewBinding {

    /**
     * Null because no view here is looked up by id; mapBindings finds all three views through
     * their binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Bits 0x1 and 0x2 mark a replaced config or provider, 0x4 to 0x40 mark single config
     * properties, 0x80 a provider property and 0x100 a full refresh; starting at -1 sets every bit
     * until the constructor's invalidateAll narrows it to 0x100.
     */
    public long mDirtyFlags = -1L;

    public SceneConfig1RowViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three view slots: 0 is the root ConstraintLayout, 1 the trigger button and 2 the name
        // text, which the next constructor casts in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public SceneConfig1RowViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 reserves listener slot 0 for the config and slot 1 for the provider,
        // matching updateRegistration and onFieldChange.
        super(bindingComponent, root, 2, (ConstraintLayout) bindings[0], (TriggerButton) bindings[1], (CustomTextView) bindings[2]);
        // Clears the tags that mapBindings used to find these views.
        this.sceneConfig1RowLayout.setTag(null);
        this.triExecuteScene.setTag(null);
        this.txtName.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings refresh every view, even before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x100 is part of every mask tested in executeBindings, so each view update runs on
            // the next pass.
            mDirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than 37 and 152 returns false, telling the caller this binding has no such
        // variable.
        if (37 == variableId) {
            setConfig((SceneConfig) variable);
        } else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setConfig(@Nullable SceneConfig Config) {
        // Moves the listener in slot 0 from the old config to the new one, so later property
        // changes reach onChangeConfig.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized (this) {
            // Bit 0x1 is in every update mask, so a new config refreshes all views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized (this) {
            // Bit 0x2 is only in mask 0x1bb, so a new provider refreshes the button's enabled
            // state but not the text, visibility or thumb.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the config and slot 1 the provider, as registered in the setters; any other
        // slot is ignored.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeProvider((SensorDataProvider) object, fieldId);
        }
        return onChangeConfig((SceneConfig) object, fieldId);
    }

    // Maps a changed property of the config to its dirty flag
    public final boolean onChangeConfig(SceneConfig config, int fieldId) {
        // Field id 0 means the whole object changed, so it sets the same bit as replacing the
        // config.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == 137) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == 80) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        if (fieldId == 44) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        if (fieldId == 160) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        if (fieldId == 129) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    // Maps a changed property of the provider to its dirty flag
    public final boolean onChangeProvider(SensorDataProvider provider, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        if (fieldId == 64) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Flags are copied and cleared under the lock, so changes that arrive while views update
        // set fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SceneConfig config = mConfig;
        SensorDataProvider provider = mProvider;
        java.lang.String configName = null;
        int configNumRowsVisibility = 0;
        boolean configNotNull = false;
        boolean configInitialized = false;
        boolean dashboardLocked = false;
        boolean sceneExecutable = false;
        boolean providerNoError = false;
        boolean triExecuteSceneEnabled = false;
        // 0x1ff covers all nine input bits; the bits 0x200 to 0x40000 set below only mark branches
        // in the local copy and never reach mDirtyFlags.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x141 is a full refresh, a new config or field 129, the only inputs the name depends
            // on.
            if ((dirtyFlags & 0x141L) != 0) {
                if (config != null) {
                    // read Config.name
                    configName = config.getName();
                }
            }
            // Mask 0x105 adds field 137; a null config counts as zero rows, so the row is GONE,
            // numRows 1 makes it VISIBLE and numRows 2 makes it GONE.
            if ((dirtyFlags & 0x105L) != 0) {
                int configNumRows = 0;
                // read Config.numRows
                if (config != null) {
                    configNumRows = config.getNumRows();
                }

                // read (Config.numRows) == (1)
                boolean configNumRowsEqualsOne = configNumRows == 1;
                if (configNumRowsEqualsOne) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
                // read (Config.numRows) == (1) ? View.VISIBLE : View.GONE
                configNumRowsVisibility = configNumRowsEqualsOne ? View.VISIBLE : View.GONE;
            }
            // 0x1bb covers every input except fields 137 and 129, which is what the button state
            // depends on.
            if ((dirtyFlags & 0x1bbL) != 0) {
                configNotNull = config != null;
                if (configNotNull) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }
        // Each step of the chain reads the next config property only when the step before passed,
        // so a null config leaves every later value false.
        if ((dirtyFlags & 0x4000L) != 0 && config != null) {
            // read Config.initialized
            configInitialized = config.getInitialized();
        }
        if ((dirtyFlags & 0x1bbL) != 0) {
            if (!configNotNull) {
                configInitialized = false;
            }
            if (configInitialized) {
                dirtyFlags |= 0x400L;
            } else {
                dirtyFlags |= 0x200L;
            }
        } else {
            configInitialized = false;
        }
        if ((dirtyFlags & 0x400L) != 0) {
            // read !Config.dashboardUnlocked
            dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
        }
        if ((dirtyFlags & 0x1bbL) != 0) {
            if (!configInitialized) {
                dashboardLocked = false;
            }
            if (dashboardLocked) {
                dirtyFlags |= 0x1000L;
            } else {
                dirtyFlags |= 0x800L;
            }
        } else {
            dashboardLocked = false;
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            // read Config.scene != null
            sceneExecutable = config != null && config.getScene() != null;
        }
        if ((dirtyFlags & 0x1bbL) != 0) {
            if (!dashboardLocked) {
                sceneExecutable = false;
            }
            if (sceneExecutable) {
                dirtyFlags |= 0x10000L;
            } else {
                dirtyFlags |= 0x8000L;
            }
        } else {
            sceneExecutable = false;
        }
        if ((dirtyFlags & 0x10000L) != 0) {
            // read !Provider.error
            providerNoError = !(provider != null ? provider.getError() : false);
        }
        if ((dirtyFlags & 0x1bbL) != 0) {
            // Example: config initialized, dashboardUnlocked false and a scene set gives
            // sceneExecutable true; a provider error then keeps the button disabled, while a null
            // provider counts as no error and enables it.
            triExecuteSceneEnabled = sceneExecutable ? providerNoError : false;
        }
        if ((dirtyFlags & 0x105L) != 0) {
            this.sceneConfig1RowLayout.setVisibility(configNumRowsVisibility);
        }
        // 0x139 is a full refresh, a new config and fields 80, 44 and 160; the provider bits are
        // absent because the thumb ignores the provider.
        if ((dirtyFlags & 0x139L) != 0) {
            CellConfigHelper.ShowThumb(this.triExecuteScene, sceneExecutable);
        }
        if ((dirtyFlags & 0x1bbL) != 0) {
            CellConfigHelper.SetEnabled(this.triExecuteScene, triExecuteSceneEnabled);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
    }

}
