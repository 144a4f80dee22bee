/*
 * Gives typed access to the views of a playlist list row. inflate creates the tree from the layout
 * and hands its root to bind, which finds the cover image and album text. bind reuses the root as
 * playlistLayout and throws with the name of whichever required id is missing first. getRoot and
 * playlistLayout return the same RelativeButtonLayout instance.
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

public final class ListRowSonosPlaylistBinding implements ViewBinding {
  @NonNull
  public final RelativeButtonLayout rootView;

  @NonNull
  public final CustomImageView imgCover;

  @NonNull
  public final RelativeButtonLayout playlistLayout;

  @NonNull
  public final CustomTextView txtAlbum;

  /**
   * Assigns the references unchecked; bind supplies the root twice, once as rootView and once as
   * playlistLayout.
   */
  public ListRowSonosPlaylistBinding(@NonNull RelativeButtonLayout rootView,
      @NonNull CustomImageView imgCover, @NonNull RelativeButtonLayout playlistLayout,
      @NonNull CustomTextView txtAlbum) {
    this.rootView = rootView;
    this.imgCover = imgCover;
    this.playlistLayout = playlistLayout;
    this.txtAlbum = txtAlbum;
  }

  @Override
  @NonNull
  public RelativeButtonLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowSonosPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowSonosPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, so the row root is what this returns; the parent
    // only shapes its layout parameters.
    View root = inflater.inflate(R.layout.list_row_sonos_playlist, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowSonosPlaylistBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.imgCover;
      CustomImageView imgCover = ViewBindings.findChildViewById(rootView, id);
      if (imgCover == null) {
        break missingId;
      }

      // No lookup for playlistLayout: it is the root, cast before txtAlbum is searched, so a root
      // of the wrong type fails with ClassCastException first.
      RelativeButtonLayout playlistLayout = (RelativeButtonLayout) rootView;

      id = R.id.txtAlbum;
      CustomTextView txtAlbum = ViewBindings.findChildViewById(rootView, id);
      if (txtAlbum == null) {
        break missingId;
      }

      return new ListRowSonosPlaylistBinding((RelativeButtonLayout) rootView, imgCover,
          playlistLayout, txtAlbum);
    }
    // id still holds the lookup that returned null, and it is turned into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
