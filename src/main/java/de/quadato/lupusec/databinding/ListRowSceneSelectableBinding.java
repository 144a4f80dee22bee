/*
 * Wraps an inflated scene row whose root is a ClipLayout and holds direct references to its check
 * button and its scene name and number text views. Both inflate overloads end in bind, which looks
 * up each child by id once, so callers reach the views through the fields instead of repeated
 * lookups.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

/**
 * The type List row scene selectable binding.
 */
public final class ListRowSceneSelectableBinding implements ViewBinding {
    @NonNull
    public final ClipLayout rootView;

    @NonNull
    public final AppCompatImageButton imbCheck;

    @NonNull
    public final CustomTextView txtSceneName;

    @NonNull
    public final AppCompatTextView txtSceneNumber;

    public ListRowSceneSelectableBinding(@NonNull final ClipLayout rootView, @NonNull final AppCompatImageButton imbCheck,
                                          @NonNull final CustomTextView txtSceneName, @NonNull final AppCompatTextView txtSceneNumber) {
        this.rootView = rootView;
        this.imbCheck = imbCheck;
        this.txtSceneName = txtSceneName;
        this.txtSceneNumber = txtSceneNumber;
    }

    @NonNull
    @Override
    public ClipLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListRowSceneSelectableBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passes no parent and no attach flag, so the root is inflated without parent layout
        // parameters.
        return ListRowSceneSelectableBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowSceneSelectableBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing the parent while attach is false still lets the parent supply layout parameters;
        // the view is added to the parent by hand only when attachToParent asks for it.
        final View root = inflater.inflate(R.layout.list_row_scene_selectable, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ListRowSceneSelectableBinding.bind(root);
    }

    @NonNull
    public static ListRowSceneSelectableBinding bind(@NonNull final View rootView) {
        final int id;
        // Each lookup that finds nothing records its id and breaks out of this labelled block,
        // skipping the return, so a binding is built only when all three views exist. The lookups
        // run in field order, so if several views are missing the error names imbCheck first.
        missingId:
        {
            final AppCompatImageButton imbCheck = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, R.id.imbCheck);
            if (imbCheck == null) {
                id = R.id.imbCheck;
                break missingId;
            }
            final CustomTextView txtSceneName = (CustomTextView) ViewBindings.findChildViewById(rootView, R.id.txtSceneName);
            if (txtSceneName == null) {
                id = R.id.txtSceneName;
                break missingId;
            }
            final AppCompatTextView txtSceneNumber = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.txtSceneNumber);
            if (txtSceneNumber == null) {
                id = R.id.txtSceneNumber;
                break missingId;
            }
            // The root is cast rather than looked up, so a root that is not a ClipLayout fails
            // here with a ClassCastException.
            return new ListRowSceneSelectableBinding((ClipLayout) rootView, imbCheck, txtSceneName, txtSceneNumber);
        }
        // Turns the numeric id into its resource name so the exception message shows which view
        // the layout lacks.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
