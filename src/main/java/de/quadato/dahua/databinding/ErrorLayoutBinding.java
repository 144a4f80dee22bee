/*
 * Holds typed references to the error_layout tree: a RelativeLayout root and its one text child.
 * inflate builds the tree and passes the root to bind, which finds the text view by id or throws.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class ErrorLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomTextView txtErrorText;

  public ErrorLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomTextView txtErrorText) {
    this.rootView = rootView;
    this.txtErrorText = txtErrorText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. The root is added to it separately, and only
    // when attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one required child, any failure reports the resource name of txtErrorText.
      id = R.id.txtErrorText;
      CustomTextView txtErrorText = ViewBindings.findChildViewById(rootView, id);
      if (txtErrorText == null) {
        break missingId;
      }

      // Casting to RelativeLayout fails with ClassCastException if the layout root is of another
      // type.
      return new ErrorLayoutBinding((RelativeLayout) rootView, txtErrorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
