/*
 * Wraps the list_row_recorder_channel_item layout, a ClipLayout row holding a drag-thumb image, a
 * Switch and a name text view, in final fields. inflate creates the tree without letting the
 * inflater attach it, adds it to parent by hand when asked, then calls bind. bind looks up the
 * three children by id and either returns a complete binding or throws, naming the first id it
 * could not find.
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
import de.quadato.common.views.switchview.Switch;
import de.quadato.dahua.R;

public final class ListRowRecorderChannelItemBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final CustomImageView imgDragThumb;

  @NonNull
  public final Switch swiVisibility;

  @NonNull
  public final CustomTextView txtName;

  public ListRowRecorderChannelItemBinding(@NonNull ClipLayout rootView,
      @NonNull CustomImageView imgDragThumb, @NonNull Switch swiVisibility,
      @NonNull CustomTextView txtName) {
    this.rootView = rootView;
    this.imgDragThumb = imgDragThumb;
    this.swiVisibility = swiVisibility;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    // Returns the ClipLayout that bind cast from the view it was given.
    return rootView;
  }

  @NonNull
  public static ListRowRecorderChannelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowRecorderChannelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false resolves layout params for that container without
    // adding the view. The manual addView needs parent to be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.list_row_recorder_channel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowRecorderChannelItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order (imgDragThumb, swiVisibility, txtName) decides which id the error names
    // when several are absent. The root is cast only at the return, after all three are found.
    missingId: {
      id = R.id.imgDragThumb;
      CustomImageView imgDragThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgDragThumb == null) {
        break missingId;
      }

      id = R.id.swiVisibility;
      Switch swiVisibility = ViewBindings.findChildViewById(rootView, id);
      if (swiVisibility == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new ListRowRecorderChannelItemBinding((ClipLayout) rootView, imgDragThumb,
          swiVisibility, txtName);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
