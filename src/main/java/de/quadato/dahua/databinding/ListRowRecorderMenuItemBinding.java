/*
 * Wraps the list_row_recorder_menu_item layout, a ClipLayout row with a drag-thumb image, a menu
 * icon and a menu-name text view, in final fields. inflate builds the tree, attaches it by hand
 * only on request, and passes the root to bind. bind resolves each child by id in a fixed order
 * and returns a binding only when none is missing; otherwise it throws, naming the missing id.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class ListRowRecorderMenuItemBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final CustomImageView imgDragThumb;

  @NonNull
  public final CustomImageView imgMenuIcon;

  @NonNull
  public final CustomTextView txtMenuName;

  public ListRowRecorderMenuItemBinding(@NonNull ClipLayout rootView,
      @NonNull CustomImageView imgDragThumb, @NonNull CustomImageView imgMenuIcon,
      @NonNull CustomTextView txtMenuName) {
    this.rootView = rootView;
    this.imgDragThumb = imgDragThumb;
    this.imgMenuIcon = imgMenuIcon;
    this.txtMenuName = txtMenuName;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    // Returns the ClipLayout cast in bind; it is never reassigned.
    return rootView;
  }

  @NonNull
  public static ListRowRecorderMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowRecorderMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. parent only supplies layout params, and attachToParent set to
    // true requires parent to be non-null for the addView below.
    View root = inflater.inflate(R.layout.list_row_recorder_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowRecorderMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to that view's id. If both imgMenuIcon and
    // txtMenuName are absent, only imgMenuIcon is reported, because the search stops at the first
    // failure.
    missingId: {
      id = R.id.imgDragThumb;
      CustomImageView imgDragThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgDragThumb == null) {
        break missingId;
      }

      id = R.id.imgMenuIcon;
      CustomImageView imgMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgMenuIcon == null) {
        break missingId;
      }

      id = R.id.txtMenuName;
      CustomTextView txtMenuName = ViewBindings.findChildViewById(rootView, id);
      if (txtMenuName == null) {
        break missingId;
      }

      // The ClipLayout cast happens only after every child is found. A root of another type that
      // still has all three children fails here with a ClassCastException.
      return new ListRowRecorderMenuItemBinding((ClipLayout) rootView, imgDragThumb, imgMenuIcon,
          txtMenuName);
    }
    // getResourceName maps the stored id to its resource name, which is appended to the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
