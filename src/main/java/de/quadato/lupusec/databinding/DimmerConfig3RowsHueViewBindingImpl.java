/*
 * Binds a DimmerConfig and a SensorDataProvider to a dimmer cell for hue lights made of a switch,
 * a dimmer bar, colour and Kelvin pickers, four preset buttons, and name, status and debug text
 * views. Setters and observable change callbacks OR bits into mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under a lock, reads only the values whose bits are
 * set, and writes only the views whose gating mask matches. Inside executeBindings, further bits
 * record which side of each null or boolean check was taken, so later steps such as isEmpty,
 * getColor or the text getters run only where the earlier result allows. The constructor ends with
 * invalidateAll so the first pass fills every view.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.types.BitConverter;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.HueColorCollection;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

import java.nio.ByteOrder;

/**
 * Holds the views cast from the mapped bindings array; the bound values mConfig, mNumColumns,
 * mProvider and mTracking are fields of the superclass that the setters below assign.
 */
public class DimmerConfig3RowsHueViewBindingImpl extends DimmerConfig3RowsHueViewBinding {

    /**
     * The layout includes no other binding layouts, so mapBindings receives null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that carry no binding expression to their slot in the bindings array (14
     * to 18), so the constructor can still cast them.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // Bit masks of the bindings that have to be re-evaluated
    public long mDirtyFlags = -1L;
    /**
     * Second dirty word, cleared together with mDirtyFlags and checked by hasPendingBindings;
     * executeBindings ORs colour and hue-type branch bits into its local copy of it.
     */
    public long mDirtyFlags2 = -1L;

    static {
        // Slots below 14 hold the expression-bound views; these five ids fill the remaining slots
        // up to the total of 19.
        sViewsWithIds.put(R.id.sclSwitch, 14);
        sViewsWithIds.put(R.id.switchGuidelineBottom, 15);
        sViewsWithIds.put(R.id.dimmerGuidelineTop, 16);
        sViewsWithIds.put(R.id.hueGuidelineTop, 17);
        sViewsWithIds.put(R.id.relColor, 18);
    }

