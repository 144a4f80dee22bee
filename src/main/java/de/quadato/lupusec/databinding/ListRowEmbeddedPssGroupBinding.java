/*
 * Binds a group row held inside a ClipLayout root, exposing a LinearButtonLayout btlSwitchGroup,
 * an AppCompatImageButton imbDeleteGroup, a Spinner spnGroupSpinner and a CustomTextView
 * txtGroupName. inflate produces the view and passes it to bind. bind finds the four children by
 * id in a nested chain and constructs the binding only if every one is present. A missing child
 * ends the chain with a NullPointerException whose message carries that id's resource name.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.spinner.Spinner;
import de.quadato.lupusec.R;

/**
 * Every field is final and set once in the constructor, so a binding keeps referring to the views
 * of the one row it was built from.
 */
public final class ListRowEmbeddedPssGroupBinding implements ViewBinding {

    @NonNull
    public final LinearButtonLayout btlSwitchGroup;

    @NonNull
    public final AppCompatImageButton imbDeleteGroup;

    @NonNull
    public final ClipLayout rootView;

    @NonNull
    public final Spinner spnGroupSpinner;

    @NonNull
    public final CustomTextView txtGroupName;

    public ListRowEmbeddedPssGroupBinding(@NonNull ClipLayout rootView, @NonNull LinearButtonLayout btlSwitchGroup, @NonNull AppCompatImageButton imbDeleteGroup, @NonNull Spinner spnGroupSpinner, @NonNull CustomTextView txtGroupName) {
        this.rootView = rootView;
        this.btlSwitchGroup = btlSwitchGroup;
        this.imbDeleteGroup = imbDeleteGroup;
        this.spnGroupSpinner = spnGroupSpinner;
        this.txtGroupName = txtGroupName;
    }

    @NonNull
    public static ListRowEmbeddedPssGroupBinding bind(@NonNull View view) {
        // Checks run in the order btlSwitchGroup, imbDeleteGroup, spnGroupSpinner, txtGroupName;
        // the first absent id in that order is the one reported.
        LinearButtonLayout btlSwitchGroup = (LinearButtonLayout) ViewBindings.findChildViewById(view, R.id.btlSwitchGroup);
        if (btlSwitchGroup != null) {
            AppCompatImageButton imbDeleteGroup = (AppCompatImageButton) ViewBindings.findChildViewById(view, R.id.imbDeleteGroup);
            if (imbDeleteGroup != null) {
                // The cast targets de.quadato.common.views.spinner.Spinner. A layout that declares a
                // different spinner class under this id throws ClassCastException even though the
                // view is found.
                Spinner spnGroupSpinner = (Spinner) ViewBindings.findChildViewById(view, R.id.spnGroupSpinner);
                if (spnGroupSpinner != null) {
                    CustomTextView txtGroupName = (CustomTextView) ViewBindings.findChildViewById(view, R.id.txtGroupName);
                    if (txtGroupName != null) {
                        // The root is cast to ClipLayout; passing a view with another root type
                        // throws ClassCastException even when all four children exist.
                        return new ListRowEmbeddedPssGroupBinding((ClipLayout) view, btlSwitchGroup, imbDeleteGroup, spnGroupSpinner, txtGroupName);
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.txtGroupName)));
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.spnGroupSpinner)));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.imbDeleteGroup)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.btlSwitchGroup)));
    }

    @NonNull
    public static ListRowEmbeddedPssGroupBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the row gets no parent layout params.
        return inflate(inflater, null, false);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public ClipLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListRowEmbeddedPssGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never forwarded to the inflater, so inflate returns the row itself
        // rather than the parent and bind always receives that row. The row is then added by hand,
        // so true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.list_row_embedded_pss_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
