/*
 * Holds typed references to the views of the ipc_caps_screen layout so callers can reach them
 * without repeated lookups. Both inflate overloads build the view tree from
 * R.layout.ipc_caps_screen and hand it to bind. bind looks up each required child by ID and either
 * constructs the binding or throws, naming the first ID it could not find. All fields are final
 * and set once in the constructor, so a binding always reflects the tree it was built from.
 * getRoot returns the outer RelativeLayout for use as the screen's content view.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

public final class IpcCapsScreenBinding implements ViewBinding {
  /**
   * Set to the view passed to bind, cast to RelativeLayout, so the layout's top element must be a
   * RelativeLayout or bind fails with a ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final BusyLayout bulNetwork;

  @NonNull
  public final BusyLayout bulStorage;

  @NonNull
  public final BusyLayout bulSystem;

  @NonNull
  public final RelativeLayout networkLayout;

  @NonNull
  public final CustomImageView networkTopSymbol;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final RelativeLayout resetLayout;

  @NonNull
  public final CustomImageView resetTopSymbol;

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

  @NonNull
  public final CustomTextView txtResetHeader;

  /**
   * Stores the references without checking them; bind is the path that ensures each one is
   * non-null before calling this.
   */
  public IpcCapsScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button btnReset,
      @NonNull BusyLayout bulNetwork, @NonNull BusyLayout bulStorage, @NonNull BusyLayout bulSystem,
      @NonNull RelativeLayout networkLayout, @NonNull CustomImageView networkTopSymbol,
      @NonNull RelativeLayout normalLayout, @NonNull RelativeLayout resetLayout,
      @NonNull CustomImageView resetTopSymbol, @NonNull SnapScrollView ssvCaps,
      @NonNull RelativeLayout storageLayout, @NonNull CustomImageView storageTopSymbol,
      @NonNull RelativeLayout systemLayout, @NonNull CustomImageView systemTopSymbol,
      @NonNull TitleBarView titleBar, @NonNull CustomTextView txtResetHeader) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.bulNetwork = bulNetwork;
    this.bulStorage = bulStorage;
    this.bulSystem = bulSystem;
    this.networkLayout = networkLayout;
    this.networkTopSymbol = networkTopSymbol;
    this.normalLayout = normalLayout;
    this.resetLayout = resetLayout;
    this.resetTopSymbol = resetTopSymbol;
    this.ssvCaps = ssvCaps;
    this.storageLayout = storageLayout;
    this.storageTopSymbol = storageTopSymbol;
    this.systemLayout = systemLayout;
    this.systemTopSymbol = systemTopSymbol;
    this.titleBar = titleBar;
    this.txtResetHeader = txtResetHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root element's layout_* attributes, and the caller
   * must attach the returned root itself.
   */
  @NonNull
  public static IpcCapsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpcCapsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; passing parent still lets LayoutInflater build matching
    // LayoutParams from the XML. The view is added afterwards only on request, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.ipc_caps_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpcCapsScreenBinding bind(@NonNull View rootView) {
    // Holds the ID currently being checked, so the error path after the labeled block can report
    // which view was absent.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and falling through to the
    // exception below.
    missingId: {
      id = R.id.btnReset;
      // ViewBindings.findChildViewById searches the descendants of rootView and yields null when
      // no view has the ID.
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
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

      id = R.id.resetLayout;
      RelativeLayout resetLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetLayout == null) {
        break missingId;
      }

      id = R.id.resetTopSymbol;
      CustomImageView resetTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (resetTopSymbol == null) {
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

      id = R.id.txtResetHeader;
      CustomTextView txtResetHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtResetHeader == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned a view.
      return new IpcCapsScreenBinding((RelativeLayout) rootView, btnReset, bulNetwork, bulStorage,
          bulSystem, networkLayout, networkTopSymbol, normalLayout, resetLayout, resetTopSymbol,
          ssvCaps, storageLayout, storageTopSymbol, systemLayout, systemTopSymbol, titleBar,
          txtResetHeader);
    }
    // Turns the numeric ID into its full resource name, so the message reads like "…:id/btnReset"
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
