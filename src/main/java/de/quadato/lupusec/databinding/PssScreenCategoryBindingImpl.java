/*
 * Turns the category and data variables into view state. The title shows the category name, and
 * the RecyclerView gets an adapter from the category's items and item binding. The divider's
 * visibility comes from the category and the data's first category, and the RecyclerView's tag
 * holds the data. Setters and observable callbacks only OR bits into mDirtyFlags and request a
 * rebind; executeBindings then takes and clears those bits and reruns just the blocks whose mask
 * matches. Observable slots are 0 first category, 1 item list, 2 category and 3 data.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PssScreenCategoryBindingImpl extends PssScreenCategoryBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public PssScreenCategoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public PssScreenCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array follows mapBindings' view order, not field order: index 1 is the divider, 2
        // the title and 3 the RecyclerView.
        super(bindingComponent, root, 4
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.view.View) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            );
        this.categoryLayout.setTag(null);
        this.rcvPssCategories.setTag(null);
        this.spcCategoryDivider.setTag(null);
        this.txtCategoryTitle.setTag(null);
        // setRootTag stores this binding on the root for later bind calls; invalidateAll then
        // schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every mask of executeBindings and alone triggers the fixed
                // RecyclerView settings, so plain assignment here loses nothing.
                mDirtyFlags = 0x40L;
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
     * Ids 27 and 45 are the ones the setters pass to notifyPropertyChanged. Any other id returns
     * false, and a value of the wrong type for a known id fails on the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (27 == variableId) {
            setCategory((de.quadato.lupusec.fragments.xt.pss.PssCategory) variable);
        }
        else if (45 == variableId) {
            setData((de.quadato.lupusec.fragments.xt.pss.PssFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCategory(@Nullable de.quadato.lupusec.fragments.xt.pss.PssCategory Category) {
        // Moves slot 2's listener to the new category before storing it, so changes on the old one
        // stop marking this binding dirty.
        updateRegistration(2, Category);
        this.mCategory = Category;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.pss.PssFragmentData Data) {
        updateRegistration(3, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    /**
     * Bits set per slot and field: 0x1 first category or data field 65, 0x2 item list or category
     * field 111, 0x4 category, 0x8 data, 0x10 category field 129, 0x20 category field 109. A true
     * result makes the base class request a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFirstCategoryChanged((de.quadato.lupusec.fragments.xt.pss.PssCategory) object, fieldId);
            case 1 :
                return onItemsChanged((de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.lupusec.core.ISensorData>) object, fieldId);
            case 2 :
                return onCategoryChanged((de.quadato.lupusec.fragments.xt.pss.PssCategory) object, fieldId);
            case 3 :
                return onDataChanged((de.quadato.lupusec.fragments.xt.pss.PssFragmentData) object, fieldId);
        }
        return false;
    }
    public final boolean onFirstCategoryChanged(de.quadato.lupusec.fragments.xt.pss.PssCategory object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onItemsChanged(de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.lupusec.core.ISensorData> object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * fieldId 0 is the whole-object notification. Each other id marks only the bit of the block
     * that reads that property; for example, 129 sets 0x10, which only the title block checks.
     */
    public final boolean onCategoryChanged(de.quadato.lupusec.fragments.xt.pss.PssCategory object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 129: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 109: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 111: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onDataChanged(de.quadato.lupusec.fragments.xt.pss.PssFragmentData object, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 65: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing inside the lock keeps changes that arrive during the view updates as fresh
            // bits for the next rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.fragments.xt.pss.PssCategory category = mCategory;
        java.lang.String categoryName = null;
        de.quadato.lupusec.fragments.xt.pss.PssFragmentData data = mData;
        de.quadato.lupusec.fragments.xt.pss.PssCategory firstCategory1 = null;
        de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList<de.quadato.lupusec.core.ISensorData> categoryItems = null;
        de.quadato.common.collections.databinding.ItemBinding categoryItemBinding = null;

        if ((dirtyFlags & 0x7fL) != 0) {



                // Example: category field 109 alone gives 0x20. 0x20 & 0x54 is 0, so the title is
                // left alone, while 0x20 & 0x66 is nonzero, so items and item binding are read and
                // the adapter is reset.
                if ((dirtyFlags & 0x54L) != 0) {
                        if (category != null) {
                            // read category.name
                            categoryName = category.getName();
                        }
                }
                if ((dirtyFlags & 0x66L) != 0) {
                        if (category != null) {
                            // read category.items
                            categoryItems = category.getItems();
                            // read category.itemBinding
                            categoryItemBinding = category.getItemBinding();
                        }
                        // Re-points slot 1 at the current list, or at null when there is no
                        // category, so list changes set 0x2 and rebuild the adapter.
                        updateRegistration(1, categoryItems);
                }
        }
        // Example: setData alone gives 0x8, which matches 0x4d and 0x48 but not 0x54 or 0x66. Only
        // the first category, the divider and the tag are updated, and slot 0 then watches the new
        // first category.
        if ((dirtyFlags & 0x4dL) != 0) {

                if (data != null) {
                    // read data.first
                    firstCategory1 = data.getFirst();
                }
                updateRegistration(0, firstCategory1);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            this.rcvPssCategories.setTag(data);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // Runs only on bit 0x40, so these fixed settings are applied on the first bind and
            // after invalidateAll.
            de.quadato.common.DefaultBindingAdapters.SetNestedScrollingEnabled(this.rcvPssCategories, false);
            de.quadato.common.DefaultBindingAdapters.SetAutoMeasure(this.rcvPssCategories, true);
            de.quadato.common.DefaultBindingAdapters.SetCanScrollVertically(this.rcvPssCategories, false);
        }
        if ((dirtyFlags & 0x66L) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcvPssCategories, categoryItemBinding, categoryItems, null, null, null, null);
        }
        if ((dirtyFlags & 0x4dL) != 0) {

            de.quadato.lupusec.fragments.xt.pss.PssFragmentData.SetVisibleOnFirstItem(this.spcCategoryDivider, category, firstCategory1);
        }
        if ((dirtyFlags & 0x54L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCategoryTitle, categoryName);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
