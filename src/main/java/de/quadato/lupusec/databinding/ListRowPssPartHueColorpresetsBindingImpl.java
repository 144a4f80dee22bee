/*
 * Fills the four preset buttons of the colour-preset row from the first four entries of the sensor
 * data's preset collection. Each button's image tint becomes the preset colour, and its tag
 * becomes the preset HueColor object. Slot 0 observes the sensor data and slot 1 its preset
 * collection, which executeBindings registers again on each read, so edits inside the collection
 * also cause a rebind. With no sensor data, all buttons are tinted with the transparent colour
 * resource and their tags are cleared.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;

import de.quadato.common.types.HueColor;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.HueColorCollection;
import de.quadato.lupusec.core.ISensorData;

public class ListRowPssPartHueColorpresetsBindingImpl extends de.quadato.lupusec.databinding.ListRowPssPartHueColorpresetsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Dirty bits are 0x1 sensorData replaced, 0x2 preset collection changed and 0x4 full refresh.
     * Higher bits are set only on a local copy inside executeBindings.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final LinearLayout mboundView0;

    public ListRowPssPartHueColorpresetsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views: index 0 is the root LinearLayout, and indices 1 to 4 are the preset buttons
        // in order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ListRowPssPartHueColorpresetsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observation slots are reserved, 0 for the sensor data and 1 for its colorPresets
        // collection.
        super(bindingComponent, root, 2
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[1]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[2]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[3]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
            );
        this.imbPreset1.setTag(null);
        this.imbPreset2.setTag(null);
        this.imbPreset3.setTag(null);
        this.imbPreset4.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside the 0x7 mask that guards every read and write in
                // executeBindings, so it alone refreshes all four buttons.
                mDirtyFlags = 0x4L;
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

    // 167: sensorData
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Slot 0 follows the sensor data, so its property changes arrive in onChangeSensorData.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                // Slot 1 is registered from executeBindings, not from a setter.
                return onChangeSensorDataColorPresets((de.quadato.lupusec.core.HueColorCollection) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // A whole-object change (id 0) is treated as a replacement. A colorPresets change marks
        // only the collection bit 0x2, which still falls within the 0x7 mask.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // colorPresets
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorDataColorPresets(de.quadato.lupusec.core.HueColorCollection SensorDataColorPresets, int fieldId) {
        // Any change the collection reports marks 0x2, whichever entry changed, and all four
        // buttons are then redrawn.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and cleared under the lock, so changes that arrive during the pass
        // set new bits for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData sensorData = mSensorData;
        int imbPreset1Tint = 0;
        boolean sensorDataNull;

        if ((dirtyFlags & 0x7L) != 0) {
            // read sensorData == null
            sensorDataNull = sensorData == null;
            // Each outcome sets one local bit per dependent read. 0x10 through 0x40000 choose the
            // transparent fallback, and 0x8 through 0x20000 allow the preset reads, so no preset
            // is read without sensor data.
            if(sensorDataNull) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x40000L;
            }
            else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x20000L;
            }
        }
        else {
            sensorDataNull = false;
        }
        HueColor colorPresetsGet0;
        HueColor colorPresetsGet1;
        HueColor colorPresetsGet2;
        HueColor colorPresetsGet3;
        int colorPresetsGet0Color;
        int colorPresetsGet1Color;
        int colorPresetsGet2Color;
        int colorPresetsGet3Color;
        // 0x2aaa8 is the union of the present-branch bits, so this block runs only when the sensor
        // data was non-null in this pass.
        if ((dirtyFlags & 0x2aaa8L) != 0) {
            HueColorCollection sensorDataColorPresets;
            if (sensorData != null) {
                // read sensorData.colorPresets
                sensorDataColorPresets = sensorData.getColorPresets();
            }
            else {
                sensorDataColorPresets = null;
            }
            // Registering again here moves slot 1 to the collection just read, so the observer
            // follows a replaced collection or replaced sensor data.
            updateRegistration(1, sensorDataColorPresets);

            // Index 3 is fetched when 0x20000 or 0x80 is set, but its colour is read only under
            // 0x20000, and a missing collection or entry yields colour 0.
            if ((dirtyFlags & 0x20080L) != 0) {
                // read sensorData.colorPresets[3]
                colorPresetsGet3 = sensorDataColorPresets != null ? sensorDataColorPresets.get(3) : null;
                // read sensorData.colorPresets[3].color
                colorPresetsGet3Color = (dirtyFlags & 0x20000L) != 0 && colorPresetsGet3 != null ? colorPresetsGet3.getColor() : 0;
            }
            else {
                colorPresetsGet3 = null;
                colorPresetsGet3Color = 0;
            }
            // Index 1 follows the same pattern with 0x8 and 0x200, while indices 2 and 0 use
            // 0x800/0x8000 and 0x2000/0x20.
            if ((dirtyFlags & 0x208L) != 0) {
                // read sensorData.colorPresets[1]
                colorPresetsGet1 = sensorDataColorPresets != null ? sensorDataColorPresets.get(1) : null;
                // read sensorData.colorPresets[1].color
                colorPresetsGet1Color = (dirtyFlags & 0x8L) != 0 && colorPresetsGet1 != null ? colorPresetsGet1.getColor() : 0;
            }
            else {
                colorPresetsGet1 = null;
                colorPresetsGet1Color = 0;
            }
            if ((dirtyFlags & 0x8800L) != 0) {
                // read sensorData.colorPresets[2]
                colorPresetsGet2 = sensorDataColorPresets != null ? sensorDataColorPresets.get(2) : null;
                // read sensorData.colorPresets[2].color
                colorPresetsGet2Color = (dirtyFlags & 0x800L) != 0 && colorPresetsGet2 != null ? colorPresetsGet2.getColor() : 0;
            }
            else {
                colorPresetsGet2 = null;
                colorPresetsGet2Color = 0;
            }
            if ((dirtyFlags & 0x2020L) != 0) {
                // read sensorData.colorPresets[0]
                colorPresetsGet0 = sensorDataColorPresets != null ? sensorDataColorPresets.get(0) : null;
                // read sensorData.colorPresets[0].color
                colorPresetsGet0Color = (dirtyFlags & 0x2000L) != 0 && colorPresetsGet0 != null ? colorPresetsGet0.getColor() : 0;
            }
            else {
                colorPresetsGet0 = null;
                colorPresetsGet0Color = 0;
            }
        }
        else {
            colorPresetsGet0 = null;
            colorPresetsGet1 = null;
            colorPresetsGet3 = null;
            colorPresetsGet2 = null;
            colorPresetsGet3Color = 0;
            colorPresetsGet0Color = 0;
            colorPresetsGet2Color = 0;
            colorPresetsGet1Color = 0;
        }

        int imbPreset2Tint;
        int imbPreset3Tint;
        int imbPreset4Tint;
        HueColor imbPreset3Tag;
        // Without sensor data, each tint falls back to R.color.transparent, looked up through its
        // own button. Otherwise the tint is the colour read above, which is 0 if the entry or
        // collection was missing.
        if ((dirtyFlags & 0x7L) != 0) {
            // read sensorData == null ? @color/transparent : sensorData.colorPresets[1].color
            imbPreset2Tint = sensorDataNull ? getColorFromResource(imbPreset2, R.color.transparent) : colorPresetsGet1Color;
            // Without sensor data the tags are cleared, so no button keeps a HueColor from earlier
            // data.
            if (sensorDataNull) {
                colorPresetsGet0 = null;
                colorPresetsGet3 = null;
                colorPresetsGet1 = null;
            }
            // read sensorData == null ? @color/transparent : sensorData.colorPresets[2].color
            imbPreset3Tint = sensorDataNull ? getColorFromResource(imbPreset3, R.color.transparent) : colorPresetsGet2Color;
            // read sensorData == null ? @color/transparent : sensorData.colorPresets[0].color
            imbPreset1Tint = sensorDataNull ? getColorFromResource(imbPreset1, R.color.transparent) : colorPresetsGet0Color;
            imbPreset3Tag = sensorDataNull ? null : colorPresetsGet2;
            // read sensorData == null ? @color/transparent : sensorData.colorPresets[3].color
            imbPreset4Tint = sensorDataNull ? getColorFromResource(imbPreset4, R.color.transparent) : colorPresetsGet3Color;
        }
        else {
            imbPreset3Tag = null;
            colorPresetsGet0 = null;
            colorPresetsGet3 = null;
            colorPresetsGet1 = null;
            imbPreset4Tint = 0;
            imbPreset2Tint = 0;
            imbPreset3Tint = 0;
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // setImageTintList exists only from API 21, so older devices get no tint change while
            // their tags are still updated.
            if (getBuildSdkInt() >= 21) {
                this.imbPreset1.setImageTintList(Converters.convertColorToColorStateList(imbPreset1Tint));
                this.imbPreset2.setImageTintList(Converters.convertColorToColorStateList(imbPreset2Tint));
                this.imbPreset3.setImageTintList(Converters.convertColorToColorStateList(imbPreset3Tint));
                this.imbPreset4.setImageTintList(Converters.convertColorToColorStateList(imbPreset4Tint));
            }
            // Each button's tag holds its preset HueColor object, or null when there is no sensor
            // data.
            this.imbPreset1.setTag(colorPresetsGet0);
            this.imbPreset2.setTag(colorPresetsGet1);
            this.imbPreset3.setTag(imbPreset3Tag);
            this.imbPreset4.setTag(colorPresetsGet3);
        }
    }
}
