/*
 * Binds one list row for a smart-light part with two modes: a hue color picker and a kelvin
 * picker, fed by an ISensorData, a SensorDataProvider and an ObservableBoolean that says whether
 * color mode is chosen. Setters and field-change callbacks only set bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits, works out values only for
 * the dirty groups, and pushes them into the pickers, the two option layouts, the mode text and
 * the capabilities text. Two inverse listeners send the user's taps on the option layouts back
 * into the shared ObservableBoolean.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.checkablelayout.CompoundRelativeLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.pss.PssRow;
import de.quadato.lupusec.types.HueMode;
import de.quadato.lupusec.types.SmartlightCapabilities;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

/**
 * The pickers and selectionLayout live in the parent class; this class adds the remaining views,
 * the listeners and the dirty-bit logic.
 */
public class ListRowPssPartHueColorAndTempBindingImpl extends ListRowPssPartHueColorAndTempBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // selectionLayout has an id but no expression, so it is only mapped, to slot 8 of the 9
        // slots collected in the constructor.
        sViewsWithIds.put(R.id.selectionLayout, 8);
    }
    // views
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final CompoundRelativeLayout colorOptionLayout;
    @NonNull
    public final CompoundRelativeLayout kelvinOptionLayout;
    @NonNull
    public final LinearLayout debugLayout;
    @NonNull
    public final CustomTextView modeText;
    @NonNull
    public final CustomTextView sensorCapabilities;
    // listeners
    public InverseBindingListener checkedInverseListener = new InverseBindingListener() {
        // Runs when the color option layout's checked state changes and copies that state into
        // mColorSelected.
        @Override
        public void onChange() {
            // Inverse of mColorSelected.get()
            //         is mColorSelected.set((boolean) checked)
            boolean checked = CompoundRelativeLayout.GetChecked(colorOptionLayout);
            // localize variables for thread safety
            // mColorSelected
            ObservableBoolean mColorSelected = ListRowPssPartHueColorAndTempBindingImpl.this.mColorSelected;
            // mColorSelected != null
            boolean hasColorSelected = (mColorSelected) != (null);
            // With no ObservableBoolean bound, the user's change is dropped and the view keeps its
            // own state until the next bind.
            if (hasColorSelected) {
                mColorSelected.set(((boolean) checked));
            }
        }
    };
    /**
     * The kelvin option is bound through its unchecked state, so "kelvin unchecked" is written
     * back as colorSelected true, and both layouts drive the same boolean.
     */
    public InverseBindingListener uncheckedInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mColorSelected.get()
            //         is mColorSelected.set((boolean) unchecked)
            boolean unchecked = CompoundRelativeLayout.GetUnchecked(kelvinOptionLayout);
            // localize variables for thread safety
            // mColorSelected
            ObservableBoolean mColorSelected = ListRowPssPartHueColorAndTempBindingImpl.this.mColorSelected;
            // mColorSelected != null
            boolean hasColorSelected = (mColorSelected) != (null);
            if (hasColorSelected) {
                mColorSelected.set(((boolean) unchecked));
            }
        }
    };

    public ListRowPssPartHueColorAndTempBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine view slots: indices 0 to 7 from tagged views and 8 for selectionLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ListRowPssPartHueColorAndTempBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots, matching the indices used in updateRegistration: 0 sensor data,
        // 1 provider, 2 color selection.
        super(bindingComponent, root, 3
            , (ColorPickerView) bindings[3]
            , (KelvinPickerView) bindings[4]
            , (LinearLayout) bindings[8]
            );
        // Tags are cleared once the views are mapped, since they served only to find the views.
        this.copHueColor.setTag(null);
        this.kpvColor.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.colorOptionLayout = (CompoundRelativeLayout) bindings[1];
        this.colorOptionLayout.setTag(null);
        this.kelvinOptionLayout = (CompoundRelativeLayout) bindings[2];
        this.kelvinOptionLayout.setTag(null);
        this.debugLayout = (LinearLayout) bindings[5];
        this.debugLayout.setTag(null);
        this.modeText = (CustomTextView) bindings[6];
        this.modeText.setTag(null);
        this.sensorCapabilities = (CustomTextView) bindings[7];
        this.sensorCapabilities.setTag(null);
        setRootTag(root);
        // Queues the first full bind so every view gets a value before it is shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of OR-ing; 0x80 is part of every mask executeBindings
                // tests, so this single bit recomputes every view.
                mDirtyFlags = 0x80L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids are the same ones the setters pass to notifyPropertyChanged; an unknown id
        // returns false and nothing is stored.
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (31 == variableId) {
            setColorSelected((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSensorData(@Nullable ISensorData SensorData) {
        // Registers a change listener on the new object in slot 0, so its property changes reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    public void setProvider(@Nullable SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    public void setColorSelected(@Nullable ObservableBoolean ColorSelected) {
        updateRegistration(2, ColorSelected);
        this.mColorSelected = ColorSelected;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeColorSelected((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id to its own dirty bit: 0 (whole object) to 0x1, 41 to 0x8, 76 to 0x10, 184
     * to 0x20. 0x8 feeds the color masks, 0x10 only the mode-text mask 0x99, and 0x20 only the
     * capabilities mask 0xa1.
     */
    public final boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 184) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Property 64 sets 0x40, which only the picker-enabled mask 0xc2 tests.
     */
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeColorSelected(ObservableBoolean ColorSelected, int fieldId) {
        if (fieldId == 0) {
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
        // Takes the bits and clears them under the lock, so changes that arrive during this pass
        // set fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData SensorData = mSensorData;
        SensorDataProvider Provider = mProvider;
        ObservableBoolean mColorSelected = this.mColorSelected;
        HueColor color = null;
        boolean modeTextNull = false;
        boolean hasColor = false;
        boolean sensorDataNull = false;

        // 0xb9 covers every sensor-data bit plus 0x80. Bits at 0x100 and above are set only on
        // this local copy, to choose which later branches run.
        if ((dirtyFlags & 0xb9L) != 0) {
                if ((dirtyFlags & 0x99L) != 0) {
                        HueMode hueModeValue = null;
                        if (SensorData != null) {
                            // read sensorData.hueMode
                            hueModeValue = SensorData.getHueMode();
                            // read sensorData.currentColor
                            color = SensorData.getCurrentColor();
                        }

                        // read ("Mode: ") + (sensorData.hueMode)
                        String modeLabel = ("Mode: ") + (hueModeValue);
                        // read (("Mode: ") + (sensorData.hueMode)) + (" / ")
                        String modeLabelWithSeparator = (modeLabel) + (" / ");

                        // Java string concatenation never gives null, so this is false and 0x40000
                        // is set whenever 0x99 is dirty.
                        modeTextNull = ((modeLabelWithSeparator) + (color)) == (null);
                        if((dirtyFlags & 0x99L) != 0) {
                            if(modeTextNull) {
                                    dirtyFlags |= 0x80000L;
                            }
                            else {
                                    dirtyFlags |= 0x40000L;
                            }
                        }
                        if ((dirtyFlags & 0x89L) != 0) {
                                // read sensorData.currentColor != null
                                hasColor = (color) != (null);
                                if((dirtyFlags & 0x89L) != 0) {
                                    if(hasColor) {
                                            dirtyFlags |= 0x20000L;
                                    }
                                    else {
                                            dirtyFlags |= 0x10000L;
                                    }
                                }
                        }
                }
            if ((dirtyFlags & 0xa1L) != 0) {
                    // read sensorData == null
                    sensorDataNull = (SensorData) == (null);
                    if((dirtyFlags & 0xa1L) != 0) {
                        // A missing sensor sets 0x800 and 0x200000. A present one sets 0x400 and
                        // 0x100000, and those two bits gate the capability reads below.
                        if(sensorDataNull) {
                                dirtyFlags |= 0x800L;
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                                dirtyFlags |= 0x100000L;
                        }
                    }
            }
        }
        boolean pickersEnabled = false;
        // With no provider, providerError stays false and both pickers are enabled.
        if ((dirtyFlags & 0xc2L) != 0) {
                boolean providerError = false;
                if (Provider != null) {
                    // read provider.error
                    providerError = Provider.getError();
                }
                // read !provider.error
                pickersEnabled = !(providerError);
        }
        boolean colorSelected = false;
        boolean kelvinSelected = false;
        // With no ObservableBoolean, colorSelected is false, so kelvin mode is shown.
        if ((dirtyFlags & 0x84L) != 0) {
                if (mColorSelected != null) {
                    // read mColorSelected.get()
                    colorSelected = mColorSelected.get();
                }
                // read !mColorSelected.get()
                kelvinSelected = !(colorSelected);
        }
        String modeTextValue = null;
        // The mode text shows only the color's kind: a null color, or one that is not a color,
        // gives "Kelvin".
        if ((dirtyFlags & 0x40000L) != 0) {
                boolean isColor = false;
                if (color != null) {
                    // read sensorData.currentColor.isColor
                    isColor = color.isColor();
                }
                if((dirtyFlags & 0x40000L) != 0) {
                    if(isColor) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read sensorData.currentColor.isColor ? "Color" : "Kelvin"
                modeTextValue = (isColor) ? "Color"
                                          : "Kelvin";
        }
        SmartlightCapabilities capabilities = null;
        boolean hasCapabilitiesText = false;
        boolean capabilitiesNull = false;
        // 0x100400 joins the two bits set only when sensor data is present, so capabilities are
        // read only from a non-null sensor.
        if ((dirtyFlags & 0x100400L) != 0) {
                if (SensorData != null) {
                    // read sensorData.smartlightCapabilities
                    capabilities = SensorData.getSmartlightCapabilities();
                }
                if ((dirtyFlags & 0x400L) != 0) {
                        // read ("Caps: ") + (sensorData.smartlightCapabilities) != null
                        hasCapabilitiesText = (("Caps: ") + (capabilities)) != (null);
                        if((dirtyFlags & 0x400L) != 0) {
                            if(hasCapabilitiesText) {
                                    dirtyFlags |= 0x200L;
                            }
                            else {
                                    dirtyFlags |= 0x100L;
                            }
                        }
                }
                if ((dirtyFlags & 0x100000L) != 0) {
                        // read sensorData.smartlightCapabilities == null
                        capabilitiesNull = (capabilities) == (null);
                        if((dirtyFlags & 0x100000L) != 0) {
                            if(capabilitiesNull) {
                                    dirtyFlags |= 0x8000L;
                            }
                            else {
                                    dirtyFlags |= 0x4000L;
                            }
                        }
                }
        }
        boolean showCurrentValue = false;
        if ((dirtyFlags & 0x20000L) != 0) {
                boolean colorEmpty = false;
                if (color != null) {
                    // read sensorData.currentColor.empty
                    colorEmpty = color.isEmpty();
                }
                // Shows the current value only for a color that is present and not empty.
                showCurrentValue = !(colorEmpty);
        }
        // If the color group was not re-read this pass, or the color is null, showCurrentValue is
        // forced to false.
        if ((dirtyFlags & 0x89L) == 0 || !hasColor) {
                showCurrentValue = false;
        }
        if ((dirtyFlags & 0x99L) != 0) {
                if(modeTextNull) {
                    modeTextValue = "null";
                }
        }
        else {
                // Outside the mode-text group, modeTextValue is cleared; it is then also not
                // written to the view.
                modeTextValue = null;
        }
        int capabilityCount = 0;
        if ((dirtyFlags & 0x4000L) != 0) {
                // read CollectionsUtil.Count(sensorData.smartlightCapabilities)
                capabilityCount = CollectionsUtil.Count(capabilities);
        }
        String capabilitiesText = null;
        if ((dirtyFlags & 0x200L) != 0) {
                // read StringUtil.Join("\r\n", sensorData.smartlightCapabilities)
                capabilitiesText = StringUtil.Join("\r\n", capabilities);
        }
        if ((dirtyFlags & 0x400L) != 0) {
                if(!hasCapabilitiesText) {
                    capabilitiesText = "none";
                }
        }
        else {
                capabilitiesText = null;
        }
        // Null capabilities from a present sensor still reserve one line.
        if ((dirtyFlags & 0x100000L) != 0) {
                if(capabilitiesNull) {
                    capabilityCount = 1;
                }
        }
        else {
                capabilityCount = 0;
        }
        String sensorCaps = null;
        int capabilityLineCount = 0;
        // Example: no sensor gives "" on 1 line. A sensor with capabilities gives them joined by
        // CRLF, on CollectionsUtil.Count(capabilities) lines.
        if ((dirtyFlags & 0xa1L) != 0) {
                // read sensorData == null ? "" : capabilities text
                sensorCaps = (sensorDataNull) ? ""
                                              : capabilitiesText;
                // read sensorData == null ? 1 : capability count
                capabilityLineCount = (sensorDataNull) ? 1
                                                       : capabilityCount;
        }

        // batch finished
        if ((dirtyFlags & 0xc2L) != 0) {
                // A provider error disables both pickers together.
                CellConfigHelper.SetEnabled(this.copHueColor, pickersEnabled);
                CellConfigHelper.SetEnabled(this.kpvColor, pickersEnabled);
        }
        if ((dirtyFlags & 0x89L) != 0) {
                // Both pickers get the same HueColor through their silent setters; the kelvin
                // picker's current-value display is decided by PssRow from that color.
                ColorPickerView.SetColorSilently(this.copHueColor, color);
                this.copHueColor.setShowCurrentValue(showCurrentValue);
                PssRow.ShowCurrentValueIfAvailable(this.kpvColor, color);
                KelvinPickerView.SetColorSilently(this.kpvColor, color);
        }
        if ((dirtyFlags & 0x84L) != 0) {
                // Example: colorSelected true shows the color picker, checks the color option and
                // disables it, and enables the kelvin option. False reverses all of this, so the
                // active option cannot be tapped again.
                DefaultBindingAdapters.SetVisibility(this.copHueColor, colorSelected);
                DefaultBindingAdapters.SetVisibility(this.kpvColor, kelvinSelected);
                CompoundRelativeLayout.SetChecked(this.colorOptionLayout, colorSelected);
                this.colorOptionLayout.setEnabled(kelvinSelected);
                CompoundRelativeLayout.SetUnchecked(this.kelvinOptionLayout, colorSelected);
                this.kelvinOptionLayout.setEnabled(colorSelected);
        }
        if ((dirtyFlags & 0x80L) != 0) {
                // The inverse listeners and the debug visibility are set only on a full
                // invalidation, because none of the variables change them.
                CompoundRelativeLayout.SetChecked(this.colorOptionLayout, checkedInverseListener);
                CompoundRelativeLayout.SetUnchecked(this.kelvinOptionLayout, uncheckedInverseListener);
                DefaultBindingAdapters.SetVisibility(this.debugLayout, ApplicationContextProvider.IsDebugable());
        }
        if ((dirtyFlags & 0x99L) != 0) {
                TextViewBindingAdapter.setText(this.modeText, modeTextValue);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
                // The line count is set before the text so the view is sized for the joined
                // capability lines.
                this.sensorCapabilities.setLines(capabilityLineCount);
                TextViewBindingAdapter.setText(this.sensorCapabilities, sensorCaps);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
