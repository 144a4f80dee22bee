/*
 * Connects the widgets of the recorder_schedule_screen layout to typed, final fields, so screen
 * code can reach each widget directly instead of searching the view tree by id. Callers either
 * call inflate, which inflates the layout and passes its root to bind, or call bind on a view that
 * is already inflated. bind looks up every required child by id in a fixed order and builds the
 * object through the constructor only when all of them are found. The first id that cannot be
 * found stops the search and raises a NullPointerException naming that id. After construction no
 * field changes, and getRoot hands back the RelativeLayout that holds all the other widgets.
 */
package de.quadato.dahua.databinding;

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
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.views.RecordPlanView;

/**
 * Holds one reference per widget of the schedule screen. Each field is assigned exactly once in
 * the constructor and is final, so one instance always points at the widgets of the single
 * inflated tree it was built from.
 */
public final class RecorderScheduleScreenBinding implements ViewBinding {
  /**
   * The outermost view of the layout, the same object passed to bind and cast to RelativeLayout
   * there; getRoot returns it.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The seven btl fields hold one LinearButtonLayout per weekday. Like the dav and rep groups,
   * they are declared and looked up in alphabetical order of the day name (Friday first, Wednesday
   * last), not in calendar order, so code mapping a day index to a field has to choose by name
   * rather than by position.
   */
  @NonNull
  public final LinearButtonLayout btlFriday;

  @NonNull
  public final LinearButtonLayout btlMonday;

  @NonNull
  public final LinearButtonLayout btlSaturday;

  @NonNull
  public final LinearButtonLayout btlSunday;

  @NonNull
  public final LinearButtonLayout btlThursday;

  @NonNull
  public final LinearButtonLayout btlTuesday;

  @NonNull
  public final LinearButtonLayout btlWednesday;

  @NonNull
  public final BusyLayout bulQueryData;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout channelLayout;

  /**
   * The seven dav fields hold one DayView per weekday, in the same alphabetical order as the btl
   * and rep groups.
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
  public final DayView davTuesday;

  @NonNull
  public final DayView davWednesday;

  @NonNull
  public final LinearLayout dayContainerLayout;

  @NonNull
  public final RelativeLayout dayLayout;

  @NonNull
  public final AppCompatImageButton imbChannelDown;

  @NonNull
  public final AppCompatImageButton imbChannelUp;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final ScrollNumberPicker nupPreAlarm;

  @NonNull
  public final LinearLayout planViewsLayout;

  /**
   * The seven rep fields hold one RecordPlanView per weekday. That view type comes from this app's
   * own views package, not from the common views library.
   */
  @NonNull
  public final RecordPlanView repFriday;

  @NonNull
  public final RecordPlanView repMonday;

  @NonNull
  public final RecordPlanView repSaturday;

  @NonNull
  public final RecordPlanView repSunday;

  @NonNull
  public final RecordPlanView repThursday;

  @NonNull
  public final RecordPlanView repTuesday;

  @NonNull
  public final RecordPlanView repWednesday;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final CustomImageView scheduleTopSymbol;

  @NonNull
  public final LinearLayout schedulesContainerLayout;

  @NonNull
  public final CustomSpinner spnChannel;

  @NonNull
  public final SnapScrollView ssvSchedule;

  /**
   * Switch here is the project's type from de.quadato.common.views.switchview, chosen by the
   * import, not android.widget.Switch; code that touches this field sees only that class's API.
   */
  @NonNull
  public final Switch swiRedundancy;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final LinearLayout valuesLayout;

