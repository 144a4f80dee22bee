/*
 * Holds typed references to the views of the sensor_status_thermo_view layout so callers can reach
 * them without repeated lookups. Both inflate overloads inflate that layout and hand the root to
 * bind. bind looks up each of the eighteen required children by id in a fixed order and builds the
 * holder only once all of them are found. The first absent child ends the search with a
 * NullPointerException that names its resource. The root itself must be a RelativeLayout because
 * bind casts it, and every reference is final, so a holder stays tied to the one view tree it was
 * built from.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.dayview.DayView;
import de.quadato.lupusec.R;

/**
 * Implements ViewBinding so code that only knows that interface can still reach the inflated tree
 * through getRoot.
 */
public final class SensorStatusThermoViewBinding implements ViewBinding {
  /**
   * Top of the inflated tree; bind gets it by casting the view it is given, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final LinearLayout addThermoRowLayout;

  @NonNull
  public final LinearButtonLayout btlAddThermoSched;

  @NonNull
  public final BusyLayout bulThermoSched;

  /**
   * The seven dav fields are found independently by id; bind looks them up in alphabetical order,
   * not weekday order, and nothing here ties one to another.
   */
  @NonNull
  public final DayView davFriday;

  @NonNull
  public final DayView davMonday;

  @NonNull
  public final DayView davSaturday;

  @NonNull
  public final DayView davSunday;

  @NonNull
  public final DayView davThursday;

  @NonNull
  public final DayView davTuesDay;

  @NonNull
  public final DayView davWednesDay;

  @NonNull
  public final LinearLayout daysLayout;

  @NonNull
  public final AppCompatImageButton imbLeftDay;

  @NonNull
  public final AppCompatImageButton imbRightDay;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeButtonLayout readOnlyOverlay;

  @NonNull
  public final LinearLayout thermoRowLayout;

  @NonNull
  public final CustomTextView txtDay;

  @NonNull
  public final CustomTextView txtTitle;

