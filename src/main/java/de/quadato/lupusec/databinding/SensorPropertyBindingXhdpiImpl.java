/*
 * Does the same binding work as SensorPropertyBindingImpl, with the same views, variable ids,
 * field ids and dirty-bit masks. A SensorProperty supplies the drawable id and text, and a
 * SensorConfig supplies the root's width. Setters and observer callbacks only set bits in
 * mDirtyFlags under a lock on this object. executeBindings takes a snapshot of the bits, clears
 * them and rewrites only the views whose inputs are marked.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("unchecked")
public class SensorPropertyBindingXhdpiImpl extends SensorPropertyBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final de.quadato.common.views.customimageview.CustomImageView mboundView2;

    public SensorPropertyBindingXhdpiImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds four views: index 0 is the root RelativeLayout, 1 is imgProperty, 2 is
        // the CustomImageView and 3 is txtLightStatus, matching the casts in the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public SensorPropertyBindingXhdpiImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 observed local fields, the same count as the registration slots 0 and 1 used
        // below.
        super(bindingComponent, root, 2
            , (android.widget.RelativeLayout) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            );
        // Clears the tags the views carried for mapping, then links the root to this binding.
        this.imgProperty.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (de.quadato.common.views.customimageview.CustomImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.txtLightStatus.setTag(null);
        setRootTag(root);
        // Runs after all view fields are set, since the pass it schedules writes to each of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x20 is kept, and it falls inside every mask in executeBindings, so the
                // next pass refreshes image, text and width.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, whichever change set it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 151 selects the property and 37 the config; any other id reports false and changes
        // nothing.
        if (151 == variableId) {
            setProperty((de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty) variable);
        }
        else if (37 == variableId) {
            setConfig((de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProperty(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty Property) {
        // Slot 0 ties this object's change callbacks to onPropertyChange. Bit 0x1 is set before
        // the rebind request so the pass sees the new object.
        updateRegistration(0, Property);
        this.mProperty = Property;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(151);
        super.requestRebind();
    }
    @Override
    public void setConfig(@Nullable de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig Config) {
        // Slot 1 routes callbacks to onConfigChange; bit 0x2 falls only in mask 0x32, so a new
        // config only resizes the root.
        updateRegistration(1, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by registration slot; slots other than 0 and 1 return false.
        switch (localFieldId) {
            case 0 :
                return onPropertyChange((de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty) object, fieldId);
            case 1 :
                return onConfigChange((de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig) object, fieldId);
        }
        return false;
    }
    public final boolean onPropertyChange(de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty Property, int fieldId) {
        // Example: field id 54 sets 0x4, and 0x4 & 0x25 is nonzero while 0x4 & 0x29 is 0, so only
        // visibility and drawable are rewritten. Field id 0 sets 0x1, which redoes both image and
        // text.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 54: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 218: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    public final boolean onConfigChange(de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig Config, int fieldId) {
        // Field ids 0 and 110 each set a bit covered only by 0x32, so both lead to SetWidth alone;
        // any other id returns false.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 110: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset happen together under the lock, so a change made during the pass
        // survives as a new bit for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty property = mProperty;
        java.lang.String valuePropertyValue = null;
        int configItemWidth = 0;
        int drawableResIdInt0 = 0;
        boolean drawableResIdInt0Int0 = false;
        de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig config = mConfig;

        // Mask 0x25 covers the reset bit, the property bit and the drawable bit.
        if ((dirtyFlags & 0x25L) != 0) {

                // A null property keeps the drawable id at 0, which hides the image view.
                if (property != null) {
                    // read property.drawableResId
                    drawableResIdInt0 = property.getDrawableResId();
                }


                // the image is shown only when a drawable is set
                drawableResIdInt0Int0 = (drawableResIdInt0) != (0);
        }
        if ((dirtyFlags & 0x29L) != 0) {



                // Without a property the text is set to null.
                if (property != null) {
                    // read property.value
                    valuePropertyValue = property.getValue();
                }
        }
        if ((dirtyFlags & 0x32L) != 0) {



                // Without a config the width passed on is 0.
                if (config != null) {
                    // read config.itemWidth
                    configItemWidth = config.getItemWidth();
                }
        }
        // Writes happen after all reads and use the same masks, so a view changes only when its
        // values were read above.
        if ((dirtyFlags & 0x25L) != 0) {

            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.imgProperty, drawableResIdInt0Int0);
            de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper.SetImageDrawable(this.mboundView2, drawableResIdInt0);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper.SetWidth(this.mboundView0, configItemWidth);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtLightStatus, valuePropertyValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): property
        flag 1 (0x2L): config
        flag 2 (0x4L): property.drawableResId
        flag 3 (0x8L): property.value
        flag 4 (0x10L): config.itemWidth
        flag 5 (0x20L): null
    flag mapping end*/
}
