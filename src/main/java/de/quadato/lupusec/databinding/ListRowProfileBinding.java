/*
 * Inflates the list_row_profile layout and holds typed references to its LinearLayout root, one
 * CustomImageView and one CustomTextView. The inflate overloads finish in bind. bind finds both
 * children by id, image first, and throws a NullPointerException naming the first absent one.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowProfileBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomImageView imgProfileEnabled;

  @NonNull
  public final CustomTextView txtProfileName;

  public ListRowProfileBinding(@NonNull LinearLayout rootView,
      @NonNull CustomImageView imgProfileEnabled, @NonNull CustomTextView txtProfileName) {
    this.rootView = rootView;
    this.imgProfileEnabled = imgProfileEnabled;
    this.txtProfileName = txtProfileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while deferring the attach lets the inflater build layout params for that
    // parent; addView below runs only when attachToParent is true, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.list_row_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowProfileBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.imgProfileEnabled;
      CustomImageView imgProfileEnabled = ViewBindings.findChildViewById(rootView, id);
      if (imgProfileEnabled == null) {
        break missingId;
      }

      id = R.id.txtProfileName;
      CustomTextView txtProfileName = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException even when both
      // children exist.
      return new ListRowProfileBinding((LinearLayout) rootView, imgProfileEnabled, txtProfileName);
    }
    // If both children are missing, id holds R.id.imgProfileEnabled, since the search stops at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
