/*
 * Holds direct references to the views of the thermostat schedule row layout, whose root is a
 * ClipLayout, with no variables or change tracking. inflate creates the layout and hands it to
 * bind. bind looks up each of the eight required child views by id in a fixed order and builds the
 * instance only when all of them are present. The first missing id stops the lookup and is
 * reported by its resource name in a NullPointerException, so callers get either a fully populated
 * binding or an exception.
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

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.timepickerview.TimePickerView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

public final class ListRowThermoschedBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearButtonLayout btlThermoRow;

  @NonNull
  public final LinearLayout expandedLayout;

  @NonNull
  public final AppCompatImageButton imbDeleteThermoSchedRow;

  @NonNull
  public final VerticalShutterBar sekSetpoint;

  @NonNull
  public final RelativeLayout setpointLayout;

  @NonNull
  public final TimePickerView tpvTime;

  @NonNull
  public final CustomTextView txtHeaderSetpoint;

  @NonNull
  public final CustomTextView txtHeaderTime;

  /**
   * Stores the views as given without checks; it is bind that makes sure none of them is null.
   */
  public ListRowThermoschedBinding(@NonNull ClipLayout rootView,
      @NonNull LinearButtonLayout btlThermoRow, @NonNull LinearLayout expandedLayout,
      @NonNull AppCompatImageButton imbDeleteThermoSchedRow,
      @NonNull VerticalShutterBar sekSetpoint, @NonNull RelativeLayout setpointLayout,
      @NonNull TimePickerView tpvTime, @NonNull CustomTextView txtHeaderSetpoint,
      @NonNull CustomTextView txtHeaderTime) {
    this.rootView = rootView;
    this.btlThermoRow = btlThermoRow;
    this.expandedLayout = expandedLayout;
    this.imbDeleteThermoSchedRow = imbDeleteThermoSchedRow;
    this.sekSetpoint = sekSetpoint;
    this.setpointLayout = setpointLayout;
    this.tpvTime = tpvTime;
    this.txtHeaderSetpoint = txtHeaderSetpoint;
    this.txtHeaderTime = txtHeaderTime;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowThermoschedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the row gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowThermoschedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params
    // and the View returned is the row itself rather than parent; the row is then added by hand.
    // When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.list_row_thermosched, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowThermoschedBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a break the error message names the
    // one that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below; reaching the
    // return means all eight views were found.
    missingId: {
      id = R.id.btlThermoRow;
      LinearButtonLayout btlThermoRow = ViewBindings.findChildViewById(rootView, id);
      if (btlThermoRow == null) {
        break missingId;
      }

      id = R.id.expandedLayout;
      LinearLayout expandedLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandedLayout == null) {
        break missingId;
      }

      id = R.id.imbDeleteThermoSchedRow;
      AppCompatImageButton imbDeleteThermoSchedRow = ViewBindings.findChildViewById(rootView, id);
      if (imbDeleteThermoSchedRow == null) {
        break missingId;
      }

      id = R.id.sekSetpoint;
      VerticalShutterBar sekSetpoint = ViewBindings.findChildViewById(rootView, id);
      if (sekSetpoint == null) {
        break missingId;
      }

      id = R.id.setpointLayout;
      RelativeLayout setpointLayout = ViewBindings.findChildViewById(rootView, id);
      if (setpointLayout == null) {
        break missingId;
      }

      id = R.id.tpvTime;
      TimePickerView tpvTime = ViewBindings.findChildViewById(rootView, id);
      if (tpvTime == null) {
        break missingId;
      }

      id = R.id.txtHeaderSetpoint;
      CustomTextView txtHeaderSetpoint = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSetpoint == null) {
        break missingId;
      }

      id = R.id.txtHeaderTime;
      CustomTextView txtHeaderTime = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderTime == null) {
        break missingId;
      }

      // rootView must be a ClipLayout; any other view type fails this cast with a
      // ClassCastException even after every lookup has succeeded.
      return new ListRowThermoschedBinding((ClipLayout) rootView, btlThermoRow, expandedLayout,
          imbDeleteThermoSchedRow, sekSetpoint, setpointLayout, tpvTime, txtHeaderSetpoint,
          txtHeaderTime);
    }
    // Example: if tpvTime is absent, id still holds R.id.tpvTime from its assignment, and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
