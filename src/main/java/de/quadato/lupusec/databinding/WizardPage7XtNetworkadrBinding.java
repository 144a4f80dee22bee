/*
 * Holds typed references to the views of the wizard_page_7_xt_networkadr layout. These include two
 * radio buttons and a radio group, five IPTextBox fields with their header texts, and several
 * container layouts. inflate reads the layout resource and passes its root to bind. bind resolves
 * twenty-one children by ID in a fixed order and throws on the first that is absent. The root is
 * stored twice, as rootView and as wizardPage7, because bind takes it directly for both fields.
 * All fields are final and set only in the constructor.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.IPTextBox;
import de.quadato.lupusec.R;

public final class WizardPage7XtNetworkadrBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind sets it by casting the view it receives, so it refers to the same
   * object as wizardPage7.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adrIPLayout;

  @NonNull
  public final RelativeLayout dns1Container;

  @NonNull
  public final RelativeLayout dns2Container;

  @NonNull
  public final RelativeLayout gatewayLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout maskContainer;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final RadioButton radAuto;

  @NonNull
  public final RadioButton radManual;

  @NonNull
  public final RadioGroup rgpAuto;

  @NonNull
  public final IPTextBox txtAddress;

  @NonNull
  public final IPTextBox txtDns1;

  @NonNull
  public final IPTextBox txtDns2;

  @NonNull
  public final IPTextBox txtGateway;

  @NonNull
  public final CustomTextView txtHeaderDns1;

  @NonNull
  public final CustomTextView txtHeaderDns2;

  @NonNull
  public final CustomTextView txtHeaderGateway;

  @NonNull
  public final CustomTextView txtHeaderIPadr;

  @NonNull
  public final CustomTextView txtHeaderSubnetmask;

  @NonNull
  public final IPTextBox txtMask;

  /**
   * Not found by lookup. bind passes the root view itself here, so this field and rootView always
   * refer to one object.
   */
  @NonNull
  public final RelativeLayout wizardPage7;

  /**
   * Stores every argument as given. bind passes the same root for rootView and wizardPage7, and
   * only views that lookups have already found.
   */
  public WizardPage7XtNetworkadrBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adrIPLayout, @NonNull RelativeLayout dns1Container,
      @NonNull RelativeLayout dns2Container, @NonNull RelativeLayout gatewayLayout,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout maskContainer, @NonNull RelativeLayout naviLayout,
      @NonNull RadioButton radAuto, @NonNull RadioButton radManual, @NonNull RadioGroup rgpAuto,
      @NonNull IPTextBox txtAddress, @NonNull IPTextBox txtDns1, @NonNull IPTextBox txtDns2,
      @NonNull IPTextBox txtGateway, @NonNull CustomTextView txtHeaderDns1,
      @NonNull CustomTextView txtHeaderDns2, @NonNull CustomTextView txtHeaderGateway,
      @NonNull CustomTextView txtHeaderIPadr, @NonNull CustomTextView txtHeaderSubnetmask,
      @NonNull IPTextBox txtMask, @NonNull RelativeLayout wizardPage7) {
    this.rootView = rootView;
    this.adrIPLayout = adrIPLayout;
    this.dns1Container = dns1Container;
    this.dns2Container = dns2Container;
    this.gatewayLayout = gatewayLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.maskContainer = maskContainer;
    this.naviLayout = naviLayout;
    this.radAuto = radAuto;
    this.radManual = radManual;
    this.rgpAuto = rgpAuto;
    this.txtAddress = txtAddress;
    this.txtDns1 = txtDns1;
    this.txtDns2 = txtDns2;
    this.txtGateway = txtGateway;
    this.txtHeaderDns1 = txtHeaderDns1;
    this.txtHeaderDns2 = txtHeaderDns2;
    this.txtHeaderGateway = txtHeaderGateway;
    this.txtHeaderIPadr = txtHeaderIPadr;
    this.txtHeaderSubnetmask = txtHeaderSubnetmask;
    this.txtMask = txtMask;
    this.wizardPage7 = wizardPage7;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage7XtNetworkadrBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no container layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage7XtNetworkadrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's root instead of the
    // parent. A non-null parent is used only to build the root's layout parameters.
    View root = inflater.inflate(R.layout.wizard_page_7_xt_networkadr, parent, false);
    // Attaching happens by hand. With attachToParent true, parent must be non-null, as addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage7XtNetworkadrBinding bind(@NonNull View rootView) {
    // Each lookup assigns id before searching. After a break, id therefore identifies the first
    // view that was not found.
    int id;
    // The labelled block exits early on the first null, skipping the return. For example, if every
    // view up to txtHeaderSubnetmask is found but txtMask is not, id is R.id.txtMask when the
    // block ends. If radAuto is missing instead, none of the eleven lookups after it run.
    missingId: {
      id = R.id.adrIPLayout;
      RelativeLayout adrIPLayout = ViewBindings.findChildViewById(rootView, id);
      if (adrIPLayout == null) {
        break missingId;
      }

      id = R.id.dns1Container;
      RelativeLayout dns1Container = ViewBindings.findChildViewById(rootView, id);
      if (dns1Container == null) {
        break missingId;
      }

      id = R.id.dns2Container;
      RelativeLayout dns2Container = ViewBindings.findChildViewById(rootView, id);
      if (dns2Container == null) {
        break missingId;
      }

      id = R.id.gatewayLayout;
      RelativeLayout gatewayLayout = ViewBindings.findChildViewById(rootView, id);
      if (gatewayLayout == null) {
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

      id = R.id.maskContainer;
      RelativeLayout maskContainer = ViewBindings.findChildViewById(rootView, id);
      if (maskContainer == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.radAuto;
      RadioButton radAuto = ViewBindings.findChildViewById(rootView, id);
      if (radAuto == null) {
        break missingId;
      }

      id = R.id.radManual;
      RadioButton radManual = ViewBindings.findChildViewById(rootView, id);
      if (radManual == null) {
        break missingId;
      }

      id = R.id.rgpAuto;
      RadioGroup rgpAuto = ViewBindings.findChildViewById(rootView, id);
      if (rgpAuto == null) {
        break missingId;
      }

      id = R.id.txtAddress;
      IPTextBox txtAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress == null) {
        break missingId;
      }

      id = R.id.txtDns1;
      IPTextBox txtDns1 = ViewBindings.findChildViewById(rootView, id);
      if (txtDns1 == null) {
        break missingId;
      }

      id = R.id.txtDns2;
      IPTextBox txtDns2 = ViewBindings.findChildViewById(rootView, id);
      if (txtDns2 == null) {
        break missingId;
      }

      id = R.id.txtGateway;
      IPTextBox txtGateway = ViewBindings.findChildViewById(rootView, id);
      if (txtGateway == null) {
        break missingId;
      }

      id = R.id.txtHeaderDns1;
      CustomTextView txtHeaderDns1 = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDns1 == null) {
        break missingId;
      }

      id = R.id.txtHeaderDns2;
      CustomTextView txtHeaderDns2 = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDns2 == null) {
        break missingId;
      }

      id = R.id.txtHeaderGateway;
      CustomTextView txtHeaderGateway = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderGateway == null) {
        break missingId;
      }

      id = R.id.txtHeaderIPadr;
      CustomTextView txtHeaderIPadr = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderIPadr == null) {
        break missingId;
      }

      id = R.id.txtHeaderSubnetmask;
      CustomTextView txtHeaderSubnetmask = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSubnetmask == null) {
        break missingId;
      }

      id = R.id.txtMask;
      IPTextBox txtMask = ViewBindings.findChildViewById(rootView, id);
      if (txtMask == null) {
        break missingId;
      }

      // findChildViewById searches only among the root's descendants and never matches the root
      // itself. So this field is taken from the root by a cast, which throws ClassCastException if
      // the root is not a RelativeLayout.
      RelativeLayout wizardPage7 = (RelativeLayout) rootView;

      // Both root arguments come from the same cast object. By this point all twenty-one lookups
      // have succeeded, so no argument is null.
      return new WizardPage7XtNetworkadrBinding((RelativeLayout) rootView, adrIPLayout, dns1Container, dns2Container, gatewayLayout, headerLayout, imgTopSymbol, maskContainer, naviLayout, radAuto, radManual, rgpAuto, txtAddress, txtDns1, txtDns2, txtGateway, txtHeaderDns1, txtHeaderDns2, txtHeaderGateway, txtHeaderIPadr, txtHeaderSubnetmask, txtMask, wizardPage7);
    }
    // Only a break reaches this point. getResourceName turns the numeric ID into
    // "package:type/entry", for example "de.quadato.lupusec:id/txtMask". The message therefore names
    // the view as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
