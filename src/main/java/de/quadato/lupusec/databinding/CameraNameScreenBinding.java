/*
 * Holds typed references to the views of the camera_name_screen layout. The inflate overloads
 * inflate that layout and pass its root to bind, which looks up seven child ids in order, casts
 * the root to RelativeLayout and builds the instance. The first id not found ends in a
 * NullPointerException naming it, so every field of a built instance is set.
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
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

public final class CameraNameScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SnapScrollView camerasScrollView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final LinearLayout scrollContent;

  /**
   * The only TextBox in this binding; bind requires it like every other child.
   */
  @NonNull
  public final TextBox txbName;

  @NonNull
  public final CustomTextView txtHeaderName;

  /**
   * Assigns without checks, so only bind guarantees that the references exist.
   */
  public CameraNameScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull SnapScrollView camerasScrollView, @NonNull LinearLayout headerLayout,
      @NonNull CustomImageView imgTopSymbol, @NonNull RelativeLayout naviLayout,
      @NonNull LinearLayout scrollContent, @NonNull TextBox txbName,
      @NonNull CustomTextView txtHeaderName) {
    this.rootView = rootView;
    this.camerasScrollView = camerasScrollView;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.scrollContent = scrollContent;
    this.txbName = txbName;
    this.txtHeaderName = txtHeaderName;
  }

  /**
   * Returns the constructor's RelativeLayout, typed narrower than ViewBinding's View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; the caller decides where the root goes.
   */
  @NonNull
  public static CameraNameScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraNameScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only shapes the root's LayoutParams. The add below
    // happens only when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.camera_name_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraNameScreenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is set before each lookup, so a break leaves it naming the view not found. For example, a
    // layout lacking txbName breaks with id equal to R.id.txbName after five lookups succeeded,
    // and txtHeaderName is never searched.
    missingId: {
      id = R.id.camerasScrollView;
      SnapScrollView camerasScrollView = ViewBindings.findChildViewById(rootView, id);
      if (camerasScrollView == null) {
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

      id = R.id.txbName;
      TextBox txbName = ViewBindings.findChildViewById(rootView, id);
      if (txbName == null) {
        break missingId;
      }

      id = R.id.txtHeaderName;
      CustomTextView txtHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderName == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views. A root of another type throws a
      // ClassCastException here instead.
      return new CameraNameScreenBinding((RelativeLayout) rootView, camerasScrollView,
          headerLayout, imgTopSymbol, naviLayout, scrollContent, txbName, txtHeaderName);
    }
    // getResourceName gives the package:type/entry form that the message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
