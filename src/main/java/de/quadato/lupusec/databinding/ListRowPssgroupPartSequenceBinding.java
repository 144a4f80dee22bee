/*
 * Binds a row whose LinearLayout root holds a TimeBar and a text view, both found by id. inflate
 * creates the row detached, adds it to the parent if asked, and calls bind. bind looks up each
 * child in turn and throws a NullPointerException naming the first one that is absent.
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
import de.quadato.lupusec.views.timebar.TimeBar;

public final class ListRowPssgroupPartSequenceBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TimeBar tibSequence;

    @NonNull
    public final CustomTextView txtTime;

    public ListRowPssgroupPartSequenceBinding(@NonNull LinearLayout rootView,
            @NonNull TimeBar tibSequence, @NonNull CustomTextView txtTime) {
        this.rootView = rootView;
        this.tibSequence = tibSequence;
        this.txtTime = txtTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListRowPssgroupPartSequenceBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the row is inflated without parent layout parameters and left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowPssgroupPartSequenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching separately keeps the returned view the row itself; attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.list_row_pssgroup_part_sequence, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowPssgroupPartSequenceBinding bind(@NonNull View rootView) {
        // id always holds the id being searched, so when a lookup fails and breaks out of the
        // labeled block, the message names that id. For example, if tibSequence is found but
        // txtTime is not, the message gives the resource name of txtTime.
        int id;
        missingId: {
            id = R.id.tibSequence;
            TimeBar tibSequence = ViewBindings.findChildViewById(rootView, id);
            if (tibSequence == null) {
                break missingId;
            }

            id = R.id.txtTime;
            CustomTextView txtTime = ViewBindings.findChildViewById(rootView, id);
            if (txtTime == null) {
                break missingId;
            }

            // Reaching this line means both children exist; the root is then cast to LinearLayout.
            return new ListRowPssgroupPartSequenceBinding((LinearLayout) rootView, tibSequence,
                    txtTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
