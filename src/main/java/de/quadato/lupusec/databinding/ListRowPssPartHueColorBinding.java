/*
 * Declares the binding contract for a row with only a hue color picker: it holds the picker view
 * plus bindable sensor data and provider fields, and leaves the setters to a concrete subclass.
 * The static inflate and bind helpers all resolve to the list_row_pss_part_hue_color layout; the
 * overloads without a component use DataBindingUtil's default component.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class ListRowPssPartHueColorBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final de.quadato.lupusec.views.colorpickerview.ColorPickerView copHueColor;



    /**
     * Read back through the getters; a subclass setter is expected to store the value here.
     */
    @Bindable
    public de.quadato.lupusec.core.ISensorData mSensorData;
    @Bindable
    public de.quadato.lupusec.core.SensorDataProvider mProvider;

    /**
     * _localFieldCount is passed to ViewDataBinding and sets how many observed objects the
     * subclass can register.
     */
    public ListRowPssPartHueColorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , de.quadato.lupusec.views.colorpickerview.ColorPickerView copHueColor
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.copHueColor = copHueColor;
    }
    public abstract void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData);
    @Nullable
    public de.quadato.lupusec.core.ISensorData getSensorData() {
        return mSensorData;
    }
    public abstract void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider Provider);
    @Nullable
    public de.quadato.lupusec.core.SensorDataProvider getProvider() {
        return mProvider;
    }

    @NonNull
    public static ListRowPssPartHueColorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ListRowPssPartHueColorBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ListRowPssPartHueColorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and does not attach, so the caller adds the root view itself.
        return androidx.databinding.ViewDataBinding.<ListRowPssPartHueColorBinding>inflateInternal(inflater, de.quadato.lupusec.R.layout.list_row_pss_part_hue_color, null, false, bindingComponent);
    }
    @Deprecated
    @NonNull
    public static ListRowPssPartHueColorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return androidx.databinding.ViewDataBinding.<ListRowPssPartHueColorBinding>inflateInternal(inflater, de.quadato.lupusec.R.layout.list_row_pss_part_hue_color, root, attachToRoot, bindingComponent);
    }
    public static ListRowPssPartHueColorBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ListRowPssPartHueColorBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // The view must be the root of list_row_pss_part_hue_color, because the result is cast to
        // this binding type.
        return (ListRowPssPartHueColorBinding)androidx.databinding.ViewDataBinding.bind(bindingComponent, view, de.quadato.lupusec.R.layout.list_row_pss_part_hue_color);
    }
}
