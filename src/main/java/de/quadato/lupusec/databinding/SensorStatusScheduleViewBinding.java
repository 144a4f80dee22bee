/*
 * Wraps the views of the sensor_status_schedule_view layout in one object, with a final field for
 * each view. A caller either inflates the layout through one of the two inflate overloads, which
 * both end in bind, or passes an already inflated root straight to bind. bind looks up every
 * required child by id in a fixed order, stops at the first one it cannot find and throws. A
 * returned object therefore always has every field set. Nothing in the class changes the fields
 * afterwards, so callers read them directly.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import de.quadato.common.views.colortextview.ColorTextView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.switchview.Switch;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.scheduleview.ScheduleView;

/**
 * Implements ViewBinding; getRoot meets that contract by returning the RelativeLayout the layout
 * was inflated into.
 */
public final class SensorStatusScheduleViewBinding implements ViewBinding {
  /**
   * The layout's root view. bind casts the view it is given to RelativeLayout before storing it
   * here, so a root of any other type fails with a ClassCastException and never reaches this
   * field.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout alternateLayout;

  @NonNull
  public final LinearButtonLayout btlAlernative;

  @NonNull
  public final LinearButtonLayout btlOff;

  @NonNull
  public final LinearButtonLayout btlWeekly;

  @NonNull
  public final Button btnWholeDay;

  @NonNull
  public final BusyLayout bulGetSchedule;

  @NonNull
  public final BusyLayout bulSchedule;

  @NonNull
  public final ColorTextView ctvTracking;

  /**
   * The seven DayView fields, one per weekday, are each looked up under their own R.id in bind.
   * None of them is optional, so a layout lacking any one day makes bind throw.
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
  public final RelativeLayout detailsLayout;

  @NonNull
  public final AppCompatImageButton imbLeftDay;

  @NonNull
  public final AppCompatImageButton imbRightDay;

  @NonNull
  public final CustomImageView imgDeleting;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final ScrollNumberPicker nupOffTime;

  @NonNull
  public final ScrollNumberPicker nupOnTime;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final RelativeButtonLayout readOnlyOverlay;

  @NonNull
  public final ScheduleView schCurrentDay;

  @NonNull
  public final Switch swiOffTime;

  @NonNull
  public final Switch swiOnTime;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final CustomTextView txtDay;

  @NonNull
  public final RelativeLayout weeklyLayout;

  public SensorStatusScheduleViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout alternateLayout, @NonNull LinearButtonLayout btlAlernative,
      @NonNull LinearButtonLayout btlOff, @NonNull LinearButtonLayout btlWeekly,
      @NonNull Button btnWholeDay, @NonNull BusyLayout bulGetSchedule,
      @NonNull BusyLayout bulSchedule, @NonNull ColorTextView ctvTracking,
      @NonNull DayView davFriday, @NonNull DayView davMonday, @NonNull DayView davSaturday,
      @NonNull DayView davSunday, @NonNull DayView davThursday, @NonNull DayView davTuesDay,
      @NonNull DayView davWednesDay, @NonNull RelativeLayout detailsLayout,
      @NonNull AppCompatImageButton imbLeftDay, @NonNull AppCompatImageButton imbRightDay,
      @NonNull CustomImageView imgDeleting, @NonNull CustomImageView imgTopSymbol,
      @NonNull ScrollNumberPicker nupOffTime, @NonNull ScrollNumberPicker nupOnTime,
      @NonNull LinearLayout optionsLayout, @NonNull RelativeButtonLayout readOnlyOverlay,
      @NonNull ScheduleView schCurrentDay, @NonNull Switch swiOffTime, @NonNull Switch swiOnTime,
      @NonNull View topSeparator, @NonNull CustomTextView txtDay,
      @NonNull RelativeLayout weeklyLayout) {
    this.rootView = rootView;
    this.alternateLayout = alternateLayout;
    this.btlAlernative = btlAlernative;
    this.btlOff = btlOff;
    this.btlWeekly = btlWeekly;
    this.btnWholeDay = btnWholeDay;
    this.bulGetSchedule = bulGetSchedule;
    this.bulSchedule = bulSchedule;
    this.ctvTracking = ctvTracking;
    this.davFriday = davFriday;
    this.davMonday = davMonday;
    this.davSaturday = davSaturday;
    this.davSunday = davSunday;
    this.davThursday = davThursday;
    this.davTuesDay = davTuesDay;
    this.davWednesDay = davWednesDay;
    this.detailsLayout = detailsLayout;
    this.imbLeftDay = imbLeftDay;
    this.imbRightDay = imbRightDay;
    this.imgDeleting = imgDeleting;
    this.imgTopSymbol = imgTopSymbol;
    this.nupOffTime = nupOffTime;
    this.nupOnTime = nupOnTime;
    this.optionsLayout = optionsLayout;
    this.readOnlyOverlay = readOnlyOverlay;
    this.schCurrentDay = schCurrentDay;
    this.swiOffTime = swiOffTime;
    this.swiOnTime = swiOnTime;
    this.topSeparator = topSeparator;
    this.txtDay = txtDay;
    this.weeklyLayout = weeklyLayout;
  }

  /**
   * Returns the same root instance on every call, which is the view a caller adds to its
   * container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching. The returned root therefore gets no layout
   * params from a parent, and the caller must add it to a container.
   */
  @NonNull
  public static SensorStatusScheduleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one call. The parent, when given, is only used to build
   * the root's layout params; attaching is done separately below.
   */
  @NonNull
  public static SensorStatusScheduleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so inflate returns the layout's own root rather than the
    // parent. bind needs that root both to find the children and to cast it to RelativeLayout.
    View root = inflater.inflate(R.layout.sensor_status_schedule_view, parent, false);
    // Attaches by hand after inflation. With attachToParent true the parent must be non-null,
    // since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child of rootView and builds the binding, or throws a
   * NullPointerException naming the first id that is missing. Example: if alternateLayout,
   * btlAlernative and btlOff are found but btlWeekly is not, id holds R.id.btlWeekly when the
   * block is left. The message then names that resource, and the remaining ids are never checked.
   */
  @NonNull
  public static SensorStatusScheduleViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that it can still be read after a break and tells
    // which lookup failed.
    int id;
    // Each lookup below sets id first and breaks out of this block on null. The block either
    // returns a complete binding or falls through to the error path with id pointing at the view
    // that failed.
    missingId: {
      id = R.id.alternateLayout;
      // findChildViewById returns null rather than throwing when no view under rootView has the
      // id, which lets each check turn a miss into a break. Its result is cast to the declared
      // local type, so a view of the wrong class would fail here with a ClassCastException.
      RelativeLayout alternateLayout = ViewBindings.findChildViewById(rootView, id);
      if (alternateLayout == null) {
        break missingId;
      }

      id = R.id.btlAlernative;
      LinearButtonLayout btlAlernative = ViewBindings.findChildViewById(rootView, id);
      if (btlAlernative == null) {
        break missingId;
      }

      id = R.id.btlOff;
      LinearButtonLayout btlOff = ViewBindings.findChildViewById(rootView, id);
      if (btlOff == null) {
        break missingId;
      }

      id = R.id.btlWeekly;
      LinearButtonLayout btlWeekly = ViewBindings.findChildViewById(rootView, id);
      if (btlWeekly == null) {
        break missingId;
      }

      id = R.id.btnWholeDay;
      Button btnWholeDay = ViewBindings.findChildViewById(rootView, id);
      if (btnWholeDay == null) {
        break missingId;
      }

      id = R.id.bulGetSchedule;
      BusyLayout bulGetSchedule = ViewBindings.findChildViewById(rootView, id);
      if (bulGetSchedule == null) {
        break missingId;
      }

      id = R.id.bulSchedule;
      BusyLayout bulSchedule = ViewBindings.findChildViewById(rootView, id);
      if (bulSchedule == null) {
        break missingId;
      }

      id = R.id.ctvTracking;
      ColorTextView ctvTracking = ViewBindings.findChildViewById(rootView, id);
      if (ctvTracking == null) {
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

      id = R.id.detailsLayout;
      RelativeLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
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

      id = R.id.imgDeleting;
      CustomImageView imgDeleting = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleting == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.nupOffTime;
      ScrollNumberPicker nupOffTime = ViewBindings.findChildViewById(rootView, id);
      if (nupOffTime == null) {
        break missingId;
      }

      id = R.id.nupOnTime;
      ScrollNumberPicker nupOnTime = ViewBindings.findChildViewById(rootView, id);
      if (nupOnTime == null) {
        break missingId;
      }

      id = R.id.optionsLayout;
      LinearLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.readOnlyOverlay;
      RelativeButtonLayout readOnlyOverlay = ViewBindings.findChildViewById(rootView, id);
      if (readOnlyOverlay == null) {
        break missingId;
      }

      id = R.id.schCurrentDay;
      ScheduleView schCurrentDay = ViewBindings.findChildViewById(rootView, id);
      if (schCurrentDay == null) {
        break missingId;
      }

      id = R.id.swiOffTime;
      Switch swiOffTime = ViewBindings.findChildViewById(rootView, id);
      if (swiOffTime == null) {
        break missingId;
      }

      id = R.id.swiOnTime;
      Switch swiOnTime = ViewBindings.findChildViewById(rootView, id);
      if (swiOnTime == null) {
        break missingId;
      }

      id = R.id.topSeparator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      id = R.id.txtDay;
      CustomTextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      id = R.id.weeklyLayout;
      RelativeLayout weeklyLayout = ViewBindings.findChildViewById(rootView, id);
      if (weeklyLayout == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded. The arguments must follow the
      // constructor's parameter order. Several neighbours share a type, such as the three
      // LinearButtonLayouts or the seven DayViews, so swapping two of them would still compile but
      // bind the wrong view.
      return new SensorStatusScheduleViewBinding((RelativeLayout) rootView, alternateLayout,
          btlAlernative, btlOff, btlWeekly, btnWholeDay, bulGetSchedule, bulSchedule, ctvTracking,
          davFriday, davMonday, davSaturday, davSunday, davThursday, davTuesDay, davWednesDay,
          detailsLayout, imbLeftDay, imbRightDay, imgDeleting, imgTopSymbol, nupOffTime, nupOnTime,
          optionsLayout, readOnlyOverlay, schCurrentDay, swiOffTime, swiOnTime, topSeparator,
          txtDay, weeklyLayout);
    }
    // Turns the numeric id into its resource name so the error says which view is absent.
    // getResourceName throws Resources.NotFoundException if the resources do not know the id.
    String missingId =
        rootView.getResources().getResourceName(id);
    // Reports the absent view as a NullPointerException, in line with the non-null contract of the
    // field that could not be filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
