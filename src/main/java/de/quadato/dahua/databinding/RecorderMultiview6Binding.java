/*
 * Holds typed references to the views of the recorder_multiview6 layout, so callers can reach them
 * without repeated lookups. Callers get an instance from one of the inflate overloads, which
 * inflate the layout and pass its root to bind. They can also call bind directly on a view that is
 * already inflated. bind looks up each child by resource ID, checks that every required one
 * exists, and passes them all in a fixed order to the constructor, which stores them in public
 * final fields. Most views come in six copies of each kind with suffixes 1 to 6. getRoot returns
 * the top ConstraintLayout, and every field is final, so the references are fixed once the
 * constructor returns.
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

public final class RecorderMultiview6Binding implements ViewBinding {
  /**
   * The root of the layout, cast to ConstraintLayout in bind. A root of any other type makes bind
   * fail with ClassCastException, so no instance exists with a different root type. getRoot
   * returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Six LinearLayout views found by the IDs alarm_row1 to alarm_row6. Each one is checked for null
   * in bind, so this group never holds null when the binding comes from bind.
   */
  @NonNull
  public final LinearLayout alarmRow1;

  @NonNull
  public final LinearLayout alarmRow2;

  @NonNull
  public final LinearLayout alarmRow3;

  @NonNull
  public final LinearLayout alarmRow4;

  @NonNull
  public final LinearLayout alarmRow5;

  @NonNull
  public final LinearLayout alarmRow6;

  /**
   * Required BusyLayout views bulCamera1 to bulCamera6. bind looks them up right after the six
   * rows, and that position in the lookup order decides which ID is reported when several views
   * are absent.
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
  public final BusyLayout bulCamera5;

  @NonNull
  public final BusyLayout bulCamera6;

  /**
   * Required DefaultVideoContainer views camContainer1 to camContainer6. These are the last views
   * checked before the optional guideline lookups.
   */
  @NonNull
  public final DefaultVideoContainer camContainer1;

  @NonNull
  public final DefaultVideoContainer camContainer2;

  @NonNull
  public final DefaultVideoContainer camContainer3;

  @NonNull
  public final DefaultVideoContainer camContainer4;

  @NonNull
  public final DefaultVideoContainer camContainer5;

  @NonNull
  public final DefaultVideoContainer camContainer6;

  @Nullable
  public final Guideline guidelineH;

  @Nullable
  public final Guideline guidelineH1;

  @Nullable
  public final Guideline guidelineH2;

  @Nullable
  public final Guideline guidelineV;

  @Nullable
  public final Guideline guidelineV1;

  @Nullable
  public final Guideline guidelineV2;

  /**
   * Required CustomImageView views imgAlarm1 to imgAlarm6. The image fields from here through
   * imgVirtualFence6 follow the same pattern: six non-null views per kind, each found by the ID of
   * the same name.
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
  public final CustomImageView imgAlarm5;

  @NonNull
  public final CustomImageView imgAlarm6;

  /**
   * imgAlarmIn1 to imgAlarmIn6. bind checks these directly after imgAlarm6, so a missing imgAlarm
   * view is reported ahead of a missing imgAlarmIn view.
   */
  @NonNull
  public final CustomImageView imgAlarmIn1;

  @NonNull
  public final CustomImageView imgAlarmIn2;

  @NonNull
  public final CustomImageView imgAlarmIn3;

  @NonNull
  public final CustomImageView imgAlarmIn4;

  @NonNull
  public final CustomImageView imgAlarmIn5;

  @NonNull
  public final CustomImageView imgAlarmIn6;

  /**
   * imgAlarmRegion1 to imgAlarmRegion6, required like the other image views and checked in bind
   * after the imgAlarmIn group.
   */
  @NonNull
  public final CustomImageView imgAlarmRegion1;

  @NonNull
  public final CustomImageView imgAlarmRegion2;

  @NonNull
  public final CustomImageView imgAlarmRegion3;

  @NonNull
  public final CustomImageView imgAlarmRegion4;

  @NonNull
  public final CustomImageView imgAlarmRegion5;

  @NonNull
  public final CustomImageView imgAlarmRegion6;

  /**
   * imgAudio1 to imgAudio6, found and null-checked in bind after the imgAlarmRegion group.
   */
  @NonNull
  public final CustomImageView imgAudio1;

  @NonNull
  public final CustomImageView imgAudio2;

  @NonNull
  public final CustomImageView imgAudio3;

  @NonNull
  public final CustomImageView imgAudio4;

  @NonNull
  public final CustomImageView imgAudio5;

  @NonNull
  public final CustomImageView imgAudio6;

  /**
   * imgBlind1 to imgBlind6. This group holds the same CustomImageView type as its neighbours, so a
   * swapped argument in the constructor call would still compile.
   */
  @NonNull
  public final CustomImageView imgBlind1;

  @NonNull
  public final CustomImageView imgBlind2;

  @NonNull
  public final CustomImageView imgBlind3;

  @NonNull
  public final CustomImageView imgBlind4;

  @NonNull
  public final CustomImageView imgBlind5;

  @NonNull
  public final CustomImageView imgBlind6;

  @NonNull
  public final CustomImageView imgHuman1;

  @NonNull
  public final CustomImageView imgHuman2;

  @NonNull
  public final CustomImageView imgHuman3;

  @NonNull
  public final CustomImageView imgHuman4;

  @NonNull
  public final CustomImageView imgHuman5;

  @NonNull
  public final CustomImageView imgHuman6;

  /**
   * imgLoss1 to imgLoss6. The lookup order in bind follows the alphabetical order of these fields:
   * Human, then Loss, then Motion.
   */
  @NonNull
  public final CustomImageView imgLoss1;

  @NonNull
  public final CustomImageView imgLoss2;

  @NonNull
  public final CustomImageView imgLoss3;

  @NonNull
  public final CustomImageView imgLoss4;

  @NonNull
  public final CustomImageView imgLoss5;

  @NonNull
  public final CustomImageView imgLoss6;

  @NonNull
  public final CustomImageView imgMotion1;

  @NonNull
  public final CustomImageView imgMotion2;

  @NonNull
  public final CustomImageView imgMotion3;

  @NonNull
  public final CustomImageView imgMotion4;

  @NonNull
  public final CustomImageView imgMotion5;

  @NonNull
  public final CustomImageView imgMotion6;

  @NonNull
  public final CustomImageView imgTamper1;

  @NonNull
  public final CustomImageView imgTamper2;

  @NonNull
  public final CustomImageView imgTamper3;

  @NonNull
  public final CustomImageView imgTamper4;

  @NonNull
  public final CustomImageView imgTamper5;

  @NonNull
  public final CustomImageView imgTamper6;

  @NonNull
  public final CustomImageView imgVehicle1;

  @NonNull
  public final CustomImageView imgVehicle2;

  @NonNull
  public final CustomImageView imgVehicle3;

  @NonNull
  public final CustomImageView imgVehicle4;

  @NonNull
  public final CustomImageView imgVehicle5;

  @NonNull
  public final CustomImageView imgVehicle6;

  /**
   * imgVirtualFence1 to imgVirtualFence6 is the last image group. After imgVirtualFence6, bind
   * takes multiCameraContainer from the root before it checks the relative layouts.
   */
  @NonNull
  public final CustomImageView imgVirtualFence1;

  @NonNull
  public final CustomImageView imgVirtualFence2;

  @NonNull
  public final CustomImageView imgVirtualFence3;

  @NonNull
  public final CustomImageView imgVirtualFence4;

  @NonNull
  public final CustomImageView imgVirtualFence5;

  @NonNull
  public final CustomImageView imgVirtualFence6;

  /**
   * Not found by ID. bind fills it with the root view cast to ConstraintLayout, so it is the same
   * object as rootView and as the value getRoot returns. findChildViewById searches only beneath
   * the root, so the root itself cannot be obtained through that lookup.
   */
  @NonNull
  public final ConstraintLayout multiCameraContainer;

  /**
   * Required RelativeLayout views relativeLayout1 to relativeLayout6. bind checks them after it
   * has assigned multiCameraContainer.
   */
  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final RelativeLayout relativeLayout4;

  @NonNull
  public final RelativeLayout relativeLayout5;

  @NonNull
  public final RelativeLayout relativeLayout6;

  /**
   * Required CustomTextView views txt1 to txt6. txt6 is the final required lookup in bind, so when
   * it is the only absent view, the error message names its ID.
   */
  @NonNull
  public final CustomTextView txt1;

  @NonNull
  public final CustomTextView txt2;

  @NonNull
  public final CustomTextView txt3;

  @NonNull
  public final CustomTextView txt4;

  @NonNull
  public final CustomTextView txt5;

  @NonNull
  public final CustomTextView txt6;

  public RecorderMultiview6Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout alarmRow1, @NonNull LinearLayout alarmRow2,
      @NonNull LinearLayout alarmRow3, @NonNull LinearLayout alarmRow4,
      @NonNull LinearLayout alarmRow5, @NonNull LinearLayout alarmRow6,
      @NonNull BusyLayout bulCamera1, @NonNull BusyLayout bulCamera2,
      @NonNull BusyLayout bulCamera3, @NonNull BusyLayout bulCamera4,
      @NonNull BusyLayout bulCamera5, @NonNull BusyLayout bulCamera6,
      @NonNull DefaultVideoContainer camContainer1, @NonNull DefaultVideoContainer camContainer2,
      @NonNull DefaultVideoContainer camContainer3, @NonNull DefaultVideoContainer camContainer4,
      @NonNull DefaultVideoContainer camContainer5, @NonNull DefaultVideoContainer camContainer6,
      @Nullable Guideline guidelineH, @Nullable Guideline guidelineH1,
      @Nullable Guideline guidelineH2, @Nullable Guideline guidelineV,
      @Nullable Guideline guidelineV1, @Nullable Guideline guidelineV2,
      @NonNull CustomImageView imgAlarm1, @NonNull CustomImageView imgAlarm2,
      @NonNull CustomImageView imgAlarm3, @NonNull CustomImageView imgAlarm4,
      @NonNull CustomImageView imgAlarm5, @NonNull CustomImageView imgAlarm6,
      @NonNull CustomImageView imgAlarmIn1, @NonNull CustomImageView imgAlarmIn2,
      @NonNull CustomImageView imgAlarmIn3, @NonNull CustomImageView imgAlarmIn4,
      @NonNull CustomImageView imgAlarmIn5, @NonNull CustomImageView imgAlarmIn6,
      @NonNull CustomImageView imgAlarmRegion1, @NonNull CustomImageView imgAlarmRegion2,
      @NonNull CustomImageView imgAlarmRegion3, @NonNull CustomImageView imgAlarmRegion4,
      @NonNull CustomImageView imgAlarmRegion5, @NonNull CustomImageView imgAlarmRegion6,
      @NonNull CustomImageView imgAudio1, @NonNull CustomImageView imgAudio2,
      @NonNull CustomImageView imgAudio3, @NonNull CustomImageView imgAudio4,
      @NonNull CustomImageView imgAudio5, @NonNull CustomImageView imgAudio6,
      @NonNull CustomImageView imgBlind1, @NonNull CustomImageView imgBlind2,
      @NonNull CustomImageView imgBlind3, @NonNull CustomImageView imgBlind4,
      @NonNull CustomImageView imgBlind5, @NonNull CustomImageView imgBlind6,
      @NonNull CustomImageView imgHuman1, @NonNull CustomImageView imgHuman2,
      @NonNull CustomImageView imgHuman3, @NonNull CustomImageView imgHuman4,
      @NonNull CustomImageView imgHuman5, @NonNull CustomImageView imgHuman6,
      @NonNull CustomImageView imgLoss1, @NonNull CustomImageView imgLoss2,
      @NonNull CustomImageView imgLoss3, @NonNull CustomImageView imgLoss4,
      @NonNull CustomImageView imgLoss5, @NonNull CustomImageView imgLoss6,
      @NonNull CustomImageView imgMotion1, @NonNull CustomImageView imgMotion2,
      @NonNull CustomImageView imgMotion3, @NonNull CustomImageView imgMotion4,
      @NonNull CustomImageView imgMotion5, @NonNull CustomImageView imgMotion6,
      @NonNull CustomImageView imgTamper1, @NonNull CustomImageView imgTamper2,
      @NonNull CustomImageView imgTamper3, @NonNull CustomImageView imgTamper4,
      @NonNull CustomImageView imgTamper5, @NonNull CustomImageView imgTamper6,
      @NonNull CustomImageView imgVehicle1, @NonNull CustomImageView imgVehicle2,
      @NonNull CustomImageView imgVehicle3, @NonNull CustomImageView imgVehicle4,
      @NonNull CustomImageView imgVehicle5, @NonNull CustomImageView imgVehicle6,
      @NonNull CustomImageView imgVirtualFence1, @NonNull CustomImageView imgVirtualFence2,
      @NonNull CustomImageView imgVirtualFence3, @NonNull CustomImageView imgVirtualFence4,
      @NonNull CustomImageView imgVirtualFence5, @NonNull CustomImageView imgVirtualFence6,
      @NonNull ConstraintLayout multiCameraContainer, @NonNull RelativeLayout relativeLayout1,
      @NonNull RelativeLayout relativeLayout2, @NonNull RelativeLayout relativeLayout3,
      @NonNull RelativeLayout relativeLayout4, @NonNull RelativeLayout relativeLayout5,
      @NonNull RelativeLayout relativeLayout6, @NonNull CustomTextView txt1,
      @NonNull CustomTextView txt2, @NonNull CustomTextView txt3, @NonNull CustomTextView txt4,
      @NonNull CustomTextView txt5, @NonNull CustomTextView txt6) {
    // Assignments follow the parameter order. The constructor call in bind must match this
    // parameter list exactly. Many adjacent parameters share a type, so a swapped pair would
    // compile and still bind the wrong view to a field.
    this.rootView = rootView;
    this.alarmRow1 = alarmRow1;
    this.alarmRow2 = alarmRow2;
    this.alarmRow3 = alarmRow3;
    this.alarmRow4 = alarmRow4;
    this.alarmRow5 = alarmRow5;
    this.alarmRow6 = alarmRow6;
    this.bulCamera1 = bulCamera1;
    this.bulCamera2 = bulCamera2;
    this.bulCamera3 = bulCamera3;
    this.bulCamera4 = bulCamera4;
    this.bulCamera5 = bulCamera5;
    this.bulCamera6 = bulCamera6;
    this.camContainer1 = camContainer1;
    this.camContainer2 = camContainer2;
    this.camContainer3 = camContainer3;
    this.camContainer4 = camContainer4;
    this.camContainer5 = camContainer5;
    this.camContainer6 = camContainer6;
    // These six may be null, because bind passes on whatever its unchecked guideline lookups
    // returned.
    this.guidelineH = guidelineH;
    this.guidelineH1 = guidelineH1;
    this.guidelineH2 = guidelineH2;
    this.guidelineV = guidelineV;
    this.guidelineV1 = guidelineV1;
    this.guidelineV2 = guidelineV2;
    this.imgAlarm1 = imgAlarm1;
    this.imgAlarm2 = imgAlarm2;
    this.imgAlarm3 = imgAlarm3;
    this.imgAlarm4 = imgAlarm4;
    this.imgAlarm5 = imgAlarm5;
    this.imgAlarm6 = imgAlarm6;
    this.imgAlarmIn1 = imgAlarmIn1;
    this.imgAlarmIn2 = imgAlarmIn2;
    this.imgAlarmIn3 = imgAlarmIn3;
    this.imgAlarmIn4 = imgAlarmIn4;
    this.imgAlarmIn5 = imgAlarmIn5;
    this.imgAlarmIn6 = imgAlarmIn6;
    this.imgAlarmRegion1 = imgAlarmRegion1;
    this.imgAlarmRegion2 = imgAlarmRegion2;
    this.imgAlarmRegion3 = imgAlarmRegion3;
    this.imgAlarmRegion4 = imgAlarmRegion4;
    this.imgAlarmRegion5 = imgAlarmRegion5;
    this.imgAlarmRegion6 = imgAlarmRegion6;
    this.imgAudio1 = imgAudio1;
    this.imgAudio2 = imgAudio2;
    this.imgAudio3 = imgAudio3;
    this.imgAudio4 = imgAudio4;
    this.imgAudio5 = imgAudio5;
    this.imgAudio6 = imgAudio6;
    this.imgBlind1 = imgBlind1;
    this.imgBlind2 = imgBlind2;
    this.imgBlind3 = imgBlind3;
    this.imgBlind4 = imgBlind4;
    this.imgBlind5 = imgBlind5;
    this.imgBlind6 = imgBlind6;
    this.imgHuman1 = imgHuman1;
    this.imgHuman2 = imgHuman2;
    this.imgHuman3 = imgHuman3;
    this.imgHuman4 = imgHuman4;
    this.imgHuman5 = imgHuman5;
    this.imgHuman6 = imgHuman6;
    this.imgLoss1 = imgLoss1;
    this.imgLoss2 = imgLoss2;
    this.imgLoss3 = imgLoss3;
    this.imgLoss4 = imgLoss4;
    this.imgLoss5 = imgLoss5;
    this.imgLoss6 = imgLoss6;
    this.imgMotion1 = imgMotion1;
    this.imgMotion2 = imgMotion2;
    this.imgMotion3 = imgMotion3;
    this.imgMotion4 = imgMotion4;
    this.imgMotion5 = imgMotion5;
    this.imgMotion6 = imgMotion6;
    this.imgTamper1 = imgTamper1;
    this.imgTamper2 = imgTamper2;
    this.imgTamper3 = imgTamper3;
    this.imgTamper4 = imgTamper4;
    this.imgTamper5 = imgTamper5;
    this.imgTamper6 = imgTamper6;
    this.imgVehicle1 = imgVehicle1;
    this.imgVehicle2 = imgVehicle2;
    this.imgVehicle3 = imgVehicle3;
    this.imgVehicle4 = imgVehicle4;
    this.imgVehicle5 = imgVehicle5;
    this.imgVehicle6 = imgVehicle6;
    this.imgVirtualFence1 = imgVirtualFence1;
    this.imgVirtualFence2 = imgVirtualFence2;
    this.imgVirtualFence3 = imgVirtualFence3;
    this.imgVirtualFence4 = imgVirtualFence4;
    this.imgVirtualFence5 = imgVirtualFence5;
    this.imgVirtualFence6 = imgVirtualFence6;
    // When built by bind, this receives the same ConstraintLayout that rootView received.
    this.multiCameraContainer = multiCameraContainer;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.relativeLayout4 = relativeLayout4;
    this.relativeLayout5 = relativeLayout5;
    this.relativeLayout6 = relativeLayout6;
    this.txt1 = txt1;
    this.txt2 = txt2;
    this.txt3 = txt3;
    this.txt4 = txt4;
    this.txt5 = txt5;
    this.txt6 = txt6;
  }

  /**
   * Satisfies ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers need
   * no cast to use ConstraintLayout methods on the root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates with no parent and no attachment. The root then gets no layout
   * params built from a parent, and the caller must add it to a view hierarchy itself.
   */
  @NonNull
  public static RecorderMultiview6Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent set to false, so the three-argument form
    // never reaches its addView call here.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates recorder_multiview6 and can attach it to a parent. When attachToParent is true,
   * parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static RecorderMultiview6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. Passing the parent still
    // lets LayoutInflater build layout params from it, and inflate then returns the layout's own
    // root rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.recorder_multiview6, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's top view. When
    // attachToParent is false, the caller is expected to add the view later.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw if the inflated view lacks a required ID. When attachToParent was true,
    // the view has already been added to parent by that point.
    return bind(root);
  }

  /**
   * Builds a binding from a root view that holds the expected IDs and view classes. Each lookup
   * result is assigned to a variable of the expected class, so a view of another class at an ID
   * throws ClassCastException there. A missing required ID throws NullPointerException naming that
   * ID, and a root that is not a ConstraintLayout throws ClassCastException.
   */
  @NonNull
  public static RecorderMultiview6Binding bind(@NonNull View rootView) {
    // Every required child must be present; the first missing ID is reported.
    int id;
    // The labeled block serves as a single error exit. Any break jumps past the return to the code
    // below, and id still holds the ID whose lookup failed. The block ends in a return, so the
    // code after it runs only through a break.
    missingId: {
      // Setting id before each required lookup is what lets the error path report the right view.
      // A new lookup added without first updating id would report the previous view's ID instead.
      id = R.id.alarm_row1;
      // findChildViewById searches the descendants of rootView, not rootView itself. It returns
      // null when no such view carries this ID.
      LinearLayout alarmRow1 = ViewBindings.findChildViewById(rootView, id);
      // A null result breaks out at once and skips every later lookup. For example, with both
      // alarm_row1 and txt3 absent, only alarm_row1 appears in the exception message.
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

      id = R.id.alarm_row5;
      LinearLayout alarmRow5 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow5 == null) {
        break missingId;
      }

      id = R.id.alarm_row6;
      LinearLayout alarmRow6 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow6 == null) {
        break missingId;
      }

      // The BusyLayout checks start here. If one of them fails, that bulCamera ID is reported even
      // when later views such as the camContainers are also absent.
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

      id = R.id.bulCamera5;
      BusyLayout bulCamera5 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera5 == null) {
        break missingId;
      }

      id = R.id.bulCamera6;
      BusyLayout bulCamera6 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera6 == null) {
        break missingId;
      }

      // The camContainer checks run last among the non-image groups before the guidelines. A
      // failure here means all six rows and all six BusyLayout views were found.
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

      id = R.id.camContainer5;
      DefaultVideoContainer camContainer5 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer5 == null) {
        break missingId;
      }

      id = R.id.camContainer6;
      DefaultVideoContainer camContainer6 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer6 == null) {
        break missingId;
      }

      // Optional lookups: id is not updated and no break follows. A missing guideline leaves null
      // in the binding, and a later failure still reports a required ID, never a guideline ID.
      Guideline guidelineH = ViewBindings.findChildViewById(rootView, R.id.guidelineH);

      Guideline guidelineH1 = ViewBindings.findChildViewById(rootView, R.id.guidelineH1);

      Guideline guidelineH2 = ViewBindings.findChildViewById(rootView, R.id.guidelineH2);

      Guideline guidelineV = ViewBindings.findChildViewById(rootView, R.id.guidelineV);

      Guideline guidelineV1 = ViewBindings.findChildViewById(rootView, R.id.guidelineV1);

      Guideline guidelineV2 = ViewBindings.findChildViewById(rootView, R.id.guidelineV2);

      // The image lookups run group by group: all six imgAlarm views, then imgAlarmIn, and so on.
      // The first view missing in that order is the one reported.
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

      id = R.id.imgAlarm5;
      CustomImageView imgAlarm5 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm5 == null) {
        break missingId;
      }

      id = R.id.imgAlarm6;
      CustomImageView imgAlarm6 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm6 == null) {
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

      id = R.id.imgAlarmIn5;
      CustomImageView imgAlarmIn5 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn5 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn6;
      CustomImageView imgAlarmIn6 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn6 == null) {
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

      id = R.id.imgAlarmRegion5;
      CustomImageView imgAlarmRegion5 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion5 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion6;
      CustomImageView imgAlarmRegion6 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion6 == null) {
        break missingId;
      }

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

      id = R.id.imgAudio5;
      CustomImageView imgAudio5 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio5 == null) {
        break missingId;
      }

      id = R.id.imgAudio6;
      CustomImageView imgAudio6 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio6 == null) {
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

      id = R.id.imgBlind5;
      CustomImageView imgBlind5 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind5 == null) {
        break missingId;
      }

      id = R.id.imgBlind6;
      CustomImageView imgBlind6 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind6 == null) {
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

      id = R.id.imgHuman5;
      CustomImageView imgHuman5 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman5 == null) {
        break missingId;
      }

      id = R.id.imgHuman6;
      CustomImageView imgHuman6 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman6 == null) {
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

      id = R.id.imgLoss5;
      CustomImageView imgLoss5 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss5 == null) {
        break missingId;
      }

      id = R.id.imgLoss6;
      CustomImageView imgLoss6 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss6 == null) {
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

      id = R.id.imgMotion5;
      CustomImageView imgMotion5 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion5 == null) {
        break missingId;
      }

      id = R.id.imgMotion6;
      CustomImageView imgMotion6 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion6 == null) {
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

      id = R.id.imgTamper5;
      CustomImageView imgTamper5 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper5 == null) {
        break missingId;
      }

      id = R.id.imgTamper6;
      CustomImageView imgTamper6 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper6 == null) {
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

      id = R.id.imgVehicle5;
      CustomImageView imgVehicle5 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle5 == null) {
        break missingId;
      }

      id = R.id.imgVehicle6;
      CustomImageView imgVehicle6 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle6 == null) {
        break missingId;
      }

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

      id = R.id.imgVirtualFence5;
      CustomImageView imgVirtualFence5 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence5 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence6;
      CustomImageView imgVirtualFence6 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence6 == null) {
        break missingId;
      }

      // The root is used directly as multiCameraContainer. This cast throws ClassCastException for
      // a root that is not a ConstraintLayout, before the relative layout and text lookups run.
      ConstraintLayout multiCameraContainer = (ConstraintLayout) rootView;

      // The relative layouts are checked after the root cast. A failure here therefore implies
      // that the root is already known to be a ConstraintLayout.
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

      id = R.id.relativeLayout5;
      RelativeLayout relativeLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout5 == null) {
        break missingId;
      }

      id = R.id.relativeLayout6;
      RelativeLayout relativeLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout6 == null) {
        break missingId;
      }

      // The text view lookups form the final required group. Their index matches the suffix of the
      // other groups only by name.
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

      id = R.id.txt5;
      CustomTextView txt5 = ViewBindings.findChildViewById(rootView, id);
      if (txt5 == null) {
        break missingId;
      }

      // This is the last required check. Passing it means every @NonNull field of the new binding
      // gets a view.
      id = R.id.txt6;
      CustomTextView txt6 = ViewBindings.findChildViewById(rootView, id);
      if (txt6 == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded. The root is cast again for the rootView
      // parameter, and this argument list must keep the constructor's parameter order.
      return new RecorderMultiview6Binding((ConstraintLayout) rootView, alarmRow1, alarmRow2,
          alarmRow3, alarmRow4, alarmRow5, alarmRow6, bulCamera1, bulCamera2, bulCamera3,
          bulCamera4, bulCamera5, bulCamera6, camContainer1, camContainer2, camContainer3,
          camContainer4, camContainer5, camContainer6, guidelineH, guidelineH1, guidelineH2,
          guidelineV, guidelineV1, guidelineV2, imgAlarm1, imgAlarm2, imgAlarm3, imgAlarm4,
          imgAlarm5, imgAlarm6, imgAlarmIn1, imgAlarmIn2, imgAlarmIn3, imgAlarmIn4, imgAlarmIn5,
          imgAlarmIn6, imgAlarmRegion1, imgAlarmRegion2, imgAlarmRegion3, imgAlarmRegion4,
          imgAlarmRegion5, imgAlarmRegion6, imgAudio1, imgAudio2, imgAudio3, imgAudio4, imgAudio5,
          imgAudio6, imgBlind1, imgBlind2, imgBlind3, imgBlind4, imgBlind5, imgBlind6, imgHuman1,
          imgHuman2, imgHuman3, imgHuman4, imgHuman5, imgHuman6, imgLoss1, imgLoss2, imgLoss3,
          imgLoss4, imgLoss5, imgLoss6, imgMotion1, imgMotion2, imgMotion3, imgMotion4, imgMotion5,
          imgMotion6, imgTamper1, imgTamper2, imgTamper3, imgTamper4, imgTamper5, imgTamper6,
          imgVehicle1, imgVehicle2, imgVehicle3, imgVehicle4, imgVehicle5, imgVehicle6,
          imgVirtualFence1, imgVirtualFence2, imgVirtualFence3, imgVirtualFence4, imgVirtualFence5,
          imgVirtualFence6, multiCameraContainer, relativeLayout1, relativeLayout2, relativeLayout3,
          relativeLayout4, relativeLayout5, relativeLayout6, txt1, txt2, txt3, txt4, txt5, txt6);
    }
    // Reached only through a break. getResourceName turns the failing numeric ID into its full
    // resource name for the message, so an absent txt2 gives a message ending in id/txt2.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so a binding built by bind never holds null
    // in a required field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
