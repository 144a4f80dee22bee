/*
 * Binds the menu-item row layout, whose root is a ClipLayout, to two CustomImageView fields and
 * one CustomTextView field. inflate(inflater) delegates to the three-argument overload with no
 * parent. That overload inflates the layout and hands the root to bind. bind resolves the children
 * by ID in a fixed order and either returns a fully populated binding or throws.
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

public final class ListRowIpcMenuItemBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final CustomImageView imgDragThumb;

  @NonNull
  public final CustomImageView imgMenuIcon;

  @NonNull
  public final CustomTextView txtMenuName;

  public ListRowIpcMenuItemBinding(@NonNull ClipLayout rootView,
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
  public static ListRowIpcMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the returned root is detached and has no
    // container to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowIpcMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the row. When attachToParent is true the row is added
    // with addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_row_ipc_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowIpcMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order imgDragThumb, imgMenuIcon, txtMenuName. The first one that returns
    // null ends the block with id still set to that view's ID, so only the first missing view is
    // reported even if several are absent.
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

      // The cast throws ClassCastException if the layout's root is not a ClipLayout.
      return new ListRowIpcMenuItemBinding((ClipLayout) rootView, imgDragThumb, imgMenuIcon,
          txtMenuName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
