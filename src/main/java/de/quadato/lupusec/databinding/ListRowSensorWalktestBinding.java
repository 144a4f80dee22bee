/*
 * Gives typed access to the views of the sensor row layout used in the walk test list. inflate
 * creates the tree from the layout and passes its root to bind. bind looks up each required child
 * in a fixed order and either builds the binding or throws with the name of the first absent id.
 * The constructor stores the found views, and getRoot returns the ClipLayout root. Compared with
 * the selectable row, this binding holds a btlWholeRow button layout and has no selection image,
 * platzhalter or rightMarker.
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

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

/**
 * All references are final and are captured once, so a binding belongs to the single tree it was
 * built from.
 */
public final class ListRowSensorWalktestBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final RelativeLayout alarmLayout;

  @NonNull
  public final LinearButtonLayout btlWholeRow;

  @NonNull
  public final View centerMarker;

  @NonNull
  public final CustomImageView imgSensorSymbol;

  @NonNull
  public final View leftMarker;

  @NonNull
  public final View rssi1;

  @NonNull
  public final View rssi2;

  @NonNull
  public final View rssi3;

  @NonNull
  public final View rssi4;

  @NonNull
  public final View stateBattery;

  @NonNull
  public final View stateRect;

  @NonNull
  public final LinearLayout stateRssi;

  @NonNull
  public final View stateTamper;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * Assigns the arguments without checking them; only bind guarantees that none of them is null.
   */
  public ListRowSensorWalktestBinding(@NonNull ClipLayout rootView,
      @NonNull RelativeLayout alarmLayout, @NonNull LinearButtonLayout btlWholeRow,
      @NonNull View centerMarker, @NonNull CustomImageView imgSensorSymbol,
      @NonNull View leftMarker, @NonNull View rssi1, @NonNull View rssi2, @NonNull View rssi3,
      @NonNull View rssi4, @NonNull View stateBattery, @NonNull View stateRect,
      @NonNull LinearLayout stateRssi, @NonNull View stateTamper, @NonNull CustomTextView txtName,
      @NonNull CustomTextView txtStatus) {
    this.rootView = rootView;
    this.alarmLayout = alarmLayout;
    this.btlWholeRow = btlWholeRow;
    this.centerMarker = centerMarker;
    this.imgSensorSymbol = imgSensorSymbol;
    this.leftMarker = leftMarker;
    this.rssi1 = rssi1;
    this.rssi2 = rssi2;
    this.rssi3 = rssi3;
    this.rssi4 = rssi4;
    this.stateBattery = stateBattery;
    this.stateRect = stateRect;
    this.stateRssi = stateRssi;
    this.stateTamper = stateTamper;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout parameters on the row root are not resolved against
   * any container.
   */
  @NonNull
  public static ListRowSensorWalktestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowSensorWalktestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; the parent only shapes the root's layout
    // parameters, and the row root itself is what gets returned and bound.
    View root = inflater.inflate(R.layout.list_row_sensor_walktest, parent, false);
    // When this is true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go below rootView in the order written, and the first miss decides the reported id.
   * For example, with stateRssi and txtStatus both absent, the message names stateRssi.
   */
  @NonNull
  public static ListRowSensorWalktestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A break from this block bypasses the return, so the code after it runs only when a required
    // view was not found.
    missingId: {
      id = R.id.alarmLayout;
      RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayout == null) {
        break missingId;
      }

      id = R.id.btlWholeRow;
      // The variable's type fixes the cast applied to the found view, so a view of a different
      // class under btlWholeRow fails here with ClassCastException.
      LinearButtonLayout btlWholeRow = ViewBindings.findChildViewById(rootView, id);
      if (btlWholeRow == null) {
        break missingId;
      }

      id = R.id.centerMarker;
      View centerMarker = ViewBindings.findChildViewById(rootView, id);
      if (centerMarker == null) {
        break missingId;
      }

      id = R.id.imgSensorSymbol;
      CustomImageView imgSensorSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgSensorSymbol == null) {
        break missingId;
      }

      id = R.id.leftMarker;
      View leftMarker = ViewBindings.findChildViewById(rootView, id);
      if (leftMarker == null) {
        break missingId;
      }

      id = R.id.rssi1;
      View rssi1 = ViewBindings.findChildViewById(rootView, id);
      if (rssi1 == null) {
        break missingId;
      }

      id = R.id.rssi2;
      View rssi2 = ViewBindings.findChildViewById(rootView, id);
      if (rssi2 == null) {
        break missingId;
      }

      id = R.id.rssi3;
      View rssi3 = ViewBindings.findChildViewById(rootView, id);
      if (rssi3 == null) {
        break missingId;
      }

      id = R.id.rssi4;
      View rssi4 = ViewBindings.findChildViewById(rootView, id);
      if (rssi4 == null) {
        break missingId;
      }

      id = R.id.stateBattery;
      View stateBattery = ViewBindings.findChildViewById(rootView, id);
      if (stateBattery == null) {
        break missingId;
      }

      id = R.id.stateRect;
      View stateRect = ViewBindings.findChildViewById(rootView, id);
      if (stateRect == null) {
        break missingId;
      }

      id = R.id.stateRssi;
      LinearLayout stateRssi = ViewBindings.findChildViewById(rootView, id);
      if (stateRssi == null) {
        break missingId;
      }

      id = R.id.stateTamper;
      View stateTamper = ViewBindings.findChildViewById(rootView, id);
      if (stateTamper == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      CustomTextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The root is cast to ClipLayout only here, after all lookups have succeeded.
      return new ListRowSensorWalktestBinding((ClipLayout) rootView, alarmLayout, btlWholeRow,
          centerMarker, imgSensorSymbol, leftMarker, rssi1, rssi2, rssi3, rssi4, stateBattery,
          stateRect, stateRssi, stateTamper, txtName, txtStatus);
    }
    // The numeric id is resolved to its resource name so the message names the missing view
    // instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
