/*
 * Binds the list_row_pss_group_details layout: it inflates the row, looks up its separator and
 * group entry text, and returns a binding that holds both views along with the root LinearLayout;
 * if either child is missing, construction fails with a NullPointerException naming that view's
 * id.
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

public final class ListRowPssGroupDetailsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View separator1;

  @NonNull
  public final CustomTextView txtGroupEntry;

  public ListRowPssGroupDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull View separator1, @NonNull CustomTextView txtGroupEntry) {
    this.rootView = rootView;
    this.separator1 = separator1;
    this.txtGroupEntry = txtGroupEntry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowPssGroupDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowPssGroupDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, then adds the view by hand, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_row_pss_group_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowPssGroupDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break leaves id holding the first missing view;
    // for example, if only txtGroupEntry is absent, the message names R.id.txtGroupEntry.
    missingId: {
      id = R.id.separator1;
      View separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.txtGroupEntry;
      CustomTextView txtGroupEntry = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupEntry == null) {
        break missingId;
      }

      // The cast assumes the bound view is a LinearLayout; any other root type fails here with
      // ClassCastException.
      return new ListRowPssGroupDetailsBinding((LinearLayout) rootView, separator1, txtGroupEntry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
