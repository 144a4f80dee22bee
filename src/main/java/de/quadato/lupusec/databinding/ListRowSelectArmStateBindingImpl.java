/*
 * Fills in the arm state row from two bindable inputs, a SensorDataProvider and an ObservableInt
 * area, and tracks which views need updating in the bit mask mDirtyFlags. Setters and change
 * callbacks only set bits and request a rebind. Later, executeBindings reads and clears the mask
 * under the lock, picks area 1 or area 2 from the provider, tints the five buttons with that state
 * and writes its text to the status view. Both inputs are registered as observed fields 0 and 1,
 * so their property changes flow back through onFieldChange.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.types.ArmState;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.home.HomeFragmentBindingAdapter;

public class ListRowSelectArmStateBindingImpl extends ListRowSelectArmStateBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the header gets an explicit slot: mapBindings puts it at index 7 of the bindings
        // array, which the constructor passes on as txtAreaHeader, while slots 0 to 6 come from
        // the layout's binding tags.
        sViewsWithIds.put(R.id.txtAreaHeader, 7);
    }

    @NonNull
    public final RelativeLayout mboundView0;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x10.
     */
    public long mDirtyFlags = -1L;

    public ListRowSelectArmStateBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8,
                ListRowSelectArmStateBindingImpl.sIncludes, ListRowSelectArmStateBindingImpl.sViewsWithIds));
    }

    public ListRowSelectArmStateBindingImpl(final DataBindingComponent bindingComponent, final View root,
                                             final Object[] bindings) {
        // The 2 is the number of observed fields and matches registration slots 0 and 1, which the
        // setters use.
        super(bindingComponent, root, 2, (AppCompatImageButton) bindings[6], (AppCompatImageButton) bindings[2],
                (AppCompatImageButton) bindings[3], (AppCompatImageButton) bindings[4],
                (AppCompatImageButton) bindings[5], (CustomTextView) bindings[7], (CustomTextView) bindings[1]);
        // Each arm state button gets its own string tag, "0" to "4".
        this.imbDisarm.setTag("0");
        this.imbFullArm.setTag("1");
        this.imbHome1.setTag("2");
        this.imbHome2.setTag("3");
        this.imbHome3.setTag("4");
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtAreaStatus.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs the flag. 0x10 lies inside the 0x1f mask checked in
            // executeBindings, so the next pass recomputes every view.
            this.mDirtyFlags = 0x10L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // An unknown id returns false, so the caller knows this binding holds no such variable.
        if (152 == variableId) {
            this.setProvider((SensorDataProvider) variable);
        } else if (9 == variableId) {
            this.setArea((ObservableInt) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProvider(@Nullable final SensorDataProvider Provider) {
        // Moves the observer in slot 0 from the old provider to the new one, so later changes to
        // the provider reach onFieldChange.
        this.updateRegistration(0, Provider);
        this.mProvider = Provider;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public void setArea(@Nullable final ObservableInt Area) {
        this.updateRegistration(1, Area);
        this.mArea = Area;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object,
                                    final int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onProviderChanged((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 1:
                return this.onAreaChanged((ObservableInt) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 marks a change to the whole object, while ids 10 and 12 get their own bits, 0x4
     * and 0x8. All three bits fall inside 0x1f, so any of them leads to the same full recompute.
     */
    public final boolean onProviderChanged(final SensorDataProvider Provider, final int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 10: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 12: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean onAreaChanged(final ObservableInt Area, final int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags under the lock means a change that arrives during
            // this pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        final SensorDataProvider provider = this.mProvider;
        final ObservableInt area = this.mArea;

        boolean providerNotNull = false;
        boolean areaGetEqualsOne = false;
        if ((dirtyFlags & 0x1fL) != 0) {
            providerNotNull = provider != null;
            // 0x100: provider present, 0x80: provider missing
            if (providerNotNull) {
                dirtyFlags |= 0x100L;
            } else {
                dirtyFlags |= 0x80L;
            }
            // A null area counts as 0, so it selects area 2.
            areaGetEqualsOne = (area != null ? area.get() : 0) == 1;
            // 0x40: show area 1, 0x20: show area 2
            if ((dirtyFlags & 0x11fL) != 0) {
                if (areaGetEqualsOne) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
        }

        ArmState providerArea2 = null;
        ArmState areaState = null;
        // Only the area chosen above is read from the provider.
        if ((dirtyFlags & 0x60L) != 0) {
            if ((dirtyFlags & 0x20L) != 0 && provider != null) {
                providerArea2 = provider.getArea2();
            }
            if ((dirtyFlags & 0x40L) != 0 && provider != null) {
                areaState = provider.getArea1();
            }
        }

        String areaStateText = null;
        if ((dirtyFlags & 0x11fL) != 0) {
            // Example: area 2 with a provider set gives bits 0x20 and 0x100, so areaState becomes
            // getArea2() and areaStateText becomes its String.valueOf form.
            if (!areaGetEqualsOne) {
                areaState = providerArea2;
            }
            if ((dirtyFlags & 0x100L) != 0) {
                areaStateText = String.valueOf(areaState);
            }
        } else {
            areaState = null;
        }

        String areaStatusText = null;
        if ((dirtyFlags & 0x1fL) != 0) {
            // Without a provider the status shows an empty string, and areaState stays null, which
            // is still passed to SetTint.
            areaStatusText = providerNotNull ? areaStateText : "";
        }
        if ((dirtyFlags & 0x1fL) != 0) {
            HomeFragmentBindingAdapter.SetTint(this.imbDisarm, areaState);
            HomeFragmentBindingAdapter.SetTint(this.imbFullArm, areaState);
            HomeFragmentBindingAdapter.SetTint(this.imbHome1, areaState);
            HomeFragmentBindingAdapter.SetTint(this.imbHome2, areaState);
            HomeFragmentBindingAdapter.SetTint(this.imbHome3, areaState);
            this.txtAreaStatus.setText(areaStatusText);
        }
    }
}
