/*
 * Pushes a SensorConfig onto a sensor cell and keeps it current. The cell has a root layout, a
 * property list, an image and a name label. setConfig and the change callbacks never touch views:
 * they only OR bits into mDirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits under the object lock and derives extra bits for conditional reads. It then updates
 * only the views whose mask overlaps the bits it took. onFieldChange routes notifications for the
 * config, the provider and the config's property list by their local field index 0, 1 or 2.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.collections.databinding.BindingRecyclerViewAdapters;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.types.ISensor;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty;

public class SensorConfigViewBindingImpl extends SensorConfigViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    public final CustomImageView mboundView2;

    /**
     * Pending work as bits: 0x1 means the config was replaced, 0x2 the provider, 0x4 the property
     * list or config field 150. Bits 0x8 to 0x100 stand for one config field each, and 0x200 means
     * a full rebind. Bits 0x400 and up are set only on the local copy inside executeBindings. The
     * starting -1 is replaced by 0x200 when the constructor calls invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public SensorConfigViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: index 0 is the root layout, 1 the property list, 2 the image and 3 the name
        // label, matching the casts in the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public SensorConfigViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields, one per index handled in onFieldChange: config, provider and
        // property list.
        super(bindingComponent, root, 3
            , (RecyclerView) bindings[1]
            , (RelativeLayout) bindings[0]
            , (CustomTextView) bindings[3]
            );
        this.mboundView2 = (CustomImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.rcvProperties.setTag(null);
        this.sensorRoot.setTag(null);
        this.txtName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x200 is inside every view mask and so already
                // covers any bits set earlier.
                mDirtyFlags = 0x200L;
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
        // Any id other than these two returns false, so the caller knows this binding has no such
        // variable.
        if (37 == variableId) {
            setConfig((SensorConfig) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfig(@Nullable SensorConfig Config) {
        // Registers the new config as local field 0 before storing it, so its property
        // notifications reach onChangeConfig through onFieldChange.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.mProvider = Provider;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the index the object was registered under; an unknown index reports the
        // change as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeConfig((SensorConfig) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeProperties((ObservableArrayList<SensorProperty>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeConfig(SensorConfig Config, int fieldId) {
        // fieldId 0 means the whole object changed and marks 0x1, which reaches every view. Each
        // other known field marks the single bit of the views that read it. For example, 170 marks
        // 0x40, which only the 0x241 image mask contains.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 109) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 150) {
            // Shares bit 0x4 with the property list itself, so this field rebinds the same views
            // as a list change: the adapter and the image visibility.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 170) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 110) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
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
        return false;
    }
    public final boolean onChangeProperties(ObservableArrayList<SensorProperty> Properties, int fieldId) {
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
        // Takes and clears the bits in one locked step, so a change that arrives during binding
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SensorConfig config = mConfig;
        ItemBinding configItemBinding = null;
        ObservableArrayList<SensorProperty> properties = null;
        String configName;
        ISensor configSensorType;
        boolean configItemWidthIsZero;
        boolean configNotNull;

        // 0x3fd is every source bit except the provider bit 0x2, so a provider-only change skips
        // all config reads.
        if ((dirtyFlags & 0x3fdL) != 0) {
            // read config.name
            configName = (dirtyFlags & 0x301L) != 0 && config != null ? config.getName() : null;
            // read config.sensorType
            configSensorType = (dirtyFlags & 0x241L) != 0 && config != null ? config.getSensorType() : null;
            if ((dirtyFlags & 0x285L) != 0) {
                // read config.itemWidth == 0
                configItemWidthIsZero = (config != null ? config.getItemWidth() : 0) == 0;
                // The width result picks a derived bit: 0x8000 for zero, 0x4000 otherwise. Only
                // 0x4000 leads to the list size check below.
                if (configItemWidthIsZero) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            } else {
                configItemWidthIsZero = false;
            }
            if ((dirtyFlags & 0x225L) != 0) {
                if (config != null) {
                    // read config.itemBinding and config.properties
                    configItemBinding = config.getItemBinding();
                    properties = config.getProperties();
                }
                // Re-registers the list under local field 2 on each read, so the observed list
                // follows whichever list the config currently returns.
                updateRegistration(2, properties);
            }
            // The null test picks 0x2000 or 0x1000; only 0x2000 allows reading initialized below.
            if ((dirtyFlags & 0x219L) != 0) {
                configNotNull = config != null;
                if (configNotNull) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            } else {
                configNotNull = false;
            }
        } else {
            configName = null;
            configSensorType = null;
            configItemWidthIsZero = false;
            configNotNull = false;
        }

        boolean propertiesEmpty = false;
        // Runs only when the width is non-zero. The list is fetched again because the 0x225 branch
        // may have been skipped, for example when only bit 0x80 is set, which leaves properties
        // null.
        if ((dirtyFlags & 0x4000L) != 0) {
            // read config.properties.size() == 0
            properties = config != null ? config.getProperties() : properties;
            updateRegistration(2, properties);
            propertiesEmpty = (properties != null ? properties.size() : 0) == 0;
        }
        boolean configInitialized = false;
        if ((dirtyFlags & 0x2000L) != 0 && config != null) {
            // read config.initialized
            configInitialized = config.getInitialized();
        }
        if ((dirtyFlags & 0x219L) != 0) {
            // A null config counts as not initialized, which selects 0x400 and so skips the
            // dashboard read.
            if (!configNotNull) {
                configInitialized = false;
            }
            if (configInitialized) {
                dirtyFlags |= 0x800L;
            } else {
                dirtyFlags |= 0x400L;
            }
        } else {
            configInitialized = false;
        }
        // the image is hidden when the item width is 0 or there are no properties
        boolean hideImage = (dirtyFlags & 0x285L) != 0 && (configItemWidthIsZero || propertiesEmpty);
        // read !config.dashboardUnlocked
        boolean dashboardLocked = (dirtyFlags & 0x800L) != 0 && !(config != null && config.getDashboardUnlocked());
        boolean enabled = (dirtyFlags & 0x219L) != 0 && configInitialized && dashboardLocked;

        // Each setter runs only when its mask shares a bit with this pass; a change to field 129
        // (0x100) touches only the 0x301 name setter.
        if ((0x241L & dirtyFlags) != 0) {
                CellConfigHelper.SetImageDrawable(this.mboundView2, configSensorType);
        }
        if ((0x285L & dirtyFlags) != 0) {
                DefaultBindingAdapters.SetVisibility(this.mboundView2, hideImage);
        }
        if ((0x225L & dirtyFlags) != 0) {
                BindingRecyclerViewAdapters.setAdapter(this.rcvProperties, configItemBinding, properties, null, null, null, null);
        }
        if ((0x219L & dirtyFlags) != 0) {
                CellConfigHelper.SetEnabled(this.sensorRoot, enabled);
        }
        if ((0x301L & dirtyFlags) != 0) {
                TextViewBindingAdapter.setText(this.txtName, configName);
        }
    }
}
