/*
 * Binds a scene-configuration screen that holds two included layouts, one for a single row and one
 * for two rows, and passes a sensor data provider and a scene config to both. Setters and observer
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later reads and
 * clears those bits, shows the included layout whose row count equals config's numRows (or neither
 * when it is not 1 or 2), passes config and provider down, and then runs the children's own
 * bindings. Every access to mDirtyFlags goes through synchronized(this), so a setter on one thread
 * and a rebind on another do not lose bits.
 */
package de.quadato.lupusec.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SceneConfigViewBindingImpl extends SceneConfigViewBinding {

    /**
     * Describes the includes under view index 0: the two-row layout goes to binding slot 1 and the
     * one-row layout to slot 2, which is why the second constructor casts bindings[1] and
     * bindings[2] to those types.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0,
            new String[] {"scene_config2_rows_view", "scene_config1_row_view"},
            new int[] {1, 2},
            new int[] {de.quadato.lupusec.R.layout.scene_config2_rows_view, de.quadato.lupusec.R.layout.scene_config1_row_view});
        // No plain views are looked up by id, only the root and the two includes.
        sViewsWithIds = null;
    }

    public SceneConfigViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the three views of the layout (the root plus two includes) into an array and hands
        // it to the second constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public SceneConfigViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed registration slots, matching the four cases handled in
        // onFieldChange.
        super(bindingComponent, root, 4
            , (de.quadato.lupusec.databinding.SceneConfig1RowViewBinding) bindings[2]
            , (de.quadato.lupusec.databinding.SceneConfig2RowsViewBinding) bindings[1]
            , (RelativeLayout) bindings[0]
            );
        // Links each included binding to this one as its container, so rebind requests from the
        // children are routed through this binding.
        setContainedBinding(this.sceneConfig1RowLayout);
        setContainedBinding(this.sceneConfig2RowsLayout);
        // Clears the root's tag, which only served to find it while mapping the layout.
        this.sceneRoot.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills the views even if no setter
        // has run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask tested in executeBindings (0x38, 0x28, 0x22), so a
                // full invalidation reruns all three update blocks. The children are invalidated
                // as well because their state is not covered by this field.
                mDirtyFlags = 0x20L;
        }
        sceneConfig2RowsLayout.invalidateAll();
        sceneConfig1RowLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work here or in either included binding counts, so callers see pending
            // bindings even when only a child is dirty.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (sceneConfig2RowsLayout.hasPendingBindings()) {
            return true;
        }
        if (sceneConfig1RowLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 152 routes to setProvider and 37 to setConfig, the same ids those setters pass to
        // notifyPropertyChanged. Any other id returns false, telling the caller this layout has no
        // such variable.
        if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Moves the listener in slot 1 to the new provider before storing it, so later property
        // changes of that provider arrive in onChangeProvider.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding itself, then schedules executeBindings instead of
        // updating views right away.
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig Config) {
        // Same pattern as setProvider, using slot 3 and bit 0x8.
        updateRegistration(3, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        sceneConfig2RowsLayout.setLifecycleOwner(lifecycleOwner);
        sceneConfig1RowLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot: 0 is the two-row child, 1 the provider, 2 the
        // one-row child and 3 the config. Each handler returns true only when it marked something
        // dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeSceneConfig2RowsLayout((de.quadato.lupusec.databinding.SceneConfig2RowsViewBinding) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeSceneConfig1RowLayout((de.quadato.lupusec.databinding.SceneConfig1RowViewBinding) object, fieldId);
            case 3 :
                return onChangeConfig((de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSceneConfig2RowsLayout(de.quadato.lupusec.databinding.SceneConfig2RowsViewBinding SceneConfig2RowsLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSceneConfig1RowLayout(de.quadato.lupusec.databinding.SceneConfig1RowViewBinding SceneConfig1RowLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeConfig(de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig Config, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 137) {
            // Field id 137 sets 0x10, the bit the flag mapping lists for config.numRows. A
            // row-count change therefore refreshes visibility (mask 0x38) without passing config
            // to the children again (mask 0x28).
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots the bits and clears the field under the lock, so bits a setter sets while
            // this method runs survive for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;
        de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig config = mConfig;
        int configNumRows = 0;
        int configNumRowsInt2View8Int1View0 = 0;
        int configNumRowsInt1View0View8 = 0;
        boolean configNumRowsInt2Boolean = false;
        boolean configNumRowsInt1Boolean = false;

        if ((dirtyFlags & 0x38L) != 0) {


                // Without a config, numRows stays 0, which matches neither 1 nor 2, so both
                // included layouts end up hidden.
                if (config != null) {
                    // read config.numRows
                    configNumRows = config.getNumRows();
                }


                // read config.numRows == 2
                configNumRowsInt2Boolean = (configNumRows) == (2);
                // read config.numRows == 1
                configNumRowsInt1Boolean = (configNumRows) == (1);
            if((dirtyFlags & 0x38L) != 0) {
                if(configNumRowsInt2Boolean) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x38L) != 0) {
                if(configNumRowsInt1Boolean) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // read config.numRows == 2 ? 0 : 8
                configNumRowsInt2View8Int1View0 = ((configNumRowsInt2Boolean) ? (0) : (8));
                // read config.numRows == 1 ? 0 : 8
                configNumRowsInt1View0View8 = ((configNumRowsInt1Boolean) ? (0) : (8));
        }
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. With numRows 2 the two-row layout gets
        // 0 and the one-row layout gets 8; with numRows 1 it is the reverse; with numRows 3 both
        // get 8.
        if ((dirtyFlags & 0x38L) != 0) {

            this.sceneConfig1RowLayout.getRoot().setVisibility(configNumRowsInt1View0View8);
            this.sceneConfig2RowsLayout.getRoot().setVisibility(configNumRowsInt2View8Int1View0);
        }
        // Config goes to both children whether or not they are visible, so a later row-count
        // switch needs no extra push.
        if ((dirtyFlags & 0x28L) != 0) {

            this.sceneConfig1RowLayout.setConfig(config);
            this.sceneConfig2RowsLayout.setConfig(config);
        }
        // The provider is passed down only on a provider change or a full invalidation (0x22).
        if ((dirtyFlags & 0x22L) != 0) {

            this.sceneConfig1RowLayout.setProvider(provider);
            this.sceneConfig2RowsLayout.setProvider(provider);
        }
        // Runs the children last so they bind with the config and provider set just above.
        executeBindingsOn(sceneConfig2RowsLayout);
        executeBindingsOn(sceneConfig1RowLayout);
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll replaces that with 0x20
     * before the first pass.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sceneConfig2RowsLayout
        flag 1 (0x2L): provider
        flag 2 (0x4L): sceneConfig1RowLayout
        flag 3 (0x8L): config
        flag 4 (0x10L): config.numRows
        flag 5 (0x20L): null
        flag 6 (0x40L): config.numRows == 1 ? 0 : 8
        flag 7 (0x80L): config.numRows == 1 ? 0 : 8
        flag 8 (0x100L): config.numRows == 2 ? 0 : 8
        flag 9 (0x200L): config.numRows == 2 ? 0 : 8
    flag mapping end*/
}