    public DimmerConfig3RowsHueViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the size of the bindings array, one slot per view indexed 0 to 18; the other
        // constructor casts each slot by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public DimmerConfig3RowsHueViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observable slots, matching localFieldId 0 to 4 in onFieldChange.
        // The argument order must match the superclass constructor, and each cast index must match
        // the slot that mapBindings filled.
        super(bindingComponent, root, 5
            , (ColorPickerView) bindings[8]
            , (DashboardDimmerBar) bindings[7]
            , (Guideline) bindings[16]
            , (ConstraintLayout) bindings[0]
            , (Guideline) bindings[17]
            , (ImageButton) bindings[10]
            , (ImageButton) bindings[11]
            , (ImageButton) bindings[12]
            , (ImageButton) bindings[13]
            , (KelvinPickerView) bindings[9]
            , (RelativeLayout) bindings[18]
            , (ScaleLayout) bindings[14]
            , (SwitchButton) bindings[6]
            , (Guideline) bindings[15]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[5]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[3]
            );
        // Clears the layout tags on the bound views; txtDebug1, txtDebug2 and txtStatusSub receive
        // the tag "0" instead of null.
        this.cpvHue.setTag(null);
        this.ddbDimmer.setTag(null);
        this.dimmerRoot.setTag(null);
        this.imbPreset1.setTag(null);
        this.imbPreset2.setTag(null);
        this.imbPreset3.setTag(null);
        this.imbPreset4.setTag(null);
        this.kpvHue.setTag(null);
        this.swbSwitch.setTag(null);
        this.txtDebug1.setTag("0");
        this.txtDebug2.setTag("0");
        this.txtName.setTag(null);
        this.txtStatusMain.setTag(null);
        this.txtStatusSub.setTag("0");
        // Links the root view to this binding instance before the first rebind is requested.
        setRootTag(root);
        // Schedules the first full pass, which replaces the -1L placeholders in both dirty words.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20000 is set only here, and each mask in executeBindings that guards a view
                // write includes it, so a full invalidation refreshes every view. It also alone
                // enables the debug-text visibility update.
                mDirtyFlags = 0x20000L;
                mDirtyFlags2 = 0x0L;
        }
        // The pass runs later through the framework, so several changes made before it are merged
        // into one executeBindings call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Either word being nonzero means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids are binding variable ids: 37 config, 136 numColumns, 152 provider and 207
        // tracking. Any other id leaves the binding unchanged and returns false.
        if (37 == variableId) {
            setConfig((DimmerConfig) variable);
        }
        else if (136 == variableId) {
            // The Integer is unboxed for the int setter, so a null value for id 136 throws a
            // NullPointerException.
            setNumColumns((Integer) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (207 == variableId) {
            setTracking((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConfig(@Nullable DimmerConfig Config) {
        // Moves the slot-0 listener to the new config, so later property changes of that object
        // reach onConfigChanged; passing null removes the listener.
        updateRegistration(0, Config);
        this.mConfig = Config;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 37 changed, then schedules the rebind.
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setNumColumns(int NumColumns) {
        // A plain int cannot be observed, so only bit 0x20 is set; that bit feeds the dimmer
        // visibility and thumb-ratio masks.
        this.mNumColumns = NumColumns;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(136);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Slot 3 listens to the provider, whose property changes reach onProviderChanged.
        updateRegistration(3, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setTracking(@Nullable ObservableBoolean Tracking) {
        this.mTracking = Tracking;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 config, 1 presets collection, 2
        // sensor data, 3 provider, 4 tracking. Returning true makes the framework schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onConfigChanged((DimmerConfig) object, fieldId);
            case 1 :
                return onPresetsChanged((HueColorCollection) object, fieldId);
            case 2 :
                return onSensorDataChanged((ISensorData) object, fieldId);
            case 3 :
                return onProviderChanged((SensorDataProvider) object, fieldId);
            case 4 :
                return onTrackingChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onConfigChanged(DimmerConfig Config, int fieldId) {
        // Field id 0 means the whole object changed, so bit 0x1 marks everything derived from
        // config as dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Each property id sets only the bit the masks in executeBindings test for the views it
        // feeds; here 0x40 lies in mask 0x20041, which refreshes txtName.
        if (fieldId == 129) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 121) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 194) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 95) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 80) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 167) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 81) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 148) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onPresetsChanged(HueColorCollection Presets, int fieldId) {
        // Only a whole-collection notification (field id 0) marks the four preset buttons for
        // refresh.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onSensorDataChanged(ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onProviderChanged(SensorDataProvider Provider, int fieldId) {
        // Field id 64 sets 0x10000, which is part of each mask that reads provider.getError().
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    public final boolean onTrackingChanged(ObservableBoolean Tracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        long dirtyFlags2;
        // Copies and clears both words in one locked step; a setter that runs during the pass sets
        // fresh bits and requests another rebind instead of losing its change.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0;
        }
        DimmerConfig config = mConfig;
        int numColumns = mNumColumns;
        SensorDataProvider provider = mProvider;
        boolean colorIsNull;
        boolean preset0IsNull;
        boolean preset2IsNull;
        boolean preset3IsNull;
        boolean preset1IsNull;
        boolean isAmbientHue;
        HueColorCollection presets;
        boolean hasSensorData;
        boolean initialized;
        int level;
        HueColor preset0;
        boolean hasLevel;
        String name;
        HueColor preset2;
        HueColor preset1;
        HueColor preset3;
        HueColor color;
        boolean isOn;
        // 0x3fe6f unites every bit that changes a value read from config; if none is set, the else
        // branch gives each local its default.
        if ((dirtyFlags & 0x3fe6fL) != 0L) {
            // 0x20201 covers a new config, a colour change and full invalidation.
            long colorDirty = dirtyFlags & 0x20201L;
            if (colorDirty != 0L) {
                if (config != null) {
                    color = config.getColor();
                } else {
                    color = null;
                }
                colorIsNull = color == null;
                if (colorDirty != 0L) {
                    // Local second-word bit 16 means a non-null colour, whose isEmpty() may then
                    // be called; bit 32 means null.
                    dirtyFlags2 |= colorIsNull ? 32L : 16L;
                }
            } else {
                color = null;
                colorIsNull = false;
            }
            // A null config gives a null name, which clears txtName.
            if ((dirtyFlags & 0x20041L) != 0L && config != null) {
                name = config.getName();
            } else {
                name = null;
            }
            if ((dirtyFlags & 0x23401L) != 0L) {
                if (config != null) {
                    level = config.getLevel();
                } else {
                    level = 0;
                }
                // -1 is treated as having no level. Example: level 40 gives hasLevel true, level
                // -1 gives false; a null config yields level 0 and therefore hasLevel true.
                hasLevel = level != -1;
                if ((dirtyFlags & 0x22401L) != 0L) {
                    // These high bits record the hasLevel result; later steps test them to
                    // recompute dashboardLocked only where a level exists.
                    dirtyFlags |= hasLevel ? 36028797018963968L : 18014398509481984L;
                }
                if ((dirtyFlags & 0x23001L) != 0L) {
                    dirtyFlags |= hasLevel ? Long.MIN_VALUE : 4611686018427387904L;
                }
            } else {
                level = 0;
                hasLevel = false;
            }
            // 0x20003 covers a new config, a presets change and full invalidation.
            long presetsDirty = dirtyFlags & 0x20003L;
            if (presetsDirty != 0L) {
                if (config != null) {
                    presets = config.getPresets();
                } else {
                    presets = null;
                }
                // Re-registering slot 1 keeps the listener on whichever collection config
                // currently returns, so changes inside a swapped collection still reach
                // onPresetsChanged.
                updateRegistration(1, presets);
                if (presets != null) {
                    preset0 = presets.get(0);
                    preset2 = presets.get(2);
                    preset3 = presets.get(3);
                    preset1 = presets.get(1);
                } else {
                    preset0 = null;
                    preset3 = null;
                    preset2 = null;
                    preset1 = null;
                }
                preset0IsNull = preset0 == null;
                preset2IsNull = preset2 == null;
                preset3IsNull = preset3 == null;
                preset1IsNull = preset1 == null;
                if (presetsDirty != 0L) {
                    // Each preset gets a null bit or a non-null bit; only the non-null bit lets
                    // the next stage call isEmpty() on that preset.
                    if (preset0IsNull) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                if ((dirtyFlags & 0x20003L) != 0L) {
                    if (preset2IsNull) {
                        dirtyFlags |= 0x200000000000L;
                    } else {
                        dirtyFlags |= 0x100000000000L;
                    }
                }
                if ((dirtyFlags & 0x20003L) != 0L) {
                    if (preset3IsNull) {
                        dirtyFlags |= 0x80000000000L;
                    } else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
                if ((dirtyFlags & 0x20003L) != 0L) {
                    dirtyFlags |= preset1IsNull ? 8589934592L : 4294967296L;
                }
            } else {
                presets = null;
                preset0 = null;
                preset3 = null;
                preset2 = null;
                preset1 = null;
                preset0IsNull = false;
                preset2IsNull = false;
                preset3IsNull = false;
                preset1IsNull = false;
            }
            long hueTypeDirty = dirtyFlags & 0x2c021L;
            // 0x2c021 covers config, numColumns, the two hue-type properties and full
            // invalidation.
            if (hueTypeDirty != 0L) {
                if (config != null) {
                    isAmbientHue = config.getIsAmbientHue();
                } else {
                    isAmbientHue = false;
                }
                if (hueTypeDirty != 0L) {
                    // Bit 0x400000000 (not ambient) lets the second stage read getIsColorHue();
                    // bit 0x800000000 (ambient) skips that read.
                    dirtyFlags |= isAmbientHue ? 34359738368L : 17179869184L;
                }
            } else {
                isAmbientHue = false;
            }
            long sensorDataDirty = dirtyFlags & 0x23005L;
            if (sensorDataDirty != 0L) {
                ISensorData sensorData;
                if (config != null) {
                    sensorData = config.getSensorData();
                } else {
                    sensorData = null;
                }
                // Slot 2 follows the sensor data object, so its own changes set bit 0x4.
                updateRegistration(2, sensorData);
                hasSensorData = sensorData != null;
                if (sensorDataDirty != 0L) {
                    // Bit 0x800000 (data present) later lets the level be re-read from config.
                    dirtyFlags |= hasSensorData ? 8388608L : 4194304L;
                }
            } else {
                hasSensorData = false;
            }
            if ((dirtyFlags & 0x22401L) != 0L && config != null) {
                isOn = config.getIsOn();
            } else {
                isOn = false;
            }
            long initializedDirty = dirtyFlags & 0x31809L;
            // The initialized result gates the dashboard-lock read: bit 0x80000 (true) allows it,
            // bit 0x40000 (false) skips it.
            if (initializedDirty != 0L) {
                if (config != null) {
                    initialized = config.getInitialized();
                } else {
                    initialized = false;
                }
                if (initializedDirty != 0L) {
                    dirtyFlags |= initialized ? 524288L : 262144L;
                }
            } else {
                initialized = false;
            }
        } else {
            hasSensorData = false;
            preset0 = null;
            name = null;
            level = 0;
            hasLevel = false;
            isOn = false;
            preset3 = null;
            color = null;
            colorIsNull = false;
            preset2 = null;
            preset1 = null;
            preset0IsNull = false;
            preset2IsNull = false;
            preset3IsNull = false;
            preset1IsNull = false;
            isAmbientHue = false;
            presets = null;
            initialized = false;
        }
        boolean moreThanTwoColumns;
        // The dimmer bar is shown only for more than two columns. Example: 3 columns shows it, 2
        // hides it.
        if ((dirtyFlags & 0x20020L) != 0L) {
            moreThanTwoColumns = numColumns > 2;
            if ((dirtyFlags2 & 4L) != 0L) {
                dirtyFlags |= moreThanTwoColumns ? 140737488355328L : 70368744177664L;
            }
        } else {
            moreThanTwoColumns = false;
        }
        boolean error;
        boolean noError;
        // A null provider counts as no error.
        if ((dirtyFlags & 0x30189L) != 0L) {
            if (provider != null) {
                error = provider.getError();
            } else {
                error = false;
            }
            if ((dirtyFlags & 0x30109L) != 0L) {
                if (error) {
                    // These bits record the error result so that config.getSubText() and
                    // getMainText() are read only when there is no error.
                    dirtyFlags |= 0x8000000000L;
                } else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
            if ((dirtyFlags & 0x30089L) != 0L) {
                if (error) {
                    dirtyFlags |= 0x2000000000000000L;
                } else {
                    dirtyFlags |= 0x1000000000000000L;
                }
            }
            if ((dirtyFlags & 0x30008L) != 0L) {
                // noError drives the enabled state of both pickers and the dimmer bar.
                noError = !error;
            } else {
                noError = false;
            }
        } else {
            error = false;
            noError = false;
        }
        boolean dashboardUnlocked;
        boolean dashboardLocked;
        boolean preset0NotNull;
        boolean preset3NotNull;
        boolean preset1NotNull;
        boolean isColorHue;
        boolean preset2NotNull;
        // This second stage runs only when one of the branch bits set above asks for a value that
        // the first stage skipped.
        if ((dirtyFlags & 0x140504880000L) != 0L) {
            // dashboardUnlocked is read only for an initialized config; otherwise both lock flags
            // stay false.
            if ((dirtyFlags & 0x80000L) != 0L) {
                if (config != null) {
                    dashboardUnlocked = config.getDashboardUnlocked();
                } else {
                    dashboardUnlocked = false;
                }
                dashboardLocked = !dashboardUnlocked;
            } else {
                dashboardUnlocked = false;
                dashboardLocked = false;
            }
            // With sensor data present the level is read again from config and hasLevel and its
            // branch bits are recomputed; with a null config the first-stage level is kept.
            if ((dirtyFlags & 0x800000L) != 0L) {
                if (config != null) {
                    level = config.getLevel();
                }
                hasLevel = level != -1;
                if ((dirtyFlags & 0x22401L) != 0L) {
                    dirtyFlags |= hasLevel ? 36028797018963968L : 18014398509481984L;
                }
                if ((dirtyFlags & 0x23001L) != 0L) {
                    dirtyFlags |= hasLevel ? Long.MIN_VALUE : 4611686018427387904L;
                }
            }
            // The mask is the union of the four non-null preset bits, so the collection is read
            // again only when a preset exists.
            if ((dirtyFlags & 0x140104000000L) != 0L) {
                // With a null config the collection from the first stage is used, which is then
                // also null.
                HueColorCollection collection = config != null ? config.getPresets() : presets;
                updateRegistration(1, collection);
                long preset0Dirty = dirtyFlags & 0x4000000L;
                if (preset0Dirty != 0L) {
                    if (collection != null) {
                        preset0 = collection.get(0);
                    }
                    preset0NotNull = preset0 != null;
                    if (preset0Dirty != 0L) {
                        // The notNull bit set here is later tested before preset0.isEmpty() is
                        // called; the other three presets follow the same pattern.
                        dirtyFlags |= preset0NotNull ? 9007199254740992L : 4503599627370496L;
                    }
                } else {
                    preset0NotNull = false;
                }
                long preset2Dirty = dirtyFlags & 0x100000000000L;
                if (preset2Dirty != 0L) {
                    if (collection != null) {
                        preset2 = collection.get(2);
                    }
                    preset2NotNull = preset2 != null;
                    if (preset2Dirty != 0L) {
                        dirtyFlags |= preset2NotNull ? 137438953472L : 68719476736L;
                    }
                } else {
                    preset2NotNull = false;
                }
                long preset3Dirty = dirtyFlags & 0x40000000000L;
                if (preset3Dirty != 0L) {
                    if (collection != null) {
                        preset3 = collection.get(3);
                    }
                    preset3NotNull = preset3 != null;
                    if (preset3Dirty != 0L) {
                        dirtyFlags |= preset3NotNull ? 562949953421312L : 281474976710656L;
                    }
                } else {
                    preset3NotNull = false;
                }
                long preset1Dirty = dirtyFlags & 0x100000000L;
                if (preset1Dirty != 0L) {
                    if (collection != null) {
                        preset1 = collection.get(1);
                    }
                    preset1NotNull = preset1 != null;
                    if (preset1Dirty != 0L) {
                        dirtyFlags |= preset1NotNull ? 2199023255552L : 1099511627776L;
                    }
                } else {
                    preset1NotNull = false;
                }
            } else {
                preset2NotNull = false;
                preset0NotNull = false;
                preset3NotNull = false;
                preset1NotNull = false;
            }
            // Read only when the config is not ambient; an ambient config forces isColorHue to
            // true further down.
            if ((dirtyFlags & 0x400000000L) != 0L && config != null) {
                isColorHue = config.getIsColorHue();
            } else {
                isColorHue = false;
            }
        } else {
            preset1NotNull = false;
            dashboardUnlocked = false;
            preset0NotNull = false;
            dashboardLocked = false;
            isColorHue = false;
            preset3NotNull = false;
            preset2NotNull = false;
        }
        boolean colorEmpty;
        // isEmpty() is called only when the colour was non-null, so a null colour is never
        // dereferenced here.
        if ((dirtyFlags2 & 0x10L) != 0L && color != null) {
            colorEmpty = color.isEmpty();
        } else {
            colorEmpty = false;
        }
        long switchEnabledDirty = dirtyFlags & 0x31809L;
        boolean initializedAndLocked;
        if (switchEnabledDirty != 0L) {
            // True only for an initialized config whose dashboard is locked; bit 0x200000 then
            // lets the provider error be read for the switch.
            if (initialized) {
                initializedAndLocked = dashboardLocked;
            } else {
                initializedAndLocked = false;
            }
            if (switchEnabledDirty != 0L) {
                dirtyFlags |= initializedAndLocked ? 2097152L : 1048576L;
            }
        } else {
            initializedAndLocked = false;
        }
        long switchThumbDirty = dirtyFlags & 0x23005L;
        boolean hasSensorLevel;
        if (switchThumbDirty != 0L) {
            // True only when sensor data exists and the level is not -1; its bit lets
            // dashboardLocked be recomputed for the switch thumb.
            if (hasSensorData) {
                hasSensorLevel = hasLevel;
            } else {
                hasSensorLevel = false;
            }
            if (switchThumbDirty != 0L) {
                dirtyFlags |= hasSensorLevel ? 2147483648L : 1073741824L;
            }
        } else {
            hasSensorLevel = false;
        }
        long thumbRatioDirty = dirtyFlags & 0x2c021L;
        if (thumbRatioDirty != 0L) {
            // An ambient config counts as colour hue, so the thumb ratio is forced to 0.
            if (isAmbientHue) {
                isColorHue = true;
            }
            if (thumbRatioDirty != 0L) {
                if (isColorHue) {
                    dirtyFlags2 |= 8L;
                } else {
                    dirtyFlags2 |= 4L;
                }
            }
        } else {
            isColorHue = false;
        }
        long debugTextDirty = dirtyFlags & 0x20201L;
        if (debugTextDirty != 0L) {
            // A null colour is treated as empty, so the debug texts show "(none)" and "" instead
            // of values computed from a null.
            if (colorIsNull) {
                colorEmpty = true;
            }
            if (debugTextDirty != 0L) {
                long debugFlag;
                // The empty result sets second-word bit 2; the non-empty result sets bit 1 and the
                // bit that enables the XY text, so only a non-empty colour has its value
                // formatted.
                if (colorEmpty) {
                    dirtyFlags |= 0x8000000000000L;
                    debugFlag = 2L;
                } else {
                    dirtyFlags |= 0x4000000000000L;
                    debugFlag = 1L;
                }
                dirtyFlags2 |= debugFlag;
            }
        } else {
            colorEmpty = false;
        }
        boolean preset3Empty;
        if ((dirtyFlags & 0x2000000000000L) != 0L && preset3 != null) {
            preset3Empty = preset3.isEmpty();
        } else {
            preset3Empty = false;
        }
        boolean preset2NullOrEmpty;
        // When a level or sensor level exists, dashboardLocked is recomputed from config even if
        // the config is not initialized, so both thumbs see the current lock state.
        if ((dirtyFlags & 0x8000000080000000L) != 0L) {
            boolean unlocked = config != null ? config.getDashboardUnlocked() : dashboardUnlocked;
            // Default for preset 2; it stays true only when preset 2 is null.
            preset2NullOrEmpty = true;
            dashboardLocked = !unlocked;
        } else {
            preset2NullOrEmpty = true;
        }
        long colorXYDirty = dirtyFlags & 0x4000000000000L;
        String colorXY;
        String colorHex;
        if (colorXYDirty == 0L && (dirtyFlags2 & 1L) == 0L) {
            colorHex = null;
            colorXY = null;
        } else {
            int colorValue;
            if (color != null) {
                // A null colour would give 0, but that case is already routed to the empty texts
                // above.
                colorValue = color.getColor();
            } else {
                colorValue = 0;
            }
            colorXY = colorXYDirty != 0L ? String.valueOf(MiscUtil.GetXYFromColor(colorValue)) : null;
            if ((dirtyFlags2 & 1L) != 0L) {
                // The colour int is split into four bytes, most significant first, turned into hex
                // text and wrapped in parentheses.
                String hexText = "(" + StringUtil.GetHexString(BitConverter.GetBytes(colorValue, ByteOrder.BIG_ENDIAN));
                colorHex = hexText + ")";
            } else {
                colorHex = null;
            }
        }
        boolean preset1Empty;
        if ((dirtyFlags & 0x20000000000L) != 0L && preset1 != null) {
            preset1Empty = preset1.isEmpty();
        } else {
            preset1Empty = false;
        }
        long columnsDirty = dirtyFlags2 & 4L;
        float thumbRatio;
        if (columnsDirty != 0L) {
            // Reached only when the config is neither ambient nor colour hue. Example: 3 columns
            // gives ratio 1.0, 2 columns gives 0.0.
            moreThanTwoColumns = numColumns > 2;
            if (columnsDirty != 0L) {
                dirtyFlags |= moreThanTwoColumns ? 140737488355328L : 70368744177664L;
            }
            if (moreThanTwoColumns) {
                thumbRatio = 1.0F;
            } else {
                thumbRatio = 0.0F;
            }
        } else {
            thumbRatio = 0.0F;
        }
        boolean preset0Empty;
        if ((dirtyFlags & 0x20000000000000L) != 0L && preset0 != null) {
            preset0Empty = preset0.isEmpty();
        } else {
            preset0Empty = false;
        }
        // Example: level 40 sends 40 to the dimmer, level -1 sends 0.
        int correctedLevel = (dirtyFlags & 0x22401L) != 0L ? (hasLevel ? level : 0) : 0;
        // Only in the initialized-and-locked case is the error re-read, so noError is fresh for
        // the switch enabled state.
        if ((dirtyFlags & 0x200000L) != 0L) {
            if (provider != null) {
                error = provider.getError();
            }
            if ((dirtyFlags & 0x30109L) != 0L) {
                if (error) {
                    dirtyFlags |= 0x8000000000L;
                } else {
                    dirtyFlags |= 0x4000000000L;
                }
            }
            if ((dirtyFlags & 0x30089L) != 0L) {
                if (error) {
                    dirtyFlags |= 0x2000000000000000L;
                } else {
                    dirtyFlags |= 0x1000000000000000L;
                }
            }
            noError = !error;
        }
        boolean preset2Empty = (dirtyFlags & 0x2000000000L) != 0L && preset2 != null ? preset2.isEmpty() : false;
        boolean switchEnabled;
        if ((dirtyFlags & 0x31809L) != 0L) {
            // The switch is enabled only when the config is initialized, the dashboard is locked
            // and the provider reports no error. Example: with an unlocked dashboard it stays
            // disabled.
            switchEnabled = initializedAndLocked ? noError : false;
        } else {
            switchEnabled = false;
        }
        // The switch thumb shows only with sensor data, a level other than -1 and a locked
        // dashboard.
        boolean showSwitchThumb = (dirtyFlags & 0x23005L) != 0L && hasSensorLevel ? dashboardLocked : false;
        // These resets keep an isEmpty() result only when its preset was confirmed non-null in
        // this pass.
        if ((dirtyFlags & 0x100000000000L) == 0L || !preset2NotNull) {
            preset2Empty = false;
        }
        if ((dirtyFlags & 0x100000000L) == 0L || !preset1NotNull) {
            preset1Empty = false;
        }
        if ((dirtyFlags & 0x40000000000L) == 0L || !preset3NotNull) {
            preset3Empty = false;
        }
        String debugHexText;
        String debugXYText;
        if ((dirtyFlags & 0x20201L) != 0L) {
            // The texts are chosen only when the colour mask is dirty; otherwise null values are
            // left unused because the write below is skipped.
            debugHexText = colorEmpty ? "(none)" : colorHex;
            debugXYText = colorEmpty ? "" : colorXY;
        } else {
            debugHexText = null;
            debugXYText = null;
        }
        if ((dirtyFlags & 0x4000000L) == 0L || !preset0NotNull) {
            preset0Empty = false;
        }
        boolean showDimmerThumb;
        if ((dirtyFlags & 0x23001L) != 0L) {
            // The dimmer thumb needs a level other than -1 and a locked dashboard.
            showDimmerThumb = !hasLevel ? false : dashboardLocked;
        } else {
            showDimmerThumb = false;
        }
        // Any colour-hue or ambient config ends with ratio 0, whatever the column count.
        if ((dirtyFlags & 0x2c021L) == 0L || isColorHue) {
            thumbRatio = 0.0F;
        }
        long presetsEmptyDirty = dirtyFlags & 0x20003L;
        if (presetsEmptyDirty != 0L) {
            // A null preset counts as empty, so its button is tinted transparent instead of
            // reading a colour from null.
            if (preset0IsNull) {
                preset0Empty = true;
            }
            if (preset1IsNull) {
                preset1Empty = true;
            }
            if (preset3IsNull) {
                preset3Empty = true;
            }
            // For a non-null preset 2 the stored isEmpty() result replaces the default true.
            if (!preset2IsNull) {
                preset2NullOrEmpty = preset2Empty;
            }
            if (presetsEmptyDirty != 0L) {
                // Bit 0x1000000 (non-empty) later allows preset0.getColor() to supply the tint;
                // the other presets follow the same pattern.
                dirtyFlags |= preset0Empty ? 33554432L : 16777216L;
            }
            if ((dirtyFlags & 0x20003L) != 0L) {
                dirtyFlags |= preset1Empty ? 144115188075855872L : 72057594037927936L;
            }
            if ((dirtyFlags & 0x20003L) != 0L) {
                dirtyFlags |= preset3Empty ? 576460752303423488L : 288230376151711744L;
            }
            if ((dirtyFlags & 0x20003L) != 0L) {
                dirtyFlags |= preset2NullOrEmpty ? 536870912L : 268435456L;
            }
        } else {
            preset0Empty = false;
            preset1Empty = false;
            preset3Empty = false;
            preset2NullOrEmpty = false;
        }
        String subText;
        String mainText;
        // 0x1000004000000000 unites the two no-error bits, so a config text is read only while the
        // provider has no error.
        if ((dirtyFlags & 0x1000004000000000L) != 0L) {
            subText = (dirtyFlags & 0x4000000000L) != 0L && config != null ? config.getSubText() : null;
            if ((dirtyFlags & 0x1000000000000000L) != 0L && config != null) {
                mainText = config.getMainText();
            } else {
                mainText = null;
            }
        } else {
            subText = null;
            mainText = null;
        }
        // Each non-empty preset supplies its own colour as the tint; empty ones fall back to 0
        // here and are replaced by transparent below.
        int preset2Tint = (dirtyFlags & 0x10000000L) != 0L && preset2 != null ? preset2.getColor() : 0;
        int preset0Tint = (dirtyFlags & 0x1000000L) != 0L && preset0 != null ? preset0.getColor() : 0;
        int preset1Tint = (dirtyFlags & 0x100000000000000L) != 0L && preset1 != null ? preset1.getColor() : 0;
        int preset3Color = (dirtyFlags & 0x400000000000000L) != 0L && preset3 != null ? preset3.getColor() : 0;
        long presetsChanged = dirtyFlags & 0x20003L;
        int preset3Tint;
        if (presetsChanged != 0L) {
            // Empty presets are tinted transparent
            if (preset0Empty) {
                preset0Tint = ViewDataBinding.getColorFromResource(this.imbPreset1, R.color.transparent);
            }
            if (preset2NullOrEmpty) {
                preset2Tint = ViewDataBinding.getColorFromResource(this.imbPreset3, R.color.transparent);
            }
            if (preset1Empty) {
                preset1Tint = ViewDataBinding.getColorFromResource(this.imbPreset2, R.color.transparent);
            }
            // Example: an empty preset 3 gets the transparent resource colour, a non-empty one
            // keeps its getColor() value.
            preset3Tint = preset3Empty ? ViewDataBinding.getColorFromResource(this.imbPreset4, R.color.transparent) : preset3Color;
        } else {
            preset3Tint = 0;
            preset2Tint = 0;
            preset1Tint = 0;
            preset0Tint = 0;
        }
        long statusSubDirty = dirtyFlags & 0x30109L;
        String statusSubText;
        if (statusSubDirty != 0L) {
            // On provider error both status lines are blanked with "" and the config texts are not
            // used.
            statusSubText = error ? "" : subText;
        } else {
            statusSubText = null;
        }
        long statusMainDirty = dirtyFlags & 0x30089L;
        String statusMainText;
        if (statusMainDirty != 0L) {
            statusMainText = error ? "" : mainText;
        } else {
            statusMainText = null;
        }
        if ((dirtyFlags & 0x20201L) != 0L) {
            // The same colour value, which may be null, goes to both pickers; the debug texts show
            // its hex and XY form.
            ColorPickerView.SetColorSilently(this.cpvHue, color);
            KelvinPickerView.SetColorSilently(this.kpvHue, color);
            TextViewBindingAdapter.setText(this.txtDebug1, debugHexText);
            TextViewBindingAdapter.setText(this.txtDebug2, debugXYText);
        }
        if ((dirtyFlags & 0x30008L) != 0L) {
            // Any provider error disables both pickers and the dimmer bar together.
            this.cpvHue.setEnabled(noError);
            this.ddbDimmer.setEnabled(noError);
            this.kpvHue.setEnabled(noError);
        }
        if ((dirtyFlags & 0x23001L) != 0L) {
            this.ddbDimmer.setShowThumb(showDimmerThumb);
        }
        if ((dirtyFlags & 0x2c021L) != 0L) {
            this.ddbDimmer.setThumbRatio(thumbRatio);
        }
        if ((dirtyFlags & 0x20020L) != 0L) {
            DefaultBindingAdapters.SetVisibility(this.ddbDimmer, moreThanTwoColumns);
        }
        if ((dirtyFlags & 0x22401L) != 0L) {
            // Sends the level, or 0 when it is -1, together with the on state to the dimmer bar.
            DimmerConfig.SetCorrectedValue(this.ddbDimmer, correctedLevel, isOn);
        }
        if (presetsChanged != 0L) {
            // setImageTintList exists from API 21 on, so older builds keep the untinted images but
            // still get the tags below.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.imbPreset1.setImageTintList(Converters.convertColorToColorStateList(preset0Tint));
                this.imbPreset2.setImageTintList(Converters.convertColorToColorStateList(preset1Tint));
                this.imbPreset3.setImageTintList(Converters.convertColorToColorStateList(preset2Tint));
                this.imbPreset4.setImageTintList(Converters.convertColorToColorStateList(preset3Tint));
            }
            // Each button's tag holds its preset object, null for a missing preset, so whoever
            // reads a tag gets the current preset for that button.
            this.imbPreset1.setTag(preset0);
            this.imbPreset2.setTag(preset1);
            this.imbPreset3.setTag(preset2);
            this.imbPreset4.setTag(preset3);
        }
        if ((dirtyFlags & 0x20401L) != 0L) {
            // Reached on config, isOn or full changes, keeping the switch's checked state in step
            // with isOn.
            SwitchButton.SetCheckedSilently(this.swbSwitch, isOn);
        }
        if ((dirtyFlags & 0x31809L) != 0L) {
            CellConfigHelper.SetEnabled(this.swbSwitch, switchEnabled);
        }
        if ((dirtyFlags & 0x23005L) != 0L) {
            this.swbSwitch.setShowThumb(showSwitchThumb);
        }
        if ((dirtyFlags & 0x20000L) != 0L) {
            // Visibility of the debug texts is set only on full invalidation, because no other
            // path sets bit 0x20000.
            DefaultBindingAdapters.SetVisibility(this.txtDebug1, ApplicationContextProvider.IsDebugable());
            DefaultBindingAdapters.SetVisibility(this.txtDebug2, ApplicationContextProvider.IsDebugable());
        }
        if ((dirtyFlags & 0x20041L) != 0L) {
            // A null config or null name clears the label.
            TextViewBindingAdapter.setText(this.txtName, name);
        }
        if (statusMainDirty != 0L) {
            // Uses the same mask that chose statusMainText, so the text is written only after it
            // has been computed in this pass.
            TextViewBindingAdapter.setText(this.txtStatusMain, statusMainText);
        }
        if (statusSubDirty != 0L) {
            TextViewBindingAdapter.setText(this.txtStatusSub, statusSubText);
        }
    }
}
