/*
 * Binds a layout whose root is the KelvinPickerView itself, exposing it both as the root and as
 * kpvTemp. inflate builds the view unattached, attaches it to the parent only on request, and
 * hands it to bind.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

import java.util.Objects;

public final class ListRowPssgroupPartHueTemperatureBinding implements ViewBinding {

    @NonNull
    public final KelvinPickerView rootView;

    @NonNull
    public final KelvinPickerView kpvTemp;

    public ListRowPssgroupPartHueTemperatureBinding(@NonNull KelvinPickerView rootView,
            @NonNull KelvinPickerView kpvTemp) {
        this.rootView = rootView;
        this.kpvTemp = kpvTemp;
    }

    @Override
    @NonNull
    public KelvinPickerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ListRowPssgroupPartHueTemperatureBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, no parent layout parameters apply and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowPssgroupPartHueTemperatureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate always returns the layout's own root here, because attaching is done separately;
        // passing true requires a non-null parent.
        View root = inflater.inflate(R.layout.list_row_pssgroup_part_hue_temperature, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowPssgroupPartHueTemperatureBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");

        // The root is cast rather than searched, so a null root fails at requireNonNull and a root
        // of another type throws ClassCastException.
        KelvinPickerView kpvTemp = (KelvinPickerView) rootView;

        return new ListRowPssgroupPartHueTemperatureBinding(kpvTemp, kpvTemp);
    }
}
