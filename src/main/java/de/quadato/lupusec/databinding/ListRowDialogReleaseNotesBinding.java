/*
 * Wraps an inflated release-notes list row whose root is a LinearLayout and exposes its two
 * CustomTextView children, symbol and text, as final fields. Both inflate overloads funnel into
 * the three-argument inflate, which inflates the layout and hands the root to bind. bind resolves
 * the children by id and throws as soon as one is absent.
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
import de.quadato.lupusec.R;

public final class ListRowDialogReleaseNotesBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CustomTextView symbol;

    @NonNull
    public final CustomTextView text;

    public ListRowDialogReleaseNotesBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView symbol, @NonNull CustomTextView text) {
        this.rootView = rootView;
        this.symbol = symbol;
        this.text = text;
    }

    @NonNull
    public static ListRowDialogReleaseNotesBinding bind(@NonNull View view) {
        // Children are looked up in a fixed order, symbol then text, so when both are absent the
        // exception names symbol.
        CustomTextView symbol = (CustomTextView) ViewBindings.findChildViewById(view, R.id.symbol);
        if (symbol != null) {
            CustomTextView text = (CustomTextView) ViewBindings.findChildViewById(view, R.id.text);
            if (text != null) {
                // The root itself is cast, so bind requires a LinearLayout root and throws
                // ClassCastException otherwise.
                return new ListRowDialogReleaseNotesBinding((LinearLayout) view, symbol, text);
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.text)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.symbol)));
    }

    @NonNull
    public static ListRowDialogReleaseNotesBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the row is inflated without parent layout params and left
        // unattached.
        return inflate(inflater, null, false);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListRowDialogReleaseNotesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching lets the parent shape the layout params. Attaching is
        // then done by hand, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.list_row_dialog_release_notes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
