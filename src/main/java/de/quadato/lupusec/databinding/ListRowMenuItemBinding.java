/*
 * Wraps a menu row: a ClipLayout root holding a drag-thumb image, a menu icon and the menu name
 * text. inflate builds list_row_menu_item and passes its root to bind. bind looks up all three
 * children by id, returning a binding when every one exists or throwing with the first missing
 * id's resource name.
 */
package de.quadato.lupusec.databinding;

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
import de.quadato.lupusec.R;

public final class ListRowMenuItemBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final CustomImageView imgDragThumb;

  @NonNull
  public final CustomImageView imgMenuIcon;

  @NonNull
  public final CustomTextView txtMenuName;

  public ListRowMenuItemBinding(@NonNull ClipLayout rootView,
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
    return rootView;
  }

  @NonNull
  public static ListRowMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach disabled and adds the view afterwards, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_row_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowMenuItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id.
    int id;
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

      // The root must be a ClipLayout for this cast to work.
      return new ListRowMenuItemBinding((ClipLayout) rootView, imgDragThumb, imgMenuIcon,
          txtMenuName);
    }
    // id holds the last lookup attempted, which is the one that broke out, so the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
