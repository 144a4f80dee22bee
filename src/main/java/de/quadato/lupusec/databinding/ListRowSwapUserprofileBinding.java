/*
 * Gives typed access to the views of the user profile row used for switching profiles. inflate
 * creates the tree from the layout and passes its root to bind. bind looks up each required child
 * in a fixed order, then either builds the binding or throws naming the first absent id. The
 * constructor only stores what bind found, and getRoot returns the ClipLayout root.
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

public final class ListRowSwapUserprofileBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  /**
   * Despite the btl prefix, this is typed as CustomImageView, and bind casts the view found under
   * btlSwapProfile to that type.
   */
  @NonNull
  public final CustomImageView btlSwapProfile;

  @NonNull
  public final View centerMarker;

  @NonNull
  public final CustomImageView imgProfile;

  @NonNull
  public final View seperator;

  @NonNull
  public final CustomTextView txtProfileDetails;

  @NonNull
  public final CustomTextView txtProfileName;

  @NonNull
  public final CustomTextView txtSeperator;

  /**
   * Stores the references without checking them; only bind guarantees that each one is non-null.
   */
  public ListRowSwapUserprofileBinding(@NonNull ClipLayout rootView,
      @NonNull CustomImageView btlSwapProfile, @NonNull View centerMarker,
      @NonNull CustomImageView imgProfile, @NonNull View seperator,
      @NonNull CustomTextView txtProfileDetails, @NonNull CustomTextView txtProfileName,
      @NonNull CustomTextView txtSeperator) {
    this.rootView = rootView;
    this.btlSwapProfile = btlSwapProfile;
    this.centerMarker = centerMarker;
    this.imgProfile = imgProfile;
    this.seperator = seperator;
    this.txtProfileDetails = txtProfileDetails;
    this.txtProfileName = txtProfileName;
    this.txtSeperator = txtSeperator;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the layout parameters on the row root are not built for any container.
   */
  @NonNull
  public static ListRowSwapUserprofileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowSwapUserprofileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; attaching happens below, so the
    // inflater returns the row root.
    View root = inflater.inflate(R.layout.list_row_swap_userprofile, parent, false);
    // Calls addView on parent, so parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView in the order shown, and the first miss ends it: with both seperator
   * and txtSeperator absent, the message names seperator.
   */
  @NonNull
  public static ListRowSwapUserprofileBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return, so the code after the block handles
    // only a failed lookup.
    missingId: {
      id = R.id.btlSwapProfile;
      // The variable's declared type drives the cast, so a view under this id that is not a
      // CustomImageView fails with ClassCastException rather than the missing-view message.
      CustomImageView btlSwapProfile = ViewBindings.findChildViewById(rootView, id);
      if (btlSwapProfile == null) {
        break missingId;
      }

      id = R.id.centerMarker;
      View centerMarker = ViewBindings.findChildViewById(rootView, id);
      if (centerMarker == null) {
        break missingId;
      }

      id = R.id.imgProfile;
      CustomImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.seperator;
      View seperator = ViewBindings.findChildViewById(rootView, id);
      if (seperator == null) {
        break missingId;
      }

      id = R.id.txtProfileDetails;
      CustomTextView txtProfileDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileDetails == null) {
        break missingId;
      }

      id = R.id.txtProfileName;
      CustomTextView txtProfileName = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileName == null) {
        break missingId;
      }

      id = R.id.txtSeperator;
      CustomTextView txtSeperator = ViewBindings.findChildViewById(rootView, id);
      if (txtSeperator == null) {
        break missingId;
      }

      // The root is cast to ClipLayout only after every child lookup has succeeded.
      return new ListRowSwapUserprofileBinding((ClipLayout) rootView, btlSwapProfile, centerMarker,
          imgProfile, seperator, txtProfileDetails, txtProfileName, txtSeperator);
    }
    // Converts the numeric id of the failed lookup into its resource name so the exception message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
