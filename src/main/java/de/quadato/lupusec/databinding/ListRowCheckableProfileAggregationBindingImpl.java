/*
 * Implements the checkable profile row. It shows the item's name, description and device-type
 * icon, mirrors the item's selection in the checkbox, and enables the row only while the data
 * object reports that it is valid. A click on the row and a checked change on the checkbox both
 * toggle the item, and an inverse listener copies the checkbox state back with setIsSelected. The
 * setters and observed property changes only set bits in mDirtyFlags; executeBindings takes and
 * clears those bits under the lock and runs just the matching steps.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfileSelection;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.checkbox.CheckBox;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragmentData;
import de.quadato.lupusec.generated.callback.OnCheckedChangeListener;
import de.quadato.lupusec.generated.callback.OnClickListener;

public class ListRowCheckableProfileAggregationBindingImpl extends ListRowCheckableProfileAggregationBinding implements OnClickListener.Listener, OnCheckedChangeListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id table, all five slots come from mapBindings walking the row, and the
        // constructor clears the view tags once mapping is done.
        sViewsWithIds = null;
    }
    @NonNull
    public final RelativeButtonLayout mboundView0;
    @Nullable
    public final View.OnClickListener mCallback2;
    @Nullable
    public final CompoundButton.OnCheckedChangeListener mCallback3;
    // Writes the checkbox state back to the bound item
    public InverseBindingListener chkProfileandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The value is read from the checkbox itself; when no item is bound, it is dropped.
            boolean dataIsChecked = chkProfile.isChecked();
            boolean itemJavaLangObjectNull = false;
            ProfileSelection item = mItem;

            itemJavaLangObjectNull = (item) != (null);
            if (itemJavaLangObjectNull) {
                item.setIsSelected(dataIsChecked);
            }
        }
    };

    public ListRowCheckableProfileAggregationBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ListRowCheckableProfileAggregationBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Two observable slots are declared: 0 for the item and 1 for the data object, matching
        // the updateRegistration calls in the setters.
        super(bindingComponent, root, 2
            , (CheckBox) bindings[1]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[3]
            , (CustomImageView) bindings[2]
            );
        this.chkProfile.setTag(null);
        this.mboundView0 = (RelativeButtonLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.profileIp.setTag(null);
        this.profileTitle.setTag(null);
        this.seriesImg.setTag(null);
        setRootTag(root);
        // Source ids 1 and 2 are passed to the callbacks, which both ignore them and simply toggle
        // the item.
        mCallback2 = new OnClickListener(this, 1);
        mCallback3 = new OnCheckedChangeListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is part of every mask in executeBindings, so a full refresh runs every
                // step, including the one-time listener setup.
                mDirtyFlags = 0x10L;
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
    public boolean setVariable(final int variableId, @Nullable final Object variable)  {
        boolean variableSet = true;
        if (108 == variableId) {
            setItem((ProfileSelection) variable);
        }
        else if (45 == variableId) {
            setData((ProfileEditFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable final ProfileSelection Item) {
        // Re-registers slot 0, so property changes from the new item, and no longer the old one,
        // reach onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable final ProfileEditFragmentData Data) {
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemFieldChanged((ProfileSelection) object, fieldId);
            case 1 :
                return onDataFieldChanged((ProfileEditFragmentData) object, fieldId);
        }
        return false;
    }
    public final boolean onItemFieldChanged(final ProfileSelection Item, final int fieldId) {
        // Field id 0 marks the whole item dirty (0x1), while field id 99 sets only 0x4, which the
        // masks route to the checkbox state alone. For example, an id 99 event rereads
        // getIsSelected without touching the name or the icon.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 99) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onDataFieldChanged(final ProfileEditFragmentData Data, final int fieldId) {
        // Field id 0 marks the data dirty (0x2); id 107 sets 0x8, which only the 0x1a mask uses,
        // so it only rereads getIsValid and refreshes the enabled state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 107) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemDeviceTypeDrawableResId = 0;
        String itemName = null;
        boolean itemIsSelected = false;
        ProfileSelection item = mItem;
        ProfileEditFragmentData data = mData;
        boolean dataIsValid = false;
        DeviceType itemDeviceType = null;

        // Mask 0x15 covers the item, bit 0x4 and a full refresh; the nested 0x11 check skips
        // rereading the name and device type when only 0x4 is set.
        if ((dirtyFlags & 0x15L) != 0) {
            if ((dirtyFlags & 0x11L) != 0) {
                if (item != null) {
                    itemDeviceType = item.getDeviceType();
                    itemName = item.getName();
                }
                // A null item or a null device type leaves the resource id at 0, and that 0 is
                // what SetSrc receives.
                if (itemDeviceType != null) {
                    itemDeviceTypeDrawableResId = itemDeviceType.getDrawableResId();
                }
            }
            if (item != null) {
                itemIsSelected = item.getIsSelected();
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
                if (data != null) {
                    dataIsValid = data.getIsValid();
                }
        }

        // Both the checkbox and the row follow getIsValid; when no data is bound, both are
        // disabled because dataIsValid stays false.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.chkProfile.setEnabled(dataIsValid);
            this.mboundView0.setEnabled(dataIsValid);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The checkbox is not clickable, so its state changes come from setChecked below.
            // setListeners installs one listener that calls mCallback3 first and then the inverse
            // listener.
            this.chkProfile.setClickable(false);
            CompoundButtonBindingAdapter.setListeners(this.chkProfile, mCallback3, chkProfileandroidCheckedAttrChanged);
            this.mboundView0.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // setChecked changes the checkbox only when the value differs, so rebinding an
            // unchanged selection does not fire the checked listeners.
            CompoundButtonBindingAdapter.setChecked(this.chkProfile, itemIsSelected);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The whole item, which may be null, is passed here instead of a single property.
            DefaultBindingAdapters.SetProfileDescription(this.profileIp, item);
            TextViewBindingAdapter.setText(this.profileTitle, itemName);
            DefaultBindingAdapters.SetSrc(this.seriesImg, itemDeviceTypeDrawableResId);
        }
    }

    @Override
    public final void _internalCallbackOnClick(final int sourceId , final View callbackArg_0) {
        boolean itemJavaLangObjectNull = false;
        // The item is read at event time; when no item is bound, the click has no effect.
        ProfileSelection item = mItem;

        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {
            item.toggle();
        }
    }
    @Override
    public final void _internalCallbackOnCheckedChanged(final int sourceId , final CompoundButton callbackArg_0, final boolean callbackArg_1) {
        boolean itemJavaLangObjectNull = false;
        // Like the click callback, this ignores the reported checked value and toggles the current
        // item if one is bound.
        ProfileSelection item = mItem;

        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {
            item.toggle();
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
