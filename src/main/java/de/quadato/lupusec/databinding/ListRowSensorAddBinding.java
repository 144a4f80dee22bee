/*
 * Wraps an inflated add-sensor row whose ClipLayout root holds a single LinearButtonLayout; bind
 * looks it up once and keeps it in btlAddSensor.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;

/**
 * The type List row sensor add binding.
 */
public final class ListRowSensorAddBinding implements ViewBinding {
    @NonNull
    public final ClipLayout rootView;

    @NonNull
    public final LinearButtonLayout btlAddSensor;

    public ListRowSensorAddBinding(@NonNull final ClipLayout rootView, @NonNull final LinearButtonLayout btlAddSensor) {
        this.rootView = rootView;
        this.btlAddSensor = btlAddSensor;
    }

    @NonNull
    @Override
    public ClipLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListRowSensorAddBinding inflate(@NonNull final LayoutInflater inflater) {
        // No parent is passed, so the row is inflated without parent layout parameters.
        return ListRowSensorAddBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowSensorAddBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent, when given, only supplies layout parameters; the view is added to it by hand
        // when attachToParent is true.
        final View root = inflater.inflate(R.layout.list_row_sensor_add, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ListRowSensorAddBinding.bind(root);
    }

    @NonNull
    public static ListRowSensorAddBinding bind(@NonNull final View rootView) {
        final int id;
        // If btlAddSensor is absent, the break skips the return and the code goes on to report its
        // id; otherwise the root is cast to ClipLayout and wrapped.
        missingId:
        {
            final LinearButtonLayout btlAddSensor = (LinearButtonLayout) ViewBindings.findChildViewById(rootView, R.id.btlAddSensor);
            if (btlAddSensor == null) {
                id = R.id.btlAddSensor;
                break missingId;
            }
            return new ListRowSensorAddBinding((ClipLayout) rootView, btlAddSensor);
        }
        // The resource name, not the raw id, goes into the NullPointerException message, so it
        // names the missing view.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
