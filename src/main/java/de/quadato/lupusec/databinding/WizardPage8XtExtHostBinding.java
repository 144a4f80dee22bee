/*
 * Wraps the wizard host page layout in a typed holder. inflate loads the layout and hands its root
 * to bind, which looks up nine required child views by ID and passes them, with the root, to the
 * constructor. Lookup stops at the first missing view and throws, so a binding returned from bind
 * has every field set. The holder keeps no state beyond these final view references.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

public final class WizardPage8XtExtHostBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, cast to RelativeLayout; getRoot returns it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final Button btnSkipNext;

  @NonNull
  public final TextBox edtDDNS;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final RelativeLayout hostLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final ScrollView ssvProfiles;

  @NonNull
  public final CustomTextView txtHeaderHost;

  /**
   * Stores the views as given and checks nothing, so direct callers must supply non-null views
   * themselves.
   */
  public WizardPage8XtExtHostBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCreate,
      @NonNull Button btnSkipNext, @NonNull TextBox edtDDNS, @NonNull LinearLayout headerLayout,
      @NonNull RelativeLayout hostLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout naviLayout, @NonNull ScrollView ssvProfiles,
      @NonNull CustomTextView txtHeaderHost) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.btnSkipNext = btnSkipNext;
    this.edtDDNS = edtDDNS;
    this.headerLayout = headerLayout;
    this.hostLayout = hostLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.ssvProfiles = ssvProfiles;
    this.txtHeaderHost = txtHeaderHost;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage8XtExtHostBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage8XtExtHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters suited to it, while false keeps it
    // from attaching; attaching happens below only on request.
    View root = inflater.inflate(R.layout.wizard_page_8_xt_ext_host, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    // A missing required ID makes bind throw after inflation, by which point an attached root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static WizardPage8XtExtHostBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the failing ID; for
    // example, if btnCreate and btnSkipNext are found but edtDDNS is not, id equals R.id.edtDDNS
    // on exit.
    missingId: {
      id = R.id.btnCreate;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btnSkipNext;
      Button btnSkipNext = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipNext == null) {
        break missingId;
      }

      id = R.id.edtDDNS;
      TextBox edtDDNS = ViewBindings.findChildViewById(rootView, id);
      if (edtDDNS == null) {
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

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      ScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      id = R.id.txtHeaderHost;
      CustomTextView txtHeaderHost = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderHost == null) {
        break missingId;
      }

      // Assumes the layout root is a RelativeLayout; any other root type fails here with
      // ClassCastException instead of the missing-view error.
      return new WizardPage8XtExtHostBinding((RelativeLayout) rootView, btnCreate, btnSkipNext,
          edtDDNS, headerLayout, hostLayout, imgTopSymbol, naviLayout, ssvProfiles, txtHeaderHost);
    }
    // Converts the numeric ID into its package-qualified resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
