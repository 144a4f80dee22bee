/*
 * Binds one sensor's state to a dashboard cell that can show a switch, a trigger, a dimmer, a door
 * lock, lawn-mower buttons or a time-sequence bar, and writes the time bar's value back into an
 * observable. Eight bindable variables arrive through setVariable or their setters. Each setter
 * registers its observable under a fixed local id, sets its own dirty bit and requests a rebind.
 * Property changes come back through onFieldChange, which turns each property id into a finer
 * dirty bit. executeBindings snapshots and clears both dirty words under the lock, and derives
 * displayed values only for the bits that are set. It also adds bits for whichever side of each
 * condition it will need, then writes only the affected views.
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
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.XTDefaultBindingAdapters;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;
import de.quadato.lupusec.views.timebar.TimeBar;

import java.util.Locale;

/**
 * Holds two 64-bit dirty-flag words shared by the setters, the change callbacks and
 * executeBindings. Apart from the field initializers, every read or write of them happens inside
 * synchronized(this), so a change can't slip between the snapshot and the clear.
 */
public class SensorStatusSwitchableViewBindingImpl extends SensorStatusSwitchableViewBinding  {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression. mapBindings puts them at indices 21, 22 and
     * 23 of the bindings array, so the super constructor can still expose them as fields.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.miniBar, 21);
        sViewsWithIds.put(R.id.switchGroupLayout, 22);
        sViewsWithIds.put(R.id.readOnlyOverlay, 23);
    }
    /**
     * The root view comes from bindings[0]. It is kept here rather than in the base class.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    // Inverse Binding Event Handlers
    public InverseBindingListener sequenceInverseListener = new InverseBindingListener() {
        // Runs when the time bar reports a change. The value is stored in mSequenceValue, whose
        // own change callback then marks bit 0x8 and rebinds the bar. If no sequence-value
        // observable has been set, the change is dropped.
        @Override
        public void onChange() {
            // writes the time bar's value back into sequenceValue
            int callbackArg_0 = TimeBar.GetValue(tibSequence);
            // localize variables for thread safety
            ObservableInt sequenceValue = mSequenceValue;
            if (sequenceValue != null) {
                sequenceValue.set(callbackArg_0);
            }
        }
    };
    // state
    public long mDirtyFlags = -1L;
    /**
     * Second dirty word, for derived branch bits that don't fit into mDirtyFlags, such as the
     * dimmable, tracking-sequence, status-string and provider branches. Both words start at -1
     * until invalidateAll in the constructor narrows them to the single full-rebind bit.
     */
    public long mDirtyFlags_1 = -1L;

    /**
     * Locates the 24 views of the inflated layout, by their binding tags and by the ids in
     * sViewsWithIds, then hands the array to the other constructor.
     */
    public SensorStatusSwitchableViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    public SensorStatusSwitchableViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observables this binding can register. It matches local ids 0 to
        // 7 used by the setters and by onFieldChange.
        super(bindingComponent, root, 8
            , (DimmerBar) bindings[17]
            , (LinearLayout) bindings[15]
            , (DoorlockView) bindings[14]
            , (RelativeLayout) bindings[12]
            , (LinearLayout) bindings[8]
            , (ImageButton) bindings[10]
            , (ImageButton) bindings[9]
            , (ImageButton) bindings[11]
            , (LinearLayout) bindings[21]
            , (RelativeButtonLayout) bindings[23]
            , (LinearLayout) bindings[18]
            , (SwitchButton) bindings[6]
            , (LinearLayout) bindings[22]
            , (RelativeLayout) bindings[5]
            , (TimeBar) bindings[20]
            , (TriggerButton) bindings[7]
            , (CustomTextView) bindings[2]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[16]
            , (CustomTextView) bindings[13]
            , (CustomTextView) bindings[1]
            , (CustomTextView) bindings[19]
            , (CustomTextView) bindings[3]
            );
        // Clears the tags that marked views for mapBindings. The root view gets its own binding
        // tag back through setRootTag.
        this.dibDimmer.setTag(null);
        this.dimmerLayout.setTag(null);
        this.dlvSwitch.setTag(null);
        this.doorlockLayout.setTag(null);
        this.gardenaLayout.setTag(null);
        this.imbLawnMowerHome.setTag(null);
        this.imbLawnMowerMowing.setTag(null);
        this.imbLawnMowerSchedule.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.sequenceLayout.setTag(null);
        this.swbSwitch.setTag(null);
        this.switchLayout.setTag(null);
        this.tibSequence.setTag(null);
        this.trbTrigger.setTag(null);
        this.txtActive.setTag(null);
        this.txtArea.setTag(null);
        this.txtDimmerStatus.setTag(null);
        this.txtDoorlockStatus.setTag(null);
        this.txtName.setTag(null);
        this.txtTimeSequence.setTag(null);
        this.txtZone.setTag(null);
        // Attaches this binding to the root view. invalidateAll then schedules the first full
        // bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100000 is the full-rebind bit. Every view-update block at the end of
                // executeBindings tests a mask that contains it, so all views are rewritten. The
                // second word is zeroed because its branch bits are recomputed during that pass.
                mDirtyFlags = 0x100000l;
                mDirtyFlags_1 = 0x0l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit in either word is still waiting for executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its setter. An unknown id returns false, which tells the caller
        // this layout has no such variable. A value of the wrong type fails the cast with a
        // ClassCastException.
        boolean variableSet = true;
        if (176 == variableId) {
            setShowSequence((ObservableBoolean) variable);
        }
        else if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (211 == variableId) {
            setTrackingValue((ObservableInt) variable);
        }
        else if (172 == variableId) {
            setSequenceValue((ObservableInt) variable);
        }
        else if (89 == variableId) {
            setIsGardena((ObservableBoolean) variable);
        }
        else if (208 == variableId) {
            setTrackingSequence((ObservableInt) variable);
        }
        else if (118 == variableId) {
            setLocking((ObservableBoolean) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowSequence(@Nullable ObservableBoolean ShowSequence) {
        // updateRegistration moves the change listener from the previous observable to this one
        // under local id 0, so later value changes reach onFieldChange case 0. Bit 0x1 drives only
        // the sequence layout's visibility.
        updateRegistration(0, ShowSequence);
        this.mShowSequence = ShowSequence;
        synchronized(this) {
            mDirtyFlags |= 0x1l;
        }
        notifyPropertyChanged(176);
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable ISensorData SensorData) {
        // Registered as local id 1. Its property changes arrive with their own field ids and are
        // split into bits 0x100 to 0x40000 by onChangeSensorData. Bit 0x2 stands for the whole
        // object and is part of every sensor-derived mask.
        updateRegistration(1, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x2l;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setTrackingValue(@Nullable ObservableInt TrackingValue) {
        // Local id 2. The tracking value decides whether the dimmer status text shows its own
        // percentage or the sensor level.
        updateRegistration(2, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            mDirtyFlags |= 0x4l;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }
    @Override
    public void setSequenceValue(@Nullable ObservableInt SequenceValue) {
        // Local id 3. It supplies the time bar position and receives user changes through
        // sequenceInverseListener.
        updateRegistration(3, SequenceValue);
        this.mSequenceValue = SequenceValue;
        synchronized(this) {
            mDirtyFlags |= 0x8l;
        }
        notifyPropertyChanged(172);
        super.requestRebind();
    }
    @Override
    public void setIsGardena(@Nullable ObservableBoolean IsGardena) {
        // Local id 4. It sets only the time bar's minimum value.
        updateRegistration(4, IsGardena);
        this.mIsGardena = IsGardena;
        synchronized(this) {
            mDirtyFlags |= 0x10l;
        }
        notifyPropertyChanged(89);
        super.requestRebind();
    }
    @Override
    public void setTrackingSequence(@Nullable ObservableInt TrackingSequence) {
        // Local id 5. A value of -1 makes the sequence text fall back to the sequence value.
        updateRegistration(5, TrackingSequence);
        this.mTrackingSequence = TrackingSequence;
        synchronized(this) {
            mDirtyFlags |= 0x20l;
        }
        notifyPropertyChanged(208);
        super.requestRebind();
    }
    @Override
    public void setLocking(@Nullable ObservableBoolean Locking) {
        // Local id 6. It is read only when the lock state's value is positive, and then keeps the
        // door lock disabled while locking is true.
        updateRegistration(6, Locking);
        this.mLocking = Locking;
        synchronized(this) {
            mDirtyFlags |= 0x40l;
        }
        notifyPropertyChanged(118);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        // Local id 7. Besides bit 0x80, the provider's error property is mapped to bit 0x80000 by
        // onChangeProvider.
        updateRegistration(7, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            mDirtyFlags |= 0x80l;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the local id given at registration. Returning true makes the base class
        // schedule a rebind; false ignores the notification.
        switch (localFieldId) {
            case 0 :
                return onChangeShowSequence((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 2 :
                return onChangeTrackingValue((ObservableInt) object, fieldId);
            case 3 :
                return onChangeSequenceValue((ObservableInt) object, fieldId);
            case 4 :
                return onChangeIsGardena((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeTrackingSequence((ObservableInt) object, fieldId);
            case 6 :
                return onChangeLocking((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeShowSequence(ObservableBoolean ShowSequence, int fieldId) {
        // Field id 0 stands for a change of the whole observable, which is how ObservableBoolean
        // and ObservableInt report a new value.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1l;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        // Each property id has its own bit. For example, a zone change alone sets 0x400: it enters
        // the sensor block, computes zoneText under mask 0x100402 and sets txtZone, while masks
        // such as 0x100102 for the name stay clear and those views are not touched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2l;
            }
            return true;
        }
        // displayed name
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x100l;
            }
            return true;
        }
        // status string
        else if (fieldId == 193) {
            synchronized(this) {
                    mDirtyFlags |= 0x200l;
            }
            return true;
        }
        // zone
        else if (fieldId == 228) {
            synchronized(this) {
                    mDirtyFlags |= 0x400l;
            }
            return true;
        }
        // area
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x800l;
            }
            return true;
        }
        // on/off state
        else if (fieldId == 138) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000l;
            }
            return true;
        }
        // always off
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000l;
            }
            return true;
        }
        // type
        else if (fieldId == 213) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000l;
            }
            return true;
        }
        // schedule on/off
        else if (fieldId == 163) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000l;
            }
            return true;
        }
        // lock state
        else if (fieldId == 117) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000l;
            }
            return true;
        }
        // status info
        else if (fieldId == 192) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000l;
            }
            return true;
        }
        // level
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000l;
            }
            return true;
        }
        // Property ids not listed above don't affect this layout, so they cause no rebind.
        return false;
    }
    public final boolean onChangeTrackingValue(ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4l;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSequenceValue(ObservableInt SequenceValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8l;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeIsGardena(ObservableBoolean IsGardena, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10l;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTrackingSequence(ObservableInt TrackingSequence, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20l;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeLocking(ObservableBoolean Locking, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40l;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeProvider(SensorDataProvider Provider, int fieldId) {
        // The provider reacts to a whole-object change and to its error property. Any other
        // property is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80l;
            }
            return true;
        }
        // error state
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000l;
            }
            return true;
        }
        return false;
    }

    /**
     * Derives each value only when its mask meets a set bit; otherwise the value gets a neutral
     * default. Many steps OR new branch bits into the local dirtyFlags or dirtyFlags_1, and later
     * steps test those bits. The order of the steps must therefore be kept.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        long dirtyFlags_1;
        // Snapshot and clear under the lock. A change that arrives during binding sets fresh bits
        // in the fields and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags_1 = mDirtyFlags_1;
            mDirtyFlags_1 = 0;
        }
        // localize variables for thread safety
        ObservableBoolean showSequence = mShowSequence;
        ISensorData sensorData = mSensorData;
        ObservableInt trackingValue = mTrackingValue;
        ObservableInt sequenceValue = mSequenceValue;
        ObservableBoolean isGardena = mIsGardena;
        ObservableInt trackingSequence = mTrackingSequence;
        ObservableBoolean locking = mLocking;
        SensorDataProvider provider = mProvider;
        // A missing showSequence observable counts as false and hides the sequence layout.
        boolean showSequenceGet = (dirtyFlags & 0x100001l) != 0 && showSequence != null ? showSequence.get() : false;
        String noText = null;
        DoorlockState sensorDataLockState;
        Boolean sensorDataOnOff;
        Boolean sensorDataScheduleOnOff;
        Integer sensorDataLevel;
        String sensorDataDisplayedName;
        String zoneText;
        String areaText;
        boolean dimmable;
        boolean lockStateUnlocked;
        boolean lockStateNull;
        boolean lockStateNotNull;
        boolean notAlwaysOff;
        boolean doorlock;
        boolean scheduleOnOffNotNull;
        boolean levelNull;
        boolean sensorDataNotNull;
        boolean alwaysOff;
        boolean notDoorlock;
        boolean levelNotNull;
        boolean onOffNotNull;
        // The mask covers the full-rebind bit, the sensor object, locking and every sensor
        // property bit except the provider's error. If none of these is set, all sensor-derived
        // values keep the defaults from the else branch.
        if ((dirtyFlags & 0x17ff42l) != 0) {
            if ((dirtyFlags & 0x100102l) != 0 && sensorData != null) {
                sensorDataDisplayedName = sensorData.getDisplayedName();
            } else {
                sensorDataDisplayedName = null;
            }
            if ((dirtyFlags & 0x106002l) != 0) {
                if (sensorData != null) {
                    alwaysOff = sensorData.isAlwaysOff();
                } else {
                    alwaysOff = false;
                }
                notAlwaysOff = !alwaysOff;
                if ((dirtyFlags & 0x106002l) != 0) {
                    // Records which operand showSwitch will need. A sensor that is not always-off
                    // sets 0x4000000, which later causes the sensor type to be read for the
                    // lawn-mower test. An always-off sensor sets 0x2000000 and skips that read.
                    dirtyFlags |= notAlwaysOff ? 0x4000000l : 0x2000000l;
                }
            } else {
                alwaysOff = false;
                notAlwaysOff = false;
            }
            if ((dirtyFlags & 0x130042l) != 0) {
                if (sensorData != null) {
                    // With no sensor data the lock state is null, which hides the door lock status
                    // text and disables the lock.
                    sensorDataLockState = sensorData.getLockState();
                } else {
                    sensorDataLockState = null;
                }
                if ((dirtyFlags & 0x110002l) != 0) {
                    lockStateUnlocked = sensorDataLockState == DoorlockState.Unlocked;
                    if ((dirtyFlags & 0x110002l) != 0) {
                        // Only a state other than Unlocked sets bit 0x200000000000000, which asks
                        // for the Unlocking comparison further down.
                        dirtyFlags |= lockStateUnlocked ? 0x400000000000000l : 0x200000000000000l;
                    }
                } else {
                    lockStateUnlocked = false;
                }
                if ((dirtyFlags & 0x130002l) != 0) {
                    lockStateNull = sensorDataLockState == null;
                    if ((dirtyFlags & 0x130002l) != 0) {
                        // A non-null lock state sets 0x800000000000000, which is the only path to
                        // getStatusInfo. A null state shows an empty door lock text instead.
                        dirtyFlags |= lockStateNull ? 0x1000000000000000l : 0x800000000000000l;
                    }
                } else {
                    lockStateNull = false;
                }
                if ((dirtyFlags & 0x110042l) != 0) {
                    lockStateNotNull = sensorDataLockState != null;
                    if ((dirtyFlags & 0x110042l) != 0) {
                        // A non-null state sets bit 0x1000000000, which lets lockStatePositive
                        // compare the state's value with 0.
                        dirtyFlags |= lockStateNotNull ? 0x1000000000l : 0x800000000l;
                    }
                } else {
                    lockStateNotNull = false;
                }
            } else {
                sensorDataLockState = null;
                lockStateUnlocked = false;
                lockStateNull = false;
                lockStateNotNull = false;
            }
            if ((dirtyFlags & 0x100402l) != 0) {
                // Without sensor data the zone text is "0".
                zoneText = String.valueOf(sensorData != null ? sensorData.getZone() : 0);
            } else {
                zoneText = null;
            }
            if ((dirtyFlags & 0x101002l) != 0) {
                if (sensorData != null) {
                    sensorDataOnOff = sensorData.getOnOff();
                } else {
                    sensorDataOnOff = null;
                }
                onOffNotNull = sensorDataOnOff != null;
                // onOffNotNull decides whether the switch, trigger and time bar show their thumbs
                // and whether the time bar is enabled.
                if ((dirtyFlags & 0x100000101002l) != 0) {
                    dirtyFlags |= onOffNotNull ? 0x1000000000000l : 0x800000000000l;
                }
            } else {
                sensorDataOnOff = null;
                onOffNotNull = false;
            }
            if ((dirtyFlags & 0x100802l) != 0) {
                // The area falls back to "0" in the same way as the zone.
                areaText = String.valueOf(sensorData != null ? sensorData.getArea() : 0);
            } else {
                areaText = null;
            }
            if ((dirtyFlags & 0x108002l) != 0) {
                if (sensorData != null) {
                    sensorDataScheduleOnOff = sensorData.getScheduleOnOff();
                } else {
                    sensorDataScheduleOnOff = null;
                }
                scheduleOnOffNotNull = sensorDataScheduleOnOff != null;
                if ((dirtyFlags & 0x108002l) != 0) {
                    // Records whether a schedule flag exists, so the schedule color step knows
                    // whether it may unbox it.
                    dirtyFlags |= scheduleOnOffNotNull ? 0x4000000000000l : 0x2000000000000l;
                }
            } else {
                sensorDataScheduleOnOff = null;
                scheduleOnOffNotNull = false;
            }
            if ((dirtyFlags & 0x100002l) != 0) {
                // doorlock and notDoorlock are negations. They set the door lock layout and the
                // switch layout to opposite visibilities.
                doorlock = SensorType.DoorlockProperty.isOwnedBy(sensorData);
                notDoorlock = !doorlock;
            } else {
                doorlock = false;
                notDoorlock = false;
            }
            if ((dirtyFlags & 0x140002l) != 0) {
                dimmable = SensorType.DimmableProperty.isOwnedBy(sensorData);
                if ((dirtyFlags & 0x140002l) != 0) {
                    // A non-dimmable sensor sets bit 0x2 of the second word, which asks for the
                    // LevelProperty test later. A dimmable sensor counts as a level owner without
                    // that test.
                    dirtyFlags_1 |= dimmable ? 0x4l : 0x2l;
                }
                if (sensorData != null) {
                    sensorDataLevel = sensorData.getLevel();
                } else {
                    sensorDataLevel = null;
                }
                levelNull = sensorDataLevel == null;
                levelNotNull = sensorDataLevel != null;
                if ((dirtyFlags & 0x100000000l) != 0) {
                    dirtyFlags |= levelNull ? 0x1000000l : 0x800000l;
                }
                if ((dirtyFlags & 0x140002l) != 0) {
                    // A null level sets 0x4000000000000000, which hides the dimmer value. A
                    // present level sets 0x2000000000000000 so that levelAtMostOne is computed.
                    dirtyFlags |= levelNull ? 0x4000000000000000l : 0x2000000000000000l;
                }
            } else {
                sensorDataLevel = null;
                dimmable = false;
                levelNull = false;
                levelNotNull = false;
            }
            if ((dirtyFlags & 0x104202l) != 0) {
                sensorDataNotNull = sensorData != null;
                if ((dirtyFlags & 0x104002l) != 0) {
                    // With sensor data, bit 0x400000 asks for the sensor type for the lawn-mower
                    // test. Without sensor data the Gardena layout is hidden.
                    dirtyFlags |= sensorDataNotNull ? 0x400000l : 0x200000l;
                }
                if ((dirtyFlags & 0x100202l) != 0) {
                    // With sensor data, bit 0x40 of the second word asks for the status string.
                    // Without sensor data the active text becomes empty.
                    dirtyFlags_1 |= sensorDataNotNull ? 0x40l : 0x20l;
                }
            } else {
                sensorDataNotNull = false;
            }
        } else {
            sensorDataLockState = null;
            sensorDataOnOff = null;
            sensorDataScheduleOnOff = null;
            sensorDataLevel = null;
            sensorDataDisplayedName = null;
            zoneText = null;
            areaText = null;
            dimmable = false;
            levelNotNull = false;
            lockStateUnlocked = false;
            lockStateNull = false;
            lockStateNotNull = false;
            notAlwaysOff = false;
            doorlock = false;
            onOffNotNull = false;
            scheduleOnOffNotNull = false;
            levelNull = false;
            sensorDataNotNull = false;
            alwaysOff = false;
            notDoorlock = false;
        }
        int trackingValueGet;
        boolean trackingValueUnset;
        // A value of -1 means unset. Bit 0x100000000 then routes the dimmer text to the sensor
        // level; otherwise bit 0x80000000 formats the tracking value. A missing observable reads
        // 0, not -1, so it shows "0%".
        if ((dirtyFlags & 0x140006l) != 0) {
            if (trackingValue != null) {
                trackingValueGet = trackingValue.get();
            } else {
                trackingValueGet = 0;
            }
            trackingValueUnset = trackingValueGet == -1;
            if ((dirtyFlags & 0x140006l) != 0) {
                dirtyFlags |= trackingValueUnset ? 0x100000000l : 0x80000000l;
            }
        } else {
            trackingValueUnset = false;
            trackingValueGet = 0;
        }
        // The time bar's value, or 0 when there is no sequence-value observable.
        int sequenceValueGet = (dirtyFlags & 0x100008l) != 0 && sequenceValue != null ? sequenceValue.get() : 0;
        // 1 when the sensor is a Gardena device, used as the time bar's minimum
        int minSequenceValue;
        if ((dirtyFlags & 0x100010l) != 0) {
            if (isGardena != null) {
                minSequenceValue = isGardena.get() ? 1 : 0;
            } else {
                minSequenceValue = 0;
            }
            if ((dirtyFlags & 0x100010l) != 0) {
                if (minSequenceValue != 0) {
                    dirtyFlags_1 |= 0x1l;
                } else {
                    dirtyFlags |= 0x8000000000000000l;
                }
            }
        } else {
            minSequenceValue = 0;
        }
        boolean trackingSequenceUnset;
        int trackingSequenceGet;
        // A value of -1 sets second-word bit 0x10, and the time text then shows the sequence
        // value. For example, trackingSequence -1 with sequenceValue 15 shows 15, while
        // trackingSequence 20 shows 20.
        if ((dirtyFlags & 0x100028l) != 0) {
            if (trackingSequence != null) {
                trackingSequenceGet = trackingSequence.get();
            } else {
                trackingSequenceGet = 0;
            }
            trackingSequenceUnset = trackingSequenceGet == -1;
            if ((dirtyFlags & 0x100028l) != 0) {
                dirtyFlags_1 |= trackingSequenceUnset ? 0x10l : 0x8l;
            }
        } else {
            trackingSequenceUnset = false;
            trackingSequenceGet = 0;
        }
        boolean providerOk;
        boolean providerError;
        // The mask reacts to a full rebind, the provider, its error flag, the sensor's on/off
        // state and the sensor object. Without a provider the error counts as false, so the
        // lawn-mower controls behave as though the provider had no error.
        if ((dirtyFlags & 0x181082l) != 0) {
            if (provider != null) {
                providerError = provider.getError();
            } else {
                providerError = false;
            }
            providerOk = !providerError;
            if ((dirtyFlags & 0x181082l) != 0) {
                // With no error, these bits ask for a fresh on/off read and allow homeEnabled and
                // mowingEnabled. With an error, the opposite bits are set and both stay false.
                if (providerOk) {
                    dirtyFlags |= 0x100000000000l;
                    dirtyFlags_1 |= 0x400l;
                } else {
                    dirtyFlags |= 0x80000000000l;
                    dirtyFlags_1 |= 0x200l;
                }
            }
        } else {
            providerOk = false;
            providerError = false;
        }
        String trackingValueText;
        if ((dirtyFlags & 0x80000000l) != 0) {
            // Locale.US keeps plain ASCII digits; a tracking value of 40 becomes "40%".
            trackingValueText = String.format(Locale.US, "%d%%", trackingValueGet);
        } else {
            trackingValueText = null;
        }
        int sensorDataType;
        boolean statusStringEmpty;
        String sensorDataStatusInfo;
        boolean levelOwned;
        String sensorDataStatusString;
        // Skips the type, status-info, on/off, level-ownership and status-string reads when no
        // branch bit asking for them was set.
        if ((dirtyFlags & 0x800100104400000l) == 0 && (dirtyFlags_1 & 0x442l) == 0) {
            sensorDataStatusInfo = null;
            sensorDataStatusString = null;
            sensorDataType = 0;
            levelOwned = false;
            statusStringEmpty = false;
        } else {
            if ((dirtyFlags & 0x4400000l) != 0 && sensorData != null) {
                // The type is needed only by the lawn-mower tests, which are requested through
                // bits 0x400000 and 0x4000000.
                sensorDataType = sensorData.getType();
            } else {
                sensorDataType = 0;
            }
            sensorDataStatusInfo = (dirtyFlags & 0x800000000000000l) != 0 && sensorData != null ? sensorData.getStatusInfo() : null;
            // When only the provider's error changed, the sensor block above was skipped and
            // sensorDataOnOff is still null. Reading it again here keeps onOffAvailable and
            // homeEnabled from turning false just because the error cleared.
            if ((dirtyFlags & 0x100000000000l) != 0 || (dirtyFlags_1 & 0x400l) != 0) {
                if (sensorData != null) {
                    sensorDataOnOff = sensorData.getOnOff();
                }
                onOffNotNull = sensorDataOnOff != null;
                if ((dirtyFlags & 0x100000101002l) != 0) {
                    dirtyFlags |= onOffNotNull ? 0x1000000000000l : 0x800000000000l;
                }
            }
            if ((dirtyFlags_1 & 0x2l) != 0) {
                // Runs only for sensors that aren't dimmable. A dimmable sensor gets levelOwned
                // set to true later.
                levelOwned = SensorType.LevelProperty.isOwnedBy(sensorData);
            } else {
                levelOwned = false;
            }
            if ((dirtyFlags_1 & 0x40l) != 0) {
                if (sensorData != null) {
                    sensorDataStatusString = sensorData.getStatusString();
                } else {
                    sensorDataStatusString = null;
                }
                if (sensorDataStatusString != null) {
                    // An empty status string sets bit 0x400000000000, and the text is then
                    // replaced by the sensor_active string. A null string stays null.
                    statusStringEmpty = sensorDataStatusString.isEmpty();
                } else {
                    statusStringEmpty = false;
                }
                if ((dirtyFlags_1 & 0x40l) != 0) {
                    dirtyFlags |= statusStringEmpty ? 0x400000000000l : 0x200000000000l;
                }
            } else {
                sensorDataStatusString = null;
                statusStringEmpty = false;
            }
            // An unset tracking value makes the dimmer text fall back to the level. The level
            // block above may not have run, for example on a tracking-value-only change, so the
            // level is read here and its null bits recomputed.
            if ((dirtyFlags & 0x100000000l) != 0) {
                if (sensorData != null) {
                    sensorDataLevel = sensorData.getLevel();
                }
                levelNull = sensorDataLevel == null;
                if ((dirtyFlags & 0x100000000l) != 0) {
                    dirtyFlags |= levelNull ? 0x1000000l : 0x800000l;
                }
                if ((dirtyFlags & 0x140002l) != 0) {
                    dirtyFlags |= levelNull ? 0x4000000000000000l : 0x2000000000000000l;
                }
            }
        }
        int scheduleColor;
        boolean scheduleOff;
        if ((dirtyFlags & 0x108002l) != 0) {
            // A missing schedule flag counts as inactive, so the schedule button is tinted gray
            // and shows its background image.
            boolean scheduleInactive = !ViewDataBinding.safeUnbox(Boolean.valueOf(scheduleOnOffNotNull ? sensorDataScheduleOnOff.booleanValue() : false));
            if ((dirtyFlags & 0x108002l) != 0) {
                dirtyFlags |= scheduleInactive ? 0x10000000000l : 0x8000000000l;
            }
            if (scheduleInactive) {
                scheduleColor = ViewDataBinding.getColorFromResource(imbLawnMowerSchedule, R.color.gray);
            } else {
                scheduleColor = ViewDataBinding.getColorFromResource(imbLawnMowerSchedule, R.color.activity_background);
            }
            scheduleOff = ViewDataBinding.safeUnbox(Boolean.valueOf(scheduleInactive));
        } else {
            scheduleOff = false;
            scheduleColor = 0;
        }
        // The lock state's value must be above 0 before the door lock can be enabled. A null state
        // counts as 0.
        boolean lockStatePositive = (dirtyFlags & 0x1000000000l) != 0 && (sensorDataLockState != null ? sensorDataLockState.getValue() : 0) > 0;
        // When trackingSequence is unset (second-word bit 0x10), the sequence value is read
        // directly; otherwise the earlier sequenceValueGet is kept.
        int sequenceDisplayValue = (dirtyFlags_1 & 0x10l) != 0 && sequenceValue != null ? sequenceValue.get() : sequenceValueGet;
        boolean isLawnMower;
        boolean isNotLawnMower;
        if ((dirtyFlags & 0x4400000l) != 0) {
            // Compares the raw type with the LawnMower value. Each of the two comparisons is made
            // only when its own branch bit was set.
            int lawnMowerType = SensorType.Type.LawnMower.getValue();
            isLawnMower = (dirtyFlags & 0x400000l) != 0 && sensorDataType == lawnMowerType;
            isNotLawnMower = (dirtyFlags & 0x4000000l) != 0 && sensorDataType != lawnMowerType;
        } else {
            isNotLawnMower = false;
            isLawnMower = false;
        }
        boolean lockStateUnlocking = (dirtyFlags & 0x200000000000000l) != 0 && sensorDataLockState == DoorlockState.Unlocking;
        boolean showGardena;
        if ((dirtyFlags & 0x104002l) != 0) {
            // The Gardena layout needs a non-null sensor whose type is the lawn mower.
            showGardena = !sensorDataNotNull ? false : isLawnMower;
        } else {
            showGardena = false;
        }
        boolean showSwitch;
        if ((dirtyFlags & 0x106002l) != 0) {
            // The switch is shown only for a sensor that is not always-off and is not a lawn
            // mower.
            showSwitch = !notAlwaysOff ? false : isNotLawnMower;
        } else {
            showSwitch = false;
        }
        if ((dirtyFlags & 0x110042l) != 0) {
            // A null lock state can't count as positive. A positive state sets second-word bit
            // 0x100, which asks for the locking flag.
            if (!lockStateNotNull) {
                lockStatePositive = false;
            }
            if ((dirtyFlags & 0x110042l) != 0) {
                dirtyFlags_1 |= lockStatePositive ? 0x100l : 0x80l;
            }
        } else {
            lockStatePositive = false;
        }
        if ((dirtyFlags & 0x110002l) != 0) {
            if (lockStateUnlocked) {
                // Unlocked is checked just as Unlocking is. When neither applies, bit
                // 0x8000000000000 asks for the Opening comparison.
                lockStateUnlocking = true;
            }
            if ((dirtyFlags & 0x110002l) != 0) {
                dirtyFlags |= lockStateUnlocking ? 0x10000000000000l : 0x8000000000000l;
            }
        } else {
            lockStateUnlocking = false;
        }
        String doorlockStatusText;
        if ((dirtyFlags & 0x130002l) != 0) {
            // An empty text when there is no lock state; otherwise the sensor's status info.
            doorlockStatusText = lockStateNull ? "" : sensorDataStatusInfo;
        } else {
            doorlockStatusText = null;
        }
        if ((dirtyFlags & 0x140002l) != 0) {
            if (dimmable) {
                // A dimmable sensor is always treated as owning a level.
                levelOwned = true;
            }
            if ((dirtyFlags & 0x140002l) != 0) {
                dirtyFlags |= levelOwned ? 0x4000000000l : 0x2000000000l;
            }
        } else {
            levelOwned = false;
        }
        int timeSequenceValue;
        if ((dirtyFlags & 0x100028l) != 0) {
            // Chooses the sequence value when trackingSequence is -1; otherwise shows
            // trackingSequence itself.
            timeSequenceValue = trackingSequenceUnset ? sequenceDisplayValue : trackingSequenceGet;
        } else {
            timeSequenceValue = 0;
        }
        boolean onOffAvailable;
        if ((dirtyFlags & 0x181082l) != 0) {
            // On/off counts as available only without a provider error and with a value reported
            // by the sensor. Bit 0x10000000 then asks for a fresh on/off read for homeEnabled.
            if (providerOk) {
                onOffAvailable = onOffNotNull;
            } else {
                onOffAvailable = false;
            }
            if ((dirtyFlags & 0x181082l) != 0) {
                dirtyFlags |= onOffAvailable ? 0x10000000l : 0x8000000l;
            }
        } else {
            onOffAvailable = false;
        }
        boolean levelUnset;
        boolean levelAtMostOne;
        int levelValue;
        if ((dirtyFlags & 0x2001000010800000l) != 0) {
            if ((dirtyFlags & 0x1000010000000l) != 0 && sensorData != null) {
                sensorDataOnOff = sensorData.getOnOff();
            }
            if ((dirtyFlags & 0x2000000000800000l) != 0) {
                if (sensorData != null) {
                    sensorDataLevel = sensorData.getLevel();
                }
                // safeUnbox turns a null level into 0.
                levelValue = ViewDataBinding.safeUnbox(sensorDataLevel);
                if ((dirtyFlags & 0x2000000000000000l) != 0) {
                    // Levels of 1 or less are shown as 0, both on the dimmer and in the text.
                    levelAtMostOne = levelValue <= 1;
                    if ((dirtyFlags & 0x80000000000000l) != 0) {
                        dirtyFlags |= levelAtMostOne ? 0x40000000000l : 0x20000000000l;
                    }
                } else {
                    levelAtMostOne = false;
                }
                if ((dirtyFlags & 0x800000l) != 0) {
                    // A level of -1 means unset, like a null level.
                    levelUnset = levelValue == -1;
                } else {
                    levelUnset = false;
                }
            } else {
                levelValue = 0;
                levelAtMostOne = false;
                levelUnset = false;
            }
        } else {
            levelValue = 0;
            levelAtMostOne = false;
            levelUnset = false;
        }
        boolean showDimmer;
        if ((dirtyFlags & 0x140002l) != 0) {
            // The dimmer layout is shown when the sensor owns a level property, is dimmable, or
            // simply reports a level.
            showDimmer = levelOwned ? true : levelNotNull;
        } else {
            showDimmer = false;
        }
        boolean lockStateOpening = (dirtyFlags & 0x8000000000000l) != 0 && sensorDataLockState == DoorlockState.Opening;
        if ((dirtyFlags_1 & 0x40l) != 0) {
            if (statusStringEmpty) {
                // An empty status string is replaced by the localized sensor_active text.
                sensorDataStatusString = Strings.Get(R.string.sensor_active);
            }
        } else {
            sensorDataStatusString = null;
        }
        boolean notLocking;
        if ((dirtyFlags_1 & 0x100l) != 0) {
            // A missing locking observable counts as not locking.
            notLocking = !(locking != null ? locking.get() : false);
        } else {
            notLocking = false;
        }
        if ((dirtyFlags & 0x100000000l) != 0) {
            if (levelNull) {
                // A null level counts as unset. Bit 0x100000000000000 then yields "0%"; the
                // opposite bit 0x80000000000000 asks for the formatted level.
                levelUnset = true;
            }
            if ((dirtyFlags & 0x100000000l) != 0) {
                dirtyFlags |= levelUnset ? 0x100000000000000l : 0x80000000000000l;
            }
        } else {
            levelUnset = false;
        }
        boolean homeEnabled;
        if ((dirtyFlags & 0x181082l) != 0) {
            // The home button is enabled only without a provider error, with a known on/off value,
            // and when that value is true.
            homeEnabled = ViewDataBinding.safeUnbox(Boolean.valueOf(onOffAvailable ? sensorDataOnOff.booleanValue() : false));
        } else {
            homeEnabled = false;
        }
        int mowingColor;
        boolean mowingBackground;
        int homeColor;
        boolean sensorDataOnOffSafeUnbox;
        boolean switchedOff;
        if ((dirtyFlags & 0x100000101002l) != 0) {
            // A null on/off value counts as false for the switch and the lawn-mower buttons.
            sensorDataOnOffSafeUnbox = ViewDataBinding.safeUnbox(Boolean.valueOf(onOffNotNull ? sensorDataOnOff.booleanValue() : false));
            if ((dirtyFlags & 0x101002l) != 0) {
                dirtyFlags |= sensorDataOnOffSafeUnbox ? 0x40000000000000l : 0x20000000000000l;
            }
            switchedOff = !sensorDataOnOffSafeUnbox;
            if ((dirtyFlags & 0x101002l) != 0) {
                dirtyFlags |= switchedOff ? 0x40000000l : 0x20000000l;
            }
            if ((dirtyFlags & 0x101002l) != 0) {
                // The mowing button shows its background image and a gray tint when switched off;
                // the home button does so when switched on. Exactly one of the two is gray at a
                // time.
                mowingBackground = ViewDataBinding.safeUnbox(Boolean.valueOf(switchedOff));
                if (switchedOff) {
                    mowingColor = ViewDataBinding.getColorFromResource(imbLawnMowerMowing, R.color.gray);
                } else {
                    mowingColor = ViewDataBinding.getColorFromResource(imbLawnMowerMowing, R.color.activity_background);
                }
            } else {
                mowingColor = 0;
                mowingBackground = false;
            }
            if ((dirtyFlags & 0x101002l) != 0) {
                homeColor = sensorDataOnOffSafeUnbox ? ViewDataBinding.getColorFromResource(imbLawnMowerHome, R.color.gray)
                        : ViewDataBinding.getColorFromResource(imbLawnMowerHome, R.color.activity_background);
            } else {
                homeColor = 0;
            }
        } else {
            mowingColor = 0;
            mowingBackground = false;
            homeColor = 0;
            sensorDataOnOffSafeUnbox = false;
            switchedOff = false;
        }
        boolean doorlockChecked;
        if ((dirtyFlags & 0x110002l) != 0) {
            // The door lock appears checked while Unlocking, Unlocked or Opening.
            doorlockChecked = lockStateUnlocking ? true : lockStateOpening;
        } else {
            doorlockChecked = false;
        }
        boolean levelHidden;
        if ((dirtyFlags & 0x140002l) != 0) {
            // A null level or one of 1 or less gives a dimmer value of 0. For example, level 1
            // gives 0 and level 50 gives 50.
            if (levelNull) {
                levelHidden = true;
            } else {
                levelHidden = levelAtMostOne;
            }
            if ((dirtyFlags & 0x140002l) != 0) {
                dirtyFlags |= levelHidden ? 0x400000000l : 0x200000000l;
            }
        } else {
            levelHidden = false;
        }
        // Empty text without sensor data; otherwise the status string, already replaced by
        // sensor_active if it was empty.
        String activeText = (dirtyFlags & 0x100202l) != 0 ? !sensorDataNotNull ? "" : sensorDataStatusString : null;
        boolean doorlockEnabled;
        if ((dirtyFlags & 0x110042l) != 0) {
            // The lock is enabled only when its state's value is positive and locking isn't true.
            doorlockEnabled = !lockStatePositive ? false : notLocking;
        } else {
            doorlockEnabled = false;
        }
        boolean mowingEnabled;
        if ((dirtyFlags & 0x181082l) != 0) {
            // Mowing is enabled only without a provider error and while switched off, the opposite
            // of the home button's on-state requirement.
            mowingEnabled = !providerOk ? false : switchedOff;
        } else {
            mowingEnabled = false;
        }
        if ((dirtyFlags & 0x80000200000000l) != 0) {
            // Reads the level again for the formatted text, because the level may not have been
            // read in this pass.
            levelValue = ViewDataBinding.safeUnbox(sensorData != null ? sensorData.getLevel() : sensorDataLevel);
            if ((dirtyFlags & 0x80000000000000l) != 0) {
                levelAtMostOne = levelValue <= 1;
                if ((dirtyFlags & 0x80000000000000l) != 0) {
                    dirtyFlags |= levelAtMostOne ? 0x40000000000l : 0x20000000000l;
                }
            }
        }
        int dimmerValue;
        if ((dirtyFlags & 0x140002l) != 0) {
            dimmerValue = levelHidden ? 0 : levelValue;
        } else {
            dimmerValue = 0;
        }
        String levelText;
        if ((dirtyFlags & 0x80000000000000l) != 0) {
            // Level 75 gives "75%"; level 1 gives "0%".
            int shownLevel = levelAtMostOne ? 0 : levelValue;
            levelText = String.format(Locale.US, "%d%%", shownLevel);
        } else {
            levelText = null;
        }
        if ((dirtyFlags & 0x100000000l) != 0) {
            // A null or -1 level overrides the text with "0%".
            if (levelUnset) {
                levelText = "0%";
            }
        } else {
            levelText = null;
        }
        // With the tracking value unset and level 60, the text is "60%" from the level. With
        // tracking value 30, it is "30%" whatever the level.
        String dimmerStatusText = (dirtyFlags & 0x140006l) != 0 ? trackingValueUnset ? levelText : trackingValueText : noText;
        // batch finished
        if ((dirtyFlags & 0x140002l) != 0) {
            // Each block below writes views only when its mask meets the snapshot or the branch
            // bits, so unchanged views are left alone.
            DimmerBar.SetValueSilently(this.dibDimmer, dimmerValue);
            // The dimmer thumb is hidden when the sensor reports no level.
            this.dibDimmer.setShowThumb(levelNotNull);
            DefaultBindingAdapters.SetVisibility(this.dimmerLayout, showDimmer);
        }
        if ((dirtyFlags & 0x110042l) != 0) {
            // Enabled state and checked state use different masks, because only the enabled state
            // depends on the locking flag.
            CellConfigHelper.SetEnabled(this.dlvSwitch, doorlockEnabled);
        }
        if ((dirtyFlags & 0x110002l) != 0) {
            DoorlockView.SetCheckedSilently(this.dlvSwitch, doorlockChecked);
        }
        if ((dirtyFlags & 0x100002l) != 0) {
            DefaultBindingAdapters.SetVisibility(this.doorlockLayout, doorlock);
            DefaultBindingAdapters.SetVisibility(this.switchLayout, notDoorlock);
        }
        if ((dirtyFlags & 0x104002l) != 0) {
            DefaultBindingAdapters.SetVisibility(this.gardenaLayout, showGardena);
        }
        if ((dirtyFlags & 0x101002l) != 0) {
            // The lawn-mower buttons, switch, time bar and trigger all follow the same on/off
            // value.
            ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerHome, sensorDataOnOffSafeUnbox);
            ImageButton.Tint(this.imbLawnMowerHome, homeColor);
            ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerMowing, mowingBackground);
            ImageButton.Tint(this.imbLawnMowerMowing, mowingColor);
            SwitchButton.SetCheckedSilently(this.swbSwitch, sensorDataOnOffSafeUnbox);
            this.swbSwitch.setShowThumb(onOffNotNull);
            this.tibSequence.setShowThumb(onOffNotNull);
            CellConfigHelper.SetEnabled(this.tibSequence, onOffNotNull);
            this.trbTrigger.setShowThumb(onOffNotNull);
        }
        if ((dirtyFlags & 0x180080l) != 0) {
            // A provider error switches all three lawn-mower buttons to their error image. The
            // schedule button stays pressable only without an error.
            ImageButton.ShowImageDrawable2(this.imbLawnMowerHome, providerError);
            ImageButton.ShowImageDrawable2(this.imbLawnMowerMowing, providerError);
            ImageButton.ShowImageDrawable2(this.imbLawnMowerSchedule, providerError);
            ImageButton.SetPressable(this.imbLawnMowerSchedule, providerOk);
        }
        if ((dirtyFlags & 0x181082l) != 0) {
            CellConfigHelper.SetEnabled(this.imbLawnMowerHome, homeEnabled);
            ImageButton.SetPressable(this.imbLawnMowerHome, homeEnabled);
            CellConfigHelper.SetEnabled(this.imbLawnMowerMowing, mowingEnabled);
            ImageButton.SetPressable(this.imbLawnMowerMowing, mowingEnabled);
        }
        if ((dirtyFlags & 0x108002l) != 0) {
            ImageButton.ShowBackgroundImageDrawable2(this.imbLawnMowerSchedule, scheduleOff);
            // setImageTintList exists from API level 21 on, so older devices keep their default
            // tint.
            if(getBuildSdkInt() >= 21) {
                this.imbLawnMowerSchedule.setImageTintList(Converters.convertColorToColorStateList(scheduleColor));
            }
        }
        if ((dirtyFlags & 0x100001l) != 0) {
            DefaultBindingAdapters.SetVisibility(this.sequenceLayout, showSequenceGet);
        }
        if ((dirtyFlags & 0x106002l) != 0) {
            DefaultBindingAdapters.SetVisibility(this.swbSwitch, showSwitch);
        }
        if ((dirtyFlags & 0x100010l) != 0) {
            this.tibSequence.setMinValue(minSequenceValue);
        }
        if ((dirtyFlags & 0x100008l) != 0) {
            TimeBar.SetValue(this.tibSequence, sequenceDisplayValue);
        }
        if ((dirtyFlags & 0x100000l) != 0) {
            // The inverse listener is attached only on a full rebind, which happens through
            // invalidateAll, and not on every pass.
            TimeBar.SetValue(this.tibSequence, this.sequenceInverseListener);
        }
        if ((dirtyFlags & 0x102002l) != 0) {
            // The trigger is visible exactly when the sensor is always-off, which is also the case
            // where the switch is hidden.
            DefaultBindingAdapters.SetVisibility(this.trbTrigger, alwaysOff);
        }
        if ((dirtyFlags & 0x100202l) != 0) {
            TextViewBindingAdapter.setText(this.txtActive, activeText);
        }
        if ((dirtyFlags & 0x100802l) != 0) {
            TextViewBindingAdapter.setText(this.txtArea, areaText);
        }
        if ((dirtyFlags & 0x140006l) != 0) {
            TextViewBindingAdapter.setText(this.txtDimmerStatus, dimmerStatusText);
        }
        if ((dirtyFlags & 0x130002l) != 0) {
            TextViewBindingAdapter.setText(this.txtDoorlockStatus, doorlockStatusText);
        }
        if ((dirtyFlags & 0x100102l) != 0) {
            TextViewBindingAdapter.setText(this.txtName, sensorDataDisplayedName);
        }
        if ((dirtyFlags & 0x100028l) != 0) {
            // Receives the number chosen between trackingSequence and the sequence value.
            XTDefaultBindingAdapters.SetSequenceText(this.txtTimeSequence, timeSequenceValue);
        }
        if ((dirtyFlags & 0x100402l) != 0) {
            TextViewBindingAdapter.setText(this.txtZone, zoneText);
        }
    }
}
