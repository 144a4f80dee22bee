/*
 * Gives typed access to the views of the selectable sensor row layout, so callers can reach them
 * without repeated id lookups. inflate builds the view tree from the layout and hands its root to
 * bind. bind looks up each required child by id in a fixed order, stops at the first one that is
 * absent, and then either builds the binding or throws with that id's name. The constructor only
 * stores what bind found, and getRoot returns the ClipLayout that the whole row hangs from.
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
 * Every field is final and set once, so a binding stays tied to the tree it was built from; a
 * newly inflated row needs its own binding.
 */
public final class ListRowSensorSelectableBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to ClipLayout; getRoot exposes it as the view to place in
   * a list or container.
   */
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final RelativeLayout alarmLayout;

  @NonNull
  public final LinearButtonLayout btlCheck;

  @NonNull
  public final View centerMarker;

  @NonNull
  public final CustomImageView imgSensorSelected;

  @NonNull
  public final CustomImageView imgSensorSymbol;

  @NonNull
  public final View leftMarker;

  @NonNull
  public final View platzhalter;

  @NonNull
  public final View rightMarker;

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
   * Stores the references without checking them. The non-null contract is met only when this is
   * reached through bind, which calls it after every lookup has returned a view.
   */
  public ListRowSensorSelectableBinding(@NonNull ClipLayout rootView,
      @NonNull RelativeLayout alarmLayout, @NonNull LinearButtonLayout btlCheck,
      @NonNull View centerMarker, @NonNull CustomImageView imgSensorSelected,
      @NonNull CustomImageView imgSensorSymbol, @NonNull View leftMarker,
      @NonNull View platzhalter, @NonNull View rightMarker, @NonNull View rssi1, @NonNull View rssi2,
      @NonNull View rssi3, @NonNull View rssi4, @NonNull View stateBattery,
      @NonNull View stateRect, @NonNull LinearLayout stateRssi, @NonNull View stateTamper,
      @NonNull CustomTextView txtName, @NonNull CustomTextView txtStatus) {
    this.rootView = rootView;
    this.alarmLayout = alarmLayout;
    this.btlCheck = btlCheck;
    this.centerMarker = centerMarker;
    this.imgSensorSelected = imgSensorSelected;
    this.imgSensorSymbol = imgSensorSymbol;
    this.leftMarker = leftMarker;
    this.platzhalter = platzhalter;
    this.rightMarker = rightMarker;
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
   * With no parent, the inflater has no container to build the root's layout parameters for; use
   * the three-argument form when the target parent is known.
   */
  @NonNull
  public static ListRowSensorSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowSensorSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters suit it. Attaching is always
    // deferred here and done by hand below, which makes inflate return the row root instead of the
    // parent.
    View root = inflater.inflate(R.layout.list_row_sensor_selectable, parent, false);
    // attachToParent set to true needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree that is already inflated, such as a recycled row. The search runs below
   * rootView in the order shown, and the first missing id ends it: if both btlCheck and txtName
   * were absent, only btlCheck would be reported.
   */
  @NonNull
  public static ListRowSensorSelectableBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return below, so reaching the code after the
    // block means a lookup came back null.
    missingId: {
      id = R.id.alarmLayout;
      // The result type is inferred from the variable, so a view of another class under this id
      // fails with ClassCastException here rather than with the missing-view message.
      RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayout == null) {
        break missingId;
      }

      id = R.id.btlCheck;
      LinearButtonLayout btlCheck = ViewBindings.findChildViewById(rootView, id);
      if (btlCheck == null) {
        break missingId;
      }

      id = R.id.centerMarker;
      View centerMarker = ViewBindings.findChildViewById(rootView, id);
      if (centerMarker == null) {
        break missingId;
      }

      id = R.id.imgSensorSelected;
      CustomImageView imgSensorSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSensorSelected == null) {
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

      id = R.id.platzhalter;
      View platzhalter = ViewBindings.findChildViewById(rootView, id);
      if (platzhalter == null) {
        break missingId;
      }

      id = R.id.rightMarker;
      View rightMarker = ViewBindings.findChildViewById(rootView, id);
      if (rightMarker == null) {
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

      // The root is cast only after every child has been found, so a root of another type shows up
      // as ClassCastException, not as a missing view.
      return new ListRowSensorSelectableBinding((ClipLayout) rootView, alarmLayout, btlCheck,
          centerMarker, imgSensorSelected, imgSensorSymbol, leftMarker, platzhalter, rightMarker,
          rssi1, rssi2, rssi3, rssi4, stateBattery, stateRect, stateRssi, stateTamper, txtName,
          txtStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable; an id unknown to the resources throws from here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever receives a binding with some
    // references unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
