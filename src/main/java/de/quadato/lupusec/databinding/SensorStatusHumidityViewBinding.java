/*
 * Binds the views of the sensor_status_humidity_view layout to typed final fields so callers can
 * reach them without their own id lookups. Both inflate overloads end in bind, and callers can
 * also call bind directly on a view tree they already hold. bind looks up fifteen child views by
 * id in a fixed order and builds the object only when all of them are found; otherwise it throws,
 * naming the first absent id. The layout root must be a RelativeLayout, because bind casts it
 * before passing it to the constructor, and getRoot returns that same view.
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
 * Holds the views only; every field is final and set once in the constructor, so an instance
 * reflects the view tree as it was when bind ran.
 */
public final class SensorStatusHumidityViewBinding implements ViewBinding {
  /**
   * The layout root itself, obtained by casting the view given to bind, never the parent the
   * layout may have been added to.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulHumidity;

  @NonNull
  public final GraphView grvHumidity;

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
   * Stores each argument as given without checking it; bind is the path that guarantees none of
   * them is null.
   */
  public SensorStatusHumidityViewBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout bulHumidity, @NonNull GraphView grvHumidity,
      @NonNull AppCompatImageButton imbLeftUnit, @NonNull AppCompatImageButton imbRightUnit,
      @NonNull CustomImageView imgTopSymbol, @NonNull SelectableDetailTextView selViewDay,
      @NonNull SelectableDetailTextView selViewHour, @NonNull SelectableDetailTextView selViewMonth,
      @NonNull SelectableDetailTextView selViewWeek, @NonNull CustomTextView txtDebugDay,
      @NonNull CustomTextView txtDebugHour, @NonNull CustomTextView txtDebugMonth,
      @NonNull CustomTextView txtDebugWeek, @NonNull CustomTextView txtIntervalDescription,
      @NonNull CustomTextView txtTitle) {
    this.rootView = rootView;
    this.bulHumidity = bulHumidity;
    this.grvHumidity = grvHumidity;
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
  public static SensorStatusHumidityViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout parameters against, and
    // the view is not attached; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusHumidityViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is requested, because LayoutInflater returns the parent
    // rather than the inflated view when it attaches, and bind needs the layout root; the parent
    // is still passed so the root gets layout parameters suited to it.
    View root = inflater.inflate(R.layout.sensor_status_humidity_view, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorStatusHumidityViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block past the return and reaches the throw below, with
    // id still holding the id that was just tried; success returns from inside the block.
    missingId: {
      // Lookups run in field order, so when several views are absent, the one earliest in this
      // sequence is the one reported.
      id = R.id.bulHumidity;
      BusyLayout bulHumidity = ViewBindings.findChildViewById(rootView, id);
      if (bulHumidity == null) {
        break missingId;
      }

      id = R.id.grvHumidity;
      GraphView grvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (grvHumidity == null) {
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

      // Every child has been found at this point, but the cast still throws ClassCastException if
      // the root is not a RelativeLayout.
      return new SensorStatusHumidityViewBinding((RelativeLayout) rootView, bulHumidity, grvHumidity,
          imbLeftUnit, imbRightUnit, imgTopSymbol, selViewDay, selViewHour, selViewMonth, selViewWeek,
          txtDebugDay, txtDebugHour, txtDebugMonth, txtDebugWeek, txtIntervalDescription, txtTitle);
    }
    // getResourceName yields the package:type/entry form. For example, if bulHumidity is found but
    // grvHumidity is not, id is R.id.grvHumidity and the name ends in ":id/grvHumidity".
    String missingId = rootView.getResources().getResourceName(id);
    // Any absent id fails here at bind time, so a layout change that drops or renames one of these
    // ids surfaces at once rather than on later field use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
