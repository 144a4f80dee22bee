/*
 * Holds typed references to the views of the wizard_page_4_host_adr_manual layout, under a
 * RelativeLayout root. A caller gets an instance in one of two ways: through one of the two
 * inflate methods, which both end in bind, or by passing an already inflated view straight to
 * bind. bind looks up all eleven child views before it calls the constructor. As a result, a
 * returned binding never holds a null view, and the first id that cannot be found stops the
 * process with an exception instead.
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

/**
 * 
 * View bindings for <code>wizard_page_4_host_adr_manual.xml</code> layout.
 */
public final class WizardPage4HostAdrManualBinding implements ViewBinding {
  /**
   * The root of the layout. bind casts the view it receives to RelativeLayout only after all child
   * lookups succeed, so a root of another type fails with a ClassCastException at that point.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextBox edtHost;

  @NonNull
  public final TextBox edtPort;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RelativeLayout hostLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout manualHostLayout;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final RelativeLayout portLayout;

  @NonNull
  public final SnapScrollView ssvProfiles;

  @NonNull
  public final CustomTextView txtHeaderHost;

  @NonNull
  public final CustomTextView txtHeaderPort;

  /**
   * Stores the given views exactly as passed, with no lookup or check. Any caller other than bind
   * must itself supply non-null views that belong to one layout.
   */
  public WizardPage4HostAdrManualBinding(@NonNull RelativeLayout rootView,
      @NonNull TextBox edtHost, @NonNull TextBox edtPort, @NonNull LinearLayout headerLayout,
      @NonNull RelativeLayout hostLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull LinearLayout manualHostLayout, @NonNull RelativeLayout naviLayout,
      @NonNull RelativeLayout portLayout, @NonNull SnapScrollView ssvProfiles,
      @NonNull CustomTextView txtHeaderHost, @NonNull CustomTextView txtHeaderPort) {
    this.rootView = rootView;
    this.edtHost = edtHost;
    this.edtPort = edtPort;
    this.headerLayout = headerLayout;
    this.hostLayout = hostLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.manualHostLayout = manualHostLayout;
    this.naviLayout = naviLayout;
    this.portLayout = portLayout;
    this.ssvProfiles = ssvProfiles;
    this.txtHeaderHost = txtHeaderHost;
    this.txtHeaderPort = txtHeaderPort;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage4HostAdrManualBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage4HostAdrManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching even when attachToParent is true. The inflater still uses parent
    // to build the root's layout params and returns the layout root itself, not the parent, so
    // bind always receives the right view.
    View root = inflater.inflate(R.layout.wizard_page_4_host_adr_manual, parent, false);
    // If attachToParent is true and parent is null, the call to addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage4HostAdrManualBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the labeled block it still names the
    // view that was not found.
    int id;
    // Each lookup searches below rootView. The first null result leaves the block and skips every
    // later lookup and the constructor.
    missingId: {
      id = R.id.edtHost;
      TextBox edtHost = ViewBindings.findChildViewById(rootView, id);
      if (edtHost == null) {
        break missingId;
      }

      id = R.id.edtPort;
      TextBox edtPort = ViewBindings.findChildViewById(rootView, id);
      if (edtPort == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.hostLayout;
      RelativeLayout hostLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostLayout == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.manualHostLayout;
      LinearLayout manualHostLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualHostLayout == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.portLayout;
      RelativeLayout portLayout = ViewBindings.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      SnapScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      id = R.id.txtHeaderHost;
      CustomTextView txtHeaderHost = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderHost == null) {
        break missingId;
      }

      id = R.id.txtHeaderPort;
      CustomTextView txtHeaderPort = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPort == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view.
      return new WizardPage4HostAdrManualBinding((RelativeLayout) rootView, edtHost, edtPort,
          headerLayout, hostLayout, imgTopSymbol, manualHostLayout, naviLayout, portLayout,
          ssvProfiles, txtHeaderHost, txtHeaderPort);
    }
    // Turns the failing id into its full resource name. For example, if edtHost and edtPort are
    // found but headerLayout is not, id still holds R.id.headerLayout, and the message ends with
    // that name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
