/*
 * Fills one alarm-port row. The text view shows a string resource followed by the port index, the
 * switch shows the port state, and an inverse listener writes switch changes back into
 * alarmport.state. Bit 0x1 marks a new row value, and bit 0x2 marks a full bind that also installs
 * the listener. The binding registers no observers and onFieldChange always returns false. As a
 * result, a change made directly to an AlarmPortInfo field refreshes the row only after
 * setAlarmport or invalidateAll is called.
 */
package de.quadato.dahua.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.alarmports.AlarmPortInfo;

public class RecorderAlarmportsScreenItemBindingImpl extends RecorderAlarmportsScreenItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // With no ID table, mapBindings locates all three views through their binding tags, which
        // the constructor clears afterwards.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    public final LinearLayout rootLayout;

    // Writes the switch state back into alarmport.state
    public InverseBindingListener portCheckedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the switch's current state; when no row value is set, the state is read but
            // discarded.
            boolean checked = Switch.GetChecked(swiPort);
            AlarmPortInfo alarmport = mAlarmport;
            if (alarmport != null) {
                // Assigns the field directly, so nothing else bound to the same AlarmPortInfo is
                // notified of the change.
                alarmport.state = checked;
            }
        }
    };

    public RecorderAlarmportsScreenItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root in slot 0, txtPort in slot 1 and swiPort in slot 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public RecorderAlarmportsScreenItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots, because the row never calls updateRegistration.
        super(bindingComponent, root, 0
            , (Switch) bindings[2]
            , (CustomTextView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.swiPort.setTag(null);
        this.txtPort.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only one that installs the switch listener in executeBindings, so
                // it must be set for the first pass.
                mDirtyFlags = 0x2L;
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
        // Only the "alarmport" variable is accepted; any other ID returns false.
        if (BR.alarmport == variableId) {
            setAlarmport((AlarmPortInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAlarmport(@Nullable AlarmPortInfo Alarmport) {
        // Unlike setData on the screen, this registers no observer on the new value.
        this.mAlarmport = Alarmport;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.alarmport);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable slots exist that could report a change.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AlarmPortInfo alarmport = mAlarmport;
        int alarmportIndex = 0;
        boolean alarmportState = false;
        String portText = null;

        // Runs on a new row value or a full bind; with a null row the defaults apply, index 0 and
        // state false.
        if ((dirtyFlags & 0x3L) != 0) {
                if (alarmport != null) {
                    // read alarmport.index
                    alarmportIndex = alarmport.index;
                    // read alarmport.state
                    alarmportState = alarmport.state;
                }
                // For example, index 3 yields the alarmports_rec_output text followed by " 3".
                portText = txtPort.getResources().getString(R.string.alarmports_rec_output) + " " + String.valueOf(alarmportIndex);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // On the first pass this runs before setListeners below, so the initial state is shown
            // without the listener being installed yet.
            Switch.SetChecked(this.swiPort, alarmportState);
            TextViewBindingAdapter.setText(this.txtPort, portText);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only on bit 0x2, so the same listener object is attached once per full bind;
            // the null argument adds no separate check-change listener.
            CompoundButtonBindingAdapter.setListeners(this.swiPort, null, portCheckedListener);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): alarmport
        flag 1 (0x2L): null
    flag mapping end*/
}
