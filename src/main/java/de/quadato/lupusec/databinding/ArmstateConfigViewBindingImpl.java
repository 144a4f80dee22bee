/*
 * Binds an arm-state tile: it maps the layout's views into the base binding, records which inputs
 * changed as bits in mDirtyFlags, and redraws the icon in executeBindings. Setters and provider
 * callbacks (routed through onFieldChange) only set bits and request a rebind. executeBindings
 * snapshots and clears the bits under the lock, then tests masks to decide whether to reapply the
 * enabled state (from provider.getError()) and the drawable (the area 1 or area 2 state, chosen by
 * mArea). Outside the constructor, only executeBindings touches the views.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.ArmState;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

public class ArmstateConfigViewBindingImpl extends ArmstateConfigViewBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that carry an id but no binding expression go to fixed slots 2 and 3 of the
        // four-slot bindings array; slots 0 and 1 hold the root layout and the icon.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txtArea, 2);
        sViewsWithIds.put(R.id.txtArmState, 3);
    }

    public ArmstateConfigViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Looks up the four views once and hands the array to the three-argument constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ArmstateConfigViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observable local fields, matching the two slots (0 and 1) handled
        // in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.RelativeLayout) bindings[0]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            );
        // Clears the tags that were used to locate these views during mapping.
        this.armStateTileRoot.setTag(null);
        this.imgArmStateIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the pending bits rather than adding to them; 0x40 lies in both masks
                // (0x49 and 0x75) tested by executeBindings, so the enabled state and the drawable
                // are both reapplied.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full-invalidate bit, means executeBindings still has
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 152 and 9 match the ids the setters pass to notifyPropertyChanged; an unmatched id
        // returns false so the caller knows this layout has no such variable.
        if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (9 == variableId) {
            setArea((int) variable);
        }
        else if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Registering in local slot 0 makes later property changes on the provider arrive at
        // onFieldChange case 0.
        updateRegistration(0, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // Bit 0x1 is in both masks, so a new provider refreshes both the enabled state and the
            // drawable.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setArea(int Area) {
        this.mArea = Area;
        synchronized(this) {
            // Bit 0x4 is only in mask 0x75, so an area change re-selects the drawable but leaves
            // the enabled state alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig Config) {
        // Only stores the reference; no dirty bit is set and no rebind is requested here.
        this.mConfig = Config;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onProviderChanged((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 1 :
                return onConfigChanged((de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig) object, fieldId);
        }
        return false;
    }
    public final boolean onProviderChanged(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        // Maps each provider property id to its own bit: 0 to 0x1 (same as a new provider), 64 to
        // 0x8, which feeds the error mask 0x49, and 10 and 12 to 0x10 and 0x20, which feed the
        // drawable mask 0x75; other ids return false, so no rebind follows.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 64: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 10: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 12: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onConfigChanged(de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig Config, int fieldId) {
        // Only fieldId 0 sets a bit (0x2); other ids report no change.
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

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits set by setters or callbacks during this pass
        // survive for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean providerError = false;
        SensorDataProvider provider = mProvider;
        ArmState providerArea1 = null;
        boolean areaEqualsConstant1 = false;
        ArmState areaState = null;
        int area = mArea;
        ArmState providerArea2 = null;

        // 0x49 covers a new provider, provider property 64 and full invalidation; with a null
        // provider the error stays false.
        if ((dirtyFlags & 0x49L) != 0) {

                if (provider != null) {
                    // read provider.error
                    providerError = provider.getError();
                }
        }
        // 0x75 covers a new provider, the area, provider properties 10 and 12 and full
        // invalidation. The comparison sets 0x100 for area 1 and 0x80 otherwise, so only the
        // needed getter runs. Example: area 1 with dirtyFlags 0x4 sets 0x100 and reads getArea1();
        // area 2 sets 0x80 and reads getArea2().
        if ((dirtyFlags & 0x75L) != 0) {

                // read area == 1
                areaEqualsConstant1 = (area) == (1);
            if((dirtyFlags & 0x75L) != 0) {
                if(areaEqualsConstant1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        if ((dirtyFlags & 0x180L) != 0) {
            if ((dirtyFlags & 0x80L) != 0 && provider != null) {
                // read provider.getArea2()
                providerArea2 = provider.getArea2();
            }
            if ((dirtyFlags & 0x100L) != 0 && provider != null) {
                // read provider.getArea1()
                providerArea1 = provider.getArea1();
            }
        }

        // With a null provider both reads are skipped, and the null areaState is still passed to
        // SetDrawable.
        if ((dirtyFlags & 0x75L) != 0) {

                    // read (area == 1) ? provider.getArea1() : provider.getArea2()
                    areaState = ((areaEqualsConstant1) ? (providerArea1) : (providerArea2));
        }
        // Example: dirtyFlags 0x4 alone fails this mask, so an area change does not call
        // setEnabled.
        if ((dirtyFlags & 0x49L) != 0) {

            CellConfigHelper.setEnabled(this.imgArmStateIcon, providerError);
        }
        if ((dirtyFlags & 0x75L) != 0) {

                CellConfigHelper.SetDrawable(this.imgArmStateIcon, areaState);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
