/*
 * Holds typed references to the views of the camera_pw_screen layout, including a TextBox and a
 * PasswordBox side by side. Either inflate overload inflates the layout and passes its root to
 * bind. bind looks up ten child ids in a fixed order, casts the root to RelativeLayout and
 * constructs the instance. A missing id stops bind with a NullPointerException naming it, so a
 * built instance has every field set.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

/**
 * All fields are public final and set once, so the view references cannot be swapped after
 * construction.
 */
public final class CameraPwScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SnapScrollView camerasScrollView;

  @NonNull
  public final LinearLayout editCameraLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final LinearLayout scrollContent;

  /**
   * PasswordBox, paired with the TextBox txbUser below; bind requires both.
   */
  @NonNull
  public final PasswordBox txbPassw;

  @NonNull
  public final TextBox txbUser;

  @NonNull
  public final CustomTextView txtHeaderPassw;

  @NonNull
  public final CustomTextView txtHeaderUser;

  /**
   * Assigns without checks; the annotations do not enforce non-null, so bind is the path that
   * guarantees every view exists.
   */
  public CameraPwScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull SnapScrollView camerasScrollView, @NonNull LinearLayout editCameraLayout,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout naviLayout, @NonNull LinearLayout scrollContent,
      @NonNull PasswordBox txbPassw, @NonNull TextBox txbUser,
      @NonNull CustomTextView txtHeaderPassw, @NonNull CustomTextView txtHeaderUser) {
    this.rootView = rootView;
    this.camerasScrollView = camerasScrollView;
    this.editCameraLayout = editCameraLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.scrollContent = scrollContent;
    this.txbPassw = txbPassw;
    this.txbUser = txbUser;
    this.txtHeaderPassw = txtHeaderPassw;
    this.txtHeaderUser = txtHeaderUser;
  }

  /**
   * Gives callers the root as RelativeLayout rather than the View that ViewBinding declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attachment, so the root has no
   * parent-derived LayoutParams.
   */
  @NonNull
  public static CameraPwScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraPwScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the add happens only in the explicit branch below, and only
    // after the parent has supplied LayoutParams.
    View root = inflater.inflate(R.layout.camera_pw_screen, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView. The add
    // also happens before bind, so a later missing-id error leaves the root attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPwScreenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each check breaks out with id still set to the failing lookup. Of several missing views,
    // only the first in this order, camerasScrollView through txtHeaderUser, is reported.
    missingId: {
      id = R.id.camerasScrollView;
      SnapScrollView camerasScrollView = ViewBindings.findChildViewById(rootView, id);
      if (camerasScrollView == null) {
        break missingId;
      }

      id = R.id.editCameraLayout;
      LinearLayout editCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (editCameraLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.txbPassw;
      PasswordBox txbPassw = ViewBindings.findChildViewById(rootView, id);
      if (txbPassw == null) {
        break missingId;
      }

      id = R.id.txbUser;
      TextBox txbUser = ViewBindings.findChildViewById(rootView, id);
      if (txbUser == null) {
        break missingId;
      }

      id = R.id.txtHeaderPassw;
      CustomTextView txtHeaderPassw = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPassw == null) {
        break missingId;
      }

      id = R.id.txtHeaderUser;
      CustomTextView txtHeaderUser = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderUser == null) {
        break missingId;
      }

      // Runs only when all ten lookups succeed. The cast then fails with a ClassCastException if
      // the root is not a RelativeLayout.
      return new CameraPwScreenBinding((RelativeLayout) rootView, camerasScrollView,
          editCameraLayout, headerLayout, imgTopSymbol, naviLayout, scrollContent, txbPassw, txbUser,
          txtHeaderPassw, txtHeaderUser);
    }
    // Converts the numeric id to its package:type/entry name. For example, a missing txbUser
    // reports a name ending in id/txbUser.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need not declare it, but an incomplete layout crashes the
    // caller unless it is caught.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
