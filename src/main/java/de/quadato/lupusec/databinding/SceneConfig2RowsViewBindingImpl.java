/*
 * Binds the two-row scene cell to a SceneConfig and a SensorDataProvider. The setters and change
 * callbacks OR bits into mDirtyFlags and request a rebind. executeBindings reads and clears those
 * bits and updates only the affected views. The layout shows only when the config has exactly two
 * rows. The name text and the trigger button follow the same rules as the one-row binding, but the
 * config properties map to different bits.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;

public class SceneConfig2RowsViewBindingImpl extends SceneConfig2RowsViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * imgInfo and guidelineTop2Rows have no binding expression, so they are found by id and placed
     * in slots 3 and 4 of the bindings array.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.imgInfo, 3);
        sViewsWithIds.put(R.id.guidelineTop2Rows, 4);
    }

    /**
     * 0x1 and 0x2 mark a new config or provider; 0x4 is field 137, 0x8 field 129, 0x10 field 80,
     * 0x20 field 44, 0x40 field 160, 0x80 provider field 64 and 0x100 a full refresh; -1 marks
     * everything until the constructor narrows it to 0x100.
     */
    public long mDirtyFlags = -1L;

    public SceneConfig2RowsViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: root layout at 0, name text at 1, trigger button at 2, then the two views
        // found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public SceneConfig2RowsViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order differs from slot order: guideline from slot 4, image 3, layout 0, button
        // 2, text 1.
        super(bindingComponent, root, 2, (Guideline) bindings[4], (CustomImageView) bindings[3], (ConstraintLayout) bindings[0], (TriggerButton) bindings[2], (CustomTextView) bindings[1]);
        this.sceneConfig2RowsLayout.setTag(null);
        this.triExecuteScene.setTag(null);
        this.txtName.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings refresh every view before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Moves the listener in slot 0 to the new config so its property changes reach
        // onChangeConfig.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized (this) {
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
            // Bit 0x2 is only in mask 0x1f3, so a new provider refreshes just the button's enabled
            // state.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the config and slot 1 the provider; other slots are ignored.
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
        // Field id 0 means the whole config changed, so it sets the same bit as setConfig.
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
        // Field 129 sets 0x8 here rather than 0x40 as in the one-row binding, so the masks in
        // executeBindings differ as well.
        if (fieldId == 129) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        if (fieldId == 80) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        if (fieldId == 44) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        if (fieldId == 160) {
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
        long dirtyFlags = 0;
        // Copying and clearing under the lock lets changes made during the update set new bits for
        // the next pass.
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
        // 0x1ff covers all nine input bits; the higher bits set below only mark branches in the
        // local copy.
        if ((dirtyFlags & 0x1ffL) != 0) {

            // 0x109 is a full refresh, a new config or field 129, the inputs the name depends on.
            if ((dirtyFlags & 0x109L) != 0) {
                if (config != null) {
                    // read Config.name
                    configName = config.getName();
                }
            }
            // numRows 2 gives VISIBLE; 1, 0 or a null config give GONE, so for any numRows at most
            // one of this layout and the one-row layout is visible.
            if ((dirtyFlags & 0x105L) != 0) {
                int configNumRows = 0;
                // read Config.numRows
                if (config != null) {
                    configNumRows = config.getNumRows();
                }

                // read (Config.numRows) == (2)
                boolean configNumRowsEqualsTwo = configNumRows == 2;
                if (configNumRowsEqualsTwo) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
                // read (Config.numRows) == (2) ? View.VISIBLE : View.GONE
                configNumRowsVisibility = configNumRowsEqualsTwo ? View.VISIBLE : View.GONE;
            }
            // 0x1f3 covers every input except fields 137 and 129.
            if ((dirtyFlags & 0x1f3L) != 0) {
                configNotNull = config != null;
                if (configNotNull) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }
        // Each step reads the next config property only when the step before passed, so a null
        // config leaves every later value false.
        if ((dirtyFlags & 0x4000L) != 0 && config != null) {
            // read Config.initialized
            configInitialized = config.getInitialized();
        }
        if ((dirtyFlags & 0x1f3L) != 0) {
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
        if ((dirtyFlags & 0x1f3L) != 0) {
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
        if ((dirtyFlags & 0x1f3L) != 0) {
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
        if ((dirtyFlags & 0x1f3L) != 0) {
            // Example: initialized true, dashboardUnlocked false and a scene set gives a shown
            // thumb; provider error true then disables the button, and a null provider counts as
            // no error.
            triExecuteSceneEnabled = sceneExecutable ? providerNoError : false;
        }
        if ((dirtyFlags & 0x105L) != 0) {
            this.sceneConfig2RowsLayout.setVisibility(configNumRowsVisibility);
        }
        // 0x171 is a full refresh, a new config and fields 80, 44 and 160; the provider is not
        // involved in the thumb.
        if ((dirtyFlags & 0x171L) != 0) {
            CellConfigHelper.ShowThumb(this.triExecuteScene, sceneExecutable);
        }
        if ((dirtyFlags & 0x1f3L) != 0) {
            CellConfigHelper.SetEnabled(this.triExecuteScene, triExecuteSceneEnabled);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, configName);
        }
    }

}
