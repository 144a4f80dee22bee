/*
 * Binds one sensor row to its views from two observed sources, the sensor item and the fragment
 * data holding the current selection. Setters and property-change callbacks OR bits into
 * mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under the
 * lock, re-reads only the values whose masks are hit, and writes only the affected views: name,
 * area, zone and status text, the colored battery, tamper, condition, signal indicators, the alarm
 * and warning animations, and the selection highlight. Two fixed click listeners route row and
 * settings taps back through _internalCallbackOnClick to select or edit the current sensor.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentBindingAdapter;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentData;
import de.quadato.lupusec.generated.callback.OnClickListener;

/**
 * Implements the click-listener callback so that both listener instances below report taps to one
 * method, which tells them apart by the source id each was created with.
 */
public class SensorsScreenItemBindingImpl extends SensorsScreenItemBinding implements OnClickListener.Listener {

    /**
     * Stays null because the layout includes no other layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives index slots to views that have an id but no binding expression, so mapBindings still
     * places them in the array passed to the super constructor.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bits 0x1 to 0x10000 record what changed (item, data, single fields, full rebind); higher
     * bits exist only inside executeBindings, where they record which side of each condition was
     * taken.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final de.quadato.common.views.cliplayout.ClipLayout mboundView0;
    /**
     * Settings-button listener with source id 2; it reads mItem and mData at tap time, so it is
     * attached once and never replaced.
     */
    @Nullable
    public final android.view.View.OnClickListener mCallback5;
    /**
     * Row listener with source id 1, attached in the same single pass as mCallback5.
     */
    @Nullable
    public final android.view.View.OnClickListener mCallback4;

    static {
        sIncludes = null;
        // Indices 19 to 23 come after the 19 bound slots (0 to 18), which is why mapBindings is
        // told to fill 24 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.doorbellLayout, 19);
        sViewsWithIds.put(R.id.platzhalter, 20);
        sViewsWithIds.put(R.id.leftMarker, 21);
        sViewsWithIds.put(R.id.centerMarker, 22);
        sViewsWithIds.put(R.id.rightMarker, 23);
    }

