/*
 * Implements the home-screen binding in three steps. It maps the inflated view tree into a 32-slot
 * array, hands the typed views to HomeScreenBinding, and keeps a four-bit dirty mask that decides
 * which bound views to refresh. setProvider and provider change callbacks (onFieldChange, then
 * markProviderDirty) only set bits and request a rebind. executeBindings later reads and clears
 * the mask, pulls error and area1 from the provider, and passes them to
 * HomeFragmentBindingAdapter. Apart from its initializer, every read and write of mDirtyFlags
 * happens inside synchronized(this).
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;

public class HomeScreenBindingImpl extends HomeScreenBinding  {

    /**
     * No included layouts are registered with mapBindings; the view at slot 3 is wrapped by
     * HomeScreenMessagebarBinding.bind in the constructor instead.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to fixed slots of the bindings array starting at 3. Slots 0 to 2 hold the
        // root, btlArmMode and txtArmMode, which are not found through this id table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.messageBar, 3);
        sViewsWithIds.put(R.id.mainScrollView, 4);
        sViewsWithIds.put(R.id.scrollContent, 5);
        sViewsWithIds.put(R.id.btlFirmwareNotification, 6);
        sViewsWithIds.put(R.id.img_firmwareUpdate, 7);
        sViewsWithIds.put(R.id.mainViewtoolbar, 8);
        sViewsWithIds.put(R.id.imgArmState, 9);
        sViewsWithIds.put(R.id.btl_CurrentlyOpenSensors, 10);
        sViewsWithIds.put(R.id.txtNumOpenDoors, 11);
        sViewsWithIds.put(R.id.imgOpenDoor, 12);
        sViewsWithIds.put(R.id.txtCurrentlyOpen, 13);
        sViewsWithIds.put(R.id.btlSystemFaults, 14);
        sViewsWithIds.put(R.id.txtNumFaults, 15);
        sViewsWithIds.put(R.id.txtNumTotalFaults, 16);
        sViewsWithIds.put(R.id.imgSystemFault, 17);
        sViewsWithIds.put(R.id.txtSystemFaults, 18);
        sViewsWithIds.put(R.id.btl_ProfilesList, 19);
        sViewsWithIds.put(R.id.imgCurrentAutomationProfile, 20);
        sViewsWithIds.put(R.id.txtCurrentAutomationProfile, 21);
        sViewsWithIds.put(R.id.armModeLayout, 22);
        sViewsWithIds.put(R.id.sensorAlarmLayout, 23);
        sViewsWithIds.put(R.id.expanderLayout, 24);
        sViewsWithIds.put(R.id.grdContent, 25);
        sViewsWithIds.put(R.id.dark_Layout, 26);
        sViewsWithIds.put(R.id.messageDetails, 27);
        sViewsWithIds.put(R.id.profilesLayout, 28);
        sViewsWithIds.put(R.id.bottomMenuView, 29);
        sViewsWithIds.put(R.id.btn_lock_grid, 30);
        sViewsWithIds.put(R.id.tutorialLayout, 31);
    }
    /**
     * Root RelativeLayout taken from slot 0; HomeScreenBinding has no field for it.
     */
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public HomeScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the array size, slots 0 through 31, matching the highest index 31 in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    public HomeScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 local field, the provider, which setProvider later registers as index 0. Each
        // cast assumes the view in that slot has the matching type; a mismatch throws
        // ClassCastException here.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[22]
            , (de.quadato.common.views.bottommenu.BottomMenuView) bindings[29]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[1]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[10]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[6]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[19]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[14]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[30]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[24]
            , (de.quadato.common.views.dashboard.DashboardView) bindings[25]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[9]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[20]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[7]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[12]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[17]
            , (de.quadato.common.views.snapscrollview.SnapScrollView) bindings[4]
            , (android.widget.LinearLayout) bindings[8]
            , (bindings[3] != null) ? de.quadato.lupusec.databinding.HomeScreenMessagebarBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[23]
            , (de.quadato.lupusec.views.tutorialview.TutorialView) bindings[31]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[21]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[13]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[15]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[11]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[16]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[18]
            );
        // The three views in slots 0 to 2 have their tags reset to null once mapping has located
        // them.
        this.btlArmMode.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtArmMode.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can later retrieve it from that
        // view.
        setRootTag(root);
        // Schedules the first binding pass; without it the arm-mode views keep their layout
        // defaults until a provider is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Flag 3 alone (0x8) is enough because both masks in
                // executeBindings, 0xf and 0xb, include it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the all-ones initial value.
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
        if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Moves the change listener from the previous provider to this one under local field 0,
        // the index onFieldChange dispatches on; passing null only unregisters.
        updateRegistration(0, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // Flag 0 is in both masks, so a new provider refreshes both the drawable and the text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists; returning false means the change is ignored and no rebind is
        // requested.
        switch (localFieldId) {
            case 0 :
                return markProviderDirty((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole provider changed and sets flag 0. Field 10 sets flag 1 and field
     * 64 sets flag 2, the bits the flag mapping lists as area1 and error. Any other field id
     * returns false, so unrelated provider properties trigger no rebind.
     */
    public final boolean markProviderDirty(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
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
        // Snapshots and clears the mask in one locked step, so changes arriving while the views
        // are updated set fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean provider_Error = false;
        de.quadato.common.types.ArmState provider_Area1 = null;
        de.quadato.lupusec.core.SensorDataProvider provider = mProvider;

        // 0xf covers all four flags, so any pending change reads both provider values.
        if ((dirtyFlags & 0xfL) != 0) {

                    // With no provider, the adapters receive error false and area1 null.
                    if (provider != null) {
                        // read provider.error
                        provider_Error = provider.getError();
                        // read provider.area1
                        provider_Area1 = provider.getArea1();
                    }
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // Runs for any set flag, including a change to error alone.
            de.quadato.lupusec.fragments.xt.home.HomeFragmentBindingAdapter.SetDrawable(this.btlArmMode, provider_Area1, provider_Error);
        }
        // 0xb is flags 0, 1 and 3 but not 2. For dirtyFlags 0x4 (only error changed), 0x4 & 0xb is
        // 0, so the text is left unchanged, while 0x4 & 0xf is 4, so the drawable above is
        // redrawn.
        if ((dirtyFlags & 0xbL) != 0) {

            de.quadato.lupusec.fragments.xt.home.HomeFragmentBindingAdapter.SetText(this.txtArmMode, provider_Area1);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): provider
        flag 1 (0x2L): provider.area1
        flag 2 (0x4L): provider.error
        flag 3 (0x8L): null
    flag mapping end*/
}
