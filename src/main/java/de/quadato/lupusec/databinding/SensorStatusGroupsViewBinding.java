/*
 * Holds typed references to a RelativeLayout root and eleven required child views of one layout.
 * inflate builds the layout and passes it to bind. bind looks up each child by id in a fixed order
 * and either returns a wrapper holding all of them or throws naming the first one not found. No
 * view is optional, so the inflated layout must contain every id.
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
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;

public final class SensorStatusGroupsViewBinding implements ViewBinding {
  /**
   * This is the view passed to bind and returned by getRoot; every other field is a child found in
   * it by id.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addRowLayout;

  @NonNull
  public final LinearButtonLayout btlAddGroup;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final BusyLayout groupBusyLayout;

  @NonNull
  public final LinearLayout groupContent;

  @NonNull
  public final LinearLayout groupLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final SwitchButton swbDashboard;

  @NonNull
  public final CustomTextView txtDashboardTitle;

  @NonNull
  public final CustomTextView txtGroupTitle;

  @NonNull
  public final CustomTextView txtGroupsNotAvailable;

  /**
   * The constructor stores the views as given without checking them; bind is the path that ensures
   * each one is non-null.
   */
  public SensorStatusGroupsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addRowLayout, @NonNull LinearButtonLayout btlAddGroup,
      @NonNull LinearLayout dashboardLayout, @NonNull BusyLayout groupBusyLayout,
      @NonNull LinearLayout groupContent, @NonNull LinearLayout groupLayout,
      @NonNull CustomImageView imgTopSymbol, @NonNull SwitchButton swbDashboard,
      @NonNull CustomTextView txtDashboardTitle, @NonNull CustomTextView txtGroupTitle,
      @NonNull CustomTextView txtGroupsNotAvailable) {
    this.rootView = rootView;
    this.addRowLayout = addRowLayout;
    this.btlAddGroup = btlAddGroup;
    this.dashboardLayout = dashboardLayout;
    this.groupBusyLayout = groupBusyLayout;
    this.groupContent = groupContent;
    this.groupLayout = groupLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.swbDashboard = swbDashboard;
    this.txtDashboardTitle = txtDashboardTitle;
    this.txtGroupTitle = txtGroupTitle;
    this.txtGroupsNotAvailable = txtGroupsNotAvailable;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStatusGroupsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusGroupsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards still lets the inflater take
    // layout params from a non-null parent. attachToParent true with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.sensor_status_groups_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorStatusGroupsViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null, and id is reassigned before each one,
    // so it holds the lookup that failed. Example: if groupContent is missing, the first four
    // lookups succeed and id is R.id.groupContent at the break. groupLayout and the later ids are
    // never searched.
    missingId: {
      id = R.id.addRowLayout;
      LinearLayout addRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (addRowLayout == null) {
        break missingId;
      }

      id = R.id.btlAddGroup;
      LinearButtonLayout btlAddGroup = ViewBindings.findChildViewById(rootView, id);
      if (btlAddGroup == null) {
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

      id = R.id.txtGroupsNotAvailable;
      CustomTextView txtGroupsNotAvailable = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupsNotAvailable == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; a root that is not a RelativeLayout throws
      // a ClassCastException here.
      return new SensorStatusGroupsViewBinding((RelativeLayout) rootView, addRowLayout,
          btlAddGroup, dashboardLayout, groupBusyLayout, groupContent, groupLayout, imgTopSymbol,
          swbDashboard, txtDashboardTitle, txtGroupTitle, txtGroupsNotAvailable);
    }
    // getResourceName turns the numeric id into its resource name for the message; this line is
    // reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
