/*
 * Holds direct references to the views of the sensor_status_temperature_view layout, with no data
 * binding variables. The inflate methods inflate that layout and hand the result to bind, which
 * looks up each required child by id. The lookup stops at the first child not found and throws a
 * NullPointerException naming it; when all are present it builds the instance, casting the root to
 * RelativeLayout. Every field is final and set only in the constructor, and getRoot returns that
 * same root view.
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
 * Implements ViewBinding so generic code can reach the top view through getRoot.
 */
public final class SensorStatusTemperatureViewBinding implements ViewBinding {
  /**
   * The top view of the layout, the same object given to bind, cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulTemperature;

  @NonNull
  public final GraphView grvTemperature;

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

  /**
   * The four debug text views are required like the rest; bind fails if any of them is absent from
   * the layout.
   */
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

  public SensorStatusTemperatureViewBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout bulTemperature, @NonNull GraphView grvTemperature,
      @NonNull AppCompatImageButton imbLeftUnit, @NonNull AppCompatImageButton imbRightUnit,
      @NonNull CustomImageView imgTopSymbol, @NonNull SelectableDetailTextView selViewDay,
      @NonNull SelectableDetailTextView selViewHour, @NonNull SelectableDetailTextView selViewMonth,
      @NonNull SelectableDetailTextView selViewWeek, @NonNull CustomTextView txtDebugDay,
      @NonNull CustomTextView txtDebugHour, @NonNull CustomTextView txtDebugMonth,
      @NonNull CustomTextView txtDebugWeek, @NonNull CustomTextView txtIntervalDescription,
      @NonNull CustomTextView txtTitle) {
    // The constructor does no checks; @NonNull is only an annotation, so a null argument would be
    // stored as given.
    this.rootView = rootView;
    this.bulTemperature = bulTemperature;
    this.grvTemperature = grvTemperature;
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

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStatusTemperatureViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false gives a detached view whose top element gets no
    // layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusTemperatureViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters; attaching
    // is done explicitly below.
    View root = inflater.inflate(R.layout.sensor_status_temperature_view, parent, false);
    // attachToParent true requires a non-null parent, since parent.addView is called directly;
    // with a null parent it throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does all the child lookups, so inflating a new view and wrapping an existing one share
    // one path.
    return bind(root);
  }

  @NonNull
  public static SensorStatusTemperatureViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump past the return to the throw below, with id
    // still naming the view that was not found.
    missingId: {
      id = R.id.bulTemperature;
      // findChildViewById searches the descendants of rootView, and lookups run in a fixed order,
      // so only the first missing view is reported; a layout lacking both grvTemperature and
      // txtTitle fails on grvTemperature, the second lookup.
      BusyLayout bulTemperature = ViewBindings.findChildViewById(rootView, id);
      if (bulTemperature == null) {
        break missingId;
      }

      id = R.id.grvTemperature;
      GraphView grvTemperature = ViewBindings.findChildViewById(rootView, id);
      if (grvTemperature == null) {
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

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new SensorStatusTemperatureViewBinding((RelativeLayout) rootView, bulTemperature,
          grvTemperature, imbLeftUnit, imbRightUnit, imgTopSymbol, selViewDay, selViewHour,
          selViewMonth, selViewWeek, txtDebugDay, txtDebugHour, txtDebugMonth, txtDebugWeek,
          txtIntervalDescription, txtTitle);
    }
    // getResourceName yields the full "package:type/entry" form, for example
    // "de.quadato.lupusec:id/txtTitle" when txtTitle is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than by returning a binding with
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
