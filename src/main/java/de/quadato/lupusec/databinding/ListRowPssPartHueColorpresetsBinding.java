/*
 * Declares the typed view handles and the sensor-data variable for the colour-preset row layout,
 * and leaves the binding logic to a subclass that implements setSensorData. Every static inflate
 * and bind helper resolves to list_row_pss_part_hue_colorpresets, and the overloads without a
 * component pass DataBindingUtil's default component.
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

public abstract class ListRowPssPartHueColorpresetsBinding extends ViewDataBinding {
    @NonNull
    public final de.quadato.common.views.imagebutton.ImageButton imbPreset1;
    @NonNull
    public final de.quadato.common.views.imagebutton.ImageButton imbPreset2;
    @NonNull
    public final de.quadato.common.views.imagebutton.ImageButton imbPreset3;
    @NonNull
    public final de.quadato.common.views.imagebutton.ImageButton imbPreset4;
    /**
     * Written by the subclass's setSensorData and read back through getSensorData.
     */
    @Bindable
    public de.quadato.lupusec.core.ISensorData mSensorData;

    /**
     * The four preset buttons arrive already looked up, so the fields stay fixed for the lifetime
     * of the binding.
     */
    public ListRowPssPartHueColorpresetsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , de.quadato.common.views.imagebutton.ImageButton imbPreset1
        , de.quadato.common.views.imagebutton.ImageButton imbPreset2
        , de.quadato.common.views.imagebutton.ImageButton imbPreset3
        , de.quadato.common.views.imagebutton.ImageButton imbPreset4
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imbPreset1 = imbPreset1;
        this.imbPreset2 = imbPreset2;
        this.imbPreset3 = imbPreset3;
        this.imbPreset4 = imbPreset4;
    }
    public abstract void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData SensorData);
    @Nullable
    public de.quadato.lupusec.core.ISensorData getSensorData() {
        return mSensorData;
    }
    @NonNull
    public static ListRowPssPartHueColorpresetsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ListRowPssPartHueColorpresetsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ListRowPssPartHueColorpresetsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_pss_part_hue_colorpresets, root, attachToRoot, component);
    }
    @NonNull
    public static ListRowPssPartHueColorpresetsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ListRowPssPartHueColorpresetsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the row is neither attached nor given parent layout
        // parameters.
        return (ListRowPssPartHueColorpresetsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_row_pss_part_hue_colorpresets, null, false, component);
    }
    /**
     * Binds a view that was already inflated, and the cast requires that view to come from
     * list_row_pss_part_hue_colorpresets.
     */
    public static ListRowPssPartHueColorpresetsBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ListRowPssPartHueColorpresetsBinding bind(@NonNull View view, @Nullable Object component) {
        return (ListRowPssPartHueColorpresetsBinding)bind(component, view, de.quadato.lupusec.R.layout.list_row_pss_part_hue_colorpresets);
    }
}
