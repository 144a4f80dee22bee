/*
 * Holds typed references to the views of the wizard_page_4_host_adr_source layout: three Buttons,
 * a SnapScrollView, a CustomImageView and several LinearLayouts, under a LinearLayout root. Both
 * inflate methods inflate the layout and hand the root to bind. bind finds all eight child views
 * by id before it builds the object, and it throws an exception that names the first view it could
 * not find.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;

/**
 * 
 * View bindings for <code>wizard_page_4_host_adr_source.xml</code> layout.
 */
public final class WizardPage4HostAdrSourceBinding implements ViewBinding {
  /**
   * bind fills this field by casting the view it receives to LinearLayout, so a root of another
   * class fails with a ClassCastException after the child lookups.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnManual;

  @NonNull
  public final Button btnNetwork;

  @NonNull
  public final Button btnQRCode;

  @NonNull
  public final LinearLayout descriptionLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout networkConnection;

  @NonNull
  public final SnapScrollView ssvProfiles;

  /**
   * Only assigns the fields. The references are final and set once, so one binding always points
   * at the same view objects.
   */
  public WizardPage4HostAdrSourceBinding(@NonNull LinearLayout rootView, @NonNull Button btnManual,
      @NonNull Button btnNetwork, @NonNull Button btnQRCode,
      @NonNull LinearLayout descriptionLayout, @NonNull LinearLayout headerLayout,
      @NonNull CustomImageView imgTopSymbol, @NonNull LinearLayout networkConnection,
      @NonNull SnapScrollView ssvProfiles) {
    this.rootView = rootView;
    this.btnManual = btnManual;
    this.btnNetwork = btnNetwork;
    this.btnQRCode = btnQRCode;
    this.descriptionLayout = descriptionLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.networkConnection = networkConnection;
    this.ssvProfiles = ssvProfiles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage4HostAdrSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage4HostAdrSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so that the returned view is the layout root even when a parent
    // is given. The parent still supplies the layout params.
    View root = inflater.inflate(R.layout.wizard_page_4_host_adr_source, parent, false);
    // Attaching is done by hand after inflation, and it needs a non-null parent; a null parent
    // here throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage4HostAdrSourceBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, and only the first missing id is reported. If both
    // btnQRCode and ssvProfiles are absent, the message names btnQRCode.
    missingId: {
      id = R.id.btnManual;
      Button btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btnNetwork;
      Button btnNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnNetwork == null) {
        break missingId;
      }

      id = R.id.btnQRCode;
      Button btnQRCode = ViewBindings.findChildViewById(rootView, id);
      if (btnQRCode == null) {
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

      id = R.id.networkConnection;
      LinearLayout networkConnection = ViewBindings.findChildViewById(rootView, id);
      if (networkConnection == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      SnapScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      // All eight lookups succeeded, so every constructor argument is non-null.
      return new WizardPage4HostAdrSourceBinding((LinearLayout) rootView, btnManual, btnNetwork,
          btnQRCode, descriptionLayout, headerLayout, imgTopSymbol, networkConnection, ssvProfiles);
    }
    // id still holds the value set just before the failed lookup, and getResourceName converts it
    // into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
