/*
 * Turns the four bound variables into view state for the hue status layout, driven by a long of
 * dirty bits. Setters and observable callbacks only set low bits (0x1 sensor data, 0x2 provider,
 * 0x4 tracking value, 0x8 presets, 0x10 showHue, 0x20 a sensor-data property, 0x40 full
 * invalidate) and request a rebind. executeBindings then snapshots and clears the mask, derives
 * higher bits that record which branch each condition chose, and writes only the views whose masks
 * match. Every access to mDirtyFlags is synchronized on this. Registration slots 0–3 route
 * observable changes through onFieldChange.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.types.BitConverter;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.HueColorCollection;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

import java.nio.ByteOrder;

public class SensorStatusHueViewBindingImpl extends SensorStatusHueViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression. They map to slots 8–11 of the 12-slot
     * bindings array that the constructor reads from.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.hueLayout, 8);
        sViewsWithIds.put(R.id.imgHueSymbol, 9);
        sViewsWithIds.put(R.id.colorLayout, 10);
        sViewsWithIds.put(R.id.readOnlyOverlay, 11);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    /**
     * Text view showing the current color as text. It is only made visible when
     * ApplicationContextProvider.IsDebugable() is true.
     */
    @NonNull
    public final de.quadato.common.views.customtextview.CustomTextView mboundView7;
    // property field change flags
    public long mDirtyFlags = -1L;

    /**
     * Collects the 12 views of the inflated root into the bindings array, using sViewsWithIds for
     * slots 8–11, then delegates to the next constructor.
     */
    public SensorStatusHueViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public SensorStatusHueViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 4 registration slots, matching localFieldId 0–3 in onFieldChange. The views are
        // passed by slot: for example, slot 1 is the hue picker, slot 2 the Kelvin picker and
        // slots 3–6 the preset buttons.
        super(bindingComponent, root, 4
            , (android.widget.LinearLayout) bindings[10]
            , (de.quadato.lupusec.views.colorpickerview.ColorPickerView) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[3]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[6]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[9]
            , (de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView) bindings[2]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[11]
            );
        // Clears the tags that marked bound views during mapping. The preset button tags are set
        // again in executeBindings to carry preset colors.
        this.copColor.setTag(null);
        this.imbPreset1.setTag(null);
        this.imbPreset2.setTag(null);
        this.imbPreset3.setTag(null);
        this.imbPreset4.setTag(null);
        this.kpvColor.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView7 = (de.quadato.common.views.customtextview.CustomTextView) bindings[7];
        this.mboundView7.setTag(null);
        // Tags the root with this binding, then schedules the first full evaluation.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the bit. Every mask built from the low bits in
                // executeBindings includes 0x40 (for example, 0x40 & 0x69 != 0), so this one bit
                // makes every view be rewritten.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Maps numeric variable ids to the typed setters and returns false for any other id. For
        // id 175, the cast to boolean throws if the value is null or not a Boolean.
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else if (211 == variableId) {
            setTrackingValue((androidx.databinding.ObservableInt) variable);
        }
        else if (175 == variableId) {
            setShowHue((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves the slot-0 observer to the new object, so that its property changes arrive in
        // onSensorDataChanged. A null argument leaves slot 0 with no observed object.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Only stores the reference. No bit is set and no rebind is requested, and executeBindings
        // never reads mProvider.
        this.mProvider = Provider;
    }
    @Override
    public void setTrackingValue(@Nullable androidx.databinding.ObservableInt TrackingValue) {
        // With the slot-2 observer in place, later set calls on the ObservableInt reach
        // onTrackingValueChanged and mark 0x4 again.
        updateRegistration(2, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }
    @Override
    public void setShowHue(boolean ShowHue) {
        // showHue is a plain boolean with no observer, so only this setter (bit 0x10) can trigger
        // its rebind.
        this.mShowHue = ShowHue;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(175);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot. Returning true tells the base class that the
        // change needs a rebind.
        switch (localFieldId) {
            case 0 :
                return onSensorDataChanged((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                return onProviderChanged((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
            case 2 :
                return onTrackingValueChanged((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onColorPresetsChanged((de.quadato.lupusec.core.HueColorCollection) object, fieldId);
        }
        return false;
    }
    public final boolean onSensorDataChanged(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // fieldId 0 means the whole object changed, so everything that depends on sensor data (bit
        // 0x1) is recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onProviderChanged(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onTrackingValueChanged(androidx.databinding.ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onColorPresetsChanged(de.quadato.lupusec.core.HueColorCollection ColorPresets, int fieldId) {
        // Fires when the HueColorCollection that executeBindings registered in slot 3 changes. Bit
        // 0x8 makes all four presets be re-read.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Snapshots and clears under the lock. Bits that setters add after this point stay in
        // mDirtyFlags for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are read once into locals, so the whole pass works on one set of values.
        de.quadato.lupusec.core.ISensorData sensorData = mSensorData;
        androidx.databinding.ObservableInt trackingValue = mTrackingValue;
        boolean showHue = mShowHue;
        HueColorCollection colorPresets = null;
        boolean colorPresetsIsNull = false;
        HueColor currentColor = null;
        boolean currentColorIsNull = false;

        // 0x69 covers everything read from sensorData: the presets (0x49) and the current color
        // (0x61).
        if ((dirtyFlags & 0x69L) != 0) {
            if ((dirtyFlags & 0x49L) != 0) {
                if (sensorData != null) {
                    // read sensorData.colorPresets
                    colorPresets = sensorData.getColorPresets();
                }
                // Re-registers slot 3 on the presets object just read, replacing the observer on
                // any previous collection, so edits inside it call onColorPresetsChanged.
                updateRegistration(3, colorPresets);
                colorPresetsIsNull = (colorPresets == null);
                // These derived bits record the branch that later code needs. The null set selects
                // transparent tints and null tags; the non-null set makes the get(0..3) blocks
                // below run.
                if (colorPresetsIsNull) {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x100000L;
                    dirtyFlags |= 0x400000L;
                    dirtyFlags |= 0x4000000L;
                    dirtyFlags |= 0x40000000L;
                    dirtyFlags |= 0x100000000L;
                    dirtyFlags |= 0x400000000L;
                    dirtyFlags |= 0x4000000000L;
                }
                else {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x80000L;
                    dirtyFlags |= 0x200000L;
                    dirtyFlags |= 0x2000000L;
                    dirtyFlags |= 0x20000000L;
                    dirtyFlags |= 0x80000000L;
                    dirtyFlags |= 0x200000000L;
                    dirtyFlags |= 0x2000000000L;
                }
            }
            if ((dirtyFlags & 0x61L) != 0) {
                if (sensorData != null) {
                    // read sensorData.currentColor
                    currentColor = sensorData.getCurrentColor();
                }
                // 0x8000000 marks a non-null color so that the hex text is built. 0x10000000 marks
                // the "none" case.
                currentColorIsNull = (currentColor == null);
                if (currentColorIsNull) {
                    dirtyFlags |= 0x10000000L;
                }
                else {
                    dirtyFlags |= 0x8000000L;
                }
            }
        }

        boolean showKelvin = false;
        // 0x1000 selects the hue path and 0x2000 the Kelvin path. Either one makes the tracking
        // value be read below.
        if ((dirtyFlags & 0x75L) != 0) {
            if (showHue) {
                dirtyFlags |= 0x1000L;
                dirtyFlags |= 0x4000L;
            }
            else {
                dirtyFlags |= 0x800L;
                dirtyFlags |= 0x2000L;
            }
            // 0x71 leaves out the tracking bit. A tracking-only change therefore leaves showKelvin
            // false and skips the has-color logic.
            if ((dirtyFlags & 0x71L) != 0) {
                if (showHue) {
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                }
                // the kelvin picker is shown whenever the hue picker is not
                showKelvin = !showHue;
                if (showKelvin) {
                    dirtyFlags |= 0x10000000000L;
                }
                else {
                    dirtyFlags |= 0x8000000000L;
                }
            }
        }

        String currentColorHex = null;
        boolean hasCurrentColor = false;
        // Entered when the color is non-null (0x8000000), when showHue is set (0x10000), or when
        // the Kelvin picker is shown (0x10000000000). hasCurrentColor can only become true in the
        // latter two cases.
        if ((dirtyFlags & 0x10008010000L) != 0) {
            if (sensorData != null) {
                currentColor = sensorData.getCurrentColor();
            }
            if ((dirtyFlags & 0x8000000L) != 0) {
                // read "#" + hex of the current color
                currentColorHex = "#" + StringUtil.GetHexString(BitConverter.GetBytes(currentColor != null ? currentColor.getColor() : 0, ByteOrder.BIG_ENDIAN));
            }
            hasCurrentColor = (dirtyFlags & 0x10000010000L) != 0 && currentColor != null;
        }

        int trackingValueGet = 0;
        boolean trackingValueIsZero = false;
        // A null ObservableInt counts as 0, which means not tracking.
        if ((dirtyFlags & 0x3000L) != 0) {
            if (trackingValue != null) {
                // read trackingValue.get()
                trackingValueGet = trackingValue.get();
            }
            trackingValueIsZero = (trackingValueGet == 0);
            // Zero selects the sensor's current color (0x400 on the hue path, 0x1000000 on the
            // Kelvin path). Nonzero selects a color built from the value (0x200 or 0x800000).
            if ((dirtyFlags & 0x1000L) != 0) {
                if (trackingValueIsZero) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x2000L) != 0) {
                if (trackingValueIsZero) {
                    dirtyFlags |= 0x1000000L;
                }
                else {
                    dirtyFlags |= 0x800000L;
                }
            }
        }

        HueColor preset3 = null;
        int preset3Color = 0;
        // Each preset block reads one index, but only when the collection is non-null. An entry
        // that is null leaves its tint at 0 and its tag null.
        if ((dirtyFlags & 0x20080000L) != 0) {
            if (colorPresets != null) {
                // read colorPresets.get(3)
                preset3 = colorPresets.get(3);
            }
            if ((dirtyFlags & 0x80000L) != 0 && preset3 != null) {
                preset3Color = preset3.getColor();
            }
        }
        HueColor preset1 = null;
        int preset1Color = 0;
        if ((dirtyFlags & 0x80000080L) != 0) {
            if (colorPresets != null) {
                // read colorPresets.get(1)
                preset1 = colorPresets.get(1);
            }
            if ((dirtyFlags & 0x80000000L) != 0 && preset1 != null) {
                preset1Color = preset1.getColor();
            }
        }
        HueColor preset2 = null;
        int preset2Color = 0;
        if ((dirtyFlags & 0x2000200000L) != 0) {
            if (colorPresets != null) {
                // read colorPresets.get(2)
                preset2 = colorPresets.get(2);
            }
            if ((dirtyFlags & 0x2000000000L) != 0 && preset2 != null) {
                preset2Color = preset2.getColor();
            }
        }
        HueColor preset0 = null;
        int preset0Color = 0;
        if ((dirtyFlags & 0x202000000L) != 0) {
            if (colorPresets != null) {
                // read colorPresets.get(0)
                preset0 = colorPresets.get(0);
            }
            if ((dirtyFlags & 0x2000000L) != 0 && preset0 != null) {
                preset0Color = preset0.getColor();
            }
        }

        HueColor preset1Tag = null;
        // With a null collection, the tints come from R.color.transparent and all four tags are
        // null. The else branch only resets locals; these are not applied, because the button
        // writes also require 0x49.
        if ((dirtyFlags & 0x49L) != 0) {
            preset1Tag = colorPresetsIsNull ? null : preset1;
            if (colorPresetsIsNull) {
                // without presets the buttons get a transparent tint and no tag
                preset3Color = getColorFromResource(imbPreset4, R.color.transparent);
                preset2 = null;
                preset0Color = getColorFromResource(imbPreset1, R.color.transparent);
                preset3 = null;
                preset1Color = getColorFromResource(imbPreset2, R.color.transparent);
                preset0 = null;
                preset2Color = getColorFromResource(imbPreset3, R.color.transparent);
            }
        }
        else {
            preset3 = null;
            preset0 = null;
            preset2 = null;
            preset2Color = 0;
            preset3Color = 0;
            preset1Color = 0;
            preset0Color = 0;
        }

        boolean hueHasColor = false;
        boolean kelvinHasColor = false;
        // A picker reports a current value only when it is the visible picker and the sensor has a
        // color. For example, showHue true with a color gives hueHasColor true and kelvinHasColor
        // false.
        if ((dirtyFlags & 0x71L) != 0) {
            hueHasColor = showHue && hasCurrentColor;
            kelvinHasColor = showKelvin && hasCurrentColor;
            if (hueHasColor) {
                dirtyFlags |= 0x40000000000L;
            }
            else {
                dirtyFlags |= 0x20000000000L;
            }
            if (kelvinHasColor) {
                dirtyFlags |= 0x40000L;
            }
            else {
                dirtyFlags |= 0x20000L;
            }
        }

        String colorText = null;
        // currentColorHex is only built for a non-null color, so the "none" branch never has to
        // deal with a null hex string.
        if ((dirtyFlags & 0x61L) != 0) {
            // read "Color: " + (currentColor == null ? "none" : hex)
            colorText = "Color: " + (currentColorIsNull ? "none" : currentColorHex);
        }

        boolean currentColorNotEmpty = false;
        boolean isColorTemperature = false;
        boolean currentColorEmpty = false;
        // The tracking-zero bits (0x400, 0x1000000) need the current color as a fallback,
        // 0x40000000000 needs the empty check, and 0x40000 needs the color-temperature check.
        if ((dirtyFlags & 0x40001040400L) != 0) {
            if (sensorData != null) {
                currentColor = sensorData.getCurrentColor();
            }
            if ((dirtyFlags & 0x40000000000L) != 0) {
                if (currentColor != null) {
                    currentColorEmpty = currentColor.isEmpty();
                }
                currentColorNotEmpty = !currentColorEmpty;
            }
            if ((dirtyFlags & 0x40000L) != 0 && currentColor != null) {
                isColorTemperature = currentColor.isColorTemperature();
            }
        }

        // Trace: with showHue true and a tracking value of 120, bits 0x1000 and 0x200 are set, so
        // the hue picker gets CreateColorHSV(120). With a tracking value of 0, it gets
        // currentColor instead.
        HueColor hueColor = (dirtyFlags & 0x200L) != 0 ? HueColor.CreateColorHSV(trackingValueGet) : null;
        HueColor kelvinColor = (dirtyFlags & 0x800000L) != 0 ? HueColor.CreateAmbience(trackingValueGet) : null;
        if ((dirtyFlags & 0x1000L) != 0) {
            // while not tracking, the picker shows the sensor's current color
            if (trackingValueIsZero) {
                hueColor = currentColor;
            }
        }
        else {
            // Without 0x1000 the hue value is dropped. Likewise, without 0x2000 the Kelvin value
            // is dropped at the block further down.
            hueColor = null;
        }

        boolean showHueValue = false;
        if ((dirtyFlags & 0x71L) != 0) {
            if (!kelvinHasColor) {
                isColorTemperature = false;
            }
            // The hue picker shows its current value only if it has a color that is not empty. The
            // Kelvin picker also needs isColorTemperature.
            showHueValue = hueHasColor ? currentColorNotEmpty : false;
            if (isColorTemperature) {
                dirtyFlags |= 0x1000000000L;
            }
            else {
                dirtyFlags |= 0x800000000L;
            }
        }
        else {
            isColorTemperature = false;
        }

        if ((dirtyFlags & 0x2000L) != 0) {
            if (trackingValueIsZero) {
                kelvinColor = currentColor;
            }
        }
        else {
            kelvinColor = null;
        }

        HueColor copColorValue = null;
        HueColor kpvColorValue = null;
        if ((dirtyFlags & 0x75L) != 0) {
            copColorValue = showHue ? hueColor : null;
            kpvColorValue = showHue ? null : kelvinColor;
        }

        // When isColorTemperature is set, the color is reloaded so that the non-empty test also
        // covers the Kelvin case, which the hue-only branch above does not compute.
        if ((dirtyFlags & 0x1000000000L) != 0) {
            if (sensorData != null) {
                currentColor = sensorData.getCurrentColor();
            }
            currentColorNotEmpty = !(currentColor != null ? currentColor.isEmpty() : currentColorEmpty);
        }
        boolean showKelvinValue = (dirtyFlags & 0x71L) != 0 ? (isColorTemperature ? currentColorNotEmpty : false) : false;

        // Both pickers are written together through SetColorSilently, with null for the hidden
        // one.
        if ((dirtyFlags & 0x75L) != 0) {
            ColorPickerView.SetColorSilently(this.copColor, copColorValue);
            KelvinPickerView.SetColorSilently(this.kpvColor, kpvColorValue);
        }
        if ((dirtyFlags & 0x71L) != 0) {
            this.copColor.setShowCurrentValue(showHueValue);
            this.kpvColor.setShowCurrentValue(showKelvinValue);
        }
        // Visibility only changes on a showHue change or a full invalidate.
        if ((dirtyFlags & 0x50L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.copColor, showHue);
            DefaultBindingAdapters.SetVisibility(this.kpvColor, showKelvin);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // setImageTintList exists from API 21. Older builds skip tinting but still receive the
            // tags.
            if (getBuildSdkInt() >= 21) {
                this.imbPreset1.setImageTintList(Converters.convertColorToColorStateList(preset0Color));
                this.imbPreset2.setImageTintList(Converters.convertColorToColorStateList(preset1Color));
                this.imbPreset3.setImageTintList(Converters.convertColorToColorStateList(preset2Color));
                this.imbPreset4.setImageTintList(Converters.convertColorToColorStateList(preset3Color));
            }
            // Each tag carries the button's preset HueColor, or null when there are no presets.
            this.imbPreset1.setTag(preset0);
            this.imbPreset2.setTag(preset1Tag);
            this.imbPreset3.setTag(preset2);
            this.imbPreset4.setTag(preset3);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView7, colorText);
        }
        // IsDebugable() is only evaluated on a full invalidate (0x40), so the debug text's
        // visibility is set once per invalidateAll.
        if ((dirtyFlags & 0x40L) != 0) {
            DefaultBindingAdapters.SetVisibility(this.mboundView7, ApplicationContextProvider.IsDebugable());
        }
    }
}
