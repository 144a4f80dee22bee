/*
 * Connects the views of layout R.layout.sensor_status_power_view to typed final fields, so callers
 * reach each child without doing their own lookups. Either inflate overload creates the layout and
 * passes its root to bind, or a caller hands an already inflated root straight to bind. Bind looks
 * up fifteen children by id in a fixed order and builds the object only when every one is found;
 * otherwise it fails, naming the first id it could not find. An instance holds nothing but these
 * references and never reassigns them after construction.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.graphview.GraphView;
import de.quadato.lupusec.views.selectabledetailtextview.SelectableDetailTextView;

/**
 * Holds one reference per bound child plus the root; getRoot fulfils the ViewBinding contract, so
 * generic code can handle it like any other binding.
 */
public final class SensorStatusPowerViewBinding implements ViewBinding {
  /**
   * The layout's top view, which must be a RelativeLayout because bind casts the root to that type
   * before storing it here.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulPower;

  @NonNull
  public final GraphView grvPower;

  @NonNull
  public final AppCompatImageButton imbLeftUnit;

  @NonNull
  public final AppCompatImageButton imbRightUnit;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final SelectableDetailTextView selViewDay;

  @NonNull
  public final SelectableDetailTextView selViewHour;

  @NonNull
  public final SelectableDetailTextView selViewMonth;

  @NonNull
  public final SelectableDetailTextView selViewWeek;

  @NonNull
  public final CustomTextView txtDebugDay;

  @NonNull
  public final CustomTextView txtDebugHour;

  @NonNull
  public final CustomTextView txtDebugMonth;

  @NonNull
  public final CustomTextView txtDebugWeek;

  @NonNull
  public final CustomTextView txtIntervalDescription;

  @NonNull
  public final CustomTextView txtTitle;

  /**
   * Stores the given views as they are, without checking them, so building an instance directly
   * skips the missing-view checks that bind performs; the argument order follows the lookup order
   * in bind.
   */
  public SensorStatusPowerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout bulPower, @NonNull GraphView grvPower,
      @NonNull AppCompatImageButton imbLeftUnit, @NonNull AppCompatImageButton imbRightUnit,
      @NonNull CustomImageView imgTopSymbol, @NonNull SelectableDetailTextView selViewDay,
      @NonNull SelectableDetailTextView selViewHour, @NonNull SelectableDetailTextView selViewMonth,
      @NonNull SelectableDetailTextView selViewWeek, @NonNull CustomTextView txtDebugDay,
      @NonNull CustomTextView txtDebugHour, @NonNull CustomTextView txtDebugMonth,
      @NonNull CustomTextView txtDebugWeek, @NonNull CustomTextView txtIntervalDescription,
      @NonNull CustomTextView txtTitle) {
    this.rootView = rootView;
    this.bulPower = bulPower;
    this.grvPower = grvPower;
    this.imbLeftUnit = imbLeftUnit;
    this.imbRightUnit = imbRightUnit;
    this.imgTopSymbol = imgTopSymbol;
    this.selViewDay = selViewDay;
    this.selViewHour = selViewHour;
    this.selViewMonth = selViewMonth;
    this.selViewWeek = selViewWeek;
    this.txtDebugDay = txtDebugDay;
    this.txtDebugHour = txtDebugHour;
    this.txtDebugMonth = txtDebugMonth;
    this.txtDebugWeek = txtDebugWeek;
    this.txtIntervalDescription = txtIntervalDescription;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the same RelativeLayout that bind received, which is the view a caller adds to a
   * window or parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a parent
   * and the caller must add it somewhere itself.
   */
  @NonNull
  public static SensorStatusPowerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusPowerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so root stays the layout's own top view rather than
    // the parent; passing parent still lets the inflater derive layout params from it.
    View root = inflater.inflate(R.layout.sensor_status_power_view, parent, false);
    // Attaching here rather than through the inflater keeps the returned binding rooted at the new
    // view; a true flag needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose children carry all fifteen ids, whether freshly inflated or already on
   * screen, and returns a new binding on each call.
   */
  @NonNull
  public static SensorStatusPowerViewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block with its id.
    int id;
    // Example: if bulPower and grvPower are found but imbLeftUnit is not, id holds
    // R.id.imbLeftUnit when the block is left, so the message names that view and no later lookup
    // runs.
    missingId: {
      id = R.id.bulPower;
      BusyLayout bulPower = ViewBindings.findChildViewById(rootView, id);
      if (bulPower == null) {
        break missingId;
      }

      id = R.id.grvPower;
      GraphView grvPower = ViewBindings.findChildViewById(rootView, id);
      if (grvPower == null) {
        break missingId;
      }

      id = R.id.imbLeftUnit;
      AppCompatImageButton imbLeftUnit = ViewBindings.findChildViewById(rootView, id);
      if (imbLeftUnit == null) {
        break missingId;
      }

      id = R.id.imbRightUnit;
      AppCompatImageButton imbRightUnit = ViewBindings.findChildViewById(rootView, id);
      if (imbRightUnit == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.selViewDay;
      SelectableDetailTextView selViewDay = ViewBindings.findChildViewById(rootView, id);
      if (selViewDay == null) {
        break missingId;
      }

      id = R.id.selViewHour;
      SelectableDetailTextView selViewHour = ViewBindings.findChildViewById(rootView, id);
      if (selViewHour == null) {
        break missingId;
      }

      id = R.id.selViewMonth;
      SelectableDetailTextView selViewMonth = ViewBindings.findChildViewById(rootView, id);
      if (selViewMonth == null) {
        break missingId;
      }

      id = R.id.selViewWeek;
      SelectableDetailTextView selViewWeek = ViewBindings.findChildViewById(rootView, id);
      if (selViewWeek == null) {
        break missingId;
      }

      id = R.id.txtDebugDay;
      CustomTextView txtDebugDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDebugDay == null) {
        break missingId;
      }

      id = R.id.txtDebugHour;
      CustomTextView txtDebugHour = ViewBindings.findChildViewById(rootView, id);
      if (txtDebugHour == null) {
        break missingId;
      }

      id = R.id.txtDebugMonth;
      CustomTextView txtDebugMonth = ViewBindings.findChildViewById(rootView, id);
      if (txtDebugMonth == null) {
        break missingId;
      }

      id = R.id.txtDebugWeek;
      CustomTextView txtDebugWeek = ViewBindings.findChildViewById(rootView, id);
      if (txtDebugWeek == null) {
        break missingId;
      }

      id = R.id.txtIntervalDescription;
      CustomTextView txtIntervalDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtIntervalDescription == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      CustomTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout, even after every
      // child was found.
      return new SensorStatusPowerViewBinding((RelativeLayout) rootView, bulPower, grvPower,
          imbLeftUnit, imbRightUnit, imgTopSymbol, selViewDay, selViewHour, selViewMonth,
          selViewWeek, txtDebugDay, txtDebugHour, txtDebugMonth, txtDebugWeek,
          txtIntervalDescription, txtTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // which view is missing rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no catch clause; a layout without this child fails
    // at bind time rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
