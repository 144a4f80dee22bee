/*
 * Binds the cellview_camera layout to typed references for its eight child views under a
 * TileContainer root, so tile code can reach the video container, controls and labels without id
 * lookups. Both inflate overloads produce a root and pass it to bind. bind resolves the children
 * in declaration order and throws on the first one missing, so only a complete set reaches the
 * constructor. The object holds final references and does no work after construction.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

public final class CellviewCameraBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed as TileContainer because bind casts the supplied view to that
   * class.
   */
  @NonNull
  public final TileContainer rootView;

  @NonNull
  public final BusyLayout bulSwitching;

  @NonNull
  public final AppCompatButton camButton;

  @NonNull
  public final RelativeLayout camControlBar;

  @NonNull
  public final ImageButton imbCamLeft;

  @NonNull
  public final ImageButton imbCamRight;

  @NonNull
  public final CustomImageView imgCameraError;

  @NonNull
  public final DefaultVideoContainer tileCamContainer;

  @NonNull
  public final CustomTextView txtCamName;

  /**
   * Performs no checks of its own; bind is what guarantees each argument was found.
   */
  public CellviewCameraBinding(@NonNull TileContainer rootView, @NonNull BusyLayout bulSwitching,
      @NonNull AppCompatButton camButton, @NonNull RelativeLayout camControlBar,
      @NonNull ImageButton imbCamLeft, @NonNull ImageButton imbCamRight,
      @NonNull CustomImageView imgCameraError, @NonNull DefaultVideoContainer tileCamContainer,
      @NonNull CustomTextView txtCamName) {
    this.rootView = rootView;
    this.bulSwitching = bulSwitching;
    this.camButton = camButton;
    this.camControlBar = camControlBar;
    this.imbCamLeft = imbCamLeft;
    this.imbCamRight = imbCamRight;
    this.imgCameraError = imgCameraError;
    this.tileCamContainer = tileCamContainer;
    this.txtCamName = txtCamName;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static CellviewCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root carries no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the camera tile root itself even when a
    // parent is given. Returning the parent instead would hand bind the wrong view.
    View root = inflater.inflate(R.layout.cellview_camera, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewCameraBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bulSwitching;
      BusyLayout bulSwitching = ViewBindings.findChildViewById(rootView, id);
      if (bulSwitching == null) {
        break missingId;
      }

      id = R.id.camButton;
      AppCompatButton camButton = ViewBindings.findChildViewById(rootView, id);
      // If camButton is missing, the break leaves id set to R.id.camButton, and the six later
      // views are never searched for.
      if (camButton == null) {
        break missingId;
      }

      id = R.id.camControlBar;
      RelativeLayout camControlBar = ViewBindings.findChildViewById(rootView, id);
      if (camControlBar == null) {
        break missingId;
      }

      id = R.id.imbCamLeft;
      ImageButton imbCamLeft = ViewBindings.findChildViewById(rootView, id);
      if (imbCamLeft == null) {
        break missingId;
      }

      id = R.id.imbCamRight;
      ImageButton imbCamRight = ViewBindings.findChildViewById(rootView, id);
      if (imbCamRight == null) {
        break missingId;
      }

      id = R.id.imgCameraError;
      CustomImageView imgCameraError = ViewBindings.findChildViewById(rootView, id);
      if (imgCameraError == null) {
        break missingId;
      }

      id = R.id.tileCamContainer;
      DefaultVideoContainer tileCamContainer = ViewBindings.findChildViewById(rootView, id);
      if (tileCamContainer == null) {
        break missingId;
      }

      id = R.id.txtCamName;
      CustomTextView txtCamName = ViewBindings.findChildViewById(rootView, id);
      if (txtCamName == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the cast to TileContainer is the
      // last step that can still fail.
      return new CellviewCameraBinding((TileContainer) rootView, bulSwitching, camButton,
          camControlBar, imbCamLeft, imbCamRight, imgCameraError, tileCamContainer, txtCamName);
    }
    // Resolves the id to a name such as "de.quadato.lupusec:id/camButton" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
