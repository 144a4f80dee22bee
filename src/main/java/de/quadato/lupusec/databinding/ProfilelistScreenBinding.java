/*
 * Holds typed references to the child views of the profile list layout so callers need not look
 * each one up by id. inflate builds the view tree from R.layout.profilelist_screen, attaches it to
 * a parent if asked, and hands the root to bind. bind can also be called on a view that is already
 * inflated. bind finds all ten child views beneath the root before it calls the constructor, so a
 * binding that is returned never holds a null view.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;

public final class ProfilelistScreenBinding implements ViewBinding {
  /**
   * Root of the layout: the view passed to bind, cast to RelativeLayout, and returned unchanged by
   * getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BottomMenuView bottomMenuView;

  @NonNull
  public final Button btnClearCache;

  @NonNull
  public final LinearLayout descriptionLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout profilesScrollContent;

  @NonNull
  public final LinearLayout profilesTile;

  @NonNull
  public final SnapScrollView ssvProfiles;

  @NonNull
  public final CustomTextView title;

  @NonNull
  public final CustomTextView txtOsAbi;

  @NonNull
  public final CustomTextView versionCode;

  /**
   * The constructor only assigns fields and does no lookup or null check of its own, so a caller
   * other than bind must pass views that belong to this layout.
   */
  public ProfilelistScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomMenuView bottomMenuView, @NonNull Button btnClearCache,
      @NonNull LinearLayout descriptionLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull LinearLayout profilesScrollContent, @NonNull LinearLayout profilesTile,
      @NonNull SnapScrollView ssvProfiles, @NonNull CustomTextView title,
      @NonNull CustomTextView txtOsAbi, @NonNull CustomTextView versionCode) {
    this.rootView = rootView;
    this.bottomMenuView = bottomMenuView;
    this.btnClearCache = btnClearCache;
    this.descriptionLayout = descriptionLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.profilesScrollContent = profilesScrollContent;
    this.profilesTile = profilesTile;
    this.ssvProfiles = ssvProfiles;
    this.title = title;
    this.txtOsAbi = txtOsAbi;
    this.versionCode = versionCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfilelistScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfilelistScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from parent without
    // adding the view. Attaching separately below means bind always receives the layout's own
    // root; with true, the inflater would return parent instead.
    View root = inflater.inflate(R.layout.profilelist_screen, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfilelistScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // with its id so the error below can name it.
    int id;
    missingId: {
      id = R.id.bottomMenuView;
      BottomMenuView bottomMenuView = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuView == null) {
        break missingId;
      }

      id = R.id.btnClearCache;
      Button btnClearCache = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCache == null) {
        break missingId;
      }

      id = R.id.descriptionLayout;
      LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.profilesScrollContent;
      LinearLayout profilesScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (profilesScrollContent == null) {
        break missingId;
      }

      id = R.id.profilesTile;
      LinearLayout profilesTile = ViewBindings.findChildViewById(rootView, id);
      if (profilesTile == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      SnapScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      id = R.id.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtOsAbi;
      CustomTextView txtOsAbi = ViewBindings.findChildViewById(rootView, id);
      if (txtOsAbi == null) {
        break missingId;
      }

      id = R.id.versionCode;
      CustomTextView versionCode = ViewBindings.findChildViewById(rootView, id);
      if (versionCode == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. rootView must itself be a RelativeLayout, or
      // the cast throws ClassCastException.
      return new ProfilelistScreenBinding((RelativeLayout) rootView, bottomMenuView, btnClearCache,
          descriptionLayout, imgTopSymbol, profilesScrollContent, profilesTile, ssvProfiles, title,
          txtOsAbi, versionCode);
    }
    // For example, if the first three views are found but imgTopSymbol is not, id still holds
    // R.id.imgTopSymbol. getResourceName turns it into a name of the form package:id/imgTopSymbol
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
