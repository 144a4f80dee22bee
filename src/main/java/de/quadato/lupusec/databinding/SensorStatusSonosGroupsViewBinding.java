/*
 * Exposes the child views of an inflated layout as typed final fields, so callers can reach each
 * one without repeated lookups. Both inflate overloads inflate the layout without attaching it,
 * add the root to the parent themselves when asked, and then hand the root to bind. bind looks up
 * each required child by id in a fixed order and stops at the first one that is absent, throwing
 * with that id's resource name. Otherwise it casts the root to RelativeLayout and builds the
 * binding. An instance holds nothing but these view references.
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

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;

public final class SensorStatusSonosGroupsViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addRowLayout;

  @NonNull
  public final LinearButtonLayout btlAddSpeaker;

  @NonNull
  public final CustomSpinner cusAddSpeaker;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final BusyLayout groupBusyLayout;

  @NonNull
  public final LinearLayout groupContent;

  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final CustomImageView imgAddRowIcon;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final SwitchButton swbDashboard;

  @NonNull
  public final CustomTextView txtAddRowText;

  @NonNull
  public final CustomTextView txtDashboardTitle;

  @NonNull
  public final CustomTextView txtGroupTitle;

  @NonNull
  public final CustomTextView txtNoMoreSpeakers;

  /**
   * Stores the references exactly as given, with no null checks. bind only calls this after every
   * lookup has returned a non-null view.
   */
  public SensorStatusSonosGroupsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addRowLayout, @NonNull LinearButtonLayout btlAddSpeaker,
      @NonNull CustomSpinner cusAddSpeaker, @NonNull LinearLayout dashboardLayout,
      @NonNull BusyLayout groupBusyLayout, @NonNull LinearLayout groupContent,
      @NonNull LinearLayout groupLayout, @NonNull CustomImageView imgAddRowIcon,
      @NonNull CustomImageView imgTopSymbol, @NonNull SwitchButton swbDashboard,
      @NonNull CustomTextView txtAddRowText, @NonNull CustomTextView txtDashboardTitle,
      @NonNull CustomTextView txtGroupTitle, @NonNull CustomTextView txtNoMoreSpeakers) {
    this.rootView = rootView;
    this.addRowLayout = addRowLayout;
    this.btlAddSpeaker = btlAddSpeaker;
    this.cusAddSpeaker = cusAddSpeaker;
    this.dashboardLayout = dashboardLayout;
    this.groupBusyLayout = groupBusyLayout;
    this.groupContent = groupContent;
    this.groupLayout = groupLayout;
    this.imgAddRowIcon = imgAddRowIcon;
    this.imgTopSymbol = imgTopSymbol;
    this.swbDashboard = swbDashboard;
    this.txtAddRowText = txtAddRowText;
    this.txtDashboardTitle = txtDashboardTitle;
    this.txtGroupTitle = txtGroupTitle;
    this.txtNoMoreSpeakers = txtNoMoreSpeakers;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object bind cast to RelativeLayout, so callers get the concrete layout type
    // without a cast of their own.
    return rootView;
  }

  @NonNull
  public static SensorStatusSonosGroupsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root's layout parameters are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusSonosGroupsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off even when a parent is given, so the parent still supplies
    // layout parameters but the attaching happens below.
    View root = inflater.inflate(R.layout.sensor_status_sonos_groups_view, parent, false);
    if (attachToParent) {
      // A caller passing attachToParent as true must also pass a parent, because the parent is
      // dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorStatusSonosGroupsViewBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after any break the code after the block can
    // name the view that was missing.
    int id;
    // Each break leaves this labelled block, skipping the return and falling through to the throw
    // below. Only a complete set of views reaches the constructor.
    missingId: {
      id = R.id.addRowLayout;
      // findChildViewById searches the views below rootView and returns null when no view carries
      // the id.
      LinearLayout addRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (addRowLayout == null) {
        break missingId;
      }

      id = R.id.btlAddSpeaker;
      LinearButtonLayout btlAddSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (btlAddSpeaker == null) {
        break missingId;
      }

      id = R.id.cusAddSpeaker;
      CustomSpinner cusAddSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (cusAddSpeaker == null) {
        break missingId;
      }

      id = R.id.dashboardLayout;
      LinearLayout dashboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLayout == null) {
        break missingId;
      }

      id = R.id.groupBusyLayout;
      BusyLayout groupBusyLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupBusyLayout == null) {
        break missingId;
      }

      id = R.id.groupContent;
      LinearLayout groupContent = ViewBindings.findChildViewById(rootView, id);
      if (groupContent == null) {
        break missingId;
      }

      id = R.id.groupLayout;
      LinearLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.imgAddRowIcon;
      CustomImageView imgAddRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAddRowIcon == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.swbDashboard;
      SwitchButton swbDashboard = ViewBindings.findChildViewById(rootView, id);
      if (swbDashboard == null) {
        break missingId;
      }

      id = R.id.txtAddRowText;
      CustomTextView txtAddRowText = ViewBindings.findChildViewById(rootView, id);
      if (txtAddRowText == null) {
        break missingId;
      }

      id = R.id.txtDashboardTitle;
      CustomTextView txtDashboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDashboardTitle == null) {
        break missingId;
      }

      id = R.id.txtGroupTitle;
      CustomTextView txtGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupTitle == null) {
        break missingId;
      }

      id = R.id.txtNoMoreSpeakers;
      CustomTextView txtNoMoreSpeakers = ViewBindings.findChildViewById(rootView, id);
      if (txtNoMoreSpeakers == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root type fails here
      // with a ClassCastException.
      return new SensorStatusSonosGroupsViewBinding((RelativeLayout) rootView, addRowLayout,
          btlAddSpeaker, cusAddSpeaker, dashboardLayout, groupBusyLayout, groupContent, groupLayout,
          imgAddRowIcon, imgTopSymbol, swbDashboard, txtAddRowText, txtDashboardTitle, txtGroupTitle,
          txtNoMoreSpeakers);
    }
    // Turns the last id tried into its full resource name, in the form package:type/entry. For
    // example, if every lookup succeeds up to txtGroupTitle and that one returns null, id still
    // holds R.id.txtGroupTitle, and the message ends in ":id/txtGroupTitle".
    String missingId =
        rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
