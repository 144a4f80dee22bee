/*
 * Binds the camera discovery list row: a LinearLayout root holding a LinearButtonLayout btlRow and
 * two CustomTextView fields, txtIP and txtName. Callers either inflate, which routes through the
 * three-argument inflate into bind, or call bind on a view they already have. bind resolves each
 * child by id and throws NullPointerException naming the first one it cannot find, so a valid
 * layout must contain all three ids.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowDiscoveryCamBinding implements ViewBinding {

    @NonNull
    public final LinearButtonLayout btlRow;

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CustomTextView txtIP;

    @NonNull
    public final CustomTextView txtName;

    public ListRowDiscoveryCamBinding(@NonNull LinearLayout rootView, @NonNull LinearButtonLayout btlRow, @NonNull CustomTextView txtIP, @NonNull CustomTextView txtName) {
        this.rootView = rootView;
        this.btlRow = btlRow;
        this.txtIP = txtIP;
        this.txtName = txtName;
    }

    @NonNull
    public static ListRowDiscoveryCamBinding bind(@NonNull View view) {
        // Lookup order is btlRow, txtIP, txtName; with several ids absent, only the earliest in
        // this order is reported.
        LinearButtonLayout btlRow = (LinearButtonLayout) ViewBindings.findChildViewById(view, R.id.btlRow);
        if (btlRow != null) {
            CustomTextView txtIP = (CustomTextView) ViewBindings.findChildViewById(view, R.id.txtIP);
            if (txtIP != null) {
                CustomTextView txtName = (CustomTextView) ViewBindings.findChildViewById(view, R.id.txtName);
                if (txtName != null) {
                    // The root view is cast to LinearLayout; a layout with another root type fails
                    // here with ClassCastException after all children were found.
                    return new ListRowDiscoveryCamBinding((LinearLayout) view, btlRow, txtIP, txtName);
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.txtName)));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.txtIP)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.btlRow)));
    }

    @NonNull
    public static ListRowDiscoveryCamBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is supplied, so the row gets no parent layout params and stays unattached.
        return inflate(inflater, null, false);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListRowDiscoveryCamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params here. The root is added by hand afterwards, so
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.list_row_discovery_cam, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
