/*
 * Wraps the view tree of the activity_alarm2 layout in an object whose final fields hold the root
 * LinearLayout and ten child views looked up by ID, so callers reach them without their own
 * lookups. An instance comes from inflate, which builds the tree and hands it to bind, or from
 * bind called directly on an existing tree. bind either fills every field or throws. rootView and
 * toastLayoutRoot are set to the same root object.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ActivityAlarm2Binding implements ViewBinding {
  /**
   * Same object as toastLayoutRoot, and the value getRoot returns.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomImageView alarmImage;

  @NonNull
  public final LinearButtonLayout btlAlarmLayout;

  @NonNull
  public final LinearButtonLayout btlCancelAlarm;

  @NonNull
  public final LinearButtonLayout btlEmergency;

  @NonNull
  public final BusyLayout bulDisarming;

  @NonNull
  public final CustomImageView imgBell;

  /**
   * Not found by ID: bind sets it to the root view itself.
   */
  @NonNull
  public final LinearLayout toastLayoutRoot;

  @NonNull
  public final CustomTextView txtAlarmCause;

  @NonNull
  public final CustomTextView txtAlarmSource;

  @NonNull
  public final CustomTextView txtAlarmType;

  @NonNull
  public final CustomTextView txtTime;

  /**
   * Stores the views as given, with no checks of its own; bind tests each looked-up view for null
   * before calling this.
   */
  public ActivityAlarm2Binding(@NonNull LinearLayout rootView,
      @NonNull CustomImageView alarmImage, @NonNull LinearButtonLayout btlAlarmLayout,
      @NonNull LinearButtonLayout btlCancelAlarm, @NonNull LinearButtonLayout btlEmergency,
      @NonNull BusyLayout bulDisarming, @NonNull CustomImageView imgBell,
      @NonNull LinearLayout toastLayoutRoot, @NonNull CustomTextView txtAlarmCause,
      @NonNull CustomTextView txtAlarmSource, @NonNull CustomTextView txtAlarmType,
      @NonNull CustomTextView txtTime) {
    this.rootView = rootView;
    this.alarmImage = alarmImage;
    this.btlAlarmLayout = btlAlarmLayout;
    this.btlCancelAlarm = btlCancelAlarm;
    this.btlEmergency = btlEmergency;
    this.bulDisarming = bulDisarming;
    this.imgBell = imgBell;
    this.toastLayoutRoot = toastLayoutRoot;
    this.txtAlarmCause = txtAlarmCause;
    this.txtAlarmSource = txtAlarmSource;
    this.txtAlarmType = txtAlarmType;
    this.txtTime = txtTime;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, so callers can use the root
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarm2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and the root element's layout parameters from the
    // XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarm2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here even when attaching means the parent only supplies layout parameters; the
    // add happens below, and attachToParent true with a null parent fails there with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_alarm2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarm2Binding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      // id is reassigned before each lookup, in this fixed order, so the message names the first
      // absent view: if both imgBell and txtTime are missing, it names imgBell.
      id = R.id.alarm_image;
      CustomImageView alarmImage = ViewBindings.findChildViewById(rootView, id);
      if (alarmImage == null) {
        break missingId;
      }

      id = R.id.btlAlarmLayout;
      LinearButtonLayout btlAlarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (btlAlarmLayout == null) {
        break missingId;
      }

      id = R.id.btlCancelAlarm;
      LinearButtonLayout btlCancelAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btlCancelAlarm == null) {
        break missingId;
      }

      id = R.id.btlEmergency;
      LinearButtonLayout btlEmergency = ViewBindings.findChildViewById(rootView, id);
      if (btlEmergency == null) {
        break missingId;
      }

      id = R.id.bulDisarming;
      BusyLayout bulDisarming = ViewBindings.findChildViewById(rootView, id);
      if (bulDisarming == null) {
        break missingId;
      }

      id = R.id.imgBell;
      CustomImageView imgBell = ViewBindings.findChildViewById(rootView, id);
      if (imgBell == null) {
        break missingId;
      }

      // A cast with no lookup, so id keeps the previous ID; a root that is not a LinearLayout
      // throws ClassCastException here, not the missing-view error.
      LinearLayout toastLayoutRoot = (LinearLayout) rootView;

      id = R.id.txtAlarmCause;
      CustomTextView txtAlarmCause = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmCause == null) {
        break missingId;
      }

      id = R.id.txtAlarmSource;
      CustomTextView txtAlarmSource = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmSource == null) {
        break missingId;
      }

      id = R.id.txtAlarmType;
      CustomTextView txtAlarmType = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmType == null) {
        break missingId;
      }

      id = R.id.txtTime;
      CustomTextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views.
      return new ActivityAlarm2Binding((LinearLayout) rootView, alarmImage, btlAlarmLayout,
          btlCancelAlarm, btlEmergency, bulDisarming, imgBell, toastLayoutRoot, txtAlarmCause,
          txtAlarmSource, txtAlarmType, txtTime);
    }
    // Turns the numeric ID left in id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
