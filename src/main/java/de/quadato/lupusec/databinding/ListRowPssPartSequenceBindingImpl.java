/*
 * Binds a list row that shows a sequence value on a TimeBar and as text, using two ObservableInt
 * variables and an ISensorData. Each setter and each observed change ORs a bit into mDirtyFlags
 * and requests a rebind. executeBindings then takes and clears those bits under the lock and
 * updates only the views whose inputs changed. The TimeBar also writes back: its inverse listener
 * copies the user's choice into the sequence ObservableInt, which marks bit 0x1, so the next pass
 * pushes that value back out to the bar and the text.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.fragments.XTDefaultBindingAdapters;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.timebar.TimeBar;

public class ListRowPssPartSequenceBindingImpl extends ListRowPssPartSequenceBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // imbGotoSensorEdit is placed at index 3 of the bindings array so the constructor can pass
        // it to the base class, although no binding expression reads it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imbGotoSensorEdit, 3);
    }
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    // Writes the value chosen on the TimeBar back into mSequenceValue
    public InverseBindingListener tibSequenceandroidValueAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mSequenceValue.get()
            //         is mSequenceValue.set((int) callbackArg_0)
            int callbackArg_0 = TimeBar.GetValue(tibSequence);
            // localize variables for thread safety
            // mSequenceValue
            androidx.databinding.ObservableInt mSequenceValue = ListRowPssPartSequenceBindingImpl.this.mSequenceValue;
            // mSequenceValue != null
            boolean mSequenceValueJavaLangObjectNull = false;



            // A null sequence variable makes the TimeBar's value get dropped rather than throw.
            mSequenceValueJavaLangObjectNull = (mSequenceValue) != (null);
            if (mSequenceValueJavaLangObjectNull) {




                // set() notifies observers, which reaches onChangeSequenceValue with fieldId 0,
                // marks 0x1 and schedules a rebind that feeds the same value back to the TimeBar
                // and the text.
                mSequenceValue.set(((int) (callbackArg_0)));
            }
        }
    };

    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first pass. Bits
     * 0x1, 0x2 and 0x4 follow the three variables, 0x8 follows sensor property 138 and 0x10 means
     * a full refresh. Bits 0x20 and 0x40 are only set on the local copy inside executeBindings.
     */
    public long mDirtyFlags = -1L;
    public ListRowPssPartSequenceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views from root into the array the next constructor unpacks,
        // using sViewsWithIds to put imbGotoSensorEdit at index 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ListRowPssPartSequenceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of observed local fields, matching the registration slots 0 to 2 used by
        // the setters.
        super(bindingComponent, root, 3
            , (de.quadato.common.views.imagebutton.ImageButton) bindings[3]
            , (de.quadato.lupusec.views.timebar.TimeBar) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tibSequence.setTag(null);
        this.txtTime.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass so every view receives its initial value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, and 0x10 lies in every mask executeBindings tests, so
                // one pass refreshes all views and attaches the inverse listener.
                mDirtyFlags = 0x10L;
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
        // An id not used by this layout returns false so the caller can tell the variable was
        // ignored; a known id with an object of the wrong type fails at the cast.
        if (172 == variableId) {
            setSequenceValue((androidx.databinding.ObservableInt) variable);
        }
        else if (167 == variableId) {
            setSensorData((de.quadato.lupusec.core.ISensorData) variable);
        }
        else if (208 == variableId) {
            setTrackingSequence((androidx.databinding.ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSequenceValue(@Nullable androidx.databinding.ObservableInt SequenceValue) {
        // Moves the observer in slot 0 to the new ObservableInt, so its later set() calls reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, SequenceValue);
        this.mSequenceValue = SequenceValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(172);
        super.requestRebind();
    }
    @Override
    public void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData) {
        updateRegistration(1, SensorData);
        this.mSensorData = SensorData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(167);
        super.requestRebind();
    }
    @Override
    public void setTrackingSequence(@Nullable androidx.databinding.ObservableInt TrackingSequence) {
        updateRegistration(2, TrackingSequence);
        this.mTrackingSequence = TrackingSequence;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(208);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; returning true tells the framework
        // that a bit was set and a rebind is due.
        switch (localFieldId) {
            case 0 :
                return onChangeSequenceValue((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeSensorData((de.quadato.lupusec.core.ISensorData) object, fieldId);
            case 2 :
                return onChangeTrackingSequence((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSequenceValue(androidx.databinding.ObservableInt SequenceValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSensorData(de.quadato.lupusec.core.ISensorData SensorData, int fieldId) {
        // fieldId 0 is a whole-object change; 138 is one ISensorData property, and its bit 0x8 is
        // tested together with 0x2 only for the thumb and enabled state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 138) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTrackingSequence(androidx.databinding.ObservableInt TrackingSequence, int fieldId) {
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
        synchronized(this) {
            // Reading and zeroing under the lock means a change that arrives during this pass sets
            // fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // mSequenceValue
        ObservableInt sequenceValue = mSequenceValue;
        // mSensorData
        ISensorData sensorData = mSensorData;
        // mTrackingSequence
        ObservableInt trackingSequence = mTrackingSequence;
        // mSequenceValue.get()
        int mSequenceValueGet = 0;
        // mTrackingSequence.get()
        int mTrackingSequenceGet = 0;
        // mTrackingSequence.get() == -1
        boolean mTrackingSequenceGetIsEmpty = false;
        // mSensorData.getOnOff() != null
        boolean mSensorDataOnOffJavaLangObjectNull = false;
        // value shown in txtTime
        int shownSequence = 0;

        // Mask 0x11: the sequence variable changed, or a full refresh is running.
        if ((dirtyFlags & 0x11L) != 0) {
            if (sequenceValue != null) {
                // read mSequenceValue.get()
                mSequenceValueGet = sequenceValue.get();
            }
        }
        // Mask 0x1a: the sensor object, its property 138, or a full refresh; a null sensor counts
        // as having no getOnOff value.
        if ((dirtyFlags & 0x1aL) != 0) {
            // read (mSensorData != null ? mSensorData.getOnOff() : null) != null
            mSensorDataOnOffJavaLangObjectNull = ((sensorData != null) ? sensorData.getOnOff() : null) != (null);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // A null trackingSequence leaves the value at 0, not -1, so the text then shows 0
            // rather than the sequence value.
            if (trackingSequence != null) {
                // read mTrackingSequence.get()
                mTrackingSequenceGet = trackingSequence.get();
            }
            mTrackingSequenceGetIsEmpty = (mTrackingSequenceGet) == (-1);
            if (mTrackingSequenceGetIsEmpty) {
                    // Local branch bits: 0x40 means the text needs the sequence value, 0x20 means
                    // the tracked value is used.
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x40L) != 0) {
            // Reads again because a change to trackingSequence alone (bit 0x4) skips the 0x11 read
            // above, which would leave mSequenceValueGet at 0 here.
            if (sequenceValue != null) {
                // read mSequenceValue.get()
                mSequenceValueGet = sequenceValue.get();
            }
        }
        // Example: tracking -1 with sequence 5 shows 5; tracking 3 shows 3 whatever the sequence
        // is.
        if ((dirtyFlags & 0x15L) != 0) {
            // without a tracked sequence (-1) the set value is shown
            shownSequence = mTrackingSequenceGetIsEmpty ? mSequenceValueGet : mTrackingSequenceGet;
        }
        // batch finished

        if ((dirtyFlags & 0x11L) != 0) {
            TimeBar.SetValue(this.tibSequence, mSequenceValueGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Runs only on a full refresh, so the inverse listener is attached after construction
            // or invalidateAll, not on every value change.
            TimeBar.SetValue(this.tibSequence, tibSequenceandroidValueAttrChanged);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // The thumb and the enabled state both follow whether the sensor has a getOnOff value.
            this.tibSequence.setShowThumb(mSensorDataOnOffJavaLangObjectNull);
            CellConfigHelper.SetEnabled(this.tibSequence, mSensorDataOnOffJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            XTDefaultBindingAdapters.SetSequenceText(this.txtTime, shownSequence);
        }
    }
}
