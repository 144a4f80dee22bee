/*
 * Binds a row whose LinearLayout root holds a Switch and a header text view, found by id. inflate
 * builds the row detached, optionally adds it to the parent, and passes it to bind. bind checks
 * the switch first, then the header, and throws a NullPointerException naming whichever is missing
 * first.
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

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.lupusec.R;

public final class ListRowPushCidRowBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Switch swiValue;

    @NonNull
    public final CustomTextView txtHeader;

    public ListRowPushCidRowBinding(@NonNull LinearLayout rootView, @NonNull Switch swiValue,
            @NonNull CustomTextView txtHeader) {
        this.rootView = rootView;
        this.swiValue = swiValue;
        this.txtHeader = txtHeader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListRowPushCidRowBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means no parent layout parameters and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowPushCidRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is added to the parent by hand afterwards, so bind gets the row itself; passing
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.list_row_push_cid_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowPushCidRowBinding bind(@NonNull View rootView) {
        // Each lookup first stores its id, so breaking out of the labeled block leaves id on the
        // missing view. For example, a missing swiValue reports its name even when txtHeader is
        // present.
        int id;
        missingId: {
            id = R.id.swiValue;
            Switch swiValue = ViewBindings.findChildViewById(rootView, id);
            if (swiValue == null) {
                break missingId;
            }

            id = R.id.txtHeader;
            CustomTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtHeader == null) {
                break missingId;
            }

            // Both children were found, so the root is cast to LinearLayout and wrapped.
            return new ListRowPushCidRowBinding((LinearLayout) rootView, swiValue, txtHeader);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
