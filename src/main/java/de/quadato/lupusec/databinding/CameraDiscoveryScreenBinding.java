/*
 * Gives typed access to the six named child views of the camera discovery layout. Both inflate
 * methods create the layout and hand its root to bind. bind looks up each child by ID in turn and
 * either builds the binding from all six or throws, naming the first one that is missing. getRoot
 * returns the LinearLayout root stored alongside them.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;

public final class CameraDiscoveryScreenBinding implements ViewBinding {
  /**
   * bind casts the incoming root to LinearLayout, so this layout's top-level view has to be a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BusyLayout busyLayout;

  @NonNull
  public final LinearLayout descriptionLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final ScrollView scrollView;

  public CameraDiscoveryScreenBinding(@NonNull LinearLayout rootView,
      @NonNull BusyLayout busyLayout, @NonNull LinearLayout descriptionLayout,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull LinearLayout scrollContent, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.busyLayout = busyLayout;
    this.descriptionLayout = descriptionLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.scrollContent = scrollContent;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraDiscoveryScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraDiscoveryScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout params, so inflate returns the layout's own root. When
    // attachToParent is true, the parent must be non-null, because the view is added to it by an
    // explicit call.
    View root = inflater.inflate(R.layout.camera_discovery_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraDiscoveryScreenBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id still set to that view's ID, skipping the
    // remaining checks.
    missingId: {
      id = R.id.busyLayout;
      BusyLayout busyLayout = ViewBindings.findChildViewById(rootView, id);
      if (busyLayout == null) {
        break missingId;
      }

      id = R.id.descriptionLayout;
      LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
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

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Only reached after all six lookups succeed, with the arguments in constructor order.
      return new CameraDiscoveryScreenBinding((LinearLayout) rootView, busyLayout,
          descriptionLayout, headerLayout, imgTopSymbol, scrollContent, scrollView);
    }
    // Converts the failed ID to its resource name for the exception message. For example, a layout
    // missing scrollView produces a message ending in that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
