/*
 * Wires a PssFragmentData into the pss_screen views. The constructor gathers ten views into an
 * array with mapBindings, hands eight to the base class, keeps the root and a RecyclerView itself,
 * and marks everything dirty. setData and changes reported by observed objects set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and updates
 * only the views whose inputs changed. Three observed slots are used: 0 for data.first, 1 for
 * data.items and 2 for data itself, matching the count of 3 passed to the base constructor.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.lupusec.R;

public class PssScreenBindingImpl extends PssScreenBinding {

    /**
     * No included layouts; sViewsWithIds maps each id-only view to its slot in the mapBindings
     * array, slots 4 to 9, while slots 0 to 3 hold the views used in binding expressions, found
     * through their binding tags.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.detailsLayout, 4);
        sViewsWithIds.put(R.id.frmDetailsContent, 5);
        sViewsWithIds.put(R.id.pssMainLayout, 6);
        sViewsWithIds.put(R.id.pssScrollView, 7);
        sViewsWithIds.put(R.id.scrollContent, 8);
        sViewsWithIds.put(R.id.titleBar, 9);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;
    /**
     * RecyclerView in slot 3, held only by this class and not by the base; executeBindings sets
     * its scrolling options, its tag and its adapter.
     */
    @NonNull
    public final RecyclerView mboundView3;
    // dirty flag
    public long mDirtyFlags = -1L;


    public PssScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills an array of 10 slots, enough to cover
        // index 9, the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public PssScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 3 as the observable slot count and takes each view by fixed slot: 1 bulWait, 2
        // noPSSSensors, 4 to 9 the id-mapped views.
        super(bindingComponent, root, 3
            , (de.quadato.common.views.busylayout.BusyLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (de.quadato.common.views.customscrollview.CustomNestedScrollView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (de.quadato.common.views.titlebarview.TitleBarView) bindings[9]
            );
        // Clears the binding tags used for mapping; mboundView3's tag is later set to data.
        this.bulWait.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (androidx.recyclerview.widget.RecyclerView) bindings[3];
        this.mboundView3.setTag(null);
        this.noPSSSensors.setTag(null);
        // Ties this binding to its root view, then invalidateAll schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only 0x20, which every mask tested in executeBindings includes, so the next pass
     * recomputes all values and also runs the one-time RecyclerView setup; assigning instead of
     * OR-ing drops any bits set before.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports true while any bit still waits for executeBindings.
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
        if (45 == variableId) {
            setData((de.quadato.lupusec.fragments.xt.pss.PssFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.pss.PssFragmentData Data) {
        // Moves observable slot 2 from the old data to the new one, so later property changes on
        // the new object reach onChangeData; bit 0x4 then marks every value derived from data
        // dirty.
        updateRegistration(2, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataFirst((de.quadato.lupusec.fragments.xt.pss.PssCategory) object, fieldId);
            case 1 :
                return onChangeDataItems((de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.lupusec.fragments.xt.pss.PssCategory>) object, fieldId);
            case 2 :
                return onChangeData((de.quadato.lupusec.fragments.xt.pss.PssFragmentData) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole object changed; it sets 0x1, which only the 0x3f and 0x2d masks
     * test, so only the first-category chain and the empty-hint visibility are recomputed.
     */
    public final boolean onChangeDataFirst(de.quadato.lupusec.fragments.xt.pss.PssCategory DataFirst, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A change on the items list sets 0x2, tested by mask 0x36, which rereads items and
     * itemBinding and sets the adapter again.
     */
    public final boolean onChangeDataItems(de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.lupusec.fragments.xt.pss.PssCategory> DataItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Maps data property ids to bits: 93 to 0x8 (masks 0x2c and 0x2d, the busy state and empty
     * hint), 65 to 0x1 like a change of first, 109 to 0x10 and 111 to 0x2 (both in 0x36, the
     * adapter). Any other id returns false and causes no rebind.
     */
    public final boolean onChangeData(de.quadato.lupusec.fragments.xt.pss.PssFragmentData Data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 93) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 65) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 109) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 111) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Snapshots and clears mDirtyFlags under the lock, so a change that arrives during this pass
     * sets bits for the next one instead of being lost. Input bits are 0x1 first, 0x2 items, 0x4
     * data, 0x8 and 0x10 data properties and 0x20 full bind; 0x200 (data non-null) and 0x80 (no
     * first category) are added only to the local copy.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean dataHasNoFirst = false;
        boolean dataNotNull = false;
        de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.lupusec.fragments.xt.pss.PssCategory> dataItems = null;
        de.quadato.lupusec.fragments.xt.pss.PssCategory dataFirst = null;
        boolean dataIsLoading = false;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.fragments.xt.pss.PssCategory> dataItemBinding = null;
        boolean dataFirstNULL = false;
        boolean dataIsLoadingNot = false;
        boolean showNoSensors = false;
        de.quadato.lupusec.fragments.xt.pss.PssFragmentData data = mData;

        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x2cL) != 0) {

                    if (data != null) {
                        // read data.isLoading
                        dataIsLoading = data.getIsLoading();
                    }
            }
            // Records in the local copy whether data is non-null; 0x200 then gates the read of
            // data.first below.
            if ((dirtyFlags & 0x2dL) != 0) {

                    // read data != null
                    dataNotNull = (data) != (null);
                if((dirtyFlags & 0x2dL) != 0) {
                    if(dataNotNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
            }
            if ((dirtyFlags & 0x36L) != 0) {

                    if (data != null) {
                        // read data.items
                        dataItems = data.getItems();
                        // read data.itemBinding
                        dataItemBinding = data.getItemBinding();
                    }
                    // Moves slot 1 to the current list, or clears it when items is null, so
                    // changes to the list come back through onChangeDataItems.
                    updateRegistration(1, dataItems);
            }
        }

        if ((dirtyFlags & 0x200L) != 0) {

                if (data != null) {
                    // read data.first
                    dataFirst = data.getFirst();
                }
                // Slot 0 follows the current first category, so its changes arrive through
                // onChangeDataFirst.
                updateRegistration(0, dataFirst);


                // read data.first == null
                dataFirstNULL = (dataFirst) == (null);
        }
        // Example: non-null data with first null gives dataHasNoFirst true and bit 0x80, so
        // isLoading is read next; null data gives false, and dataFirstNULL is never read.
        if ((dirtyFlags & 0x2dL) != 0) {

                // read data != null ? data.first == null : false
                dataHasNoFirst = dataNotNull ? dataFirstNULL : false;
            if((dirtyFlags & 0x2dL) != 0) {
                if(dataHasNoFirst) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
        }
        if ((dirtyFlags & 0x80L) != 0) {

                if (data != null) {
                    // read data.isLoading
                    dataIsLoading = data.getIsLoading();
                }
                // read data.isLoading ? false : true
                dataIsLoadingNot = !dataIsLoading;
        }
        // With first null and isLoading false, showNoSensors is true; if isLoading is true, first
        // is set or data is null, it is false.
        if ((dirtyFlags & 0x2dL) != 0) {

                // the empty hint shows only when there is no first category and nothing is loading
                showNoSensors = dataHasNoFirst ? dataIsLoadingNot : false;
        }
        if ((dirtyFlags & 0x2cL) != 0) {

            // Runs when data or the 0x8 property changed; with null data dataIsLoading stays
            // false, so the busy state is cleared.
            de.quadato.common.views.busylayout.BusyLayout.SetBusy(this.bulWait, dataIsLoading);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            // Stores data as the RecyclerView's tag each time data is replaced or a full bind
            // runs.
            this.mboundView3.setTag(data);
        }
        // Only the full bind after invalidateAll carries 0x20, so these scrolling and measuring
        // settings are applied then and not on each data change.
        if ((dirtyFlags & 0x20L) != 0) {

            de.quadato.common.DefaultBindingAdapters.SetNestedScrollingEnabled(this.mboundView3, false);
            de.quadato.common.DefaultBindingAdapters.SetCanScrollVertically(this.mboundView3, false);
            de.quadato.common.DefaultBindingAdapters.SetAutoMeasure(this.mboundView3, true);
        }
        if ((dirtyFlags & 0x36L) != 0) {

            // With null data both itemBinding and items are passed as null.
            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.mboundView3, dataItemBinding, dataItems, null, null, null, null);
        }
        if ((dirtyFlags & 0x2dL) != 0) {

            // Applies showNoSensors, computed above under the same mask.
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.noPSSSensors, showNoSensors);
        }
    }
}
