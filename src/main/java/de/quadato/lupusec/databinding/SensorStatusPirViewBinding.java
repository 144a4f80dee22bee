/*
 * Binds the views of the sensor_status_pir_view layout, which holds four image buttons, an image
 * view, two nested layouts and five text views, to typed final fields. Layout inflation through
 * either inflate overload always finishes in bind, which can also be applied to an existing tree.
 * bind checks the twelve ids one after another and constructs the binding only when every one
 * resolves; the first unresolved id ends the process with an exception carrying that id's resource
 * name. The root must be a RelativeLayout, since bind casts it, and getRoot hands that same root
 * back.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

/**
 * All references are final and assigned once, so the binding never re-queries the tree after bind.
 */
public final class SensorStatusPirViewBinding implements ViewBinding {
  /**
   * The view the binding was built from, cast to RelativeLayout; getRoot returns exactly this
   * object.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton imbLeftImage;

  @NonNull
  public final AppCompatImageButton imbRequestImage;

  @NonNull
  public final AppCompatImageButton imbRightImage;

  @NonNull
  public final AppCompatImageButton imbShowImageFullscreen;

  @NonNull
  public final CustomImageView imgLastImage;

  @NonNull
  public final LinearLayout miniBar;

  @NonNull
  public final RelativeLayout pirLayout;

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

  /**
   * Copies the thirteen references into fields without checks; bind supplies only non-null views.
   */
  public SensorStatusPirViewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton imbLeftImage, @NonNull AppCompatImageButton imbRequestImage,
      @NonNull AppCompatImageButton imbRightImage,
      @NonNull AppCompatImageButton imbShowImageFullscreen, @NonNull CustomImageView imgLastImage,
      @NonNull LinearLayout miniBar, @NonNull RelativeLayout pirLayout,
      @NonNull CustomTextView txtActive, @NonNull CustomTextView txtArea,
      @NonNull CustomTextView txtDate, @NonNull CustomTextView txtName,
      @NonNull CustomTextView txtZone) {
    this.rootView = rootView;
    this.imbLeftImage = imbLeftImage;
    this.imbRequestImage = imbRequestImage;
    this.imbRightImage = imbRightImage;
    this.imbShowImageFullscreen = imbShowImageFullscreen;
    this.imgLastImage = imgLastImage;
    this.miniBar = miniBar;
    this.pirLayout = pirLayout;
    this.txtActive = txtActive;
    this.txtArea = txtArea;
    this.txtDate = txtDate;
    this.txtName = txtName;
    this.txtZone = txtZone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStatusPirViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent: the root is not attached, and its layout
    // parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusPirViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach because it would then return the parent, while bind must
    // be given the layout root; passing parent still lets the root's layout parameters match it.
    View root = inflater.inflate(R.layout.sensor_status_pir_view, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still fail at this point if the inflated layout lacks any of the twelve ids.
    return bind(root);
  }

  @NonNull
  public static SensorStatusPirViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null result breaks out of this block, skipping the constructor call, so control reaches
    // the throw with id naming the view just looked up.
    missingId: {
      // Checks follow field order, so if both imbLeftImage and txtZone are absent, imbLeftImage is
      // the one reported.
      id = R.id.imbLeftImage;
      AppCompatImageButton imbLeftImage = ViewBindings.findChildViewById(rootView, id);
      if (imbLeftImage == null) {
        break missingId;
      }

      id = R.id.imbRequestImage;
      AppCompatImageButton imbRequestImage = ViewBindings.findChildViewById(rootView, id);
      if (imbRequestImage == null) {
        break missingId;
      }

      id = R.id.imbRightImage;
      AppCompatImageButton imbRightImage = ViewBindings.findChildViewById(rootView, id);
      if (imbRightImage == null) {
        break missingId;
      }

      id = R.id.imbShowImageFullscreen;
      AppCompatImageButton imbShowImageFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (imbShowImageFullscreen == null) {
        break missingId;
      }

      id = R.id.imgLastImage;
      CustomImageView imgLastImage = ViewBindings.findChildViewById(rootView, id);
      if (imgLastImage == null) {
        break missingId;
      }

      id = R.id.miniBar;
      LinearLayout miniBar = ViewBindings.findChildViewById(rootView, id);
      if (miniBar == null) {
        break missingId;
      }

      // Nested RelativeLayout looked up inside the root; it is a separate view from rootView and
      // is resolved like every other child.
      id = R.id.pirLayout;
      RelativeLayout pirLayout = ViewBindings.findChildViewById(rootView, id);
      if (pirLayout == null) {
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

      // Runs only after every lookup has succeeded; the cast still throws ClassCastException if
      // the root is not a RelativeLayout.
      return new SensorStatusPirViewBinding((RelativeLayout) rootView, imbLeftImage, imbRequestImage,
          imbRightImage, imbShowImageFullscreen, imgLastImage, miniBar, pirLayout, txtActive,
          txtArea, txtDate, txtName, txtZone);
    }
    // Turns the failed id into its package:id/name form; for example, if every view through
    // imgLastImage is found but miniBar is not, the message ends in ":id/miniBar".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is always reported as a NullPointerException at bind time, so no partially
    // filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
