/*
 * Binds the activity_alarm layout to an object with final fields for the root LinearLayout and
 * twelve descendants found by ID, including two Guideline views and a ConstraintLayout. inflate
 * builds the tree and passes it to bind, and bind can also be called on a tree built elsewhere.
 * bind checks the views one at a time in a fixed order, and the first absent one ends the lookup
 * with a NullPointerException naming its ID. The root is kept twice, in rootView and
 * toastLayoutRoot.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ActivityAlarmBinding implements ViewBinding {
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

  /**
   * Required like the visible views: a layout without this guideline makes bind throw.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imgBell;

  /**
   * Holds a ConstraintLayout; bind fills it from the view under R.id.linearLayout.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  /**
   * Alias of rootView: bind assigns the root itself, not a looked-up child.
   */
  @NonNull
  public final LinearLayout toastLayoutRoot;

  @NonNull
  public final CustomTextView txtAlarmSource;

  @NonNull
  public final CustomTextView txtAlarmType;

  @NonNull
  public final CustomTextView txtTime;

  /**
   * Takes every view already resolved and keeps the references unchanged; bind is the caller that
   * null-checks them first.
   */
  public ActivityAlarmBinding(@NonNull LinearLayout rootView,
      @NonNull CustomImageView alarmImage, @NonNull LinearButtonLayout btlAlarmLayout,
      @NonNull LinearButtonLayout btlCancelAlarm, @NonNull LinearButtonLayout btlEmergency,
      @NonNull BusyLayout bulDisarming, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineTop2Rows, @NonNull CustomImageView imgBell,
      @NonNull ConstraintLayout linearLayout, @NonNull LinearLayout toastLayoutRoot,
      @NonNull CustomTextView txtAlarmSource, @NonNull CustomTextView txtAlarmType,
      @NonNull CustomTextView txtTime) {
    this.rootView = rootView;
    this.alarmImage = alarmImage;
    this.btlAlarmLayout = btlAlarmLayout;
    this.btlCancelAlarm = btlCancelAlarm;
    this.btlEmergency = btlEmergency;
    this.bulDisarming = bulDisarming;
    this.guidelineBottom = guidelineBottom;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imgBell = imgBell;
    this.linearLayout = linearLayout;
    this.toastLayoutRoot = toastLayoutRoot;
    this.txtAlarmSource = txtAlarmSource;
    this.txtAlarmType = txtAlarmType;
    this.txtTime = txtTime;
  }

  /**
   * Returns the LinearLayout root, the same object as toastLayoutRoot.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; when attachToParent is true the addView below
    // does it, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      // Each step stores the ID before searching, so on a break id still holds the ID that failed;
      // the lookups run top to bottom, so the earliest missing view in this list is the one
      // reported.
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

      // Guideline lookups can fail like any other and stop the binding the same way.
      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineTop2Rows;
      Guideline guidelineTop2Rows = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop2Rows == null) {
        break missingId;
      }

      id = R.id.imgBell;
      CustomImageView imgBell = ViewBindings.findChildViewById(rootView, id);
      if (imgBell == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      // findChildViewById returns its generic type without a check, so a view of another class
      // under this ID throws ClassCastException at this assignment instead of the missing-view
      // error.
      ConstraintLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // No lookup and no change to id; a root that is not a LinearLayout throws ClassCastException
      // at this cast.
      LinearLayout toastLayoutRoot = (LinearLayout) rootView;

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

      // Reached only after all twelve lookups found a view.
      return new ActivityAlarmBinding((LinearLayout) rootView, alarmImage, btlAlarmLayout,
          btlCancelAlarm, btlEmergency, bulDisarming, guidelineBottom, guidelineTop2Rows, imgBell,
          linearLayout, toastLayoutRoot, txtAlarmSource, txtAlarmType, txtTime);
    }
    // getResourceName maps the stored numeric ID back to its name so the message says which view
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
