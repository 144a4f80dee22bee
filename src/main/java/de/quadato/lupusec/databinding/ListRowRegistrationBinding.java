/*
 * Binds a row whose LinearLayout root holds a delete Button and a text view for the registration
 * type, both found by id. inflate creates the row unattached, adds it to the parent only when
 * asked, and calls bind. bind returns the binding once both children are found, and otherwise
 * throws a NullPointerException with the resource name of the first missing one.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowRegistrationBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final Button btnDelRegistration;

    @NonNull
    public final CustomTextView txtRegistrationType;

    public ListRowRegistrationBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnDelRegistration, @NonNull CustomTextView txtRegistrationType) {
        this.rootView = rootView;
        this.btnDelRegistration = btnDelRegistration;
        this.txtRegistrationType = txtRegistrationType;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListRowRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with a null parent applies no parent layout parameters and attaches nothing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowRegistrationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attaching happens after inflation, bind always receives the row root rather than
        // the parent; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.list_row_registration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowRegistrationBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so when a lookup returns null and the labeled block is
        // left, id names the missing view. For example, a missing txtRegistrationType reports its
        // own name after the button was found.
        int id;
        missingId: {
            id = R.id.btnDelRegistration;
            Button btnDelRegistration = ViewBindings.findChildViewById(rootView, id);
            if (btnDelRegistration == null) {
                break missingId;
            }

            id = R.id.txtRegistrationType;
            CustomTextView txtRegistrationType = ViewBindings.findChildViewById(rootView, id);
            if (txtRegistrationType == null) {
                break missingId;
            }

            // Both children exist at this point; the root is cast to LinearLayout and all three
            // views are stored.
            return new ListRowRegistrationBinding((LinearLayout) rootView, btnDelRegistration,
                    txtRegistrationType);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
