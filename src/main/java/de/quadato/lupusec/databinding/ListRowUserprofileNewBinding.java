/*
 * Wraps the new-profile row in typed references to its button layout and name text. inflate builds
 * the layout with a RelativeLayout root, and bind looks up both views by id, throwing with the
 * resource name of the first one missing.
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

public final class ListRowUserprofileNewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final CustomTextView txtName;

  public ListRowUserprofileNewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearButtonLayout btlRow, @NonNull CustomTextView txtName) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowUserprofileNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowUserprofileNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is added after inflation, not by the inflater; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_row_userprofile_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowUserprofileNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // btlRow is checked before txtName, so if both are absent the message names btlRow.
      id = R.id.btlRow;
      LinearButtonLayout btlRow = ViewBindings.findChildViewById(rootView, id);
      if (btlRow == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new ListRowUserprofileNewBinding((RelativeLayout) rootView, btlRow, txtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
