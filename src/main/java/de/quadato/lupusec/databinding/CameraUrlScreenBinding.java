/*
 * Holds typed references to the views of the camera_url_screen layout so screen code can reach
 * them without its own id lookups. Both inflate overloads produce a root view and pass it to bind,
 * and bind may also be called on a view inflated elsewhere. bind resolves nine children by id in a
 * fixed order and builds the object only when every one was found; otherwise it throws. The root
 * must be a RelativeLayout because bind casts it to one. All fields are final and set once in the
 * constructor, so an instance never changes.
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

public final class CameraUrlScreenBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to RelativeLayout only after all nine lookups
   * succeed, so a root of another class throws ClassCastException rather than the missing-view
   * error.
   */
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

  @NonNull
  public final TextBox txbUrl;

  @NonNull
  public final CustomTextView txtError;

  @NonNull
  public final CustomTextView txtHeaderUrl;

  /**
   * Stores the views without checking them; bind is the path that guarantees each one was found
   * before this runs.
   */
  public CameraUrlScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull SnapScrollView camerasScrollView, @NonNull LinearLayout editCameraLayout,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout naviLayout, @NonNull LinearLayout scrollContent,
      @NonNull TextBox txbUrl, @NonNull CustomTextView txtError,
      @NonNull CustomTextView txtHeaderUrl) {
    this.rootView = rootView;
    this.camerasScrollView = camerasScrollView;
    this.editCameraLayout = editCameraLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.scrollContent = scrollContent;
    this.txbUrl = txbUrl;
    this.txtError = txtError;
    this.txtHeaderUrl = txtHeaderUrl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraUrlScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraUrlScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than the parent,
    // which is the view bind needs. The parent only supplies layout params, and addView below
    // attaches the view when asked.
    View root = inflater.inflate(R.layout.camera_url_screen, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true; a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraUrlScreenBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.camerasScrollView;
      // Lookup order decides which id is reported when several views are absent: if both
      // headerLayout and txtError are missing, the message names headerLayout.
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

      id = R.id.txbUrl;
      TextBox txbUrl = ViewBindings.findChildViewById(rootView, id);
      if (txbUrl == null) {
        break missingId;
      }

      id = R.id.txtError;
      CustomTextView txtError = ViewBindings.findChildViewById(rootView, id);
      if (txtError == null) {
        break missingId;
      }

      id = R.id.txtHeaderUrl;
      CustomTextView txtHeaderUrl = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderUrl == null) {
        break missingId;
      }

      return new CameraUrlScreenBinding((RelativeLayout) rootView, camerasScrollView,
          editCameraLayout, headerLayout, imgTopSymbol, naviLayout, scrollContent, txbUrl, txtError,
          txtHeaderUrl);
    }
    // The numeric id becomes its resource name, for example "de.quadato.lupusec:id/txbUrl", so the
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
