/*
 * Binds one list row for a sensor: a name, a status line and, depending on the sensor, a door lock
 * view, a switch, a trigger button, a hue image with a tint, and three lawn-mower image buttons
 * inside gardenaLayout. Seven bindable inputs each own one local field id and one low dirty bit:
 * the sensor data, a provider whose error state disables controls, the doorlock text, and
 * observable flags and values for color and dimmer tracking. Setters and onFieldChange only set
 * bits and request a rebind. executeBindings takes and clears the bits, recomputes just the values
 * whose masks meet them, and writes those views; along the way it ORs extra high bits into its
 * local copy as branch markers, so later steps read only the sensor properties the chosen branch
 * needs.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.types.HueColor;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.SmartlightCapabilities;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

/**
 * All reads and writes of mDirtyFlags happen under the instance lock. This keeps a setter on
 * another thread from losing its bit while executeBindings takes and clears the word.
 */
public class ListRowPssBindingImpl extends ListRowPssBinding {

    /**
     * There are no included sub-layouts, so mapBindings receives null here.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // textsLayout has no binding expression but still needs a slot. This entry gives it index
        // 11 in the array mapBindings fills, and it reaches the superclass constructor as
        // bindings[11].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textsLayout, 11);
    }
    /**
     * Bits 0x1 to 0x40 mark the seven inputs by local field id (bit = 1 << id), and 0x80 to
     * 0x10000 mark single property changes. 0x20000 forces a full rebind. The starting value of
     * all ones is replaced by invalidateAll in the constructor.
     */
    public long mDirtyFlags = -1L;
    public long mDirtyFlags_1 = -1L;
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    /**
     * mapBindings walks the root view and collects 12 views into an array by their binding tags
     * and by sViewsWithIds. The index of each view in that array is fixed by the casts in the next
     * constructor.
     */
    public ListRowPssBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public ListRowPssBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 passed to the base class is the number of observable local fields it tracks. It
        // matches ids 0 to 6 used by updateRegistration and onFieldChange. Changing the layout
        // means the indices in these casts must change with it.
        super(bindingComponent, root, 7
            , (DoorlockView) bindings[5]
            , (LinearLayout) bindings[7]
            , (ImageButton) bindings[9]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[10]
            , (CustomImageView) bindings[3]
            , (SwitchButton) bindings[4]
            , (LinearLayout) bindings[11]
            , (TriggerButton) bindings[6]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[2]
            );
        // Each tag is cleared after the lookup so that the tags used to find the views are no
        // longer left on them.
        this.dlvDoorlock.setTag(null);
        this.gardenaLayout.setTag(null);
        this.imbLawnMowerHome.setTag(null);
        this.imbLawnMowerMowing.setTag(null);
        this.imbLawnMowerSchedule.setTag(null);
        this.imgHue.setTag(null);
        // The root RelativeLayout is kept in this class as mboundView0, because the base class
        // takes only the child views.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.swbSwitch.setTag(null);
        this.trbTrigger.setTag(null);
        this.txtName.setTag(null);
        this.txtStatus.setTag(null);
        // Links the root view to this binding, so code holding only the view can retrieve the
        // binding.
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings, so the row is filled
        // even if no setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20000 is contained in every recompute mask and every view-write mask in
                // executeBindings. This single bit therefore rebuilds all values and writes every
                // view. The second word is zeroed as well.
                mDirtyFlags = 0x20000L;
                mDirtyFlags_1 = 0L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any bit not yet consumed by executeBindings counts as pending, whether it came from a
        // setter, a field change or invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0 || mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Maps the integer variable ids to typed setters; any other id returns false and changes
        // nothing. Passing an object of the wrong type for a known id throws ClassCastException at
        // the cast.
        boolean variableSet = true;
        if (85 == variableId) {
            setIsDimmerTracking((ObservableBoolean) variable);
        }
        else if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (53 == variableId) {
            setDoorlockText((ObservableString) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (83 == variableId) {
            setIsColorTracking((ObservableBoolean) variable);
        }
        else if (50 == variableId) {
            setDimmerTrackingValue((ObservableInt) variable);
        }
        else if (32 == variableId) {
            setColorTrackingValue((ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setColorTrackingValue(@Nullable ObservableInt ColorTrackingValue) {
        // updateRegistration drops the listener on the previous observable and listens to the new
        // one under local field id 6. Later notifications from it then arrive in onFieldChange
        // case 6. Bit 0x40 is 1 << 6, which keeps the id and the bit in step. The property id 32
        // is the same one setVariable uses.
        updateRegistration(6, ColorTrackingValue);
        this.mColorTrackingValue = ColorTrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public void setIsColorTracking(@Nullable ObservableBoolean IsColorTracking) {
        // Local field 4, bit 0x10. That bit is in mask 0x20252, which recomputes the hue tint, so
        // toggling color tracking switches imgHue between the tracking color and the sensor's
        // current color.
        updateRegistration(4, IsColorTracking);
        this.mIsColorTracking = IsColorTracking;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable ISensorData SensorData) {
        // Local field 1, bit 0x2. Nearly every mask in executeBindings contains 0x2, so replacing
        // the sensor data recomputes almost every value. A single property change, by contrast,
        // sets only its own bit through onChangeSensorData.
        updateRegistration(1, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Local field 3, bit 0x8. The provider feeds only the error state, so 0x8 appears only in
        // the masks for error-dependent controls, for example 0x3600a and 0x30008.
        updateRegistration(3, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setDimmerTrackingValue(@Nullable ObservableInt DimmerTrackingValue) {
        // Local field 5, bit 0x20. It is part of mask 0x20127 for the status text, because the
        // dimmer percentage can become the status.
        updateRegistration(5, DimmerTrackingValue);
        this.mDimmerTrackingValue = DimmerTrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setIsDimmerTracking(@Nullable ObservableBoolean IsDimmerTracking) {
        // Local field 0, bit 0x1. It is also in the status-text mask 0x20127, since this flag
        // decides whether dimmer text replaces the sensor status info.
        updateRegistration(0, IsDimmerTracking);
        this.mIsDimmerTracking = IsDimmerTracking;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    @Override
    public void setDoorlockText(@Nullable ObservableString DoorlockText) {
        // Local field 2, bit 0x4. A change to the doorlock text recomputes the status line, which
        // shows that text whenever it is not empty.
        updateRegistration(2, DoorlockText);
        this.mDoorlockText = DoorlockText;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration, so each case casts to the type
        // registered under it. A true result tells the base class to schedule a rebind; false
        // ignores the notification.
        switch (localFieldId) {
            case 0 :
                return onChangeIsDimmerTracking((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 2 :
                return onChangeDoorlockText((ObservableString) object, fieldId);
            case 3 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 4 :
                return onChangeIsColorTracking((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeDimmerTrackingValue((ObservableInt) object, fieldId);
            case 6 :
                return onChangeColorTrackingValue((ObservableInt) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeIsDimmerTracking(ObservableBoolean IsDimmerTracking, int fieldId) {
        // A fieldId of 0 stands for a change of the whole observable value, which is the only
        // change these single-value observables report.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                    return true;
            }
        }
        return false;
    }
    // field ids are the generated binding resource ids of the sensor data properties
    public final boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        // Each known property id sets its own bit, so only the views reading that property are
        // refreshed. For example, id 51 sets 0x80, which besides the 0x2fc82 gate occurs only in
        // mask 0x20082, so only txtName is rewritten. Id 163 sets 0x8000, which reaches only the
        // schedule button through mask 0x28002.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                    return true;
            }
        }
        if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
                    return true;
            }
        }
        if (fieldId == 192) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
                    return true;
            }
        }
        if (fieldId == 41) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
                    return true;
            }
        }
        if (fieldId == 184) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
                    return true;
            }
        }
        if (fieldId == 213) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
                    return true;
            }
        }
        if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
                    return true;
            }
        }
        if (fieldId == 138) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
                    return true;
            }
        }
        if (fieldId == 117) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
                    return true;
            }
        }
        if (fieldId == 163) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
                    return true;
            }
        }
        // Any other property id is ignored and returns false, so no rebind is scheduled for it.
        return false;
    }
    public final boolean onChangeDoorlockText(ObservableString DoorlockText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                    return true;
            }
        }
        // Property id 64 of the provider sets 0x10000. That bit occurs only in the error-driven
        // masks 0x3600a, 0x3400a, 0x3200a and 0x30008, so an error change touches only enabled,
        // pressable and thumb state.
        if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onChangeIsColorTracking(ObservableBoolean IsColorTracking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onChangeDimmerTrackingValue(ObservableInt DimmerTrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onChangeColorTrackingValue(ObservableInt ColorTrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
                    return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The flags are taken and cleared in one locked step. A change arriving during the bind
        // therefore sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
            mDirtyFlags_1 = 0L;
        }
        // The inputs are copied to locals, so one pass works on a single set of inputs even if a
        // setter replaces a field meanwhile.
        ObservableBoolean isDimmerTracking = this.mIsDimmerTracking;
        ISensorData sensorData = this.mSensorData;
        ObservableString doorlockText = this.mDoorlockText;
        SensorDataProvider provider = this.mProvider;
        ObservableBoolean isColorTracking = this.mIsColorTracking;
        ObservableInt dimmerTrackingValue = this.mDimmerTrackingValue;
        ObservableInt colorTrackingValue = this.mColorTrackingValue;
        // These two fixed fallbacks are used when a status or switch value is chosen without a
        // computed result.
        String noStatusText = null;
        boolean defaultSwitchVisible = false;
        boolean isSwitchable;
        int isUnlocked;
        Boolean scheduleOnOff;
        int hasScheduleOnOff;
        int hasSensorData;
        String displayedName;
        int hasOnOff;
        Boolean onOff;
        DoorlockState lockState;
        boolean isDoorlock;
        boolean hasSmartlightCapabilities;
        // The gate 0x2fc82 combines every bit that can change a value read from the sensor data.
        // When none is dirty, the else branch gives defaults, and the matching view writes below
        // are skipped too.
        if ((0x2fc82L & dirtyFlags) != 0L) {
            // 0x21802 is the full rebind bit, the bits for property ids 6 and 213, and new sensor
            // data. A switchable sensor marks 2^57 (144115188075855872), which later allows the
            // doorlock test that produces isSwitchControl. Otherwise 2^56 is marked.
            long dirtySwitchable = dirtyFlags & 0x21802L;
            if (dirtySwitchable != 0L) {
                isSwitchable = SensorType.SwitchableProperty.isOwnedBy(sensorData);
                if (dirtySwitchable != 0L) {
                    dirtyFlags |= isSwitchable ? 144115188075855872L : 72057594037927936L;
                }
            } else {
                isSwitchable = false;
            }
            // The name is read only for the full rebind bit, new sensor data or property id 51,
            // the three bits in 0x20082.
            if ((dirtyFlags & 0x20082L) != 0L && sensorData != null) {
                displayedName = sensorData.getDisplayedName();
            } else {
                displayedName = null;
            }
            // An Unlocked lock marks 2^47; any other state, including null, marks 2^46. Only 2^46
            // lets the later Unlocking check run, so an already unlocked lock skips it.
            long dirtyLockState = dirtyFlags & 0x24002L;
            if (dirtyLockState != 0L) {
                if (sensorData != null) {
                    lockState = sensorData.getLockState();
                } else {
                    lockState = null;
                }
                if (lockState == DoorlockState.Unlocked) {
                    isUnlocked = 1;
                } else {
                    isUnlocked = 0;
                }
                if (dirtyLockState != 0L) {
                    dirtyFlags |= isUnlocked != 0 ? 140737488355328L : 70368744177664L;
                }
            } else {
                lockState = null;
                isUnlocked = 0;
            }
            if ((dirtyFlags & 0x20402L) != 0L) {
                SmartlightCapabilities smartlightCapabilities;
                if (sensorData != null) {
                    smartlightCapabilities = sensorData.getSmartlightCapabilities();
                } else {
                    smartlightCapabilities = null;
                }
                // True unless the capabilities object is non-null and its isEmpty returns true. A
                // null object therefore still shows imgHue.
                hasSmartlightCapabilities = !(smartlightCapabilities != null ? smartlightCapabilities.isEmpty() : false);
            } else {
                hasSmartlightCapabilities = false;
            }
            // A non-null on/off value marks 2^39 and an absent one 2^38. 2^39 later lets onOff be
            // read again for the status section.
            if ((dirtyFlags & 0x22002L) != 0L) {
                if (sensorData != null) {
                    onOff = sensorData.getOnOff();
                } else {
                    onOff = null;
                }
                if (onOff != null) {
                    hasOnOff = 1;
                } else {
                    hasOnOff = 0;
                }
                if ((dirtyFlags & 0x2000022002L) != 0L) {
                    dirtyFlags |= hasOnOff != 0 ? 549755813888L : 274877906944L;
                }
            } else {
                onOff = null;
                hasOnOff = 0;
            }
            // A present schedule value marks 2^41 and an absent one 2^40. The schedule tint
            // further down treats an absent value like off.
            long dirtySchedule = dirtyFlags & 0x28002L;
            if (dirtySchedule != 0L) {
                if (sensorData != null) {
                    scheduleOnOff = sensorData.getScheduleOnOff();
                } else {
                    scheduleOnOff = null;
                }
                if (scheduleOnOff != null) {
                    hasScheduleOnOff = 1;
                } else {
                    hasScheduleOnOff = 0;
                }
                if (dirtySchedule != 0L) {
                    dirtyFlags |= hasScheduleOnOff != 0 ? 2199023255552L : 1099511627776L;
                }
            } else {
                scheduleOnOff = null;
                hasScheduleOnOff = 0;
            }
            // This result drives dlvDoorlock visibility. It is evaluated again later only for
            // switchable sensors, to tell a switch from a door lock.
            isDoorlock = (dirtyFlags & 0x20002L) != 0L ? SensorType.DoorlockProperty.isOwnedBy(sensorData) : false;
            // Present sensor data sets 0x80000, which gates the type read and the lawn-mower
            // visibility check below; null sets 0x40000 instead.
            long dirtySensorPresent = dirtyFlags & 0x20802L;
            if (dirtySensorPresent != 0L) {
                if (sensorData != null) {
                    hasSensorData = 1;
                } else {
                    hasSensorData = 0;
                }
                if (dirtySensorPresent != 0L) {
                    if (hasSensorData != 0) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
            } else {
                hasSensorData = 0;
            }
        } else {
            displayedName = null;
            lockState = null;
            onOff = null;
            scheduleOnOff = null;
            hasSmartlightCapabilities = false;
            hasSensorData = 0;
            isSwitchable = false;
            isUnlocked = 0;
            isDoorlock = false;
            hasOnOff = 0;
            hasScheduleOnOff = 0;
        }
        // An empty doorlock text marks 2^33, which lets dimmer tracking be read and keeps
        // statusInfo for the status line. Non-empty text marks 2^32. A null observable or null
        // value leaves doorlockTextEmpty false, so the status then shows that null text rather
        // than statusInfo.
        long dirtyDoorlockText = dirtyFlags & 0x20127L;
        boolean doorlockTextEmpty;
        String doorlockTextValue;
        if (dirtyDoorlockText != 0L) {
            if (doorlockText != null) {
                doorlockTextValue = doorlockText.get();
            } else {
                doorlockTextValue = null;
            }
            if (doorlockTextValue != null) {
                doorlockTextEmpty = doorlockTextValue.isEmpty();
            } else {
                doorlockTextEmpty = false;
            }
            if (dirtyDoorlockText != 0L) {
                if (doorlockTextEmpty) {
                    dirtyFlags |= 0x200000000L;
                } else {
                    dirtyFlags |= 0x100000000L;
                }
            }
        } else {
            doorlockTextValue = null;
            doorlockTextEmpty = false;
        }
        boolean error;
        boolean noError;
        // Without a provider the error is false, so controls stay usable. No error marks 2^25 and
        // 2^59 for the doorlock; an error marks 2^24 and 2^58 instead.
        if ((dirtyFlags & 0x3600aL) != 0L) {
            if (provider != null) {
                error = provider.getError();
            } else {
                error = false;
            }
            noError = !error;
            if ((dirtyFlags & 0x3400aL) != 0L) {
                long flagsWithThumb;
                long lockStateFlag;
                if (noError) {
                    flagsWithThumb = dirtyFlags | 0x2000000L;
                    lockStateFlag = 576460752303423488L;
                } else {
                    flagsWithThumb = dirtyFlags | 0x1000000L;
                    lockStateFlag = 288230376151711744L;
                }
                dirtyFlags = flagsWithThumb | lockStateFlag;
            }
            // The same choice for on/off controls: no error marks 2^37 and 2^63, which both
            // re-enable reading onOff below; an error marks 2^36 and 2^62.
            if ((dirtyFlags & 0x3200aL) != 0L) {
                long flagsWithOnOff;
                long onOffFlag;
                if (noError) {
                    flagsWithOnOff = dirtyFlags | 0x2000000000L;
                    onOffFlag = Long.MIN_VALUE;
                } else {
                    flagsWithOnOff = dirtyFlags | 0x1000000000L;
                    onOffFlag = 4611686018427387904L;
                }
                dirtyFlags = flagsWithOnOff | onOffFlag;
            }
        } else {
            noError = false;
            error = false;
        }
        // Color tracking marks 2^53, which lets colorTrackingValue be read. Without it, 2^52 is
        // marked, which reads the sensor's current color and allows the black fallback.
        long dirtyColorTracking = dirtyFlags & 0x20252L;
        boolean colorTracking;
        if (dirtyColorTracking != 0L) {
            if (isColorTracking != null) {
                colorTracking = isColorTracking.get();
            } else {
                colorTracking = false;
            }
            if (dirtyColorTracking != 0L) {
                if (colorTracking) {
                    dirtyFlags |= 0x20000000000000L;
                } else {
                    dirtyFlags |= 0x10000000000000L;
                }
            }
        } else {
            colorTracking = false;
        }
        // 0x200000000 is 2^33, set only when the doorlock text is empty. The dimmer flag matters
        // only when the status line is not showing doorlock text.
        long dirtyDimmerTracking = dirtyFlags & 0x200000000L;
        boolean dimmerTracking;
        if (dirtyDimmerTracking != 0L) {
            if (isDimmerTracking != null) {
                dimmerTracking = isDimmerTracking.get();
            } else {
                dimmerTracking = false;
            }
            if (dirtyDimmerTracking != 0L) {
                // Tracking marks 2^27 (0x8000000), which builds the dimmer text below. Not
                // tracking marks 2^26 (0x4000000), which reads the sensor status info instead.
                dirtyFlags |= dimmerTracking ? 134217728L : 67108864L;
            }
        } else {
            dimmerTracking = false;
        }
        HueColor currentColor;
        int hasCurrentColor;
        boolean isSwitchControl;
        int isUnlocking;
        int hasLockState;
        boolean showDoorlockThumb;
        int type;
        // The second stage runs only when a marker from the first stage selected one of its
        // values. Its mask holds bits 19, 25, 37, 46, 52, 57, 59 and 63.
        if ((dirtyFlags & 0x8a10402002080000L) != 0L) {
            if ((dirtyFlags & 0x80000L) != 0L && sensorData != null) {
                type = sensorData.getType();
            } else {
                type = 0;
            }
            if ((dirtyFlags & 0x800400002000000L) != 0L) {
                if (sensorData != null) {
                    lockState = sensorData.getLockState();
                }
                // Only with no error (2^59) can a non-null lock state count as present.
                if ((dirtyFlags & 0x800000000000000L) != 0L && lockState != null) {
                    hasLockState = 1;
                } else {
                    hasLockState = 0;
                }
                if ((dirtyFlags & 0x400000000000L) != 0L && lockState == DoorlockState.Unlocking) {
                    isUnlocking = 1;
                } else {
                    isUnlocking = 0;
                }
                // The thumb needs no error (2^25) and a state other than Unknown; a null state
                // also passes this test.
                if ((dirtyFlags & 0x2000000L) != 0L && lockState != DoorlockState.Unknown) {
                    showDoorlockThumb = true;
                } else {
                    showDoorlockThumb = false;
                }
            } else {
                showDoorlockThumb = false;
                hasLockState = 0;
                isUnlocking = 0;
            }
            // onOff is read again when no error was found, because both 2^37 and 2^63 come from
            // the no-error branch.
            if ((dirtyFlags & 0x8000002000000000L) != 0L) {
                if (sensorData != null) {
                    onOff = sensorData.getOnOff();
                }
                if (onOff != null) {
                    hasOnOff = 1;
                } else {
                    hasOnOff = 0;
                }
                if ((dirtyFlags & 0x2000022002L) != 0L) {
                    dirtyFlags |= hasOnOff != 0 ? 549755813888L : 274877906944L;
                }
            }
            // The current color is read only when color tracking is off. A present color marks
            // 2^61 so it can become the tint; an absent one marks 2^60.
            long dirtyCurrentColor = dirtyFlags & 0x10000000000000L;
            if (dirtyCurrentColor != 0L) {
                if (sensorData != null) {
                    currentColor = sensorData.getCurrentColor();
                } else {
                    currentColor = null;
                }
                if (currentColor != null) {
                    hasCurrentColor = 1;
                } else {
                    hasCurrentColor = 0;
                }
                if (dirtyCurrentColor != 0L) {
                    dirtyFlags |= hasCurrentColor != 0 ? 2305843009213693952L : 1152921504606846976L;
                }
            } else {
                currentColor = null;
                hasCurrentColor = 0;
            }
            // Among switchable sensors, only those that are not door locks count as switch
            // controls.
            if ((dirtyFlags & 0x200000000000000L) != 0L) {
                isDoorlock = SensorType.DoorlockProperty.isOwnedBy(sensorData);
                isSwitchControl = !isDoorlock;
            } else {
                isSwitchControl = false;
            }
        } else {
            currentColor = null;
            type = 0;
            isSwitchControl = false;
            hasLockState = 0;
            isUnlocking = 0;
            hasCurrentColor = 0;
            showDoorlockThumb = false;
        }
        long dirtyScheduleTint = dirtyFlags & 0x28002L;
        int scheduleTint;
        boolean scheduleInactive;
        if (dirtyScheduleTint != 0L) {
            // An absent schedule value counts as off. Off gives a gray tint and marks the button
            // inactive; on gives activity_background.
            boolean scheduleOff = !ViewDataBinding.safeUnbox(Boolean.valueOf(hasScheduleOnOff != 0 ? scheduleOnOff.booleanValue() : false));
            if (dirtyScheduleTint != 0L) {
                dirtyFlags |= scheduleOff ? 34359738368L : 17179869184L;
            }
            if (scheduleOff) {
                scheduleTint = ViewDataBinding.getColorFromResource(imbLawnMowerSchedule, R.color.gray);
            } else {
                scheduleTint = ViewDataBinding.getColorFromResource(imbLawnMowerSchedule,
                        R.color.activity_background);
            }
            scheduleInactive = ViewDataBinding.safeUnbox(Boolean.valueOf(scheduleOff));
        } else {
            scheduleInactive = false;
            scheduleTint = 0;
        }
        boolean gardenaVisible;
        // The lawn-mower buttons are visible only when sensor data exists (0x80000) and its type
        // equals the LawnMower type value.
        if ((dirtyFlags & 0x80000L) != 0L && type == SensorType.Type.LawnMower.getValue()) {
            gardenaVisible = true;
        } else {
            gardenaVisible = false;
        }
        int colorTrackingColor;
        if ((dirtyFlags & 0x20000000000000L) != 0L && colorTrackingValue != null) {
            colorTrackingColor = colorTrackingValue.get();
        } else {
            colorTrackingColor = 0;
        }
        // Missing sensor data, or no dirty bit for this view, forces the mower layout hidden
        // regardless of the type test.
        if ((dirtyFlags & 0x20802L) == 0L || hasSensorData == 0) {
            gardenaVisible = false;
        }
        // An error hides the doorlock thumb and drops the lock state. A remaining lock state marks
        // 2^51, which gates the lockStateValid check below.
        long dirtyDoorlockEnabled = dirtyFlags & 0x3400aL;
        if (dirtyDoorlockEnabled != 0L) {
            if (!noError) {
                showDoorlockThumb = false;
            }
            if (!noError) {
                hasLockState = 0;
            }
            if (dirtyDoorlockEnabled != 0L) {
                dirtyFlags |= hasLockState != 0 ? 2251799813685248L : 1125899906842624L;
            }
        } else {
            showDoorlockThumb = false;
            hasLockState = 0;
        }
        // Unlocked is folded into isUnlocking, so the lock view is checked for Unlocked or
        // Unlocking. Otherwise 2^42 is marked, allowing the Opening test. Example: Opening gives
        // isUnlocked 0 and isUnlocking 0, so 2^42 is set, isOpening becomes true and
        // doorlockChecked is true.
        long dirtyDoorlockChecked = dirtyFlags & 0x24002L;
        if (dirtyDoorlockChecked != 0L) {
            if (isUnlocked != 0) {
                isUnlocking = 1;
            }
            if (dirtyDoorlockChecked != 0L) {
                dirtyFlags |= isUnlocking != 0 ? 8796093022208L : 4398046511104L;
            }
        } else {
            isUnlocking = 0;
        }
        // A sensor that is not switchable is never a switch control. The switch-control result
        // marks 2^23 (read isAlwaysOff for the trigger) and 2^55 (read the type for the switch).
        if ((dirtyFlags & 0x21802L) != 0L) {
            if (!isSwitchable) {
                isSwitchControl = false;
            }
            if ((dirtyFlags & 0x21002L) != 0L) {
                dirtyFlags |= isSwitchControl ? 8388608L : 4194304L;
            }
            if ((dirtyFlags & 0x21802L) != 0L) {
                if (isSwitchControl) {
                    dirtyFlags |= 0x80000000000000L;
                } else {
                    dirtyFlags |= 0x40000000000000L;
                }
            }
        } else {
            isSwitchControl = false;
        }
        // On/off buttons are usable only with no error and a present on/off value. The result
        // marks 2^29 when usable and 2^28 when not.
        long dirtyOnOffEnabled = dirtyFlags & 0x3200aL;
        int onOffUsable;
        if (dirtyOnOffEnabled != 0L) {
            if (noError) {
                onOffUsable = hasOnOff;
            } else {
                onOffUsable = 0;
            }
            if (dirtyOnOffEnabled != 0L) {
                dirtyFlags |= onOffUsable != 0 ? 536870912L : 268435456L;
            }
        } else {
            onOffUsable = 0;
        }
        boolean alwaysOff;
        boolean lockStateValid;
        String statusInfo;
        boolean isOpening;
        // The third stage reads properties selected by markers from the steps before, for example
        // 2^26 for status info and 2^55 for the type.
        if ((0x88048024800000L & dirtyFlags) != 0L) {
            statusInfo = (0x4000000L & dirtyFlags) != 0L && sensorData != null ? sensorData.getStatusInfo() : null;
            if ((dirtyFlags & 0x80000000000000L) != 0L && sensorData != null) {
                type = sensorData.getType();
            }
            alwaysOff = (dirtyFlags & 0x800000L) != 0L && sensorData != null ? sensorData.isAlwaysOff() : false;
            if ((dirtyFlags & 0x8040000000000L) != 0L) {
                // With no sensor data, the lock state from earlier in this pass is reused.
                DoorlockState currentLockState = sensorData != null ? sensorData.getLockState() : lockState;
                if ((dirtyFlags & 0x40000000000L) != 0L && currentLockState == DoorlockState.Opening) {
                    isOpening = true;
                } else {
                    isOpening = false;
                }
                // The lock counts as valid when its state value is above zero; a null state counts
                // as 0 and is invalid.
                if ((dirtyFlags & 0x8000000000000L) != 0L && (currentLockState != null ? currentLockState.getValue() : 0) > 0) {
                    lockStateValid = true;
                } else {
                    lockStateValid = false;
                }
            } else {
                lockStateValid = false;
                isOpening = false;
            }
            if ((dirtyFlags & 0x8020000000L) != 0L && sensorData != null) {
                onOff = sensorData.getOnOff();
            }
        } else {
            statusInfo = null;
            lockStateValid = false;
            isOpening = false;
            alwaysOff = false;
        }
        int notLawnMower;
        // Only switch-control sensors (2^55) can be marked as non-mower; the result later marks
        // 2^49.
        if ((dirtyFlags & 0x80000000000000L) != 0L && type != SensorType.Type.LawnMower.getValue()) {
            notLawnMower = 1;
        } else {
            notLawnMower = 0;
        }
        // Example: a dimmer value of 40 gives the pss_on string followed by " (40%)". A value of
        // 0, or no observable, gives the pss_off string followed by " (0%)".
        long dirtyDimmerText = dirtyFlags & 0x8000000L;
        String dimmerText;
        if (dirtyDimmerText != 0L) {
            int dimmerValue;
            if (dimmerTrackingValue != null) {
                dimmerValue = dimmerTrackingValue.get();
            } else {
                dimmerValue = 0;
            }
            int dimmerOff;
            if (dimmerValue == 0) {
                dimmerOff = 1;
            } else {
                dimmerOff = 0;
            }
            String dimmerPercent = String.valueOf(dimmerValue);
            if (dirtyDimmerText != 0L) {
                dirtyFlags |= dimmerOff != 0 ? 2097152L : 1048576L;
            }
            String statePrefix = Strings.Get(dimmerOff != 0 ? R.string.pss_off : R.string.pss_on) + " (";
            String stateWithValue = statePrefix + dimmerPercent;
            dimmerText = stateWithValue + "%)";
        } else {
            dimmerText = null;
        }
        int hueTint;
        // With color tracking off and a current color present (2^61), the tint comes from that
        // color.
        if ((dirtyFlags & 0x2000000000000000L) != 0L && currentColor != null) {
            hueTint = currentColor.getColor();
        } else {
            hueTint = 0;
        }
        boolean triggerVisible;
        if ((dirtyFlags & 0x21002L) != 0L) {
            // The trigger is shown only for switch-control sensors whose isAlwaysOff is true.
            triggerVisible = isSwitchControl ? alwaysOff : false;
        } else {
            triggerVisible = false;
        }
        // While the dimmer is tracking, its text replaces the sensor status info. When the
        // doorlock text is not empty, statusInfo becomes null, because the status shows the
        // doorlock text anyway.
        if ((dirtyFlags & 0x200000000L) != 0L) {
            if (dimmerTracking) {
                statusInfo = dimmerText;
            }
        } else {
            statusInfo = null;
        }
        boolean homeEnabled;
        if ((dirtyFlags & 0x3200aL) != 0L) {
            // The home button is enabled only when on/off is usable and the value is true.
            homeEnabled = ViewDataBinding.safeUnbox(Boolean.valueOf(onOffUsable != 0 ? onOff.booleanValue() : false));
        } else {
            homeEnabled = false;
        }
        boolean mowingInactive;
        boolean isOn;
        int homeTint;
        int mowingTint;
        boolean isOff;
        // The home button is tinted gray while on and the mowing button gray while off. Both take
        // activity_background otherwise, so the inactive action stands out.
        if ((dirtyFlags & 0x2000022002L) != 0L) {
            isOn = ViewDataBinding.safeUnbox(Boolean.valueOf(hasOnOff != 0 ? onOff.booleanValue() : false));
            if ((dirtyFlags & 0x22002L) != 0L) {
                dirtyFlags |= isOn ? 35184372088832L : 17592186044416L;
            }
            isOff = !isOn;
            if ((dirtyFlags & 0x22002L) != 0L) {
                dirtyFlags |= isOff ? 2147483648L : 1073741824L;
            }
            long dirtyOnOff = dirtyFlags & 0x22002L;
            if (dirtyOnOff != 0L) {
                mowingInactive = ViewDataBinding.safeUnbox(Boolean.valueOf(isOff));
                if (isOff) {
                    mowingTint = ViewDataBinding.getColorFromResource(imbLawnMowerMowing, R.color.gray);
                } else {
                    mowingTint = ViewDataBinding.getColorFromResource(imbLawnMowerMowing,
                            R.color.activity_background);
                }
            } else {
                mowingTint = 0;
                mowingInactive = false;
            }
            if (dirtyOnOff != 0L) {
                if (isOn) {
                    homeTint = ViewDataBinding.getColorFromResource(imbLawnMowerHome, R.color.gray);
                } else {
                    homeTint = ViewDataBinding.getColorFromResource(imbLawnMowerHome,
                            R.color.activity_background);
                }
            } else {
                homeTint = 0;
            }
        } else {
            homeTint = 0;
            mowingTint = 0;
            isOn = false;
            mowingInactive = false;
            isOff = false;
        }
        boolean doorlockChecked;
        if ((dirtyFlags & 0x24002L) != 0L) {
            // The lock view is checked for Unlocked, Unlocking or Opening.
            doorlockChecked = isUnlocking != 0 ? true : isOpening;
        } else {
            doorlockChecked = false;
        }
        boolean doorlockEnabled;
        if ((dirtyFlags & 0x3400aL) != 0L) {
            // The lock can be operated only with a lock state present after the error check and a
            // state value above zero.
            doorlockEnabled = hasLockState == 0 ? false : lockStateValid;
        } else {
            doorlockEnabled = false;
        }
        // The non-mower flag survives only for switch controls. It marks 2^49, which lets
        // isAlwaysOff be read for the switch's visibility.
        long dirtySwitchType = dirtyFlags & 0x21802L;
        if (dirtySwitchType != 0L) {
            if (!isSwitchControl) {
                notLawnMower = 0;
            }
            if (dirtySwitchType != 0L) {
                dirtyFlags |= notLawnMower != 0 ? 562949953421312L : 281474976710656L;
            }
        } else {
            notLawnMower = 0;
        }
        // With color tracking off and no current color, the tint falls back to -16777216, the ARGB
        // int for opaque black.
        if ((dirtyFlags & 0x10000000000000L) != 0L) {
            if (hasCurrentColor == 0) {
                hueTint = -16777216;
            }
        } else {
            hueTint = 0;
        }
        long dirtyStatus = dirtyFlags & 0x20127L;
        // Status shows the doorlock text unless it is empty, in which case it shows statusInfo or
        // the dimmer text. When the mask is clean, the null fallback is used.
        String statusText = dirtyStatus != 0L ? doorlockTextEmpty ? statusInfo : doorlockTextValue : noStatusText;
        long dirtyMowerButtons = dirtyFlags & 0x3200aL;
        // The mowing button is enabled only when there is no error and the mower is off.
        boolean mowingEnabled = dirtyMowerButtons != 0L ? !noError ? false : isOff : false;
        long dirtyHue = dirtyFlags & 0x20252L;
        // Color tracking overrides any sensor color with the tracked value.
        if (dirtyHue != 0L) {
            if (colorTracking) {
                hueTint = colorTrackingColor;
            }
        } else {
            hueTint = 0;
        }
        boolean notAlwaysOff = (dirtyFlags & 0x2000000000000L) != 0L ? !(sensorData != null ? sensorData.isAlwaysOff() : alwaysOff) : false;
        long dirtySwitch = dirtyFlags & 0x21802L;
        // Example: a switchable sensor that is not a door lock or a mower, with isAlwaysOff false,
        // shows the switch. The same sensor with isAlwaysOff true hides the switch and shows the
        // trigger instead.
        boolean switchVisible = dirtySwitch != 0L ? notLawnMower != 0 ? notAlwaysOff : defaultSwitchVisible : false;
        // Each view write below uses the same mask as the value it writes, so values left at their
        // defaults are never pushed to views.
        if ((dirtyFlags & 0x20002L) != 0L) {
            DefaultBindingAdapters.SetVisibility(this.dlvDoorlock, isDoorlock);
        }
        if ((dirtyFlags & 0x3400aL) != 0L) {
            CellConfigHelper.SetEnabled(this.dlvDoorlock, doorlockEnabled);
            this.dlvDoorlock.setShowThumb(showDoorlockThumb);
        }
        if ((dirtyFlags & 0x24002L) != 0L) {
            DoorlockView.SetCheckedSilently(this.dlvDoorlock, doorlockChecked);
        }
        if ((dirtyFlags & 0x20802L) != 0L) {
            DefaultBindingAdapters.SetVisibility(this.gardenaLayout, gardenaVisible);
        }
        if ((dirtyFlags & 0x22002L) != 0L) {
            ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerHome, isOn);
            ImageButton.Tint(this.imbLawnMowerHome, homeTint);
            ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerMowing, mowingInactive);
            ImageButton.Tint(this.imbLawnMowerMowing, mowingTint);
            SwitchButton.SetCheckedSilently(this.swbSwitch, isOn);
        }
        // 0x30008 contains only the full rebind bit, the provider and provider id 64, so these
        // writes follow the error state alone.
        if ((0x30008L & dirtyFlags) != 0L) {
            ImageButton.ShowImageDrawable2(this.imbLawnMowerHome, error);
            ImageButton.ShowImageDrawable2(this.imbLawnMowerMowing, error);
            ImageButton.ShowImageDrawable2(this.imbLawnMowerSchedule, error);
            ImageButton.SetPressable(this.imbLawnMowerSchedule, noError);
            this.swbSwitch.setShowThumb(noError);
            CellConfigHelper.SetEnabled(this.swbSwitch, noError);
            this.trbTrigger.setShowThumb(noError);
            this.trbTrigger.setEnabled(noError);
        }
        if (dirtyMowerButtons != 0L) {
            CellConfigHelper.SetEnabled(this.imbLawnMowerHome, homeEnabled);
            ImageButton.SetPressable(this.imbLawnMowerHome, homeEnabled);
            CellConfigHelper.SetEnabled(this.imbLawnMowerMowing, mowingEnabled);
            ImageButton.SetPressable(this.imbLawnMowerMowing, mowingEnabled);
        }
        if ((dirtyFlags & 0x28002L) != 0L) {
            ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerSchedule, scheduleInactive);
            // setImageTintList exists only from API level 21, so older devices keep the image's
            // own colors.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.imbLawnMowerSchedule.setImageTintList(Converters.convertColorToColorStateList(scheduleTint));
            }
        }
        // The hue tint is written under the same 0x20252 mask that produced it. This covers color
        // tracking, its value, property id 41 and new sensor data.
        if (dirtyHue != 0L && ViewDataBinding.getBuildSdkInt() >= 21) {
            this.imgHue.setImageTintList(Converters.convertColorToColorStateList(hueTint));
        }
        if ((0x20402L & dirtyFlags) != 0L) {
            DefaultBindingAdapters.SetVisibility(this.imgHue, hasSmartlightCapabilities);
        }
        if (dirtySwitch != 0L) {
            DefaultBindingAdapters.SetVisibility(this.swbSwitch, switchVisible);
        }
        if ((dirtyFlags & 0x21002L) != 0L) {
            DefaultBindingAdapters.SetVisibility(this.trbTrigger, triggerVisible);
        }
        // The name view is written only when one of the bits in 0x20082 is dirty, matching how
        // displayedName was read.
        if ((dirtyFlags & 0x20082L) != 0L) {
            TextViewBindingAdapter.setText(this.txtName, displayedName);
        }
        // The status view is written under the same 0x20127 mask used to choose statusText.
        if (dirtyStatus != 0L) {
            TextViewBindingAdapter.setText(this.txtStatus, statusText);
        }
    }
}
