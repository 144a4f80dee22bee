/*
 * Inflates the list_row_profile_new layout and holds typed references to its RelativeLayout root,
 * a LinearButtonLayout and a CustomTextView. Both inflate overloads finish in bind. bind looks up
 * btlRow and then txtName, and throws a NullPointerException naming the first one absent.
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

public final class ListRowProfileNewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final CustomTextView txtName;

  public ListRowProfileNewBinding(@NonNull RelativeLayout rootView,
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
  public static ListRowProfileNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent means no layout params are generated for the root until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowProfileNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only guides the layout params here; attaching is done separately below, and
    // asking for it with a null parent throws at addView.
    View root = inflater.inflate(R.layout.list_row_profile_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowProfileNewBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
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

      // The root is cast to RelativeLayout; a layout whose root has another type throws
      // ClassCastException here.
      return new ListRowProfileNewBinding((RelativeLayout) rootView, btlRow, txtName);
    }
    // id holds R.id.btlRow or R.id.txtName, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
