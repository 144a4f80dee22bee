/*
 * Gives typed, final references to the views of the recorder_multiview4 layout, so callers can
 * reach them without their own findViewById calls. Either inflate overload inflates that layout,
 * optionally adds it to a parent, and hands the root to bind. bind can also be used alone on a
 * view inflated elsewhere. It looks up 66 child views by resource ID in a fixed order, stops at
 * the first one it cannot find and throws a NullPointerException naming that ID, and otherwise
 * passes every reference to the constructor. Once built, the binding holds no state beyond these
 * final fields, so it does not change after construction.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

public final class RecorderMultiview4Binding implements ViewBinding {
  /**
   * Root of the bound hierarchy, as returned by getRoot. When built through bind it is the same
   * object as multiCameraContainer, since bind passes that one reference for both parameters.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Most fields come in sets of four whose suffix 1 to 4 groups them by index, for example
   * alarmRow2, bulCamera2, camContainer2, relativeLayout2 and txt2. The exceptions are the two
   * guidelines, rootView and multiCameraContainer.
   */
  @NonNull
  public final LinearLayout alarmRow1;

  @NonNull
  public final LinearLayout alarmRow2;

  @NonNull
  public final LinearLayout alarmRow3;

  @NonNull
  public final LinearLayout alarmRow4;

  /**
   * Each BusyLayout is a separate view from the matching DefaultVideoContainer below. bind
   * resolves them independently, so both must exist in the layout.
   */
  @NonNull
  public final BusyLayout bulCamera1;

  @NonNull
  public final BusyLayout bulCamera2;

  @NonNull
  public final BusyLayout bulCamera3;

  @NonNull
  public final BusyLayout bulCamera4;

  @NonNull
  public final DefaultVideoContainer camContainer1;

  @NonNull
  public final DefaultVideoContainer camContainer2;

  @NonNull
  public final DefaultVideoContainer camContainer3;

  @NonNull
  public final DefaultVideoContainer camContainer4;

  /**
   * bind requires both guidelines like every other view, so removing either from the layout makes
   * bind throw with its ID.
   */
  @NonNull
  public final Guideline guidelineH;

  @NonNull
  public final Guideline guidelineV;

  /**
   * First of 44 CustomImageView fields: eleven families (Alarm, AlarmIn, AlarmRegion, Audio,
   * Blind, Human, Loss, Motion, Tamper, Vehicle, VirtualFence) times four indices. Adding a family
   * means adding a field, a constructor parameter, an assignment, a lookup in bind and an argument
   * in bind's constructor call, all in matching positions.
   */
  @NonNull
  public final CustomImageView imgAlarm1;

  @NonNull
  public final CustomImageView imgAlarm2;

  @NonNull
  public final CustomImageView imgAlarm3;

  @NonNull
  public final CustomImageView imgAlarm4;

  @NonNull
  public final CustomImageView imgAlarmIn1;

  @NonNull
  public final CustomImageView imgAlarmIn2;

  @NonNull
  public final CustomImageView imgAlarmIn3;

  @NonNull
  public final CustomImageView imgAlarmIn4;

  @NonNull
  public final CustomImageView imgAlarmRegion1;

  @NonNull
  public final CustomImageView imgAlarmRegion2;

  @NonNull
  public final CustomImageView imgAlarmRegion3;

  @NonNull
  public final CustomImageView imgAlarmRegion4;

  @NonNull
  public final CustomImageView imgAudio1;

  @NonNull
  public final CustomImageView imgAudio2;

  @NonNull
  public final CustomImageView imgAudio3;

  @NonNull
  public final CustomImageView imgAudio4;

  @NonNull
  public final CustomImageView imgBlind1;

  @NonNull
  public final CustomImageView imgBlind2;

  @NonNull
  public final CustomImageView imgBlind3;

  @NonNull
  public final CustomImageView imgBlind4;

  @NonNull
  public final CustomImageView imgHuman1;

  @NonNull
  public final CustomImageView imgHuman2;

  @NonNull
  public final CustomImageView imgHuman3;

  @NonNull
  public final CustomImageView imgHuman4;

  @NonNull
  public final CustomImageView imgLoss1;

  @NonNull
  public final CustomImageView imgLoss2;

  @NonNull
  public final CustomImageView imgLoss3;

  @NonNull
  public final CustomImageView imgLoss4;

  @NonNull
  public final CustomImageView imgMotion1;

  @NonNull
  public final CustomImageView imgMotion2;

  @NonNull
  public final CustomImageView imgMotion3;

  @NonNull
  public final CustomImageView imgMotion4;

  @NonNull
  public final CustomImageView imgTamper1;

  @NonNull
  public final CustomImageView imgTamper2;

  @NonNull
  public final CustomImageView imgTamper3;

  @NonNull
  public final CustomImageView imgTamper4;

  @NonNull
  public final CustomImageView imgVehicle1;

  @NonNull
  public final CustomImageView imgVehicle2;

  @NonNull
  public final CustomImageView imgVehicle3;

  @NonNull
  public final CustomImageView imgVehicle4;

  @NonNull
  public final CustomImageView imgVirtualFence1;

  @NonNull
  public final CustomImageView imgVirtualFence2;

  @NonNull
  public final CustomImageView imgVirtualFence3;

  @NonNull
  public final CustomImageView imgVirtualFence4;

  /**
   * Same reference as rootView when created by bind, which obtains it by casting the root rather
   * than by looking up an ID.
   */
  @NonNull
  public final ConstraintLayout multiCameraContainer;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final RelativeLayout relativeLayout4;

  /**
   * The text views are looked up last in bind. If a layout lacks both a txt view and any earlier
   * view, the message reports the earlier one.
   */
  @NonNull
  public final CustomTextView txt1;

  @NonNull
  public final CustomTextView txt2;

  @NonNull
  public final CustomTextView txt3;

  @NonNull
  public final CustomTextView txt4;

  public RecorderMultiview4Binding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout alarmRow1,
      @NonNull LinearLayout alarmRow2, @NonNull LinearLayout alarmRow3,
      @NonNull LinearLayout alarmRow4, @NonNull BusyLayout bulCamera1,
      @NonNull BusyLayout bulCamera2, @NonNull BusyLayout bulCamera3,
      @NonNull BusyLayout bulCamera4, @NonNull DefaultVideoContainer camContainer1,
      @NonNull DefaultVideoContainer camContainer2, @NonNull DefaultVideoContainer camContainer3,
      @NonNull DefaultVideoContainer camContainer4, @NonNull Guideline guidelineH,
      @NonNull Guideline guidelineV, @NonNull CustomImageView imgAlarm1,
      @NonNull CustomImageView imgAlarm2, @NonNull CustomImageView imgAlarm3,
      @NonNull CustomImageView imgAlarm4, @NonNull CustomImageView imgAlarmIn1,
      @NonNull CustomImageView imgAlarmIn2, @NonNull CustomImageView imgAlarmIn3,
      @NonNull CustomImageView imgAlarmIn4, @NonNull CustomImageView imgAlarmRegion1,
      @NonNull CustomImageView imgAlarmRegion2, @NonNull CustomImageView imgAlarmRegion3,
      @NonNull CustomImageView imgAlarmRegion4, @NonNull CustomImageView imgAudio1,
      @NonNull CustomImageView imgAudio2, @NonNull CustomImageView imgAudio3,
      @NonNull CustomImageView imgAudio4, @NonNull CustomImageView imgBlind1,
      @NonNull CustomImageView imgBlind2, @NonNull CustomImageView imgBlind3,
      @NonNull CustomImageView imgBlind4, @NonNull CustomImageView imgHuman1,
      @NonNull CustomImageView imgHuman2, @NonNull CustomImageView imgHuman3,
      @NonNull CustomImageView imgHuman4, @NonNull CustomImageView imgLoss1,
      @NonNull CustomImageView imgLoss2, @NonNull CustomImageView imgLoss3,
      @NonNull CustomImageView imgLoss4, @NonNull CustomImageView imgMotion1,
      @NonNull CustomImageView imgMotion2, @NonNull CustomImageView imgMotion3,
      @NonNull CustomImageView imgMotion4, @NonNull CustomImageView imgTamper1,
      @NonNull CustomImageView imgTamper2, @NonNull CustomImageView imgTamper3,
      @NonNull CustomImageView imgTamper4, @NonNull CustomImageView imgVehicle1,
      @NonNull CustomImageView imgVehicle2, @NonNull CustomImageView imgVehicle3,
      @NonNull CustomImageView imgVehicle4, @NonNull CustomImageView imgVirtualFence1,
      @NonNull CustomImageView imgVirtualFence2, @NonNull CustomImageView imgVirtualFence3,
      @NonNull CustomImageView imgVirtualFence4, @NonNull ConstraintLayout multiCameraContainer,
      @NonNull RelativeLayout relativeLayout1, @NonNull RelativeLayout relativeLayout2,
      @NonNull RelativeLayout relativeLayout3, @NonNull RelativeLayout relativeLayout4,
      @NonNull CustomTextView txt1, @NonNull CustomTextView txt2, @NonNull CustomTextView txt3,
      @NonNull CustomTextView txt4) {
    // The order of assignment has no effect; only the order of the parameters matters to callers
    // such as bind.
    this.rootView = rootView;
    this.alarmRow1 = alarmRow1;
    this.alarmRow2 = alarmRow2;
    this.alarmRow3 = alarmRow3;
    this.alarmRow4 = alarmRow4;
    this.bulCamera1 = bulCamera1;
    this.bulCamera2 = bulCamera2;
    this.bulCamera3 = bulCamera3;
    this.bulCamera4 = bulCamera4;
    this.camContainer1 = camContainer1;
    this.camContainer2 = camContainer2;
    this.camContainer3 = camContainer3;
    this.camContainer4 = camContainer4;
    this.guidelineH = guidelineH;
    this.guidelineV = guidelineV;
    this.imgAlarm1 = imgAlarm1;
    this.imgAlarm2 = imgAlarm2;
    this.imgAlarm3 = imgAlarm3;
    this.imgAlarm4 = imgAlarm4;
    this.imgAlarmIn1 = imgAlarmIn1;
    this.imgAlarmIn2 = imgAlarmIn2;
    this.imgAlarmIn3 = imgAlarmIn3;
    this.imgAlarmIn4 = imgAlarmIn4;
    this.imgAlarmRegion1 = imgAlarmRegion1;
    this.imgAlarmRegion2 = imgAlarmRegion2;
    this.imgAlarmRegion3 = imgAlarmRegion3;
    this.imgAlarmRegion4 = imgAlarmRegion4;
    this.imgAudio1 = imgAudio1;
    this.imgAudio2 = imgAudio2;
    this.imgAudio3 = imgAudio3;
    this.imgAudio4 = imgAudio4;
    this.imgBlind1 = imgBlind1;
    this.imgBlind2 = imgBlind2;
    this.imgBlind3 = imgBlind3;
    this.imgBlind4 = imgBlind4;
    this.imgHuman1 = imgHuman1;
    this.imgHuman2 = imgHuman2;
    this.imgHuman3 = imgHuman3;
    this.imgHuman4 = imgHuman4;
    this.imgLoss1 = imgLoss1;
    this.imgLoss2 = imgLoss2;
    this.imgLoss3 = imgLoss3;
    this.imgLoss4 = imgLoss4;
    this.imgMotion1 = imgMotion1;
    this.imgMotion2 = imgMotion2;
    this.imgMotion3 = imgMotion3;
    this.imgMotion4 = imgMotion4;
    this.imgTamper1 = imgTamper1;
    this.imgTamper2 = imgTamper2;
    this.imgTamper3 = imgTamper3;
    this.imgTamper4 = imgTamper4;
    this.imgVehicle1 = imgVehicle1;
    this.imgVehicle2 = imgVehicle2;
    this.imgVehicle3 = imgVehicle3;
    this.imgVehicle4 = imgVehicle4;
    this.imgVirtualFence1 = imgVirtualFence1;
    this.imgVirtualFence2 = imgVirtualFence2;
    this.imgVirtualFence3 = imgVirtualFence3;
    this.imgVirtualFence4 = imgVirtualFence4;
    this.multiCameraContainer = multiCameraContainer;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.relativeLayout4 = relativeLayout4;
    this.txt1 = txt1;
    this.txt2 = txt2;
    this.txt3 = txt3;
    this.txt4 = txt4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, so callers get the
    // layout type without casting.
    return rootView;
  }

  @NonNull
  public static RecorderMultiview4Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The inflater then has no parent to build layout params from, so
    // params declared on the layout's root are not applied; the caller decides them when adding
    // the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderMultiview4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false but still passes the parent, so layout params are
    // generated from it. With true, the inflater would return the parent rather than the layout
    // root, and bind's cast of the root to ConstraintLayout would then apply to the wrong view.
    View root = inflater.inflate(R.layout.recorder_multiview4, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws a NullPointerException. The view is added before bind runs, so a failing bind
      // leaves it attached to the parent.
      parent.addView(root);
    }
    // Lookups run against the inflated root, not the parent, so views elsewhere in the parent are
    // never matched.
    return bind(root);
  }

  /**
   * Works on any view whose hierarchy matches the layout, whether inflated here or elsewhere. It
   * resolves each required view in a fixed order and either returns a complete binding or throws,
   * never a partial one.
   */
  @NonNull
  public static RecorderMultiview4Binding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed. Every lookup assigns it before searching.
    int id;
    // A labeled block used as an early exit: each null lookup breaks out. Because the block ends
    // in a return, the code after it runs only after a break. The first missing view in this order
    // is the one reported; if bulCamera2 and txt3 were both absent, the message would name
    // bulCamera2.
    missingId: {
      id = R.id.alarm_row1;
      // findChildViewById is generic, so the view type comes from the assignment target. A view of
      // another class under this ID fails here with a ClassCastException rather than yielding null
      // and reaching the missing-ID message.
      LinearLayout alarmRow1 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow1 == null) {
        break missingId;
      }

      id = R.id.alarm_row2;
      LinearLayout alarmRow2 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow2 == null) {
        break missingId;
      }

      id = R.id.alarm_row3;
      LinearLayout alarmRow3 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow3 == null) {
        break missingId;
      }

      id = R.id.alarm_row4;
      LinearLayout alarmRow4 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow4 == null) {
        break missingId;
      }

      id = R.id.bulCamera1;
      BusyLayout bulCamera1 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera1 == null) {
        break missingId;
      }

      id = R.id.bulCamera2;
      BusyLayout bulCamera2 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera2 == null) {
        break missingId;
      }

      id = R.id.bulCamera3;
      BusyLayout bulCamera3 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera3 == null) {
        break missingId;
      }

      id = R.id.bulCamera4;
      BusyLayout bulCamera4 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera4 == null) {
        break missingId;
      }

      // The video containers have IDs of their own. Finding bulCamera1 says nothing about
      // camContainer1, and either one missing ends the binding.
      id = R.id.camContainer1;
      DefaultVideoContainer camContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer1 == null) {
        break missingId;
      }

      id = R.id.camContainer2;
      DefaultVideoContainer camContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer2 == null) {
        break missingId;
      }

      id = R.id.camContainer3;
      DefaultVideoContainer camContainer3 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer3 == null) {
        break missingId;
      }

      id = R.id.camContainer4;
      DefaultVideoContainer camContainer4 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer4 == null) {
        break missingId;
      }

      // Guidelines are views in the hierarchy too, so they are found by ID like any other child.
      id = R.id.guidelineH;
      Guideline guidelineH = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH == null) {
        break missingId;
      }

      id = R.id.guidelineV;
      Guideline guidelineV = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV == null) {
        break missingId;
      }

      // From here, 44 image lookups run family by family, with indices 1 to 4 within each family,
      // in the same order as the fields and constructor parameters.
      id = R.id.imgAlarm1;
      CustomImageView imgAlarm1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm1 == null) {
        break missingId;
      }

      id = R.id.imgAlarm2;
      CustomImageView imgAlarm2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm2 == null) {
        break missingId;
      }

      id = R.id.imgAlarm3;
      CustomImageView imgAlarm3 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm3 == null) {
        break missingId;
      }

      id = R.id.imgAlarm4;
      CustomImageView imgAlarm4 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm4 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn1;
      CustomImageView imgAlarmIn1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn1 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn2;
      CustomImageView imgAlarmIn2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn2 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn3;
      CustomImageView imgAlarmIn3 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn3 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn4;
      CustomImageView imgAlarmIn4 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn4 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion1;
      CustomImageView imgAlarmRegion1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion1 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion2;
      CustomImageView imgAlarmRegion2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion2 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion3;
      CustomImageView imgAlarmRegion3 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion3 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion4;
      CustomImageView imgAlarmRegion4 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion4 == null) {
        break missingId;
      }

      // Each family's four lookups share one pattern. The IDs are read from the generated R class,
      // so renaming an ID in the layout makes R.id.imgAudio1 disappear and stops compilation here
      // rather than failing at run time.
      id = R.id.imgAudio1;
      CustomImageView imgAudio1 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio1 == null) {
        break missingId;
      }

      id = R.id.imgAudio2;
      CustomImageView imgAudio2 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio2 == null) {
        break missingId;
      }

      id = R.id.imgAudio3;
      CustomImageView imgAudio3 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio3 == null) {
        break missingId;
      }

      id = R.id.imgAudio4;
      CustomImageView imgAudio4 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio4 == null) {
        break missingId;
      }

      id = R.id.imgBlind1;
      CustomImageView imgBlind1 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind1 == null) {
        break missingId;
      }

      id = R.id.imgBlind2;
      CustomImageView imgBlind2 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind2 == null) {
        break missingId;
      }

      id = R.id.imgBlind3;
      CustomImageView imgBlind3 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind3 == null) {
        break missingId;
      }

      id = R.id.imgBlind4;
      CustomImageView imgBlind4 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind4 == null) {
        break missingId;
      }

      id = R.id.imgHuman1;
      CustomImageView imgHuman1 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman1 == null) {
        break missingId;
      }

      id = R.id.imgHuman2;
      CustomImageView imgHuman2 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman2 == null) {
        break missingId;
      }

      id = R.id.imgHuman3;
      CustomImageView imgHuman3 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman3 == null) {
        break missingId;
      }

      id = R.id.imgHuman4;
      CustomImageView imgHuman4 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman4 == null) {
        break missingId;
      }

      id = R.id.imgLoss1;
      CustomImageView imgLoss1 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss1 == null) {
        break missingId;
      }

      id = R.id.imgLoss2;
      CustomImageView imgLoss2 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss2 == null) {
        break missingId;
      }

      id = R.id.imgLoss3;
      CustomImageView imgLoss3 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss3 == null) {
        break missingId;
      }

      id = R.id.imgLoss4;
      CustomImageView imgLoss4 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss4 == null) {
        break missingId;
      }

      id = R.id.imgMotion1;
      CustomImageView imgMotion1 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion1 == null) {
        break missingId;
      }

      id = R.id.imgMotion2;
      CustomImageView imgMotion2 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion2 == null) {
        break missingId;
      }

      id = R.id.imgMotion3;
      CustomImageView imgMotion3 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion3 == null) {
        break missingId;
      }

      id = R.id.imgMotion4;
      CustomImageView imgMotion4 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion4 == null) {
        break missingId;
      }

      id = R.id.imgTamper1;
      CustomImageView imgTamper1 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper1 == null) {
        break missingId;
      }

      id = R.id.imgTamper2;
      CustomImageView imgTamper2 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper2 == null) {
        break missingId;
      }

      id = R.id.imgTamper3;
      CustomImageView imgTamper3 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper3 == null) {
        break missingId;
      }

      id = R.id.imgTamper4;
      CustomImageView imgTamper4 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper4 == null) {
        break missingId;
      }

      id = R.id.imgVehicle1;
      CustomImageView imgVehicle1 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle1 == null) {
        break missingId;
      }

      id = R.id.imgVehicle2;
      CustomImageView imgVehicle2 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle2 == null) {
        break missingId;
      }

      id = R.id.imgVehicle3;
      CustomImageView imgVehicle3 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle3 == null) {
        break missingId;
      }

      id = R.id.imgVehicle4;
      CustomImageView imgVehicle4 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle4 == null) {
        break missingId;
      }

      // This is the last icon family; after it the root is cast instead of looked up.
      id = R.id.imgVirtualFence1;
      CustomImageView imgVirtualFence1 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence1 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence2;
      CustomImageView imgVirtualFence2 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence2 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence3;
      CustomImageView imgVirtualFence3 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence3 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence4;
      CustomImageView imgVirtualFence4 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence4 == null) {
        break missingId;
      }

      // The root view itself is the multi camera container
      ConstraintLayout multiCameraContainer = (ConstraintLayout) rootView;

      // Unlike the lookups, the cast of the root just above has no type guard. A root that is not
      // a ConstraintLayout throws ClassCastException instead of reaching the missing-ID message.
      id = R.id.relativeLayout1;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.relativeLayout3;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      id = R.id.relativeLayout4;
      RelativeLayout relativeLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout4 == null) {
        break missingId;
      }

      // The text views are the last required lookups. Once txt4 is found, every local passed to
      // the constructor is non-null.
      id = R.id.txt1;
      CustomTextView txt1 = ViewBindings.findChildViewById(rootView, id);
      if (txt1 == null) {
        break missingId;
      }

      id = R.id.txt2;
      CustomTextView txt2 = ViewBindings.findChildViewById(rootView, id);
      if (txt2 == null) {
        break missingId;
      }

      id = R.id.txt3;
      CustomTextView txt3 = ViewBindings.findChildViewById(rootView, id);
      if (txt3 == null) {
        break missingId;
      }

      id = R.id.txt4;
      CustomTextView txt4 = ViewBindings.findChildViewById(rootView, id);
      if (txt4 == null) {
        break missingId;
      }

      // Passes multiCameraContainer for both the rootView and multiCameraContainer parameters.
      // Arguments are matched by position and many share a type, so swapping two CustomImageView
      // arguments would still compile but bind the wrong views to the fields.
      return new RecorderMultiview4Binding(multiCameraContainer, alarmRow1, alarmRow2,
          alarmRow3, alarmRow4, bulCamera1, bulCamera2, bulCamera3, bulCamera4, camContainer1,
          camContainer2, camContainer3, camContainer4, guidelineH, guidelineV, imgAlarm1, imgAlarm2,
          imgAlarm3, imgAlarm4, imgAlarmIn1, imgAlarmIn2, imgAlarmIn3, imgAlarmIn4,
          imgAlarmRegion1, imgAlarmRegion2, imgAlarmRegion3, imgAlarmRegion4, imgAudio1, imgAudio2,
          imgAudio3, imgAudio4, imgBlind1, imgBlind2, imgBlind3, imgBlind4, imgHuman1, imgHuman2,
          imgHuman3, imgHuman4, imgLoss1, imgLoss2, imgLoss3, imgLoss4, imgMotion1, imgMotion2,
          imgMotion3, imgMotion4, imgTamper1, imgTamper2, imgTamper3, imgTamper4, imgVehicle1,
          imgVehicle2, imgVehicle3, imgVehicle4, imgVirtualFence1, imgVirtualFence2,
          imgVirtualFence3, imgVirtualFence4, multiCameraContainer, relativeLayout1, relativeLayout2,
          relativeLayout3, relativeLayout4, txt1, txt2, txt3, txt4);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name in
    // package:type/entry form, so the message shows a layout ID rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so inflate and bind declare nothing. A caller that does not
    // catch it fails at binding time with the missing ID in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
