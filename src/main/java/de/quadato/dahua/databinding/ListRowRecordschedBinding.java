/*
 * Wraps the list_row_recordsched layout, a ClipLayout row with a clickable LinearButtonLayout,
 * four AppCompatCheckBoxes, two LinearLayouts, a pair of TimePicker24h views and a header text
 * view, in final fields. Both inflate overloads create the tree, attach it by hand when asked, and
 * delegate to bind. bind resolves the ten children one by one by id. It returns a binding only
 * when all ten are found; otherwise it throws a NullPointerException naming the first missing id.
 * Unlike the recording-row binding, btlRow here is looked up as a child rather than taken from the
 * root.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.dahua.R;

/**
 * Holds only view references fixed at construction, so one instance stays tied to one inflated
 * row.
 */
public final class ListRowRecordschedBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final AppCompatCheckBox chkAlarm;

  @NonNull
  public final AppCompatCheckBox chkMotion;

  @NonNull
  public final AppCompatCheckBox chkNonstop;

  @NonNull
  public final AppCompatCheckBox chlkMotionAlarm;

  @NonNull
  public final LinearLayout expandedLayout;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final TimePicker24h tpvTimeFrom;

  @NonNull
  public final TimePicker24h tpvTimeTo;

  @NonNull
  public final CustomTextView txtHeaderTime;

  /**
   * The arguments are stored in the order bind passes them. Reordering parameters of the same
   * type, such as the four check boxes or the two time pickers, would compile but swap the fields.
   */
  public ListRowRecordschedBinding(@NonNull ClipLayout rootView,
      @NonNull LinearButtonLayout btlRow, @NonNull AppCompatCheckBox chkAlarm,
      @NonNull AppCompatCheckBox chkMotion, @NonNull AppCompatCheckBox chkNonstop,
      @NonNull AppCompatCheckBox chlkMotionAlarm, @NonNull LinearLayout expandedLayout,
      @NonNull LinearLayout timeLayout, @NonNull TimePicker24h tpvTimeFrom,
      @NonNull TimePicker24h tpvTimeTo, @NonNull CustomTextView txtHeaderTime) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.chkAlarm = chkAlarm;
    this.chkMotion = chkMotion;
    this.chkNonstop = chkNonstop;
    this.chlkMotionAlarm = chlkMotionAlarm;
    this.expandedLayout = expandedLayout;
    this.timeLayout = timeLayout;
    this.tpvTimeFrom = tpvTimeFrom;
    this.tpvTimeTo = tpvTimeTo;
    this.txtHeaderTime = txtHeaderTime;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    // Returns the ClipLayout root, which is distinct from the child btlRow.
    return rootView;
  }

  @NonNull
  public static ListRowRecordschedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root's layout params are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowRecordschedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. parent, when given, only shapes the layout
    // params. The manual addView below requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_row_recordsched, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowRecordschedBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, each setting id first, so the first absent view ends the
    // search and becomes the one reported. For example, if both chkMotion and tpvTimeTo are
    // missing, the message names chkMotion.
    missingId: {
      // btlRow is searched for beneath the root here, so the root and btlRow are different views
      // in this layout.
      id = R.id.btlRow;
      LinearButtonLayout btlRow = ViewBindings.findChildViewById(rootView, id);
      if (btlRow == null) {
        break missingId;
      }

      id = R.id.chkAlarm;
      AppCompatCheckBox chkAlarm = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarm == null) {
        break missingId;
      }

      id = R.id.chkMotion;
      AppCompatCheckBox chkMotion = ViewBindings.findChildViewById(rootView, id);
      if (chkMotion == null) {
        break missingId;
      }

      id = R.id.chkNonstop;
      AppCompatCheckBox chkNonstop = ViewBindings.findChildViewById(rootView, id);
      if (chkNonstop == null) {
        break missingId;
      }

      // The field name is used exactly as the layout id defines it. Renaming it in the layout
      // would change this R.id constant and the field together.
      id = R.id.chlkMotionAlarm;
      AppCompatCheckBox chlkMotionAlarm = ViewBindings.findChildViewById(rootView, id);
      if (chlkMotionAlarm == null) {
        break missingId;
      }

      id = R.id.expandedLayout;
      LinearLayout expandedLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandedLayout == null) {
        break missingId;
      }

      id = R.id.timeLayout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      // The two time pickers are found by separate ids, so tpvTimeFrom and tpvTimeTo can never be
      // the same view.
      id = R.id.tpvTimeFrom;
      TimePicker24h tpvTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (tpvTimeFrom == null) {
        break missingId;
      }

      id = R.id.tpvTimeTo;
      TimePicker24h tpvTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (tpvTimeTo == null) {
        break missingId;
      }

      id = R.id.txtHeaderTime;
      CustomTextView txtHeaderTime = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderTime == null) {
        break missingId;
      }

      // The cast to ClipLayout happens only after all ten lookups succeed. A root of another type
      // would fail here with a ClassCastException.
      return new ListRowRecordschedBinding((ClipLayout) rootView, btlRow, chkAlarm, chkMotion,
          chkNonstop, chlkMotionAlarm, expandedLayout, timeLayout, tpvTimeFrom, tpvTimeTo,
          txtHeaderTime);
    }
    // id holds the value set just before the failed lookup, and getResourceName converts it to a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
