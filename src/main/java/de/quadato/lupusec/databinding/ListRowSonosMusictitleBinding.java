/*
 * Gives typed access to the views of a music title list row. inflate creates the tree from the
 * layout and passes its root to bind. bind looks up the cover image and three text views, reuses
 * the root itself as musictitleLayout, and either builds the binding or throws with the name of
 * the first missing id. Because the root is a RelativeButtonLayout, getRoot and musictitleLayout
 * return the same object.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowSonosMusictitleBinding implements ViewBinding {
  @NonNull
  public final RelativeButtonLayout rootView;

  @NonNull
  public final CustomImageView imgCover;

  @NonNull
  public final RelativeButtonLayout musictitleLayout;

  @NonNull
  public final CustomTextView txtAlbum;

  @NonNull
  public final CustomTextView txtCreator;

  @NonNull
  public final CustomTextView txtTitle;

  /**
   * Stores the references unchecked; when the binding comes from bind, rootView and
   * musictitleLayout are one instance.
   */
  public ListRowSonosMusictitleBinding(@NonNull RelativeButtonLayout rootView,
      @NonNull CustomImageView imgCover, @NonNull RelativeButtonLayout musictitleLayout,
      @NonNull CustomTextView txtAlbum, @NonNull CustomTextView txtCreator,
      @NonNull CustomTextView txtTitle) {
    this.rootView = rootView;
    this.imgCover = imgCover;
    this.musictitleLayout = musictitleLayout;
    this.txtAlbum = txtAlbum;
    this.txtCreator = txtCreator;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeButtonLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowSonosMusictitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowSonosMusictitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; attaching happens by hand below, so the
    // value returned here is the row root.
    View root = inflater.inflate(R.layout.list_row_sonos_musictitle, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowSonosMusictitleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.imgCover;
      CustomImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      // musictitleLayout gets no lookup and is taken as the root view itself. Because this cast
      // runs before the text lookups, a root of another type fails with ClassCastException even
      // when txtAlbum is also missing.
      RelativeButtonLayout musictitleLayout = (RelativeButtonLayout) rootView;

      id = R.id.txtAlbum;
      CustomTextView txtAlbum = ViewBindings.findChildViewById(rootView, id);
      if (txtAlbum == null) {
        break missingId;
      }

      id = R.id.txtCreator;
      CustomTextView txtCreator = ViewBindings.findChildViewById(rootView, id);
      if (txtCreator == null) {
        break missingId;
      }

      // Lookups happen in this order, so the first absent id decides the error; with txtAlbum and
      // txtTitle both missing, only txtAlbum is named.
      id = R.id.txtTitle;
      CustomTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ListRowSonosMusictitleBinding((RelativeButtonLayout) rootView, imgCover,
          musictitleLayout, txtAlbum, txtCreator, txtTitle);
    }
    // Reached only through a break, with id still holding the lookup that failed; it is resolved
    // to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
