/*
 * Binds a layout whose root view is itself the ColorPickerView, so the binding holds that single
 * view under two fields. inflate creates the view detached, adds it to the parent only when asked,
 * and then passes it to bind.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;

import java.util.Objects;

public final class ListRowPssgroupPartHueColorBinding implements ViewBinding {

    @NonNull
    public final ColorPickerView rootView;

    @NonNull
    public final ColorPickerView copColor;

    public ListRowPssgroupPartHueColorBinding(@NonNull ColorPickerView rootView,
            @NonNull ColorPickerView copColor) {
        this.rootView = rootView;
        this.copColor = copColor;
    }

    @Override
    @NonNull
    public ColorPickerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ListRowPssgroupPartHueColorBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated view gets no parent layout parameters and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowPssgroupPartHueColorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding afterwards means bind always receives the layout's own
        // root; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.list_row_pssgroup_part_hue_color, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowPssgroupPartHueColorBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");

        // There is no child lookup: the root is cast directly, so a root of another type throws
        // ClassCastException.
        ColorPickerView copColor = (ColorPickerView) rootView;

        return new ListRowPssgroupPartHueColorBinding(copColor, copColor);
    }
}
