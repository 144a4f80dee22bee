/*
 * Binds the full view tree of R.layout.dialog_pir_images: four AppCompatImageButtons, a
 * ZoomImageView, four layouts and eight CustomTextViews, seventeen children beside the root. The
 * inflate overloads build the tree and call bind. bind resolves every child by id under the root
 * and either returns a binding whose public final fields expose them or throws naming the first id
 * not found. getRoot returns the root RelativeLayout that bind received.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.zoomimageview.ZoomImageView;
import de.quadato.lupusec.R;

public final class DialogPirImagesBinding implements ViewBinding {
  /**
   * The view bind received; getRoot returns this same object.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout areaLayout;

  @NonNull
  public final CustomTextView areaTitle;

  @NonNull
  public final LinearLayout descriptionLayout;

  @NonNull
  public final AppCompatImageButton imbDownloadImage;

  @NonNull
  public final AppCompatImageButton imbExitImageFullscreen;

  @NonNull
  public final AppCompatImageButton imbLeftImage;

  @NonNull
  public final AppCompatImageButton imbRightImage;

  /**
   * Typed as ZoomImageView, so a view with this id of another class makes the assignment in bind
   * fail with ClassCastException.
   */
  @NonNull
  public final ZoomImageView imgLastImage;

  /**
   * Looked up by its own id beneath the root, so it is a different RelativeLayout from rootLayout
   * even though both share a type.
   */
  @NonNull
  public final RelativeLayout overlay;

  @NonNull
  public final CustomTextView statusTitle;

  @NonNull
  public final CustomTextView txtActive;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final CustomTextView txtDate;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtZone;

  @NonNull
  public final LinearLayout zoneLayout;

  @NonNull
  public final CustomTextView zoneTitle;

  /**
   * The constructor stores its arguments without checks; bind is the path that ensures all
   * seventeen children were found under rootLayout.
   */
  public DialogPirImagesBinding(@NonNull RelativeLayout rootLayout,
      @NonNull LinearLayout areaLayout, @NonNull CustomTextView areaTitle,
      @NonNull LinearLayout descriptionLayout, @NonNull AppCompatImageButton imbDownloadImage,
      @NonNull AppCompatImageButton imbExitImageFullscreen,
      @NonNull AppCompatImageButton imbLeftImage, @NonNull AppCompatImageButton imbRightImage,
      @NonNull ZoomImageView imgLastImage, @NonNull RelativeLayout overlay,
      @NonNull CustomTextView statusTitle, @NonNull CustomTextView txtActive,
      @NonNull CustomTextView txtArea, @NonNull CustomTextView txtDate,
      @NonNull CustomTextView txtName, @NonNull CustomTextView txtZone,
      @NonNull LinearLayout zoneLayout, @NonNull CustomTextView zoneTitle) {
    this.rootLayout = rootLayout;
    this.areaLayout = areaLayout;
    this.areaTitle = areaTitle;
    this.descriptionLayout = descriptionLayout;
    this.imbDownloadImage = imbDownloadImage;
    this.imbExitImageFullscreen = imbExitImageFullscreen;
    this.imbLeftImage = imbLeftImage;
    this.imbRightImage = imbRightImage;
    this.imgLastImage = imgLastImage;
    this.overlay = overlay;
    this.statusTitle = statusTitle;
    this.txtActive = txtActive;
    this.txtArea = txtArea;
    this.txtDate = txtDate;
    this.txtName = txtName;
    this.txtZone = txtZone;
    this.zoneLayout = zoneLayout;
    this.zoneTitle = zoneTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogPirImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, giving a free-standing tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPirImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent, if any, only lends layout params; when
    // attachToParent is true the root is added explicitly, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_pir_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPirImagesBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the failure path after it can still read the id
    // that was last sought.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the field names and stop at the first miss: if
      // imgLastImage and txtDate were both absent, the break after imgLastImage skips txtDate, so
      // the message names only imgLastImage.
      id = R.id.areaLayout;
      LinearLayout areaLayout = ViewBindings.findChildViewById(rootView, id);
      if (areaLayout == null) {
        break missingId;
      }

      id = R.id.areaTitle;
      CustomTextView areaTitle = ViewBindings.findChildViewById(rootView, id);
      if (areaTitle == null) {
        break missingId;
      }

      id = R.id.descriptionLayout;
      LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.imbDownloadImage;
      AppCompatImageButton imbDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (imbDownloadImage == null) {
        break missingId;
      }

      id = R.id.imbExitImageFullscreen;
      AppCompatImageButton imbExitImageFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (imbExitImageFullscreen == null) {
        break missingId;
      }

      id = R.id.imbLeftImage;
      AppCompatImageButton imbLeftImage = ViewBindings.findChildViewById(rootView, id);
      if (imbLeftImage == null) {
        break missingId;
      }

      id = R.id.imbRightImage;
      AppCompatImageButton imbRightImage = ViewBindings.findChildViewById(rootView, id);
      if (imbRightImage == null) {
        break missingId;
      }

      id = R.id.imgLastImage;
      ZoomImageView imgLastImage = ViewBindings.findChildViewById(rootView, id);
      if (imgLastImage == null) {
        break missingId;
      }

      id = R.id.overlay;
      RelativeLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      CustomTextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.txtActive;
      CustomTextView txtActive = ViewBindings.findChildViewById(rootView, id);
      if (txtActive == null) {
        break missingId;
      }

      id = R.id.txtArea;
      CustomTextView txtArea = ViewBindings.findChildViewById(rootView, id);
      if (txtArea == null) {
        break missingId;
      }

      id = R.id.txtDate;
      CustomTextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtZone;
      CustomTextView txtZone = ViewBindings.findChildViewById(rootView, id);
      if (txtZone == null) {
        break missingId;
      }

      id = R.id.zoneLayout;
      LinearLayout zoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoneLayout == null) {
        break missingId;
      }

      id = R.id.zoneTitle;
      CustomTextView zoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (zoneTitle == null) {
        break missingId;
      }

      // Reached only when none of the seventeen lookups returned null; the cast requires rootView
      // itself to be a RelativeLayout.
      return new DialogPirImagesBinding((RelativeLayout) rootView, areaLayout, areaTitle,
          descriptionLayout, imbDownloadImage, imbExitImageFullscreen, imbLeftImage, imbRightImage,
          imgLastImage, overlay, statusTitle, txtActive, txtArea, txtDate, txtName, txtZone,
          zoneLayout, zoneTitle);
    }
    // The message carries the full resource name from getResourceName rather than the raw int, so
    // it reads as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
