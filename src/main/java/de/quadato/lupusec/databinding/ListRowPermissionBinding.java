/*
 * Inflates the list_row_permission layout and holds typed references to its LinearLayout root, an
 * image button and two text views. Both inflate overloads end in bind. bind looks up each child by
 * id and either builds the binding or throws, naming the first view it could not find.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowPermissionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton imbEditPermission;

  @NonNull
  public final CustomTextView permissionName;

  @NonNull
  public final CustomTextView permissionStatus;

  public ListRowPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton imbEditPermission, @NonNull CustomTextView permissionName,
      @NonNull CustomTextView permissionStatus) {
    this.rootView = rootView;
    this.imbEditPermission = imbEditPermission;
    this.permissionName = permissionName;
    this.permissionStatus = permissionStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but attaching is left
    // to the next step; attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.list_row_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowPermissionBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.imbEditPermission;
      AppCompatImageButton imbEditPermission = ViewBindings.findChildViewById(rootView, id);
      if (imbEditPermission == null) {
        break missingId;
      }

      id = R.id.permissionName;
      CustomTextView permissionName = ViewBindings.findChildViewById(rootView, id);
      if (permissionName == null) {
        break missingId;
      }

      id = R.id.permissionStatus;
      CustomTextView permissionStatus = ViewBindings.findChildViewById(rootView, id);
      if (permissionStatus == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException even though
      // all three children were found.
      return new ListRowPermissionBinding((LinearLayout) rootView, imbEditPermission,
          permissionName, permissionStatus);
    }
    // getResourceName turns the failing id into its full resource name, so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
