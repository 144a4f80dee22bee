/*
 * Binds a camera discovery row whose root is a RelativeLayout holding a LinearButtonLayout btlRow
 * and a CustomTextView txtName. Both inflate overloads end in bind, which resolves the two
 * children by id and throws NullPointerException carrying the resource name of the first missing
 * one.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowDiscoveryCamNewBinding implements ViewBinding {

    @NonNull
    public final LinearButtonLayout btlRow;

    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final CustomTextView txtName;

    public ListRowDiscoveryCamNewBinding(@NonNull RelativeLayout rootView, @NonNull LinearButtonLayout btlRow, @NonNull CustomTextView txtName) {
        this.rootView = rootView;
        this.btlRow = btlRow;
        this.txtName = txtName;
    }

    @NonNull
    public static ListRowDiscoveryCamNewBinding bind(@NonNull View view) {
        // btlRow is checked before txtName, so a layout lacking both reports btlRow.
        LinearButtonLayout btlRow = (LinearButtonLayout) ViewBindings.findChildViewById(view, R.id.btlRow);
        if (btlRow != null) {
            CustomTextView txtName = (CustomTextView) ViewBindings.findChildViewById(view, R.id.txtName);
            if (txtName != null) {
                // bind needs a RelativeLayout root; any other root type throws ClassCastException
                // here.
                return new ListRowDiscoveryCamNewBinding((RelativeLayout) view, btlRow, txtName);
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.txtName)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.btlRow)));
    }

    @NonNull
    public static ListRowDiscoveryCamNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so no parent layout params apply.
        return inflate(inflater, null, false);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListRowDiscoveryCamNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation uses parent for layout params only. The view is added to parent by hand when
        // attachToParent is true, which then requires parent to be non-null.
        View root = inflater.inflate(R.layout.list_row_discovery_cam_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