  public RecorderScheduleScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearButtonLayout btlFriday, @NonNull LinearButtonLayout btlMonday,
      @NonNull LinearButtonLayout btlSaturday, @NonNull LinearButtonLayout btlSunday,
      @NonNull LinearButtonLayout btlThursday, @NonNull LinearButtonLayout btlTuesday,
      @NonNull LinearButtonLayout btlWednesday,
      @NonNull BusyLayout bulQueryData, @NonNull CommonDialogView cdvDialog,
      @NonNull LinearLayout channelLayout, @NonNull DayView davFriday, @NonNull DayView davMonday,
      @NonNull DayView davSaturday, @NonNull DayView davSunday, @NonNull DayView davThursday,
      @NonNull DayView davTuesday, @NonNull DayView davWednesday,
      @NonNull LinearLayout dayContainerLayout, @NonNull RelativeLayout dayLayout,
      @NonNull AppCompatImageButton imbChannelDown, @NonNull AppCompatImageButton imbChannelUp,
      @NonNull CustomImageView imgTopSymbol, @NonNull RelativeLayout normalLayout,
      @NonNull ScrollNumberPicker nupPreAlarm, @NonNull LinearLayout planViewsLayout,
      @NonNull RecordPlanView repFriday, @NonNull RecordPlanView repMonday,
      @NonNull RecordPlanView repSaturday, @NonNull RecordPlanView repSunday,
      @NonNull RecordPlanView repThursday, @NonNull RecordPlanView repTuesday,
      @NonNull RecordPlanView repWednesday, @NonNull RelativeLayout scheduleLayout,
      @NonNull CustomImageView scheduleTopSymbol, @NonNull LinearLayout schedulesContainerLayout,
      @NonNull CustomSpinner spnChannel, @NonNull SnapScrollView ssvSchedule,
      @NonNull Switch swiRedundancy, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtChannel, @NonNull LinearLayout valuesLayout) {
    // Plain field assignments with no checks; the null checks happen in bind before this
    // constructor is reached.
    this.rootView = rootView;
    this.btlFriday = btlFriday;
    this.btlMonday = btlMonday;
    this.btlSaturday = btlSaturday;
    this.btlSunday = btlSunday;
    this.btlThursday = btlThursday;
    this.btlTuesday = btlTuesday;
    this.btlWednesday = btlWednesday;
    this.bulQueryData = bulQueryData;
    this.cdvDialog = cdvDialog;
    this.channelLayout = channelLayout;
    this.davFriday = davFriday;
    this.davMonday = davMonday;
    this.davSaturday = davSaturday;
    this.davSunday = davSunday;
    this.davThursday = davThursday;
    this.davTuesday = davTuesday;
    this.davWednesday = davWednesday;
    this.dayContainerLayout = dayContainerLayout;
    this.dayLayout = dayLayout;
    this.imbChannelDown = imbChannelDown;
    this.imbChannelUp = imbChannelUp;
    this.imgTopSymbol = imgTopSymbol;
    this.normalLayout = normalLayout;
    this.nupPreAlarm = nupPreAlarm;
    this.planViewsLayout = planViewsLayout;
    this.repFriday = repFriday;
    this.repMonday = repMonday;
    this.repSaturday = repSaturday;
    this.repSunday = repSunday;
    this.repThursday = repThursday;
    this.repTuesday = repTuesday;
    this.repWednesday = repWednesday;
    this.scheduleLayout = scheduleLayout;
    this.scheduleTopSymbol = scheduleTopSymbol;
    this.schedulesContainerLayout = schedulesContainerLayout;
    this.spnChannel = spnChannel;
    this.ssvSchedule = ssvSchedule;
    this.swiRedundancy = swiRedundancy;
    this.titleBar = titleBar;
    this.txtChannel = txtChannel;
    this.valuesLayout = valuesLayout;
  }

  /**
   * Implements the ViewBinding contract, but with the narrower return type RelativeLayout, so
   * callers using this class directly get layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching. Layout parameters declared on the root
   * element are therefore not resolved against any container until the caller adds the view
   * somewhere.
   */
  @NonNull
  public static RecorderScheduleScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call below throws a NullPointerException.
   */
  @NonNull
  public static RecorderScheduleScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view in a separate step. That way
    // inflate returns the layout's own root rather than the parent, and the parent is still used
    // to produce fitting layout parameters. bind needs that root, because it casts it to
    // RelativeLayout.
    View root = inflater.inflate(R.layout.recorder_schedule_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path through inflate ends in bind, so a missing widget is reported the same way
    // whether the layout was inflated here or elsewhere.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout. Each lookup searches rootView's descendants for the
   * id, and the final cast requires a RelativeLayout. A view of another type fails with
   * ClassCastException only after all the lookups have succeeded.
   */
  @NonNull
  public static RecorderScheduleScreenBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error message.
    int id;
    // Labeled block: any break jumps straight to the error code after the block, skipping the
    // return. Finding every view returns from inside the block, so the code after it runs only on
    // a missing view.
    missingId: {
      // id is set before each lookup, so when a lookup returns null, id still names the view that
      // failed. The result of each lookup is assigned to a variable of the widget's class; if the
      // view with that id has a different class, a ClassCastException is thrown at the assignment
      // instead of a break.
      id = R.id.btlFriday;
      LinearButtonLayout btlFriday = ViewBindings.findChildViewById(rootView, id);
      if (btlFriday == null) {
        break missingId;
      }

      id = R.id.btlMonday;
      LinearButtonLayout btlMonday = ViewBindings.findChildViewById(rootView, id);
      if (btlMonday == null) {
        break missingId;
      }

      id = R.id.btlSaturday;
      LinearButtonLayout btlSaturday = ViewBindings.findChildViewById(rootView, id);
      if (btlSaturday == null) {
        break missingId;
      }

      id = R.id.btlSunday;
      LinearButtonLayout btlSunday = ViewBindings.findChildViewById(rootView, id);
      if (btlSunday == null) {
        break missingId;
      }

      id = R.id.btlThursday;
      LinearButtonLayout btlThursday = ViewBindings.findChildViewById(rootView, id);
      if (btlThursday == null) {
        break missingId;
      }

      id = R.id.btlTuesday;
      LinearButtonLayout btlTuesday = ViewBindings.findChildViewById(rootView, id);
      if (btlTuesday == null) {
        break missingId;
      }

      id = R.id.btlWednesday;
      LinearButtonLayout btlWednesday = ViewBindings.findChildViewById(rootView, id);
      if (btlWednesday == null) {
        break missingId;
      }

      // Example: if the layout lacks cdvDialog, the eight lookups up to bulQueryData succeed, id
      // is then set to R.id.cdvDialog, the lookup returns null, and the break leaves id holding
      // R.id.cdvDialog for the message.
      id = R.id.bulQueryData;
      BusyLayout bulQueryData = ViewBindings.findChildViewById(rootView, id);
      if (bulQueryData == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.channelLayout;
      LinearLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      // The DayView lookups follow the same alphabetical day order as their fields and the
      // constructor parameters.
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

      id = R.id.davTuesday;
      DayView davTuesday = ViewBindings.findChildViewById(rootView, id);
      if (davTuesday == null) {
        break missingId;
      }

      id = R.id.davWednesday;
      DayView davWednesday = ViewBindings.findChildViewById(rootView, id);
      if (davWednesday == null) {
        break missingId;
      }

      id = R.id.dayContainerLayout;
      LinearLayout dayContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dayContainerLayout == null) {
        break missingId;
      }

      id = R.id.dayLayout;
      RelativeLayout dayLayout = ViewBindings.findChildViewById(rootView, id);
      if (dayLayout == null) {
        break missingId;
      }

      id = R.id.imbChannelDown;
      AppCompatImageButton imbChannelDown = ViewBindings.findChildViewById(rootView, id);
      if (imbChannelDown == null) {
        break missingId;
      }

      id = R.id.imbChannelUp;
      AppCompatImageButton imbChannelUp = ViewBindings.findChildViewById(rootView, id);
      if (imbChannelUp == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      id = R.id.nupPreAlarm;
      ScrollNumberPicker nupPreAlarm = ViewBindings.findChildViewById(rootView, id);
      if (nupPreAlarm == null) {
        break missingId;
      }

      id = R.id.planViewsLayout;
      LinearLayout planViewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (planViewsLayout == null) {
        break missingId;
      }

      // The RecordPlanView lookups follow the same pattern. A null result for any day ends the
      // search before later views are tried.
      id = R.id.repFriday;
      RecordPlanView repFriday = ViewBindings.findChildViewById(rootView, id);
      if (repFriday == null) {
        break missingId;
      }

      id = R.id.repMonday;
      RecordPlanView repMonday = ViewBindings.findChildViewById(rootView, id);
      if (repMonday == null) {
        break missingId;
      }

      id = R.id.repSaturday;
      RecordPlanView repSaturday = ViewBindings.findChildViewById(rootView, id);
      if (repSaturday == null) {
        break missingId;
      }

      id = R.id.repSunday;
      RecordPlanView repSunday = ViewBindings.findChildViewById(rootView, id);
      if (repSunday == null) {
        break missingId;
      }

      id = R.id.repThursday;
      RecordPlanView repThursday = ViewBindings.findChildViewById(rootView, id);
      if (repThursday == null) {
        break missingId;
      }

      id = R.id.repTuesday;
      RecordPlanView repTuesday = ViewBindings.findChildViewById(rootView, id);
      if (repTuesday == null) {
        break missingId;
      }

      id = R.id.repWednesday;
      RecordPlanView repWednesday = ViewBindings.findChildViewById(rootView, id);
      if (repWednesday == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.scheduleTopSymbol;
      CustomImageView scheduleTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTopSymbol == null) {
        break missingId;
      }

      id = R.id.schedulesContainerLayout;
      LinearLayout schedulesContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (schedulesContainerLayout == null) {
        break missingId;
      }

      id = R.id.spnChannel;
      CustomSpinner spnChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnChannel == null) {
        break missingId;
      }

      id = R.id.ssvSchedule;
      SnapScrollView ssvSchedule = ViewBindings.findChildViewById(rootView, id);
      if (ssvSchedule == null) {
        break missingId;
      }

      // The lookup is typed to the project's Switch class, so an android.widget.Switch with this
      // id in the layout would fail the cast instead of binding.
      id = R.id.swiRedundancy;
      Switch swiRedundancy = ViewBindings.findChildViewById(rootView, id);
      if (swiRedundancy == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      // Last lookup; once it passes, all forty-one children are known to be non-null, and only the
      // root cast remains before construction.
      id = R.id.valuesLayout;
      LinearLayout valuesLayout = ViewBindings.findChildViewById(rootView, id);
      if (valuesLayout == null) {
        break missingId;
      }

      // The argument list repeats the constructor's parameter order exactly. This cast of rootView
      // is the only check that the root is a RelativeLayout.
      return new RecorderScheduleScreenBinding((RelativeLayout) rootView, btlFriday, btlMonday,
          btlSaturday, btlSunday, btlThursday, btlTuesday, btlWednesday,
          bulQueryData, cdvDialog, channelLayout, davFriday, davMonday, davSaturday, davSunday,
          davThursday, davTuesday, davWednesday, dayContainerLayout, dayLayout, imbChannelDown,
          imbChannelUp, imgTopSymbol, normalLayout, nupPreAlarm, planViewsLayout, repFriday,
          repMonday, repSaturday, repSunday, repThursday, repTuesday, repWednesday, scheduleLayout,
          scheduleTopSymbol, schedulesContainerLayout, spnChannel, ssvSchedule, swiRedundancy,
          titleBar, txtChannel, valuesLayout);
    }
    // Reached only through a break, with id holding the first missing view's id. getResourceName
    // turns it into the full resource name in package:type/entry form, for example ending in
    // id/cdvDialog, so the message names the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException. Neither inflate nor bind catches it, so
    // it reaches the caller, and no partly filled binding object is ever created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
