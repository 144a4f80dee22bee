/*
 * Binds the sensors screen layout to a SensorsFragmentData object and a SensorDataProvider. The
 * data supplies the recycler view's item binding and list, and the provider supplies a readiness
 * flag and the current sort mode. Setters and change callbacks only set bits in mDirtyFlags and
 * request a rebind; executeBindings later takes those bits and re-reads only the values whose bits
 * are set. The items list is observed as a third field, registered from inside executeBindings
 * whenever the data side is refreshed. invalidateAll sets a bit that every branch checks, and the
 * constructor calls it so the first pass binds everything.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.collections.databinding.BindingRecyclerViewAdapters;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.types.SensorSortMode;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentData;

public class SensorsScreenBindingImpl extends SensorsScreenBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expressions, mapped to slots 12 to 25 of the bindings
        // array; slots 0 to 11 hold the views that expressions write to, which the constructor
        // untags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.detailsLayout, 12);
        sViewsWithIds.put(R.id.frmDetailsContent, 13);
        sViewsWithIds.put(R.id.sensorsLayout, 14);
        sViewsWithIds.put(R.id.sensorLegend, 15);
        sViewsWithIds.put(R.id.sensorIndex1, 16);
        sViewsWithIds.put(R.id.sensorIndex2, 17);
        sViewsWithIds.put(R.id.sensorIndex3, 18);
        sViewsWithIds.put(R.id.sensorsScrollView, 19);
        sViewsWithIds.put(R.id.filterOverlay, 20);
        sViewsWithIds.put(R.id.expandedFilterBottom, 21);
        sViewsWithIds.put(R.id.expandedFilterTop, 22);
        sViewsWithIds.put(R.id.imgExpandCollapse, 23);
        sViewsWithIds.put(R.id.txtCurrentFilter, 24);
        sViewsWithIds.put(R.id.titleBar, 25);
    }
    @NonNull
    public final RelativeLayout mboundView0;

    public SensorsScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the total slot count, indexes 0 through 25, that mapBindings fills from the view
        // tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    public SensorsScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed local fields, matching cases 0 to 2 in onFieldChange: data,
        // provider and items.
        super(bindingComponent, root, 3
            , (RelativeButtonLayout) bindings[3]
            , (LinearButtonLayout) bindings[10]
            , (LinearButtonLayout) bindings[6]
            , (LinearButtonLayout) bindings[4]
            , (LinearButtonLayout) bindings[8]
            , (BusyLayout) bindings[1]
            , (RelativeLayout) bindings[12]
            , (LinearLayout) bindings[21]
            , (View) bindings[22]
            , (RelativeLayout) bindings[20]
            , (FrameLayout) bindings[13]
            , (CustomImageView) bindings[11]
            , (CustomImageView) bindings[7]
            , (CustomImageView) bindings[5]
            , (CustomImageView) bindings[9]
            , (CustomImageView) bindings[23]
            , (RecyclerView) bindings[2]
            , (CustomImageView) bindings[16]
            , (CustomImageView) bindings[17]
            , (CustomImageView) bindings[18]
            , (RelativeLayout) bindings[15]
            , (RelativeLayout) bindings[14]
            , (NestedScrollView) bindings[19]
            , (TitleBarView) bindings[25]
            , (CustomTextView) bindings[24]
            );
        // Clears the tags that marked bound views once mapBindings has located them; the four
        // filter buttons get new tags in executeBindings.
        this.btlAddSensor.setTag(null);
        this.btlFilterIntelligent.setTag(null);
        this.btlFilterName.setTag(null);
        this.btlFilterType.setTag(null);
        this.btlFilterZone.setTag(null);
        this.bulSensorsNotReady.setTag(null);
        this.imgCheckedIntelligent.setTag(null);
        this.imgCheckedName.setTag(null);
        this.imgCheckedType.setTag(null);
        this.imgCheckedZone.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rcvSensors.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: 0x40 is part of every mask in executeBindings, so
                // this bit alone makes the next pass recompute everything.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // variable ids: 45 = data, 152 = provider
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (45 == variableId) {
            setData((SensorsFragmentData) variable);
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
    public void setData(@Nullable SensorsFragmentData Data) {
        // Local field 0; re-registering moves the change listener from the old data object to the
        // new one.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // 0x1 falls only in mask 0x4d, so a new data object rebuilds the recycler adapter
            // while readiness and checkmarks are left alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // 0x2 belongs to masks 0x52 and 0x62 but not 0x4d, so a new provider refreshes
            // readiness and checkmarks without touching the adapter.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((SensorsFragmentData) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeItems((ReadOnlyObservableList<ISensorData>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeData(SensorsFragmentData Data, int fieldId) {
        // Field id 0 means every property may have changed, so it sets the same bit as replacing
        // the object.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 109) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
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
        else if (fieldId == 98) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 124) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeItems(ReadOnlyObservableList<ISensorData> items, int fieldId) {
        // Shares bit 0x4 with data field 111, so any change to the list rebinds the adapter.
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
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change arriving mid-pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SensorsFragmentData data = mData;
        ItemBinding<ISensorData> dataItemBinding = null;
        ReadOnlyObservableList<ISensorData> dataItems = null;
        boolean providerIsReady = false;
        SensorDataProvider provider = mProvider;
        boolean providerIsReadyBoolean = false;
        SensorSortMode providerMode = null;
        boolean providerModeType = false;
        boolean providerModeZone = false;
        boolean providerModeName = false;
        boolean providerModeSmart = false;

        // Mask 0x4d covers invalidateAll, a new data object, data fields 109 and 111 and list
        // changes; with null data both item binding and list stay null.
        if ((dirtyFlags & 0x4dL) != 0) {
                if (data != null) {
                    // read data.itemBinding
                    dataItemBinding = data.getItemBinding();
                    // read data.items
                    dataItems = data.getItems();
                }
                // Registered as local field 2 on each pass through this branch, so the listener
                // follows whichever list data currently returns.
                updateRegistration(2, dataItems);
        }
        if ((dirtyFlags & 0x72L) != 0) {
            if ((dirtyFlags & 0x52L) != 0) {
                if (provider != null) {
                    // read provider.isReady
                    providerIsReady = provider.getIsReady();
                }
                // read !provider.isReady
                providerIsReadyBoolean = !providerIsReady;
            }
            if ((dirtyFlags & 0x62L) != 0) {
                    if (provider != null) {
                        // read provider.mode
                        providerMode = provider.getMode();
                    }
                    // A null provider leaves mode null, so all four flags are false and no filter
                    // shows a checkmark; otherwise at most one is true.
                    providerModeType = providerMode == SensorSortMode.Type;
                    providerModeZone = providerMode == SensorSortMode.Zone;
                    providerModeName = providerMode == SensorSortMode.Name;
                    providerModeSmart = providerMode == SensorSortMode.Smart;
            }
        }
        // Only invalidateAll sets 0x40, so these constant tags are written only on full passes,
        // never on ordinary property changes.
        if ((dirtyFlags & 0x40L) != 0) {
                    btlFilterIntelligent.setTag(SensorSortMode.Smart);
                    btlFilterName.setTag(SensorSortMode.Name);
                    btlFilterType.setTag(SensorSortMode.Type);
                    btlFilterZone.setTag(SensorSortMode.Zone);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            SensorsFragmentData.SetChecked(this.imgCheckedIntelligent, providerModeSmart);
            SensorsFragmentData.SetChecked(this.imgCheckedName, providerModeName);
            SensorsFragmentData.SetChecked(this.imgCheckedType, providerModeType);
            SensorsFragmentData.SetChecked(this.imgCheckedZone, providerModeZone);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.btlAddSensor, providerIsReady);
            BusyLayout.SetBusy(this.bulSensorsNotReady, providerIsReadyBoolean);
        }
        if ((dirtyFlags & 0x4dL) != 0) {
            BindingRecyclerViewAdapters.setAdapter(this.rcvSensors, dataItemBinding, dataItems, null, null, null, null);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
