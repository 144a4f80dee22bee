/*
 * Drives a list row for a shutter sensor: a name line, a status line, and up, stop and down
 * buttons. The buttons' visibility, pressability, enabled state and second images follow four
 * inputs: the sensor data, a provider's error flag, a moving flag and a tracked position. Each
 * input's setter registers it as observed local field 0 to 3, and setters and change callbacks OR
 * bits into the shared dirty words under synchronized(this). executeBindings then takes and clears
 * those words, derives every button state from that snapshot, and writes to a view only when a bit
 * its value depends on is set. The constructor ends with invalidateAll, so the first pass
 * recomputes everything.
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
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.DefaultBindingAdapters;
import de.quadato.common.Strings;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

/**
 * Extends the layout's base binding class, which declares the view fields and the mSensorData,
 * mProvider, mMoving and mTrackingValue fields that this class assigns and reads.
 */
public class ListRowPssShutterBindingImpl extends ListRowPssShutterBinding  {

    /**
     * The layout has no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These views have ids but no expressions. mapBindings places textsLayout at slot 6 and
        // buttonsLayout at slot 7 of the bindings array, and the second constructor casts both
        // slots to LinearLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textsLayout, 6);
        sViewsWithIds.put(R.id.buttonsLayout, 7);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    // variables
    public long mDirtyFlags = -1L;
    /**
     * mDirtyFlags keeps one bit per input or observed property in 0x1 to 0x100, and 0x200 means
     * rebind everything. mDirtyFlags2 carries extra derived bits. Both start at -1, all bits set,
     * until the constructor's invalidateAll replaces them.
     */
    public long mDirtyFlags2 = -1L;
    public ListRowPssShutterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and collects eight views, root at slot 0, and passes the array to
        // the second constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ListRowPssShutterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable local fields, matching ids 0 to 3 in
        // updateRegistration and onFieldChange. The casts rely on the slot order mapBindings
        // produced from the layout.
        super(bindingComponent, root, 4
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[5]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[4]
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            );
        // The layout tags served to locate these views during mapBindings; they are cleared once
        // the views are held in fields.
        this.btnShutterDown.setTag(null);
        this.btnShutterStop.setTag(null);
        this.btnShutterUp.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtName.setTag(null);
        this.txtStatus.setTag(null);
        // Links root to this binding, so a later lookup of the binding from the root view finds
        // this instance.
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings; without it the row would
        // keep the layout defaults until some input changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is part of every mask tested in executeBindings (0x291, 0x34f, 0x204,
                // 0x211 and the rest), so this one bit opens every block. mDirtyFlags2 is zeroed
                // because it only carries bits derived during a pass.
                mDirtyFlags = 0x200L;
                mDirtyFlags2 = 0x0L;
        }
        requestRebind();
    }

    /**
     * Reports true while either word still has a bit set, that is, between a setter or change
     * callback and the next executeBindings, which clears both.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags2 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a generic variable id to its typed setter; each cast throws ClassCastException if the
     * value has the wrong type for that id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (167 == variableId) {
            setSensorData((ISensorData) variable);
        }
        else if (152 == variableId) {
            setProvider((SensorDataProvider) variable);
        }
        else if (128 == variableId) {
            setMoving((ObservableBoolean) variable);
        }
        else if (211 == variableId) {
            setTrackingValue((ObservableInt) variable);
        }
        else {
            // An unknown id changes no state and is reported as false.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * All four setters follow the same order: re-register the observable under its local id so the
     * old object's changes stop reaching this binding, store the field, set its dirty bit,
     * announce the property, then schedule a rebind.
     */
    @Override
    public void setSensorData(@Nullable ISensorData SensorData) {
        updateRegistration(0, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            // Bit 0x1 is in every mask that reads sensorData, for example 0x211 for the name and
            // 0x281 for the stop visibility.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setProvider(@Nullable SensorDataProvider Provider) {
        updateRegistration(1, Provider);
        this.mProvider = Provider;
        synchronized(this) {
            // Bit 0x2 reaches only the error-dependent masks 0x343, 0x34b and 0x34f, so a new
            // provider never rewrites the name or status text.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(152);
        super.requestRebind();
    }
    @Override
    public void setMoving(@Nullable ObservableBoolean Moving) {
        updateRegistration(2, Moving);
        this.mMoving = Moving;
        synchronized(this) {
            // Bit 0x4 is in 0x204 (up button alpha) and 0x34f (pressability and second images).
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(128);
        super.requestRebind();
    }
    @Override
    public void setTrackingValue(@Nullable ObservableInt TrackingValue) {
        updateRegistration(3, TrackingValue);
        this.mTrackingValue = TrackingValue;
        synchronized(this) {
            // Bit 0x8 feeds 0x229 (status text), 0x249 (limit images) and 0x34f, all through 0x269
            // for the tracked value.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(211);
        super.requestRebind();
    }

    /**
     * localFieldId is the number given to updateRegistration. Returning false tells the framework
     * the change needs no rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSensorData((ISensorData) object, fieldId);
            case 1 :
                return onChangeProvider((SensorDataProvider) object, fieldId);
            case 2 :
                return onChangeMoving((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeTrackingValue((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the whole object changed and sets the same bit as a new assignment. Each
     * other listed id sets its own bit, and unlisted ids return false. 0x10 reaches the name mask
     * 0x211, 0x20 the status mask 0x229, 0x40 level-dependent masks such as 0x249 and 0x343, and
     * 0x80 the stop visibility mask 0x281.
     */
    public final boolean onChangeSensorData(ISensorData SensorData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 192) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 112) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 196) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field 64 sets 0x100, which is in the masks 0x343, 0x34b and 0x34f that read
     * provider.getError(). An error change therefore updates pressability, enabled state and stop
     * images but not the texts.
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
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * ObservableBoolean and ObservableInt report their changes with field id 0, so any other id is
     * ignored.
     */
    public final boolean onChangeMoving(ObservableBoolean Moving, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Like onChangeMoving, only field id 0 marks the tracked value dirty.
     */
    public final boolean onChangeTrackingValue(ObservableInt TrackingValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits above 0x200 never come from setters. The compute stage ORs them into the local
     * dirtyFlags to record which side of each condition was taken. A later block then evaluates a
     * value, such as the level, only when some chosen branch needs it.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        long dirtyFlags2;
        // Clearing under the lock means a change that arrives during this pass sets a fresh bit in
        // the fields and causes another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags2 = mDirtyFlags2;
            mDirtyFlags2 = 0;
        }
        // localize variables for thread safety
        ISensorData sensorData = mSensorData;
        SensorDataProvider provider = mProvider;
        ObservableBoolean moving = mMoving;
        ObservableInt trackingValue = mTrackingValue;

        int stopVisibility;
        String displayedName;
        // 0x291 joins the stop visibility mask 0x281 and the name mask 0x211. A null sensorData
        // counts as no percentage support, which hides the stop button with GONE.
        if ((dirtyFlags & 0x291L) != 0) {
                if ((dirtyFlags & 0x281L) != 0) {
                        boolean supportsShutterPercentage;
                        if (sensorData != null) {
                            supportsShutterPercentage = sensorData.getSupportsShutterPercentage();
                        }
                        else {
                            supportsShutterPercentage = false;
                        }
                    if((dirtyFlags & 0x281L) != 0) {
                        dirtyFlags |= supportsShutterPercentage ? 562949953421312L : 281474976710656L;
                    }
                    // supportsShutterPercentage ? View.VISIBLE : View.GONE
                    stopVisibility = ((supportsShutterPercentage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                else {
                    stopVisibility = 0;
                }
                if ((dirtyFlags & 0x211L) != 0 && sensorData != null) {
                    displayedName = sensorData.getDisplayedName();
                }
                else {
                    displayedName = null;
                }
        }
        else {
            stopVisibility = 0;
            displayedName = null;
        }

        boolean error;
        boolean notError;
        // 0x34f covers every value that depends on the error flag. A null provider counts as no
        // error.
        if ((dirtyFlags & 0x34fL) != 0) {
                if (provider != null) {
                    error = provider.getError();
                }
                else {
                    error = false;
                }
                // The branch bits set here steer later blocks. error sets 0x200000000 so
                // sensorData != null is tested, and notError false sets 0x100000 so sensorData ==
                // null is tested. notError true sets 0x20000, 0x8000000000 and 0x80000000000000,
                // which open the tracking-based enable checks and the notMoving test.
                if((dirtyFlags & 0x343L) != 0) {
                    dirtyFlags |= error ? 8589934592L : 4294967296L;
                }
                if((dirtyFlags & 0x34fL) != 0) {
                    dirtyFlags |= error ? 34359738368L : 17179869184L;
                }
                notError = !error;
                if((dirtyFlags & 0x34bL) != 0) {
                    if(notError) {
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 549755813888L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 274877906944L;
                    }
                }
                if((dirtyFlags & 0x343L) != 0) {
                    dirtyFlags |= notError ? 2097152L : 1048576L;
                }
                if((dirtyFlags & 0x34fL) != 0) {
                    dirtyFlags |= notError ? 36028797018963968L : 18014398509481984L;
                }
        }
        else {
            error = false;
            notError = false;
        }

        boolean isMoving;
        float upAlpha;
        // A null moving flag counts as not moving. upAlpha is applied only under 0x204, so the 0f
        // from the else branch is never written to the view.
        if ((dirtyFlags & 0x204L) != 0) {
                if (moving != null) {
                    isMoving = moving.get();
                }
                else {
                    isMoving = false;
                }
                dirtyFlags |= isMoving ? 8388608L : 4194304L;
                // moving ? 0.4f : 1f
                upAlpha = ((isMoving) ? (0.4f) : (1f));
        }
        else {
            isMoving = false;
            upAlpha = 0f;
        }

        boolean upEnabled = true;
        int trackingValueInt;
        boolean hasTrackingValue;
        boolean trackingOpen;
        boolean trackingClosed;
        // A null trackingValue reads as 0, which counts as a tracked, fully closed position rather
        // than as the untracked -1.
        if ((dirtyFlags & 0x269L) != 0) {
                if (trackingValue != null) {
                    trackingValueInt = trackingValue.get();
                }
                else {
                    trackingValueInt = 0;
                }
                // The hasTrackingValue branch picks the status source: 0x8000000 leads to the
                // percentage text and 0x4000000 to the sensor's status info.
                if ((dirtyFlags & 0x229L) != 0) {
                        // -1 means no tracked position
                        hasTrackingValue = trackingValueInt != -1;
                    if(hasTrackingValue) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                    // When the down or up enable checks are open, this records whether the tracked
                    // value may decide them. 0x800000000000 and 0x800000000000000 mean yes; the
                    // other side falls back to the level.
                    if((dirtyFlags & 0x20800L) != 0) {
                        if(hasTrackingValue) {
                                dirtyFlags |= 0x800000000000L;
                        }
                        else {
                                dirtyFlags |= 0x400000000000L;
                        }
                    }
                    if((dirtyFlags & 0x20008000000000L) != 0) {
                        if(hasTrackingValue) {
                                dirtyFlags |= 0x800000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x400000000000000L;
                        }
                    }
                }
                else {
                    hasTrackingValue = false;
                }
                // trackingOpen needs exactly 100 and trackingClosed exactly 0, so a value such as
                // 50 leaves both false. Their false sides, 0x40000 and 0x100000000000, request
                // levelAtMax and levelAtMin as fallbacks.
                if ((dirtyFlags & 0x249L) != 0) {
                        trackingOpen = trackingValueInt == 100;
                        trackingClosed = trackingValueInt == 0;
                    if(trackingOpen) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                    if((dirtyFlags & 0x8000000L) != 0) {
                        dirtyFlags |= trackingClosed ? 8796093022208L : 4398046511104L;
                    }
                    if((dirtyFlags & 0x249L) != 0) {
                        dirtyFlags |= trackingClosed ? 35184372088832L : 17592186044416L;
                    }
                }
                else {
                    trackingOpen = false;
                    trackingClosed = false;
                }
        }
        else {
            trackingValueInt = 0;
            hasTrackingValue = false;
            trackingOpen = false;
            trackingClosed = false;
        }

        boolean noErrorOrNoSensorData;
        boolean errorWithSensorData;
        // Each value is first computed only for the branch that needs sensorData: sensorData ==
        // null when notError is false, and sensorData != null when error is true. The later block
        // under 0x343 fills in the other sides.
        if ((dirtyFlags & 0x200100000L) != 0) {
                noErrorOrNoSensorData = (dirtyFlags & 0x100000L) != 0 && sensorData == null;
                errorWithSensorData = (dirtyFlags & 0x200000000L) != 0 && sensorData != null;
        }
        else {
            noErrorOrNoSensorData = false;
            errorWithSensorData = false;
        }

        boolean notMoving;
        // notMoving matters only without an error, so it is computed when 0x400000000 (error
        // false) or 0x80000000000000 (notError true) is set. moving is read again because isMoving
        // stayed false if 0x204 was not dirty.
        if ((dirtyFlags & 0x80000400000000L) != 0) {
                if (moving != null) {
                    isMoving = moving.get();
                }
                if((dirtyFlags & 0x204L) != 0) {
                    dirtyFlags |= isMoving ? 8388608L : 4194304L;
                }
                notMoving = (dirtyFlags & 0x80000000000000L) != 0 && !isMoving;
        }
        else {
            notMoving = false;
        }

        // Recomputes hasTrackingValue for the no-error branches (0x20000, 0x8000000000). The first
        // computation ran only under 0x229 and may have left it false, for example when only the
        // provider changed.
        if ((dirtyFlags & 0x8000020000L) != 0) {
                if (trackingValue != null) {
                    trackingValueInt = trackingValue.get();
                }
                hasTrackingValue = trackingValueInt != -1;
                if ((dirtyFlags & 0x229L) != 0) {
                    if(hasTrackingValue) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                if ((dirtyFlags & 0x20800L) != 0) {
                    if(hasTrackingValue) {
                            dirtyFlags |= 0x800000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000000L;
                    }
                }
                if ((dirtyFlags & 0x20008000000000L) != 0) {
                    if(hasTrackingValue) {
                            dirtyFlags |= 0x800000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000000000L;
                    }
                }
        }

        // Results: noErrorOrNoSensorData = notError || sensorData == null, and errorWithSensorData
        // = error && sensorData != null. The first's false side (0x4000000000000000) requests
        // level == null, and the second's true side (0x2000000000) requests hasLevel.
        if ((dirtyFlags & 0x343L) != 0) {
                if (notError) {
                    noErrorOrNoSensorData = true;
                }
                if (!error) {
                    errorWithSensorData = false;
                }
                dirtyFlags |= noErrorOrNoSensorData ? Long.MIN_VALUE : 4611686018427387904L;
                if((dirtyFlags & 0x343L) != 0) {
                    dirtyFlags |= errorWithSensorData ? 137438953472L : 68719476736L;
                }
        }
        else {
            noErrorOrNoSensorData = false;
            errorWithSensorData = false;
        }

        // Worked case: with error true and moving false, isMoving becomes true and notMoving
        // false. Both direction buttons then become unpressable and show their second image.
        if ((dirtyFlags & 0x34fL) != 0) {
                // an error counts as moving, buttons stay usable only without error
                if (error) {
                    isMoving = true;
                }
                if (!notError) {
                    notMoving = false;
                }
                // isMoving false sets 0x100000000000000 and 0x1000000000000000, which let a later
                // block evaluate trackingOpen and trackingClosed. notMoving true sets 0x800 and
                // 0x20000000000000 to open the down and up enable checks.
                if(isMoving) {
                        dirtyFlags |= 0x200000000000000L;
                        dirtyFlags |= 2305843009213693952L;
                }
                else {
                        dirtyFlags |= 0x100000000000000L;
                        dirtyFlags |= 1152921504606846976L;
                }
                if((dirtyFlags & 0x34fL) != 0) {
                    if(notMoving) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 9007199254740992L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 4503599627370496L;
                    }
                }
        }
        else {
            isMoving = false;
            notMoving = false;
        }

        Integer level;
        boolean hasLevel;
        boolean levelMissing;
        // Reads the level when the stop logic needs it, either for levelMissing or for hasLevel
        // under errorWithSensorData; a null sensorData gives a null level.
        if ((dirtyFlags & 0x4000002000000000L) != 0) {
                if (sensorData != null) {
                    level = sensorData.getLevel();
                }
                else {
                    level = null;
                }
                if ((dirtyFlags & 0x2000000000L) != 0) {
                        hasLevel = level != null;
                        // hasLevel is passed on to each consumer that asked: 0x2000 and 0x8000 let
                        // downEnabled and levelBelowMax compare the value, and 0x2000000 and
                        // 0x20000000 do the same for levelAtMin and levelAtMax.
                        if((dirtyFlags & 0x10000000000L) != 0) {
                                if(hasLevel) {
                                        dirtyFlags |= 0x2000L;
                                }
                                else {
                                        dirtyFlags |= 0x1000L;
                                }
                        }
                        if((dirtyFlags & 0x4000000000000L) != 0) {
                                if(hasLevel) {
                                        dirtyFlags |= 0x8000L;
                                }
                                else {
                                        dirtyFlags |= 0x4000L;
                                }
                        }
                        if((dirtyFlags & 0x100040000000L) != 0) {
                                dirtyFlags |= hasLevel ? 33554432L : 16777216L;
                        }
                        if((dirtyFlags & 0x40000L) != 0 || (dirtyFlags2 & 0x1L) != 0) {
                                dirtyFlags |= hasLevel ? 536870912L : 268435456L;
                        }
                }
                else {
                    hasLevel = false;
                }
                // levelMissing can be true only on the stop branch where noErrorOrNoSensorData is
                // false and the level is null.
                levelMissing = (dirtyFlags & 0x4000000000000000L) != 0 && level == null;
        }
        else {
            level = null;
            hasLevel = false;
            levelMissing = false;
        }

        // Reads the tracked value again for the branches opened by the moving split: 0x800 and
        // 0x20000000000000 need hasTrackingValue, 0x100000000000000 needs trackingOpen, and
        // 0x1000000000000000 needs trackingClosed.
        if ((dirtyFlags & 0x1120000000000800L) != 0) {
                if (trackingValue != null) {
                    trackingValueInt = trackingValue.get();
                }
                if ((dirtyFlags & 0x20000000000800L) != 0) {
                        hasTrackingValue = trackingValueInt != -1;
                        if ((dirtyFlags & 0x229L) != 0) {
                            if(hasTrackingValue) {
                                    dirtyFlags |= 0x8000000L;
                            }
                            else {
                                    dirtyFlags |= 0x4000000L;
                            }
                        }
                        if ((dirtyFlags & 0x20800L) != 0) {
                            if(hasTrackingValue) {
                                    dirtyFlags |= 0x800000000000L;
                            }
                            else {
                                    dirtyFlags |= 0x400000000000L;
                            }
                        }
                        if ((dirtyFlags & 0x20008000000000L) != 0) {
                            if(hasTrackingValue) {
                                    dirtyFlags |= 0x800000000000000L;
                            }
                            else {
                                    dirtyFlags |= 0x400000000000000L;
                            }
                        }
                }
                if ((dirtyFlags & 0x100000000000000L) != 0) {
                        trackingOpen = trackingValueInt == 100;
                        if ((dirtyFlags & 0x249L) != 0) {
                            if(trackingOpen) {
                                    dirtyFlags |= 0x80000L;
                            }
                            else {
                                    dirtyFlags |= 0x40000L;
                            }
                        }
                }
                if ((dirtyFlags & 0x1000000000000000L) != 0) {
                        trackingClosed = trackingValueInt == 0;
                        if ((dirtyFlags & 0x8000000L) != 0) {
                            dirtyFlags |= trackingClosed ? 8796093022208L : 4398046511104L;
                        }
                        if ((dirtyFlags & 0x249L) != 0) {
                            dirtyFlags |= trackingClosed ? 35184372088832L : 17592186044416L;
                        }
                }
        }

        boolean stopShowsDrawable2;
        boolean stopPressable;
        // Stop button example: with an error, sensor data present and level 40, stopPressable =
        // levelMissing = false and stopShowsDrawable2 = hasLevel = true. With no error,
        // stopPressable is true and the second image stays off.
        if ((dirtyFlags & 0x343L) != 0) {
                stopShowsDrawable2 = ((errorWithSensorData) ? (hasLevel) : (false));
                stopPressable = ((noErrorOrNoSensorData) ? (true) : (levelMissing));
        }
        else {
            stopShowsDrawable2 = false;
            stopPressable = false;
        }

        boolean movingOrClosed;
        boolean movingOrOpen;
        // movingOrOpen = isMoving || trackingOpen and movingOrClosed = isMoving || trackingClosed.
        // Their false sides (dirtyFlags2 0x1 and 0x40000000) request the level for levelAtMax and
        // levelAtMin.
        if ((dirtyFlags & 0x34fL) != 0) {
                movingOrOpen = ((isMoving) ? (true) : (trackingOpen));
                movingOrClosed = ((isMoving) ? (true) : (trackingClosed));
                if(movingOrOpen) {
                        dirtyFlags2 |= 0x2L;
                }
                else {
                        dirtyFlags2 |= 0x1L;
                }
                dirtyFlags |= movingOrClosed ? 2147483648L : 1073741824L;
        }
        else {
            movingOrClosed = false;
            movingOrOpen = false;
        }

        String statusInfo;
        // Entered when some consumer needs the status info (0x4000000, no tracked value) or the
        // level for a false open or closed test (0x40000, 0x40000000, dirtyFlags2 0x1).
        if ((dirtyFlags & 0x44040000L) == 0 && (dirtyFlags2 & 0x1L) == 0) {
            statusInfo = null;
        }
        else {
                if ((dirtyFlags & 0x4000000L) != 0 && sensorData != null) {
                    statusInfo = sensorData.getStatusInfo();
                }
                else {
                    statusInfo = null;
                }
                if ((dirtyFlags & 0x40040000L) != 0 || (dirtyFlags2 & 0x1L) != 0) {
                        if (sensorData != null) {
                            level = sensorData.getLevel();
                        }
                        hasLevel = level != null;
                        if((dirtyFlags & 0x10000000000L) != 0) {
                                if(hasLevel) {
                                        dirtyFlags |= 0x2000L;
                                }
                                else {
                                        dirtyFlags |= 0x1000L;
                                }
                        }
                        if((dirtyFlags & 0x4000000000000L) != 0) {
                                if(hasLevel) {
                                        dirtyFlags |= 0x8000L;
                                }
                                else {
                                        dirtyFlags |= 0x4000L;
                                }
                        }
                        if((dirtyFlags & 0x100040000000L) != 0) {
                                dirtyFlags |= hasLevel ? 33554432L : 16777216L;
                        }
                        if((dirtyFlags & 0x40000L) != 0 || (dirtyFlags2 & 0x1L) != 0) {
                                dirtyFlags |= hasLevel ? 536870912L : 268435456L;
                        }
                }
        }

        String trackingText;
        // Example: a tracked value of 40 gives the shutter_open string, a space and "40%"; a value
        // of 0 gives the shutter_closed string and "0%".
        if ((dirtyFlags & 0x8000000L) != 0) {
                trackingClosed = trackingValueInt == 0;
                String trackingValueString = String.valueOf(trackingValueInt);
                if((dirtyFlags & 0x8000000L) != 0) {
                    dirtyFlags |= trackingClosed ? 8796093022208L : 4398046511104L;
                }
                if((dirtyFlags & 0x249L) != 0) {
                    dirtyFlags |= trackingClosed ? 35184372088832L : 17592186044416L;
                }
                // (TrackingValue.get() == 0 ? shutter_closed : shutter_open) + " " + value + "%"
                String trackingPrefix = Strings.Get(trackingClosed ? R.string.shutter_closed : R.string.shutter_open) + " ";
                String trackingPrefixWithValue = trackingPrefix + trackingValueString;
                trackingText = trackingPrefixWithValue + "%";
        }
        else {
            trackingText = null;
        }

        // Tracking enables a direction unless the shutter already sits at that end: down needs a
        // value other than 0 and up a value other than 100. Both are evaluated only when
        // hasTrackingValue took its true branch.
        boolean downEnabledByTracking = (dirtyFlags & 0x800000000000L) != 0 && trackingValueInt != 0;
        boolean upEnabledByTracking = (dirtyFlags & 0x800000000000000L) != 0 && trackingValueInt != 100;
        // Shows the percentage text when a position is tracked and the sensor's status info
        // otherwise. With 0x229 clear the value is null, but txtStatus is then not written.
        String statusText = (dirtyFlags & 0x229L) != 0 ? (hasTrackingValue ? trackingText : statusInfo) : null;

        // A false result sets 0x10000000000, which requests the level so downEnabled can fall back
        // to level != 0; 0x20000000000 means tracking alone enables down.
        if ((dirtyFlags & 0x20800L) != 0) {
                if (!hasTrackingValue) {
                    downEnabledByTracking = false;
                }
                if(downEnabledByTracking) {
                        dirtyFlags |= 0x20000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000000L;
                }
        }
        else {
            downEnabledByTracking = false;
        }
        // A false result sets 0x4000000000000, which requests levelBelowMax as the up fallback.
        if ((dirtyFlags & 0x20008000000000L) != 0) {
                if (!hasTrackingValue) {
                    upEnabledByTracking = false;
                }
                if(upEnabledByTracking) {
                        dirtyFlags |= 0x8000000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000000L;
                }
        }
        else {
            upEnabledByTracking = false;
        }

        // Reads the level for the fallbacks just requested: down (0x10000000000), up
        // (0x4000000000000) or the down limit (0x100000000000).
        if ((dirtyFlags & 0x4110000000000L) != 0) {
                if (sensorData != null) {
                    level = sensorData.getLevel();
                }
                hasLevel = level != null;
                if((dirtyFlags & 0x10000000000L) != 0) {
                        if(hasLevel) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                }
                if((dirtyFlags & 0x4000000000000L) != 0) {
                        if(hasLevel) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                }
                if((dirtyFlags & 0x100040000000L) != 0) {
                        dirtyFlags |= hasLevel ? 33554432L : 16777216L;
                }
                if((dirtyFlags & 0x40000L) != 0 || (dirtyFlags2 & 0x1L) != 0) {
                        dirtyFlags |= hasLevel ? 536870912L : 268435456L;
                }
        }

        boolean downEnabled;
        boolean levelAtMin;
        boolean levelAtMax;
        boolean levelBelowMax;
        // safeUnbox turns a null level into 0, but each result also needs the bit that hasLevel
        // set, so a null level cannot make levelAtMin or downEnabled true.
        if ((dirtyFlags & 0x2200a000L) != 0) {
                int levelValue = ViewDataBinding.safeUnbox(level);
                levelBelowMax = (dirtyFlags & 0x8000L) != 0 && levelValue != 100;
                downEnabled = (dirtyFlags & 0x2000L) != 0 && levelValue != 0;
                levelAtMin = (dirtyFlags & 0x2000000L) != 0 && levelValue == 0;
                levelAtMax = (dirtyFlags & 0x20000000L) != 0 && levelValue == 100;
        }
        else {
            levelAtMax = false;
            levelBelowMax = false;
            downEnabled = false;
            levelAtMin = false;
        }
        // These resets leave each level result false unless its request bit is set and the level
        // is non-null.
        if ((dirtyFlags & 0x10000000000L) == 0 || !hasLevel) {
            downEnabled = false;
        }
        if ((dirtyFlags & 0x4000000000000L) == 0 || !hasLevel) {
            levelBelowMax = false;
        }
        if ((dirtyFlags & 0x100040000000L) == 0 || !hasLevel) {
            levelAtMin = false;
        }
        if ((dirtyFlags & 0x40000L) == 0 && (dirtyFlags2 & 0x1L) == 0 || !hasLevel) {
            levelAtMax = false;
        }

        boolean upAtLimit;
        boolean downAtLimit;
        // Both limits are taken before levelAtMin is overwritten below, so the down limit image
        // uses the real level test. Example: tracked value 50 with level 0 gives downAtLimit true
        // through levelAtMin.
        if ((dirtyFlags & 0x249L) != 0) {
                upAtLimit = ((trackingOpen) ? (true) : (levelAtMax));
                downAtLimit = ((trackingClosed) ? (true) : (levelAtMin));
        }
        else {
            upAtLimit = false;
            downAtLimit = false;
        }

        boolean upShowsDrawable2;
        if ((dirtyFlags & 0x34fL) != 0) {
                // From here levelAtMin holds movingOrClosed || levelAtMin, the value for the down
                // button's second image.
                if (movingOrClosed) {
                    levelAtMin = true;
                }
                upShowsDrawable2 = ((movingOrOpen) ? (true) : (levelAtMax));
        }
        else {
            upShowsDrawable2 = false;
            levelAtMin = false;
        }
        // downEnabled becomes true when tracking allows it and otherwise keeps the level fallback.
        // If neither the no-error bit nor the notMoving bit is set, it is false.
        if ((dirtyFlags & 0x20800L) != 0) {
                if (downEnabledByTracking) {
                    downEnabled = true;
                }
        }
        else {
            downEnabled = false;
        }
        // upEnabled keeps its initial true when tracking allows up, and otherwise takes
        // levelBelowMax.
        if ((dirtyFlags & 0x20008000000000L) != 0) {
                if (!upEnabledByTracking) {
                    upEnabled = levelBelowMax;
                }
        }
        else {
            upEnabled = false;
        }

        boolean downPressable;
        boolean upPressable;
        // Pressability follows the enable rules only while notMoving; moving or an error makes
        // both direction buttons unpressable.
        if ((dirtyFlags & 0x34fL) != 0) {
                downPressable = ((notMoving) ? (downEnabled) : (false));
                upPressable = ((notMoving) ? (upEnabled) : (false));
        }
        else {
            downPressable = false;
            upPressable = false;
        }

        boolean upCellEnabled;
        // For the cell enabled state an error overrides everything: with error true, both buttons
        // are disabled whatever the tracking or level says.
        if ((dirtyFlags & 0x34bL) != 0) {
                if (!notError) {
                    downEnabled = false;
                }
                upCellEnabled = ((!notError) ? (false) : (upEnabled));
        }
        else {
            downEnabled = false;
            upCellEnabled = false;
        }
        // batch finished
        if ((dirtyFlags & 0x34fL) != 0) {
            ImageButton.SetPressable(this.btnShutterDown, downPressable);
            ImageButton.ShowImageDrawable2(this.btnShutterDown, levelAtMin);
            ImageButton.SetPressable(this.btnShutterUp, upPressable);
            ImageButton.ShowImageDrawable2(this.btnShutterUp, upShowsDrawable2);
        }
        if ((dirtyFlags & 0x34bL) != 0) {
            CellConfigHelper.SetEnabled(this.btnShutterDown, downEnabled);
            CellConfigHelper.SetEnabled(this.btnShutterUp, upCellEnabled);
        }
        if ((dirtyFlags & 0x249L) != 0) {
            DefaultBindingAdapters.SetSrc2Down(this.btnShutterDown, downAtLimit);
            DefaultBindingAdapters.SetSrc2Up(this.btnShutterUp, upAtLimit);
        }
        // Visibility is written only under 0x281, so a change to the status info property (0x20)
        // leaves the stop button's visibility alone.
        if ((dirtyFlags & 0x281L) != 0) {
            this.btnShutterStop.setVisibility(stopVisibility);
        }
        // stopShowsDrawable2 is the exact complement of stopPressable here. Under an error with
        // sensor data and a known level, the stop button shows its second image and cannot be
        // pressed.
        if ((dirtyFlags & 0x343L) != 0) {
            ImageButton.SetPressable(this.btnShutterStop, stopPressable);
            ImageButton.ShowImageDrawable(this.btnShutterStop, stopPressable);
            ImageButton.ShowImageDrawable2(this.btnShutterStop, stopShowsDrawable2);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            ImageButton.SetDrawable2Alpha(this.btnShutterUp, upAlpha);
        }
        // A null sensorData clears the name text.
        if ((dirtyFlags & 0x211L) != 0) {
            TextViewBindingAdapter.setText(this.txtName, displayedName);
        }
        if ((dirtyFlags & 0x229L) != 0) {
            TextViewBindingAdapter.setText(this.txtStatus, statusText);
        }
    }
}
