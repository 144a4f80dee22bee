/*
 * Declares the typed view handles and three bindable variables for the sequence row layout. The
 * views are a button, a TimeBar and a time text, and the variables are the sensor data plus two
 * ObservableInt values, sequenceValue and trackingSequence. The three setters are abstract, so a
 * subclass decides how each variable reaches the views, while the getters return the stored
 * fields. Every static inflate and bind helper resolves to list_row_pss_part_sequence, and the
 * overloads without a component use DataBindingUtil's default component.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;

public abstract class ListRowPssPartSequenceBinding extends ViewDataBinding {
    @NonNull
    public final de.quadato.common.views.imagebutton.ImageButton imbGotoSensorEdit;
    @NonNull
    public final de.quadato.lupusec.views.timebar.TimeBar tibSequence;
    @NonNull
    public final de.quadato.common.views.customtextview.CustomTextView txtTime;
    @Bindable
    public de.quadato.lupusec.core.ISensorData mSensorData;
    /**
     * These are ObservableInt holders, so the integer inside can change and notify listeners
     * without the holder itself being replaced.
     */
    @Bindable
    public androidx.databinding.ObservableInt mSequenceValue;
    @Bindable
    public androidx.databinding.ObservableInt mTrackingSequence;

    /**
     * The three views arrive already looked up and stay fixed for the lifetime of the binding.
     * _localFieldCount sets how many observation slots the base class keeps.
     */
    public ListRowPssPartSequenceBinding(Object _bindingComponent, View _root, int _localFieldCount
        , de.quadato.common.views.imagebutton.ImageButton imbGotoSensorEdit
        , de.quadato.lupusec.views.timebar.TimeBar tibSequence
        , de.quadato.common.views.customtextview.CustomTextView txtTime
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imbGotoSensorEdit = imbGotoSensorEdit;
        this.tibSequence = tibSequence;
        this.txtTime = txtTime;
    }
    public abstract void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData);
    @Nullable
    public de.quadato.lupusec.core.ISensorData getSensorData() {
        return mSensorData;
    }
    public abstract void setSequenceValue(@Nullable androidx.databinding.ObservableInt SequenceValue);
    @Nullable
    public androidx.databinding.ObservableInt getSequenceValue() {
        return mSequenceValue;
    }
    public abstract void setTrackingSequence(@Nullable androidx.databinding.ObservableInt TrackingSequence);
    @Nullable
    public androidx.databinding.ObservableInt getTrackingSequence() {
        return mTrackingSequence;
    }
    @NonNull
    public static ListRowPssPartSequenceBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ListRowPssPartSequenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates list_row_pss_part_sequence under root, and with attachToRoot false the root
        // supplies only layout parameters.
        return (ListRowPssPartSequenceBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_pss_part_sequence, root, attachToRoot, component);
    }
    @NonNull
    public static ListRowPssPartSequenceBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ListRowPssPartSequenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the row is neither attached nor given parent layout parameters.
        return (ListRowPssPartSequenceBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_pss_part_sequence, null, false, component);
    }
    public static ListRowPssPartSequenceBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ListRowPssPartSequenceBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view inflated from this layout, and the cast fails for a view
        // from any other layout.
        return (ListRowPssPartSequenceBinding)bind(component, view, de.quadato.lupusec.R.layout.list_row_pss_part_sequence);
    }
}
