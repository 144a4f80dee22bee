/*
 * Holds typed references to the views of the recorder_caps_screen layout, so callers need no
 * per-view lookups. Either inflate overload creates the layout and hands its root to bind. Bind
 * finds fifteen child views by id and passes them, with the root, to the constructor. A missing
 * view stops it with an exception naming that view's id. The camera, network, storage and system
 * areas each contribute a RelativeLayout, a CustomImageView and a BusyLayout, next to a title bar,
 * a SnapScrollView and a normal layout. Every reference is final, so the binding stays tied to the
 * one inflated tree.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

public final class RecorderCapsScreenBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the given view to RelativeLayout, so a layout whose
   * root is another type fails there with a ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulCamera;

  @NonNull
  public final BusyLayout bulNetwork;

  @NonNull
  public final BusyLayout bulStorage;

  @NonNull
  public final BusyLayout bulSystem;

  @NonNull
  public final RelativeLayout cameraLayout;

  @NonNull
  public final CustomImageView cameraTopSymbol;

  @NonNull
  public final RelativeLayout networkLayout;

  @NonNull
  public final CustomImageView networkTopSymbol;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final SnapScrollView ssvCaps;

  @NonNull
  public final RelativeLayout storageLayout;

  @NonNull
  public final CustomImageView storageTopSymbol;

  @NonNull
  public final RelativeLayout systemLayout;

  @NonNull
  public final CustomImageView systemTopSymbol;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * Stores the references as given without checking them; bind is the path that makes sure each
   * one was found before calling this.
   */
  public RecorderCapsScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulCamera,
      @NonNull BusyLayout bulNetwork, @NonNull BusyLayout bulStorage,
      @NonNull BusyLayout bulSystem, @NonNull RelativeLayout cameraLayout,
      @NonNull CustomImageView cameraTopSymbol, @NonNull RelativeLayout networkLayout,
      @NonNull CustomImageView networkTopSymbol, @NonNull RelativeLayout normalLayout,
      @NonNull SnapScrollView ssvCaps, @NonNull RelativeLayout storageLayout,
      @NonNull CustomImageView storageTopSymbol, @NonNull RelativeLayout systemLayout,
      @NonNull CustomImageView systemTopSymbol, @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.bulCamera = bulCamera;
    this.bulNetwork = bulNetwork;
    this.bulStorage = bulStorage;
    this.bulSystem = bulSystem;
    this.cameraLayout = cameraLayout;
    this.cameraTopSymbol = cameraTopSymbol;
    this.networkLayout = networkLayout;
    this.networkTopSymbol = networkTopSymbol;
    this.normalLayout = normalLayout;
    this.ssvCaps = ssvCaps;
    this.storageLayout = storageLayout;
    this.storageTopSymbol = storageTopSymbol;
    this.systemLayout = systemLayout;
    this.systemTopSymbol = systemTopSymbol;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root that was passed to bind, which is the view to place in an activity or
    // fragment.
    return rootView;
  }

  @NonNull
  public static RecorderCapsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout params from the XML are
    // not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderCapsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses parent to build layout params; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.recorder_caps_screen, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecorderCapsScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so it still holds the id of the view that failed after a
    // break.
    int id;
    // Each lookup sets id first and breaks out on null, so the first missing view in this fixed
    // order is the one reported, and later views are not searched.
    missingId: {
      id = R.id.bulCamera;
      BusyLayout bulCamera = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera == null) {
        break missingId;
      }

      id = R.id.bulNetwork;
      BusyLayout bulNetwork = ViewBindings.findChildViewById(rootView, id);
      if (bulNetwork == null) {
        break missingId;
      }

      id = R.id.bulStorage;
      BusyLayout bulStorage = ViewBindings.findChildViewById(rootView, id);
      if (bulStorage == null) {
        break missingId;
      }

      id = R.id.bulSystem;
      BusyLayout bulSystem = ViewBindings.findChildViewById(rootView, id);
      if (bulSystem == null) {
        break missingId;
      }

      id = R.id.cameraLayout;
      RelativeLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      id = R.id.cameraTopSymbol;
      CustomImageView cameraTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopSymbol == null) {
        break missingId;
      }

      id = R.id.networkLayout;
      RelativeLayout networkLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkLayout == null) {
        break missingId;
      }

      id = R.id.networkTopSymbol;
      CustomImageView networkTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (networkTopSymbol == null) {
        break missingId;
      }

      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      id = R.id.ssvCaps;
      SnapScrollView ssvCaps = ViewBindings.findChildViewById(rootView, id);
      if (ssvCaps == null) {
        break missingId;
      }

      id = R.id.storageLayout;
      RelativeLayout storageLayout = ViewBindings.findChildViewById(rootView, id);
      if (storageLayout == null) {
        break missingId;
      }

      id = R.id.storageTopSymbol;
      CustomImageView storageTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (storageTopSymbol == null) {
        break missingId;
      }

      id = R.id.systemLayout;
      RelativeLayout systemLayout = ViewBindings.findChildViewById(rootView, id);
      if (systemLayout == null) {
        break missingId;
      }

      id = R.id.systemTopSymbol;
      CustomImageView systemTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (systemTopSymbol == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded.
      return new RecorderCapsScreenBinding((RelativeLayout) rootView, bulCamera, bulNetwork,
          bulStorage, bulSystem, cameraLayout, cameraTopSymbol, networkLayout, networkTopSymbol,
          normalLayout, ssvCaps, storageLayout, storageTopSymbol, systemLayout, systemTopSymbol,
          titleBar);
    }
    // Turns the failing id into its full resource name; for example, if bulNetwork is absent, the
    // message ends with the package name followed by :id/bulNetwork.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