  public SensorStatusThermoViewBinding(@NonNull RelativeLayout root,
      @NonNull LinearLayout addThermoRowLayout, @NonNull LinearButtonLayout btlAddThermoSched,
      @NonNull BusyLayout bulThermoSched, @NonNull DayView davFriday, @NonNull DayView davMonday,
      @NonNull DayView davSaturday, @NonNull DayView davSunday, @NonNull DayView davThursday,
      @NonNull DayView davTuesDay, @NonNull DayView davWednesDay, @NonNull LinearLayout daysLayout,
      @NonNull AppCompatImageButton imbLeftDay, @NonNull AppCompatImageButton imbRightDay,
      @NonNull CustomImageView imgTopSymbol, @NonNull RelativeButtonLayout readOnlyOverlay,
      @NonNull LinearLayout thermoRowLayout, @NonNull CustomTextView txtDay,
      @NonNull CustomTextView txtTitle) {
    this.root = root;
    this.addThermoRowLayout = addThermoRowLayout;
    this.btlAddThermoSched = btlAddThermoSched;
    this.bulThermoSched = bulThermoSched;
    this.davFriday = davFriday;
    this.davMonday = davMonday;
    this.davSaturday = davSaturday;
    this.davSunday = davSunday;
    this.davThursday = davThursday;
    this.davTuesDay = davTuesDay;
    this.davWednesDay = davWednesDay;
    this.daysLayout = daysLayout;
    this.imbLeftDay = imbLeftDay;
    this.imbRightDay = imbRightDay;
    this.imgTopSymbol = imgTopSymbol;
    this.readOnlyOverlay = readOnlyOverlay;
    this.thermoRowLayout = thermoRowLayout;
    this.txtDay = txtDay;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the same RelativeLayout passed to the constructor, typed narrowly so callers need no
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent and false, so the root gets no LayoutParams from a container and stays
   * detached until the caller adds it.
   */
  @NonNull
  public static SensorStatusThermoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attaching, so parent only supplies LayoutParams;
   * the view is then attached with addView before bind runs. If attachToParent is true, parent
   * must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static SensorStatusThermoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sensor_status_thermo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds every required child beneath rootView and returns a holder only if all of them are
   * present; otherwise it throws.
   */
  @NonNull
  public static SensorStatusThermoViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Each step writes id before searching, so breaking out leaves id on the first missing view.
    // For example, if davMonday is absent, the lookups up to davFriday succeed, id equals
    // R.id.davMonday, and later ids are never checked.
    missingId: {
      id = R.id.addThermoRowLayout;
      // findChildViewById searches the views below rootView and returns null when none carries the
      // id.
      LinearLayout addThermoRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (addThermoRowLayout == null) {
        break missingId;
      }

      id = R.id.btlAddThermoSched;
      LinearButtonLayout btlAddThermoSched = ViewBindings.findChildViewById(rootView, id);
      if (btlAddThermoSched == null) {
        break missingId;
      }

      id = R.id.bulThermoSched;
      BusyLayout bulThermoSched = ViewBindings.findChildViewById(rootView, id);
      if (bulThermoSched == null) {
        break missingId;
      }

      id = R.id.davFriday;
      DayView davFriday = ViewBindings.findChildViewById(rootView, id);
      if (davFriday == null) {
        break missingId;
      }

      id = R.id.davMonday;
      DayView davMonday = ViewBindings.findChildViewById(rootView, id);
      if (davMonday == null) {
        break missingId;
      }

      id = R.id.davSaturday;
      DayView davSaturday = ViewBindings.findChildViewById(rootView, id);
      if (davSaturday == null) {
        break missingId;
      }

      id = R.id.davSunday;
      DayView davSunday = ViewBindings.findChildViewById(rootView, id);
      if (davSunday == null) {
        break missingId;
      }

      id = R.id.davThursday;
      DayView davThursday = ViewBindings.findChildViewById(rootView, id);
      if (davThursday == null) {
        break missingId;
      }

      id = R.id.davTuesDay;
      DayView davTuesDay = ViewBindings.findChildViewById(rootView, id);
      if (davTuesDay == null) {
        break missingId;
      }

      id = R.id.davWednesDay;
      DayView davWednesDay = ViewBindings.findChildViewById(rootView, id);
      if (davWednesDay == null) {
        break missingId;
      }

      id = R.id.daysLayout;
      LinearLayout daysLayout = ViewBindings.findChildViewById(rootView, id);
      if (daysLayout == null) {
        break missingId;
      }

      id = R.id.imbLeftDay;
      AppCompatImageButton imbLeftDay = ViewBindings.findChildViewById(rootView, id);
      if (imbLeftDay == null) {
        break missingId;
      }

      id = R.id.imbRightDay;
      AppCompatImageButton imbRightDay = ViewBindings.findChildViewById(rootView, id);
      if (imbRightDay == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.readOnlyOverlay;
      RelativeButtonLayout readOnlyOverlay = ViewBindings.findChildViewById(rootView, id);
      if (readOnlyOverlay == null) {
        break missingId;
      }

      id = R.id.thermoRowLayout;
      LinearLayout thermoRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (thermoRowLayout == null) {
        break missingId;
      }

      id = R.id.txtDay;
      CustomTextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      CustomTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new SensorStatusThermoViewBinding((RelativeLayout) rootView, addThermoRowLayout,
          btlAddThermoSched, bulThermoSched, davFriday, davMonday, davSaturday, davSunday,
          davThursday, davTuesDay, davWednesDay, daysLayout, imbLeftDay, imbRightDay, imgTopSymbol,
          readOnlyOverlay, thermoRowLayout, txtDay, txtTitle);
    }
    // Turns the numeric id into its resource name so the message identifies the view; an id with
    // no matching resource would make getResourceName throw its own exception instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
