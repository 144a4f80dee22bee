/*
 * Holds typed references to the views of the camera_octet_view layout: a LinearLayout root plus
 * thirty-two child views in four groups of eight, numbered 1 to 8. Callers use inflate, which
 * builds the layout's view tree and hands its root to bind, or they call bind directly on an
 * existing tree. bind looks up every child id in a fixed order and constructs the object only when
 * all thirty-two are present. The first absent id ends the lookup with an exception that names it.
 * Once built, the object's fields never change.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.dahua.R;

/**
 * Immutable holder: every field is public final and is assigned once by the constructor, so a
 * binding always refers to the tree it was bound to. To refer to another tree, bind that tree
 * again.
 */
public final class CameraOctetViewBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the view it receives to LinearLayout,
   * so a layout whose root is any other type fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * btlCam1 to btlCam8 are LinearButtonLayout views found under the root by ids of the same names.
   * The image groups below follow the same 1-to-8 numbering.
   */
  @NonNull
  public final LinearButtonLayout btlCam1;

  @NonNull
  public final LinearButtonLayout btlCam2;

  @NonNull
  public final LinearButtonLayout btlCam3;

  @NonNull
  public final LinearButtonLayout btlCam4;

  @NonNull
  public final LinearButtonLayout btlCam5;

  @NonNull
  public final LinearButtonLayout btlCam6;

  @NonNull
  public final LinearButtonLayout btlCam7;

  @NonNull
  public final LinearButtonLayout btlCam8;

  /**
   * imgAlarm1 to imgAlarm8 are CustomImageView children, each looked up by the id of the same
   * name.
   */
  @NonNull
  public final CustomImageView imgAlarm1;

  @NonNull
  public final CustomImageView imgAlarm2;

  @NonNull
  public final CustomImageView imgAlarm3;

  @NonNull
  public final CustomImageView imgAlarm4;

  @NonNull
  public final CustomImageView imgAlarm5;

  @NonNull
  public final CustomImageView imgAlarm6;

  @NonNull
  public final CustomImageView imgAlarm7;

  @NonNull
  public final CustomImageView imgAlarm8;

  /**
   * imgBack1 to imgBack8 are likewise found by ids of the same names.
   */
  @NonNull
  public final CustomImageView imgBack1;

  @NonNull
  public final CustomImageView imgBack2;

  @NonNull
  public final CustomImageView imgBack3;

  @NonNull
  public final CustomImageView imgBack4;

  @NonNull
  public final CustomImageView imgBack5;

  @NonNull
  public final CustomImageView imgBack6;

  @NonNull
  public final CustomImageView imgBack7;

  @NonNull
  public final CustomImageView imgBack8;

  /**
   * imgMotion1 to imgMotion8 are the last group bind looks up.
   */
  @NonNull
  public final CustomImageView imgMotion1;

  @NonNull
  public final CustomImageView imgMotion2;

  @NonNull
  public final CustomImageView imgMotion3;

  @NonNull
  public final CustomImageView imgMotion4;

  @NonNull
  public final CustomImageView imgMotion5;

  @NonNull
  public final CustomImageView imgMotion6;

  @NonNull
  public final CustomImageView imgMotion7;

  @NonNull
  public final CustomImageView imgMotion8;

  public CameraOctetViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearButtonLayout btlCam1, @NonNull LinearButtonLayout btlCam2,
      @NonNull LinearButtonLayout btlCam3, @NonNull LinearButtonLayout btlCam4,
      @NonNull LinearButtonLayout btlCam5, @NonNull LinearButtonLayout btlCam6,
      @NonNull LinearButtonLayout btlCam7, @NonNull LinearButtonLayout btlCam8,
      @NonNull CustomImageView imgAlarm1, @NonNull CustomImageView imgAlarm2,
      @NonNull CustomImageView imgAlarm3, @NonNull CustomImageView imgAlarm4,
      @NonNull CustomImageView imgAlarm5, @NonNull CustomImageView imgAlarm6,
      @NonNull CustomImageView imgAlarm7, @NonNull CustomImageView imgAlarm8,
      @NonNull CustomImageView imgBack1, @NonNull CustomImageView imgBack2,
      @NonNull CustomImageView imgBack3, @NonNull CustomImageView imgBack4,
      @NonNull CustomImageView imgBack5, @NonNull CustomImageView imgBack6,
      @NonNull CustomImageView imgBack7, @NonNull CustomImageView imgBack8,
      @NonNull CustomImageView imgMotion1, @NonNull CustomImageView imgMotion2,
      @NonNull CustomImageView imgMotion3, @NonNull CustomImageView imgMotion4,
      @NonNull CustomImageView imgMotion5, @NonNull CustomImageView imgMotion6,
      @NonNull CustomImageView imgMotion7, @NonNull CustomImageView imgMotion8) {
    this.rootView = rootView;
    this.btlCam1 = btlCam1;
    this.btlCam2 = btlCam2;
    this.btlCam3 = btlCam3;
    this.btlCam4 = btlCam4;
    this.btlCam5 = btlCam5;
    this.btlCam6 = btlCam6;
    this.btlCam7 = btlCam7;
    this.btlCam8 = btlCam8;
    this.imgAlarm1 = imgAlarm1;
    this.imgAlarm2 = imgAlarm2;
    this.imgAlarm3 = imgAlarm3;
    this.imgAlarm4 = imgAlarm4;
    this.imgAlarm5 = imgAlarm5;
    this.imgAlarm6 = imgAlarm6;
    this.imgAlarm7 = imgAlarm7;
    this.imgAlarm8 = imgAlarm8;
    this.imgBack1 = imgBack1;
    this.imgBack2 = imgBack2;
    this.imgBack3 = imgBack3;
    this.imgBack4 = imgBack4;
    this.imgBack5 = imgBack5;
    this.imgBack6 = imgBack6;
    this.imgBack7 = imgBack7;
    this.imgBack8 = imgBack8;
    this.imgMotion1 = imgMotion1;
    this.imgMotion2 = imgMotion2;
    this.imgMotion3 = imgMotion3;
    this.imgMotion4 = imgMotion4;
    this.imgMotion5 = imgMotion5;
    this.imgMotion6 = imgMotion6;
    this.imgMotion7 = imgMotion7;
    this.imgMotion8 = imgMotion8;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use layout methods without
   * a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere. The caller must add it to a view hierarchy itself.
   */
  @NonNull
  public static CameraOctetViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it.
   */
  @NonNull
  public static CameraOctetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from that container.
    // Passing false keeps the returned view as the layout's own root rather than the parent, which
    // is the view bind casts and searches.
    View root = inflater.inflate(R.layout.camera_octet_view, parent, false);
    if (attachToParent) {
      // addView appends the root as the last child of parent.
      parent.addView(root);
    }
    // A missing child id makes bind throw even after the root has already been added to parent.
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere. rootView must be this layout's LinearLayout root.
   */
  @NonNull
  public static CameraOctetViewBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the return and falls
    // through to the throw below. Only a full run of all thirty-two lookups reaches the
    // constructor.
    missingId: {
      // findChildViewById searches the views below rootView for the id and returns null when none
      // matches. Its generic result is cast to the declared type on assignment, so a view of
      // another class under this id throws ClassCastException here.
      id = R.id.btlCam1;
      LinearButtonLayout btlCam1 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam1 == null) {
        break missingId;
      }

      id = R.id.btlCam2;
      LinearButtonLayout btlCam2 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam2 == null) {
        break missingId;
      }

      id = R.id.btlCam3;
      LinearButtonLayout btlCam3 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam3 == null) {
        break missingId;
      }

      id = R.id.btlCam4;
      LinearButtonLayout btlCam4 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam4 == null) {
        break missingId;
      }

      id = R.id.btlCam5;
      LinearButtonLayout btlCam5 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam5 == null) {
        break missingId;
      }

      id = R.id.btlCam6;
      LinearButtonLayout btlCam6 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam6 == null) {
        break missingId;
      }

      id = R.id.btlCam7;
      LinearButtonLayout btlCam7 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam7 == null) {
        break missingId;
      }

      id = R.id.btlCam8;
      LinearButtonLayout btlCam8 = ViewBindings.findChildViewById(rootView, id);
      if (btlCam8 == null) {
        break missingId;
      }

      // The alarm, back and motion images use the same lookup. The order matters only for which id
      // a failure reports, because the first null stops the search.
      id = R.id.imgAlarm1;
      CustomImageView imgAlarm1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm1 == null) {
        break missingId;
      }

      id = R.id.imgAlarm2;
      CustomImageView imgAlarm2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm2 == null) {
        break missingId;
      }

      id = R.id.imgAlarm3;
      CustomImageView imgAlarm3 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm3 == null) {
        break missingId;
      }

      id = R.id.imgAlarm4;
      CustomImageView imgAlarm4 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm4 == null) {
        break missingId;
      }

      id = R.id.imgAlarm5;
      CustomImageView imgAlarm5 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm5 == null) {
        break missingId;
      }

      id = R.id.imgAlarm6;
      CustomImageView imgAlarm6 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm6 == null) {
        break missingId;
      }

      id = R.id.imgAlarm7;
      CustomImageView imgAlarm7 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm7 == null) {
        break missingId;
      }

      id = R.id.imgAlarm8;
      CustomImageView imgAlarm8 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm8 == null) {
        break missingId;
      }

      id = R.id.imgBack1;
      CustomImageView imgBack1 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack1 == null) {
        break missingId;
      }

      id = R.id.imgBack2;
      CustomImageView imgBack2 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack2 == null) {
        break missingId;
      }

      id = R.id.imgBack3;
      CustomImageView imgBack3 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack3 == null) {
        break missingId;
      }

      id = R.id.imgBack4;
      CustomImageView imgBack4 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack4 == null) {
        break missingId;
      }

      id = R.id.imgBack5;
      CustomImageView imgBack5 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack5 == null) {
        break missingId;
      }

      id = R.id.imgBack6;
      CustomImageView imgBack6 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack6 == null) {
        break missingId;
      }

      id = R.id.imgBack7;
      CustomImageView imgBack7 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack7 == null) {
        break missingId;
      }

      id = R.id.imgBack8;
      CustomImageView imgBack8 = ViewBindings.findChildViewById(rootView, id);
      if (imgBack8 == null) {
        break missingId;
      }

      id = R.id.imgMotion1;
      CustomImageView imgMotion1 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion1 == null) {
        break missingId;
      }

      id = R.id.imgMotion2;
      CustomImageView imgMotion2 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion2 == null) {
        break missingId;
      }

      id = R.id.imgMotion3;
      CustomImageView imgMotion3 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion3 == null) {
        break missingId;
      }

      id = R.id.imgMotion4;
      CustomImageView imgMotion4 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion4 == null) {
        break missingId;
      }

      id = R.id.imgMotion5;
      CustomImageView imgMotion5 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion5 == null) {
        break missingId;
      }

      id = R.id.imgMotion6;
      CustomImageView imgMotion6 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion6 == null) {
        break missingId;
      }

      id = R.id.imgMotion7;
      CustomImageView imgMotion7 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion7 == null) {
        break missingId;
      }

      id = R.id.imgMotion8;
      CustomImageView imgMotion8 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion8 == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so every argument is non-null. The root cast
      // happens last, after all the children were found.
      return new CameraOctetViewBinding((LinearLayout) rootView, btlCam1, btlCam2, btlCam3, btlCam4,
          btlCam5, btlCam6, btlCam7, btlCam8, imgAlarm1, imgAlarm2, imgAlarm3, imgAlarm4, imgAlarm5,
          imgAlarm6, imgAlarm7, imgAlarm8, imgBack1, imgBack2, imgBack3, imgBack4, imgBack5,
          imgBack6, imgBack7, imgBack8, imgMotion1, imgMotion2, imgMotion3, imgMotion4, imgMotion5,
          imgMotion6, imgMotion7, imgMotion8);
    }
    // Turns the numeric id into its resource name, in package:id/entry form. For example, if
    // btlCam1 and btlCam2 are found but btlCam3 is not, id still holds R.id.btlCam3, and that name
    // is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers are not forced to catch it. The message
    // carries the resource name for the log.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
