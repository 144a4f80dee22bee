/*
 * Binds the views of the ipc_schedule_screen layout to typed final fields, so callers can reach
 * them without repeated lookups. A caller either uses inflate, which inflates the layout and hands
 * the new root to bind, or calls bind on a root it already inflated. bind looks up every required
 * child by ID in a fixed order and stops at the first one that is absent, throwing an exception
 * that names that resource. When all are found, it passes them to the constructor. The root must
 * be a RelativeLayout, because bind casts it, and the binding keeps only references with no other
 * state.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.views.RecordPlanView;

/**
 * Each instance pairs one root with 34 child references, all final and non-null once bind has
 * succeeded. It therefore describes exactly one inflated view tree and is never re-pointed at
 * another.
 */
public final class IpcScheduleScreenBinding implements ViewBinding {
  /**
   * This is the same object that getRoot returns and that bind received and cast. Its children are
   * searched for every other field.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The seven btl fields form one weekday group with one LinearButtonLayout per day. Each is found
   * by its own matching R.id, so renaming an ID in the layout requires the matching lookup in bind
   * to change too.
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

  /**
   * bulLogin and bulQueryData are two separate BusyLayout instances under distinct IDs, so each
   * must exist in the layout on its own.
   */
  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final BusyLayout bulQueryData;

  @NonNull
  public final CommonDialogView cdvDialog;

  /**
   * Like the btl fields, the dav fields hold one DayView per weekday, each bound through a per-day
   * ID.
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
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final LinearLayout planViewsLayout;

  /**
   * The rep fields hold one RecordPlanView per weekday, found the same way as the DayView and
   * button fields.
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
  public final SnapScrollView ssvSchedule;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * The constructor stores each reference exactly as given and checks nothing. Non-null values are
   * guaranteed only when bind is the caller, so code that calls it directly must supply views it
   * has already found.
   */
  public IpcScheduleScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearButtonLayout btlFriday, @NonNull LinearButtonLayout btlMonday,
      @NonNull LinearButtonLayout btlSaturday, @NonNull LinearButtonLayout btlSunday,
      @NonNull LinearButtonLayout btlThursday, @NonNull LinearButtonLayout btlTuesday,
      @NonNull LinearButtonLayout btlWednesday, @NonNull BusyLayout bulLogin,
      @NonNull BusyLayout bulQueryData, @NonNull CommonDialogView cdvDialog,
      @NonNull DayView davFriday, @NonNull DayView davMonday, @NonNull DayView davSaturday,
      @NonNull DayView davSunday, @NonNull DayView davThursday, @NonNull DayView davTuesday,
      @NonNull DayView davWednesday, @NonNull LinearLayout dayContainerLayout,
      @NonNull RelativeLayout dayLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout normalLayout, @NonNull LinearLayout planViewsLayout,
      @NonNull RecordPlanView repFriday, @NonNull RecordPlanView repMonday,
      @NonNull RecordPlanView repSaturday, @NonNull RecordPlanView repSunday,
      @NonNull RecordPlanView repThursday, @NonNull RecordPlanView repTuesday,
      @NonNull RecordPlanView repWednesday, @NonNull RelativeLayout scheduleLayout,
      @NonNull CustomImageView scheduleTopSymbol, @NonNull LinearLayout schedulesContainerLayout,
      @NonNull SnapScrollView ssvSchedule, @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.btlFriday = btlFriday;
    this.btlMonday = btlMonday;
    this.btlSaturday = btlSaturday;
    this.btlSunday = btlSunday;
    this.btlThursday = btlThursday;
    this.btlTuesday = btlTuesday;
    this.btlWednesday = btlWednesday;
    this.bulLogin = bulLogin;
    this.bulQueryData = bulQueryData;
    this.cdvDialog = cdvDialog;
    this.davFriday = davFriday;
    this.davMonday = davMonday;
    this.davSaturday = davSaturday;
    this.davSunday = davSunday;
    this.davThursday = davThursday;
    this.davTuesday = davTuesday;
    this.davWednesday = davWednesday;
    this.dayContainerLayout = dayContainerLayout;
    this.dayLayout = dayLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.normalLayout = normalLayout;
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
    this.ssvSchedule = ssvSchedule;
    this.titleBar = titleBar;
  }

  /**
   * The return type narrows ViewBinding's View to RelativeLayout, so callers can use
   * RelativeLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This overload passes a null parent and false. The root is not attached anywhere, and with no
   * parent its layout_ attributes have no container to build LayoutParams from.
   */
  @NonNull
  public static IpcScheduleScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false. With a null parent and true, the
   * addView call below throws a NullPointerException.
   */
  @NonNull
  public static IpcScheduleScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here so that LayoutInflater returns the layout's own root instead of
    // the parent, which is what bind must receive. The parent is still used to generate the root's
    // LayoutParams before it is added.
    View root = inflater.inflate(R.layout.ipc_schedule_screen, parent, false);
    // Attaching happens by hand, after inflation, so the view handed to bind stays the inflated
    // root whatever the caller asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    // The same bind path serves both inflate overloads and direct callers, so lookup order and
    // error reporting are identical for all.
    return bind(root);
  }

  @NonNull
  public static IpcScheduleScreenBinding bind(@NonNull View rootView) {
    // Each lookup leaves its ID in "id" so the error below can name the missing view.
    int id;
    // A break jumps past the return to the code after this block, so that code runs only when a
    // lookup failed. Lookups go in this fixed order, so when several views are absent the first
    // one listed is reported. For example, with both btlMonday and titleBar missing, the message
    // names btlMonday.
    missingId: {
      id = R.id.btlFriday;
      // findChildViewById returns null when no view below the root has this ID. Its generic result
      // is cast to the declared type on assignment, so a view of some other class carrying this ID
      // fails with a ClassCastException instead of reaching the null check.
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

      // Lookups need not follow the layout's nesting. Each searches the whole tree below the root,
      // so a view that is moved between containers is still found.
      id = R.id.bulLogin;
      BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
      if (bulLogin == null) {
        break missingId;
      }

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

      // The container layouts are also required. Removing one from the XML fails the whole bind,
      // even if nothing touches that field.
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

      id = R.id.planViewsLayout;
      LinearLayout planViewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (planViewsLayout == null) {
        break missingId;
      }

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

      id = R.id.ssvSchedule;
      SnapScrollView ssvSchedule = ViewBindings.findChildViewById(rootView, id);
      if (ssvSchedule == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return means every one of the 34 IDs resolved to
      // a view.
      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds. A root that is not a RelativeLayout
      // therefore throws a ClassCastException here rather than the missing-view error.
      return new IpcScheduleScreenBinding((RelativeLayout) rootView, btlFriday, btlMonday,
          btlSaturday, btlSunday, btlThursday, btlTuesday, btlWednesday, bulLogin, bulQueryData,
          cdvDialog, davFriday, davMonday, davSaturday, davSunday, davThursday, davTuesday,
          davWednesday, dayContainerLayout, dayLayout, imgTopSymbol, normalLayout, planViewsLayout,
          repFriday, repMonday, repSaturday, repSunday, repThursday, repTuesday, repWednesday,
          scheduleLayout, scheduleTopSymbol, schedulesContainerLayout, ssvSchedule, titleBar);
    }
    // At this point id holds the R.id of the first failed lookup, which is always a real resource.
    // getResourceName turns it into the package:type/entry form, for example
    // <package>:id/titleBar.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception leaves no binding behind, so a caller never receives an instance
    // with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