    public SensorsScreenItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the inflated tree once and collects every tagged or listed view into a 24-entry
        // array indexed as in the static table and the layout tags.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    public SensorsScreenItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots: slot 0 watches the item and slot 1 watches the
        // data, matching the updateRegistration calls in the setters.
        super(bindingComponent, root, 2
            , (android.widget.RelativeLayout) bindings[4]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[2]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[18]
            , (android.view.View) bindings[22]
            , (android.widget.RelativeLayout) bindings[19]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[7]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[13]
            , (android.widget.LinearLayout) bindings[8]
            , (android.view.View) bindings[14]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[16]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[17]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            );
        // Clears the layout tags that mapBindings used to find these views; txtStatus and the root
        // later get real tags (item and sensorId) in executeBindings.
        this.alarmLayout.setTag(null);
        this.btlRow.setTag(null);
        this.btlSettings.setTag(null);
        this.imgSensorSymbol.setTag(null);
        // The root ClipLayout is not a superclass field, so this class keeps it as mboundView0 for
        // the sensorId tag.
        this.mboundView0 = (de.quadato.common.views.cliplayout.ClipLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rssi1.setTag(null);
        this.rssi2.setTag(null);
        this.rssi3.setTag(null);
        this.rssi4.setTag(null);
        this.selectableLayout.setTag(null);
        this.stateBattery.setTag(null);
        this.stateRect.setTag(null);
        this.stateRssi.setTag(null);
        this.stateTamper.setTag(null);
        this.txtArea.setTag(null);
        this.txtName.setTag(null);
        this.txtStatus.setTag(null);
        this.txtZone.setTag(null);
        this.warnLayout.setTag(null);
        // Ties the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 2);
        mCallback4 = new OnClickListener(this, 1);
        // Must come after the listeners exist, because the first executeBindings pass attaches
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces, rather than ORs, all bits with 0x10000; every mask that gates a view
                // write includes this bit, so the next pass rebinds everything, including the
                // click listeners that only this bit attaches.
                mDirtyFlags = 0x10000L;
        }
        // Only schedules executeBindings; nothing is written to views here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including one set during a pass, counts as pending, because
            // executeBindings clears the field before working.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variable id 108 goes to setItem and 45 to setData; any other id returns false so the
        // caller knows this binding did not take the variable.
        boolean variableSet = true;
            if (108 == variableId) {
                // The cast throws ClassCastException if a value of the wrong type is passed for id
                // 108.
                setItem((ISensorData) variable);
            }
            else if (45 == variableId) {
                setData((SensorsFragmentData) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the item, 1 for the data;
        // changes from any other slot are ignored and return false.
        switch (localFieldId) {
            case 0 :
                return handleItemChange((ISensorData) object, fieldId);
            case 1 :
                return handleDataChange((SensorsFragmentData) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each observed item field to one dirty bit so that only the expressions reading that
     * field re-run; for example field 182 sets 0x200, which appears only in the signal mask
     * 0x10201 and so recolors only the signal indicators.
     */
    public final boolean handleItemChange(ISensorData item, int fieldId) {
        // Field 0 stands for a change to all of the item's properties, so it sets 0x1, the same
        // bit as replacing the item, and every item-driven mask contains it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 169) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 199) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 228) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 182) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 192) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        // Unlisted fields return false, so no rebind is requested for them.
        return false;
    }
    /**
     * Field 0 sets 0x2 and field 165 sets 0x8000; both bits feed only the selection mask 0x18007,
     * which is the single place the data's values are read during binding.
     */
    public final boolean handleDataChange(SensorsFragmentData data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 165) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setItem(@Nullable ISensorData Item) {
        // Moves the observer from the old item to the new one in slot 0, so later field changes
        // arrive in onFieldChange as localFieldId 0; passing null only drops the old observer.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets anything observing this binding see that its item variable (id 108) changed.
        notifyPropertyChanged(108);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable SensorsFragmentData Data) {
        // Same order as setItem, using slot 1 and variable id 45.
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking the bits and clearing them under one lock means a setter running during the
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ISensorData item = mItem;
        SensorsFragmentData data = mData;
        boolean rssi1Orange = true;
        int rssi1Color = 0;
        int batteryColor;
        boolean tamperOk;
        boolean tamperNotOk;
        boolean bypassed;
        boolean signalBelowThree;
        boolean signalAtLeastFive;
        boolean noSignal;
        int stateRssiColor;
        boolean bypassTamper;
        String statusInfo;
        String areaText;
        String zoneText;
        String sensorId;
        int signalStrength;
        String displayedName;
        String cond;
        String alarmStatus;

        // bits above 0x10000 mark which dependent branch values still have to be evaluated
        if ((dirtyFlags & 0x1ffffL) != 0) {
            // A null item leaves the name null, so the text view is cleared rather than keeping
            // the previous sensor's name.
            if ((dirtyFlags & 0x12001L) != 0 && item != null) {
                // read item.displayedName
                displayedName = item.getDisplayedName();
            } else {
                displayedName = null;
            }

            if ((dirtyFlags & 0x11001L) != 0) {
                boolean batteryOk = false;
                if (item != null) {
                    // read item.batteryOk
                    batteryOk = item.isBatteryOk();
                }
                if (batteryOk) {
                    // The high bit records which branch applies; here it records only the battery
                    // branch and is not tested again below.
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
                // Battery indicator is green when the item reports the battery as ok and orange
                // otherwise, including when the item is null.
                batteryColor = batteryOk ? getColorFromResource(stateBattery, R.color.status_green) : getColorFromResource(stateBattery, R.color.status_orange);
            } else {
                batteryColor = 0;
            }

            if ((dirtyFlags & 0x10079L) != 0) {
                if (item != null) {
                    // read item.tamperOk
                    tamperOk = item.isTamperOk();
                    // read item.cond
                    cond = item.getCond();
                } else {
                    tamperOk = false;
                    cond = null;
                }
                if ((dirtyFlags & 0x800000L) != 0) {
                    if (tamperOk) {
                        dirtyFlags |= 0x10000000000L;
                    } else {
                        dirtyFlags |= 0x8000000000L;
                    }
                }
                // Only the negated value is used later, in alarmActive; 0x100000 marks that
                // bypassTamper still has to be read for that test.
                tamperNotOk = !tamperOk;
                if ((dirtyFlags & 0x10079L) != 0) {
                    if (tamperNotOk) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            } else {
                tamperOk = false;
                cond = null;
                tamperNotOk = false;
            }

            if ((dirtyFlags & 0x14009L) != 0 && item != null) {
                // read item.statusInfo
                statusInfo = item.getStatusInfo();
            } else {
                statusInfo = null;
            }

            if ((dirtyFlags & 0x10c01L) != 0) {
                if (item != null) {
                    // read item.bypassed
                    bypassed = item.isBypassed();
                } else {
                    bypassed = false;
                }
                if (bypassed) {
                    dirtyFlags |= 0x40000000L;
                } else {
                    dirtyFlags |= 0x20000000L;
                }
            } else {
                bypassed = false;
            }

            if ((dirtyFlags & 0x10201L) != 0) {
                if (item != null) {
                    // read item.signalStrength
                    signalStrength = item.getSignalStrength();
                } else {
                    signalStrength = 0;
                }
                // All four thresholds come from one read so the bars agree; a null item counts as
                // strength 0, which means no signal.
                signalBelowThree = signalStrength < 3;
                boolean signalPositive = signalStrength > 0;
                signalAtLeastFive = signalStrength >= 5;
                noSignal = signalStrength <= 0;
                if ((dirtyFlags & 0x200000000L) != 0) {
                    if (signalBelowThree) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x10201L) != 0) {
                    if (signalBelowThree) {
                        dirtyFlags |= 0x1000000000L;
                    } else {
                        dirtyFlags |= 0x800000000L;
                    }
                }
                if ((dirtyFlags & 0x10201L) != 0) {
                    if (signalPositive) {
                        dirtyFlags |= 0x40000000000L;
                    } else {
                        dirtyFlags |= 0x20000000000L;
                    }
                }
                if ((dirtyFlags & 0x10201L) != 0) {
                    if (signalAtLeastFive) {
                        dirtyFlags |= 0x1000000000000L;
                    } else {
                        dirtyFlags |= 0x800000000000L;
                    }
                }
                // 0x8000000 and 0x80000000000 (signal above 0) let the second phase compute bar 3
                // and bar 4 colors; with no signal both are skipped and set to red further down.
                if ((dirtyFlags & 0x10201L) != 0) {
                    if (noSignal) {
                        dirtyFlags |= 0x10000000L;
                        dirtyFlags |= 0x100000000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                        dirtyFlags |= 0x80000000000L;
                    }
                }
                // 0x200000000 is set only for strength 1 to 4, which is the only range where bar 2
                // needs its threshold color.
                if ((dirtyFlags & 0x800000000000L) != 0) {
                    if (noSignal) {
                        dirtyFlags |= 0x400000000L;
                    } else {
                        dirtyFlags |= 0x200000000L;
                    }
                }
                // Indicator background is view_background for strength above 0 and
                // activity_background otherwise.
                stateRssiColor = getColorFromResource(stateRssi, signalPositive ? R.color.view_background : R.color.activity_background);
            } else {
                signalStrength = 0;
                signalAtLeastFive = false;
                noSignal = false;
                signalBelowThree = false;
                stateRssiColor = 0;
            }

            if ((dirtyFlags & 0x10031L) != 0) {
                if (item != null) {
                    // read item.bypassTamper
                    bypassTamper = item.getBypassTamper();
                } else {
                    bypassTamper = false;
                }
                if (bypassTamper) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            } else {
                bypassTamper = false;
            }

            if ((dirtyFlags & 0x10081L) != 0) {
                // read String.valueOf(item.area)
                areaText = String.valueOf(item != null ? item.getArea() : 0);
            } else {
                areaText = null;
            }

            if ((dirtyFlags & 0x10101L) != 0) {
                // read String.valueOf(item.zone)
                zoneText = String.valueOf(item != null ? item.getZone() : 0);
            } else {
                zoneText = null;
            }

            // The alarm status feeds both the animations (mask 0x10079 subset) and the status text
            // (mask 0x14009 subset), so its mask is their union.
            if ((dirtyFlags & 0x14079L) != 0 && item != null) {
                // read item.alarmStatus
                alarmStatus = item.getAlarmStatus();
            } else {
                alarmStatus = null;
            }

            if ((dirtyFlags & 0x18007L) != 0 && item != null) {
                // read item.sensorId
                sensorId = item.getSensorId();
            } else {
                sensorId = null;
            }
        } else {
            displayedName = null;
            batteryColor = 0;
            sensorId = null;
            signalStrength = 0;
            signalAtLeastFive = false;
            noSignal = false;
            signalBelowThree = false;
            stateRssiColor = 0;
            bypassTamper = false;
            tamperOk = false;
            tamperNotOk = false;
            bypassed = false;
            cond = null;
            statusInfo = null;
            areaText = null;
            zoneText = null;
            alarmStatus = null;
        }

        // The row counts as selected when its sensorId equals the data's selected id by
        // StringUtil.Equals; a null data compares against null, and nothing is compared unless a
        // selection-related bit is set.
        boolean selected = (dirtyFlags & 0x18007L) != 0
                ? StringUtil.Equals(sensorId, data != null ? data.getSelected() : null)
                : false;

        int stateRectColor;
        int rssi3Color;
        boolean notBypassTamper;
        int rssi4Color;
        int rssi2DefaultColor;
        // Second phase: these bits were set during the first phase and mark which derived colors
        // and values are still needed, so each is evaluated only when its branch applies.
        if ((dirtyFlags & 0x80228100000L) != 0) {
            if ((dirtyFlags & 0x20000000L) != 0) {
                boolean conditionOk = false;
                if (item != null) {
                    // read item.conditionOk
                    conditionOk = item.isConditionOk();
                }
                if (conditionOk) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
                // Condition color is worked out only for a non-bypassed sensor: green when the
                // condition is ok, red otherwise; bypass overrides it with orange further down.
                stateRectColor = conditionOk ? getColorFromResource(stateRect, R.color.status_green) : getColorFromResource(stateRect, R.color.status_red);
            } else {
                stateRectColor = 0;
            }

            if ((dirtyFlags & 0x80208000000L) != 0) {
                if (item != null) {
                    // read item.signalStrength
                    signalStrength = item.getSignalStrength();
                }

                if ((dirtyFlags & 0x200000000L) != 0) {
                    signalBelowThree = signalStrength < 3;
                    if (signalBelowThree) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                    if ((dirtyFlags & 0x10201L) != 0) {
                        if (signalBelowThree) {
                            dirtyFlags |= 0x1000000000L;
                        } else {
                            dirtyFlags |= 0x800000000L;
                        }
                    }
                    // Bar 2 for strength 1 or 2 stays background, and for 3 or 4 it becomes
                    // orange; 5 and above turn green later.
                    rssi2DefaultColor = signalBelowThree ? getColorFromResource(rssi2, R.color.activity_background) : getColorFromResource(rssi2, R.color.status_orange);
                } else {
                    rssi2DefaultColor = 0;
                }

                if ((dirtyFlags & 0x8000000L) != 0) {
                    boolean signalBelowFive = signalStrength < 5;
                    if (signalBelowFive) {
                        dirtyFlags |= 0x4000000000L;
                    } else {
                        dirtyFlags |= 0x2000000000L;
                    }
                    if ((dirtyFlags & 0x800000000L) != 0) {
                        if (signalBelowFive) {
                            dirtyFlags |= 0x400000000000L;
                        } else {
                            dirtyFlags |= 0x200000000000L;
                        }
                    }
                    // Bar 3 is background below 5 and green from 5 up; for strength 0 it is set to
                    // red later instead.
                    rssi3Color = signalBelowFive ? getColorFromResource(rssi3, R.color.activity_background) : getColorFromResource(rssi3, R.color.status_green);
                } else {
                    rssi3Color = 0;
                }

                if ((dirtyFlags & 0x80000000000L) != 0) {
                    boolean signalBelowSix = signalStrength < 6;
                    if (signalBelowSix) {
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x80000000L;
                    }
                    // Bar 4 needs 6 or more to turn green, one step more than bar 3.
                    rssi4Color = signalBelowSix ? getColorFromResource(rssi4, R.color.activity_background) : getColorFromResource(rssi4, R.color.status_green);
                } else {
                    rssi4Color = 0;
                }
            } else {
                rssi4Color = 0;
                rssi2DefaultColor = 0;
                rssi3Color = 0;
            }

            if ((dirtyFlags & 0x100000L) != 0) {
                if (item != null) {
                    // read item.bypassTamper
                    bypassTamper = item.getBypassTamper();
                }
                if ((dirtyFlags & 0x10031L) != 0) {
                    if (bypassTamper) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                // Read only when the tamper check failed, because the alarm flag needs both
                // negations.
                notBypassTamper = !bypassTamper;
            } else {
                notBypassTamper = false;
            }
        } else {
            rssi4Color = 0;
            rssi2DefaultColor = 0;
            stateRectColor = 0;
            notBypassTamper = false;
            rssi3Color = 0;
        }

        // The alarm is active when tamper is not ok and tamper is not bypassed; a null item reads
        // tamper as not ok but bypass as false, which still makes this true.
        boolean alarmActive = (dirtyFlags & 0x10079L) != 0 ? tamperNotOk && notBypassTamper : false;

        long signalFlags = dirtyFlags & 0x10201L;
        if (signalFlags != 0) {
            // With no signal both upper bars show red, overriding the background or green picked
            // above.
            if (noSignal) {
                rssi3Color = getColorFromResource(rssi3, R.color.status_red);
            }
            if (noSignal) {
                rssi4Color = getColorFromResource(rssi4, R.color.status_red);
            }
        } else {
            rssi4Color = 0;
            rssi3Color = 0;
        }

        if ((dirtyFlags & 0x10c01L) != 0) {
            // Bypass overrides the condition color: a bypassed sensor shows orange whatever its
            // condition.
            if (bypassed) {
                stateRectColor = getColorFromResource(stateRect, R.color.status_orange);
            }
        } else {
            stateRectColor = 0;
        }

        // Bar 2 for strength below 5: red with no signal, else the threshold color from above;
        // strength 5 or more then forces green.
        int rssi2Color = (dirtyFlags & 0x800000000000L) != 0
                ? noSignal ? getColorFromResource(rssi2, R.color.status_red) : rssi2DefaultColor : 0;
        if (signalFlags != 0) {
            if (signalAtLeastFive) {
                rssi2Color = getColorFromResource(rssi2, R.color.status_green);
            }
        } else {
            rssi2Color = 0;
        }

        int rssi1DefaultColor;
        // Reached only for strength 3 or more: 3 or 4 gives orange, 5 or more gives green; lower
        // strengths are handled as red at rssi1Color.
        if ((dirtyFlags & 0x800000000L) != 0) {
            if (signalStrength >= 5) {
                rssi1Orange = false;
            }
            if ((dirtyFlags & 0x8000000L) != 0) {
                if (rssi1Orange) {
                    dirtyFlags |= 0x4000000000L;
                } else {
                    dirtyFlags |= 0x2000000000L;
                }
            }
            if ((dirtyFlags & 0x800000000L) != 0) {
                if (rssi1Orange) {
                    dirtyFlags |= 0x400000000000L;
                } else {
                    dirtyFlags |= 0x200000000000L;
                }
            }
            // Worked example for strength 4: bar 1 orange, bar 2 orange, bars 3 and 4 background,
            // so two bars lit; strength 6 lights all four green, and strength 0 turns all four
            // red.
            rssi1DefaultColor = rssi1Orange ? getColorFromResource(rssi1, R.color.status_orange) : getColorFromResource(rssi1, R.color.status_green);
        } else {
            rssi1DefaultColor = 0;
        }

        // Tamper indicator is green when ok and red when not, computed only when tamper is not
        // bypassed.
        int tamperColor = (dirtyFlags & 0x800000L) != 0
                ? tamperOk ? getColorFromResource(stateTamper, R.color.status_green) : getColorFromResource(stateTamper, R.color.status_red) : 0;
        long tamperFlags = dirtyFlags & 0x10031L;
        if (tamperFlags != 0) {
            // Bypassed tamper always shows orange, whatever the tamper state.
            if (bypassTamper) {
                tamperColor = getColorFromResource(stateTamper, R.color.status_orange);
            }
        } else {
            tamperColor = 0;
        }

        long rssiFlags = dirtyFlags & 0x10201L;
        if (rssiFlags != 0) {
            // Strength below 3, including 0, makes bar 1 red; otherwise it keeps the orange or
            // green picked above.
            rssi1Color = signalBelowThree ? getColorFromResource(rssi1, R.color.status_red) : rssi1DefaultColor;
        }

        // batching
        if ((dirtyFlags & 0x10079L) != 0) {
            // Both animations get the same inputs and rerun whenever any tamper, bypass or
            // condition bit changed.
            SensorsFragmentBindingAdapter.SetAlarmAnimation(this.alarmLayout, alarmStatus, alarmActive, cond);
            SensorsFragmentBindingAdapter.SetWarnAnimation(this.warnLayout, alarmStatus, alarmActive, cond);
        }
        if ((dirtyFlags & 0x10000L) != 0) {
            // Attached only on a full rebind; the listeners read the current item and data when
            // tapped, so they need no update on later changes.
            this.btlRow.setOnClickListener(mCallback4);
            this.btlSettings.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x10001L) != 0) {
            SensorsFragmentBindingAdapter.SetSensorIcon(this.imgSensorSymbol, item);
            // The status view carries the whole item as its tag; both this and the icon refresh
            // only when the item itself changes or all its fields are reported changed.
            this.txtStatus.setTag(item);
        }
        if ((dirtyFlags & 0x10005L) != 0) {
            // The root's tag holds the sensor id, so it follows field 169 as well as a replaced
            // item.
            this.mboundView0.setTag(sensorId);
        }
        if (rssiFlags != 0) {
            // All five signal backgrounds are written together under one mask so the bars never
            // show a mix of old and new strength.
            ViewBindingAdapter.setBackground(this.rssi1, Converters.convertColorToDrawable(rssi1Color));
            ViewBindingAdapter.setBackground(this.rssi2, Converters.convertColorToDrawable(rssi2Color));
            ViewBindingAdapter.setBackground(this.rssi3, Converters.convertColorToDrawable(rssi3Color));
            ViewBindingAdapter.setBackground(this.rssi4, Converters.convertColorToDrawable(rssi4Color));
            ViewBindingAdapter.setBackground(this.stateRssi, Converters.convertColorToDrawable(stateRssiColor));
        }
        if ((dirtyFlags & 0x18007L) != 0) {
            // Also rerun when only the data's selection changes, so other rows lose their
            // highlight when a new row is selected.
            SensorsFragmentBindingAdapter.SetSelection(this.selectableLayout, selected);
        }
        if ((dirtyFlags & 0x11001L) != 0) {
            ViewBindingAdapter.setBackground(this.stateBattery, Converters.convertColorToDrawable(batteryColor));
        }
        if ((dirtyFlags & 0x10c01L) != 0) {
            ViewBindingAdapter.setBackground(this.stateRect, Converters.convertColorToDrawable(stateRectColor));
        }
        if (tamperFlags != 0) {
            ViewBindingAdapter.setBackground(this.stateTamper, Converters.convertColorToDrawable(tamperColor));
        }
        if ((dirtyFlags & 0x10081L) != 0) {
            TextViewBindingAdapter.setText(this.txtArea, areaText);
        }
        if ((dirtyFlags & 0x12001L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, displayedName);
        }
        if ((dirtyFlags & 0x14009L) != 0) {
            // The status text uses both statusInfo and alarmStatus, so either of their bits
            // triggers it.
            SensorsFragmentBindingAdapter.SetExtendedStatusByStatusInfo(this.txtStatus, statusInfo, alarmStatus);
        }
        if ((dirtyFlags & 0x10101L) != 0) {
            TextViewBindingAdapter.setText(this.txtZone, zoneText);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids come from the listener construction: 2 is the settings button, 1 is the row.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                de.quadato.lupusec.core.ISensorData item = mItem;
                de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentData data = mData;
                // data != null
                boolean dataJavaLangObjectNull = false;
                // item != null
                boolean itemJavaLangObjectNull = false;

                dataJavaLangObjectNull = (data) != (null);
                itemJavaLangObjectNull = (item) != (null);
                // A tap before both item and data are bound is ignored instead of throwing.
                if (dataJavaLangObjectNull && itemJavaLangObjectNull) {
                    // Hands the current sensor id to the data's edit action.
                    data.edit(item.getSensorId());
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                de.quadato.lupusec.core.ISensorData item = mItem;
                de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentData data = mData;
                // data != null
                boolean dataJavaLangObjectNull = false;
                // item != null
                boolean itemJavaLangObjectNull = false;

                dataJavaLangObjectNull = (data) != (null);
                itemJavaLangObjectNull = (item) != (null);
                if (dataJavaLangObjectNull && itemJavaLangObjectNull) {
                    // Passes the sensor id to select; the resulting data change then comes back
                    // through slot 1 and updates the highlight on every bound row.
                    data.select(item.getSensorId());
                }
                break;
            }
        }
    }
}
