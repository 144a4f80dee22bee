/*
 * Binds one list-row part that shows a colour picker for a light, plus a debug panel with the
 * light's mode and its list of capabilities, and refreshes only what changed. Setters and
 * observable callbacks record each change as a bit in mDirtyFlags. requestRebind later leads to
 * executeBindings, which takes and clears those bits under the instance lock, computes the values
 * that depend on them, and writes them to the views. Two observed sources feed it: the sensor data
 * in slot 0 supplies mode, current colour and capabilities, and the provider in slot 1 supplies
 * the error state that disables the picker.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.SmartlightCapabilities;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;

public class ListRowPssPartHueColorBindingImpl extends de.quadato.lupusec.databinding.ListRowPssPartHueColorBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Dirty bits are 0x1 sensorData replaced, 0x2 provider replaced, 0x4 currentColor, 0x8
     * hueMode, 0x10 smartlightCapabilities, 0x20 provider error and 0x40 full refresh. Bits from
     * 0x80 upward are set only on a local copy inside executeBindings, to choose a branch. The
     * start value of -1 marks every bit until the constructor's invalidateAll narrows it to 0x40.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final RelativeLayout mboundView0;
    @NonNull
    public final LinearLayout mDebugLayout;
    @NonNull
    public final CustomTextView txtMode;
    @NonNull
    public final CustomTextView txtCapabilities;

    public ListRowPssPartHueColorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five views are collected from the inflated layout: index 0 is the root, 1 the colour
        // picker, 2 the debug layout, 3 the mode text and 4 the capabilities text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ListRowPssPartHueColorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observation slots, 0 for the sensor data and 1 for the provider,
        // matching the updateRegistration calls in the setters.
        super(bindingComponent, root, 2
            , (de.quadato.lupusec.views.colorpickerview.ColorPickerView) bindings[1]
            );
        // The tags that mark bound views in the layout are cleared once the views have been found.
        this.copHueColor.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mDebugLayout = (LinearLayout) bindings[2];
        this.mDebugLayout.setTag(null);
        this.txtMode = (CustomTextView) bindings[3];
        this.txtMode.setTag(null);
        this.txtCapabilities = (CustomTextView) bindings[4];
        this.txtCapabilities.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass so every view receives its initial value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 on its own is enough for a full refresh, because every group mask tested in
                // executeBindings (0x5d, 0x49, 0x51, 0x45, 0x62 and 0x40) includes it.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any change bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // 167: sensorData, 152: provider
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only ids 167 and 152 are accepted; any other id leaves the binding unchanged and returns
        // false.
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((de.quadato.lupusec.core.SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        // Moves the change listener from the old sensor data to the new one, so its later property
        // changes arrive through onFieldChange with local id 0.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            // 0x1 lies in every mask that reads the sensor data, so replacing it recomputes mode,
            // colour and capabilities.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    public void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider) {
        // Slot 1 watches the provider, so later changes to its error state reach onChangeProvider.
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, and unknown slots report no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((de.quadato.lupusec.core.SensorDataProvider) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // Field id 0 means the whole object reported a change, and it is treated like a
        // replacement. The other ids match single properties, and an unknown id returns false, so
        // no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // currentColor
        else if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // hueMode
        else if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // smartlightCapabilities
        else if (fieldId == 184) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(de.quadato.lupusec.core.SensorDataProvider Provider, int fieldId) {
        // For the provider, only a whole-object change or the error property matters, and the
        // error drives only the picker's enabled state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // error
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The bits are read and zeroed in one locked step, so a change that lands during the pass
        // sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData sensorData = mSensorData;
        SensorDataProvider provider = mProvider;
        String modeText;
        boolean sensorDataNull;
        boolean currentColorNotNull;
        HueColor currentColor;

        // 0x5d joins every bit that affects mode, capabilities or current colour. For example, a
        // lone hueMode change (0x8) enters here and matches 0x49 for the mode text, but fails 0x51
        // and 0x45, so only txtMode is rewritten.
        if ((dirtyFlags & 0x5dL) != 0) {
            // read ("Mode: ") + (sensorData.hueMode)
            modeText = (dirtyFlags & 0x49L) != 0
                    ? "Mode: " + String.valueOf(sensorData != null ? sensorData.getHueMode() : null)
                    : null;
            if ((dirtyFlags & 0x51L) != 0) {
                // read sensorData == null
                sensorDataNull = sensorData == null;
                // The outcome is kept as local bits: 0x1000 and 0x4000 mean the sensor data is
                // missing, 0x800 and 0x2000 mean it is present. The capability reads below then
                // run only when there is an object to read.
                if (sensorDataNull) {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                }
            }
            else {
                sensorDataNull = false;
            }
            if ((dirtyFlags & 0x45L) != 0) {
                // read sensorData.currentColor
                if (sensorData != null) {
                    currentColor = sensorData.getCurrentColor();
                }
                else {
                    currentColor = null;
                }
                currentColorNotNull = currentColor != null;
                // 0x100 records that a colour exists and gates the isEmpty check that decides
                // showCurrentValue.
                if (currentColorNotNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            else {
                currentColor = null;
                currentColorNotNull = false;
            }
        }
        else {
            modeText = null;
            currentColor = null;
            sensorDataNull = false;
            currentColorNotNull = false;
        }
        // read !provider.error
        boolean colorPickerEnabled = (dirtyFlags & 0x62L) != 0
                ? !(provider != null ? provider.getError() : false)
                : false;
        // read !sensorData.currentColor.isEmpty()
        boolean showCurrentValue = (dirtyFlags & 0x100L) != 0
                ? !(currentColor != null ? currentColor.isEmpty() : false)
                : false;
        SmartlightCapabilities smartlightCapabilities;
        boolean capabilitiesTextNotNull;
        boolean capabilitiesNull;
        // This block runs only if 0x800 or 0x2000 was set above, which happens only when the
        // sensor data is present and the capabilities group is dirty.
        if ((dirtyFlags & 0x2800L) != 0) {
            // read sensorData.smartlightCapabilities
            if (sensorData != null) {
                smartlightCapabilities = sensorData.getSmartlightCapabilities();
            }
            else {
                smartlightCapabilities = null;
            }
            if ((dirtyFlags & 0x800L) != 0) {
                // read StringUtil.Join("\r\n", sensorData.smartlightCapabilities) != null
                capabilitiesTextNotNull = StringUtil.Join("\r\n", smartlightCapabilities) != null;
                // 0x400 lets the joined text be used, while 0x200 leaves it null so the "none"
                // placeholder is applied below.
                if (capabilitiesTextNotNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            else {
                capabilitiesTextNotNull = false;
            }
            if ((dirtyFlags & 0x2000L) != 0) {
                // read sensorData.smartlightCapabilities == null
                capabilitiesNull = smartlightCapabilities == null;
                // 0x8000 means CollectionsUtil.Count is used for the line count, while a null
                // capability list falls back to one line.
                if (capabilitiesNull) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            else {
                capabilitiesNull = false;
            }
        }
        else {
            smartlightCapabilities = null;
            capabilitiesTextNotNull = false;
            capabilitiesNull = false;
        }
        long currentColorFlags = dirtyFlags & 0x45L;
        // The picker shows its current value only when the colour group is dirty, a colour exists
        // and that colour is not empty. In every other case the flag is forced off.
        if (currentColorFlags == 0 || !currentColorNotNull) {
            showCurrentValue = false;
        }
        // read StringUtil.Join("\r\n", sensorData.smartlightCapabilities)
        String capabilitiesText = (dirtyFlags & 0x400L) != 0 ? StringUtil.Join("\r\n", smartlightCapabilities) : null;
        // read CollectionsUtil.Count(sensorData.smartlightCapabilities)
        int capabilitiesCount = (dirtyFlags & 0x8000L) != 0 ? CollectionsUtil.Count(smartlightCapabilities) : 0;
        // Without 0x800, because the sensor data is missing or the capabilities group is clean,
        // the text is dropped here. The missing-sensor-data case is given an empty string further
        // down.
        if ((dirtyFlags & 0x800L) != 0) {
            if (!capabilitiesTextNotNull) {
                capabilitiesText = "none";
            }
        }
        else {
            capabilitiesText = null;
        }
        if ((dirtyFlags & 0x2000L) != 0) {
            if (capabilitiesNull) {
                capabilitiesCount = 1;
            }
        }
        else {
            capabilitiesCount = 0;
        }
        long capabilitiesFlags = dirtyFlags & 0x51L;
        String capabilitiesValue;
        int capabilitiesLines;
        // For example, present sensor data with a non-null list gives the CRLF-joined text and the
        // line count from CollectionsUtil.Count. No sensor data gives empty text on one line.
        if (capabilitiesFlags != 0) {
            // read sensorData == null ? "" : capabilities text
            capabilitiesValue = sensorDataNull ? "" : capabilitiesText;
            // read sensorData == null ? 1 : capabilities count
            capabilitiesLines = sensorDataNull ? 1 : capabilitiesCount;
        }
        else {
            capabilitiesValue = null;
            capabilitiesLines = 0;
        }

        // Enabled is the negation of provider.getError(), so a missing provider leaves the picker
        // enabled.
        if ((dirtyFlags & 0x62L) != 0) {
            CellConfigHelper.SetEnabled(this.copHueColor, colorPickerEnabled);
        }
        if (currentColorFlags != 0) {
            // The colour is pushed through the static SetColorSilently helper whenever the colour
            // group is dirty, and this includes null when no colour exists.
            ColorPickerView.SetColorSilently(this.copHueColor, currentColor);
            this.copHueColor.setShowCurrentValue(showCurrentValue);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Visibility follows ApplicationContextProvider.IsDebugable() and is set only on a
            // full refresh, since no observed property changes it.
            DefaultBindingAdapters.SetVisibility(this.mDebugLayout, ApplicationContextProvider.IsDebugable());
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.txtMode, modeText);
        }
        if (capabilitiesFlags != 0) {
            // Line count and text always change together, because both come from the same 0x51
            // group.
            this.txtCapabilities.setLines(capabilitiesLines);
            TextViewBindingAdapter.setText(this.txtCapabilities, capabilitiesValue);
        }
    }
}
