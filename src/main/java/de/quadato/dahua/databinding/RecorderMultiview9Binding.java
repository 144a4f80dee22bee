/*
 * Holds typed references to every required view of the recorder_multiview9 layout and builds them
 * in one pass. inflate turns the layout resource into a view tree, optionally attaches it to a
 * parent, and hands the root to bind. bind looks up each child by resource ID in a fixed order and
 * passes all of them by position to the constructor, which only stores them in public final
 * fields. The layout supplies nine numbered rows, busy layouts, video containers and relative
 * layouts, eleven families of nine image views, four guidelines and eight text views numbered 2 to
 * 9. If any lookup fails, bind throws before an object is built, so a binding made through bind
 * never holds a null field.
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

/**
 * An instance cannot change after construction, because every field is public and final and is set
 * once by the constructor. Callers normally get one through inflate or bind rather than the
 * constructor, since only bind checks that each view exists and has the declared class. Holding an
 * instance keeps the whole view tree reachable through rootView, so a reference kept after the
 * screen's views are discarded keeps them all in memory.
 */
public final class RecorderMultiview9Binding implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns. When built by bind it is the same object
   * as multiCameraContainer, because both come from casting the single view passed to bind.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * First of nine LinearLayout rows, alarmRow1 to alarmRow9, bound from R.id.alarm_row1 to
   * R.id.alarm_row9. The resource names carry an underscore that the field names lack, so a text
   * search for the field name will not find the ID in the layout XML.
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

  @NonNull
  public final LinearLayout alarmRow7;

  @NonNull
  public final LinearLayout alarmRow8;

  /**
   * Last alarm row. bind resolves it just before the busy layouts, so if alarm_row9 is absent the
   * error names it even when later views are also missing.
   */
  @NonNull
  public final LinearLayout alarmRow9;

  /**
   * First of the nine BusyLayout fields. Their declaration order, constructor parameter order and
   * bind lookup order are all 1, 2, 3, 4, 6, 7, 8, 9 and then bulCamwera5, so the fifth one does
   * not sit between 4 and 6.
   */
  @NonNull
  public final BusyLayout bulCamera1;

  @NonNull
  public final BusyLayout bulCamera2;

  @NonNull
  public final BusyLayout bulCamera3;

  @NonNull
  public final BusyLayout bulCamera4;

  /**
   * Declared right after bulCamera4. The constructor and the argument list in bind match these
   * views by position, and all nine share the BusyLayout type, so moving one in a single place
   * would still compile yet store the wrong view in this field.
   */
  @NonNull
  public final BusyLayout bulCamera6;

  @NonNull
  public final BusyLayout bulCamera7;

  @NonNull
  public final BusyLayout bulCamera8;

  @NonNull
  public final BusyLayout bulCamera9;

  /**
   * The fifth busy layout under its own spelling, bound from R.id.bulCamwera5. The layout ID must
   * be spelled exactly this way, because bind uses that resource constant for the lookup.
   */
  @NonNull
  public final BusyLayout bulCamwera5;

  /**
   * First of nine DefaultVideoContainer fields, bound from R.id.camContainer1 to
   * R.id.camContainer9 in ascending order, straight after the busy layouts.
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

  @NonNull
  public final DefaultVideoContainer camContainer7;

  @NonNull
  public final DefaultVideoContainer camContainer8;

  /**
   * Last video container; all nine are required, so a layout that defines fewer camContainer IDs
   * cannot be bound at all.
   */
  @NonNull
  public final DefaultVideoContainer camContainer9;

  /**
   * Four Guideline fields, guidelineH1, guidelineH2, guidelineV1 and guidelineV2, are bound
   * between the video containers and the image views. Like every other field here they are
   * required, so the layout must define all four IDs.
   */
  @NonNull
  public final Guideline guidelineH1;

  @NonNull
  public final Guideline guidelineH2;

  @NonNull
  public final Guideline guidelineV1;

  @NonNull
  public final Guideline guidelineV2;

  /**
   * The next 99 fields are CustomImageView instances in eleven families of nine: Alarm, AlarmIn,
   * AlarmRegion, Audio, Blind, Human, Loss, Motion, Tamper, Vehicle and VirtualFence. They are
   * declared and looked up in that alphabetical family order, then by number 1 to 9; imgAlarm1 is
   * the first of them.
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

  @NonNull
  public final CustomImageView imgAlarm7;

  @NonNull
  public final CustomImageView imgAlarm8;

  @NonNull
  public final CustomImageView imgAlarm9;

  /**
   * Starts the AlarmIn family, which bind resolves only after all nine imgAlarm views have been
   * found; its IDs are R.id.imgAlarmIn1 to R.id.imgAlarmIn9.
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

  @NonNull
  public final CustomImageView imgAlarmIn7;

  @NonNull
  public final CustomImageView imgAlarmIn8;

  @NonNull
  public final CustomImageView imgAlarmIn9;

  /**
   * Starts the AlarmRegion family, IDs R.id.imgAlarmRegion1 to R.id.imgAlarmRegion9, resolved
   * after the AlarmIn views.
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

  @NonNull
  public final CustomImageView imgAlarmRegion7;

  @NonNull
  public final CustomImageView imgAlarmRegion8;

  @NonNull
  public final CustomImageView imgAlarmRegion9;

  /**
   * Starts the Audio family of nine image views, resolved after the AlarmRegion views.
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

  @NonNull
  public final CustomImageView imgAudio7;

  @NonNull
  public final CustomImageView imgAudio8;

  @NonNull
  public final CustomImageView imgAudio9;

  /**
   * Starts the Blind family of nine image views, resolved after the Audio views.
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
  public final CustomImageView imgBlind7;

  @NonNull
  public final CustomImageView imgBlind8;

  @NonNull
  public final CustomImageView imgBlind9;

  /**
   * Starts the Human family of nine image views, resolved after the Blind views.
   */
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

  @NonNull
  public final CustomImageView imgHuman7;

  @NonNull
  public final CustomImageView imgHuman8;

  @NonNull
  public final CustomImageView imgHuman9;

  /**
   * Starts the Loss family of nine image views, resolved after the Human views.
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
  public final CustomImageView imgLoss7;

  @NonNull
  public final CustomImageView imgLoss8;

  @NonNull
  public final CustomImageView imgLoss9;

  /**
   * Starts the Motion family of nine image views, resolved after the Loss views.
   */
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
  public final CustomImageView imgMotion7;

  @NonNull
  public final CustomImageView imgMotion8;

  @NonNull
  public final CustomImageView imgMotion9;

  /**
   * Starts the Tamper family of nine image views, resolved after the Motion views.
   */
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
  public final CustomImageView imgTamper7;

  @NonNull
  public final CustomImageView imgTamper8;

  @NonNull
  public final CustomImageView imgTamper9;

  /**
   * Starts the Vehicle family of nine image views, resolved after the Tamper views.
   */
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

  @NonNull
  public final CustomImageView imgVehicle7;

  @NonNull
  public final CustomImageView imgVehicle8;

  @NonNull
  public final CustomImageView imgVehicle9;

  /**
   * Starts the VirtualFence family, the last of the eleven image families; its nine views are
   * resolved after the Vehicle views.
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

  @NonNull
  public final CustomImageView imgVirtualFence7;

  @NonNull
  public final CustomImageView imgVirtualFence8;

  /**
   * Last of the 99 image views. In bind it is the final ID lookup before the root is cast to fill
   * multiCameraContainer.
   */
  @NonNull
  public final CustomImageView imgVirtualFence9;

  /**
   * Not found by ID. bind fills it by casting the root view itself, so through bind it is always
   * the same instance as rootView, and no missing-view error can ever name it.
   */
  @NonNull
  public final ConstraintLayout multiCameraContainer;

  /**
   * First of nine RelativeLayout fields, bound from R.id.relativeLayout1 to R.id.relativeLayout9
   * in ascending order, after the root cast.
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

  @NonNull
  public final RelativeLayout relativeLayout7;

  @NonNull
  public final RelativeLayout relativeLayout8;

  @NonNull
  public final RelativeLayout relativeLayout9;

  /**
   * Eight text views numbered 2 to 9. No txt1 is declared, looked up or passed, unlike the
   * nine-member families above, so code walking the numbered sets from 1 has no text view for the
   * first.
   */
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

  @NonNull
  public final CustomTextView txt7;

  @NonNull
  public final CustomTextView txt8;

  /**
   * Last field. bind resolves txt9 last, so it is the last ID that can appear in the missing-view
   * message.
   */
  @NonNull
  public final CustomTextView txt9;

  public RecorderMultiview9Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout alarmRow1, @NonNull LinearLayout alarmRow2,
      @NonNull LinearLayout alarmRow3, @NonNull LinearLayout alarmRow4,
      @NonNull LinearLayout alarmRow5, @NonNull LinearLayout alarmRow6,
      @NonNull LinearLayout alarmRow7, @NonNull LinearLayout alarmRow8, @NonNull LinearLayout alarmRow9,
      @NonNull BusyLayout bulCamera1, @NonNull BusyLayout bulCamera2, @NonNull BusyLayout bulCamera3,
      @NonNull BusyLayout bulCamera4, @NonNull BusyLayout bulCamera6, @NonNull BusyLayout bulCamera7,
      @NonNull BusyLayout bulCamera8, @NonNull BusyLayout bulCamera9, @NonNull BusyLayout bulCamwera5,
      @NonNull DefaultVideoContainer camContainer1, @NonNull DefaultVideoContainer camContainer2,
      @NonNull DefaultVideoContainer camContainer3, @NonNull DefaultVideoContainer camContainer4,
      @NonNull DefaultVideoContainer camContainer5, @NonNull DefaultVideoContainer camContainer6,
      @NonNull DefaultVideoContainer camContainer7, @NonNull DefaultVideoContainer camContainer8,
      @NonNull DefaultVideoContainer camContainer9, @NonNull Guideline guidelineH1,
      @NonNull Guideline guidelineH2, @NonNull Guideline guidelineV1, @NonNull Guideline guidelineV2,
      @NonNull CustomImageView imgAlarm1, @NonNull CustomImageView imgAlarm2,
      @NonNull CustomImageView imgAlarm3, @NonNull CustomImageView imgAlarm4,
      @NonNull CustomImageView imgAlarm5, @NonNull CustomImageView imgAlarm6,
      @NonNull CustomImageView imgAlarm7, @NonNull CustomImageView imgAlarm8,
      @NonNull CustomImageView imgAlarm9, @NonNull CustomImageView imgAlarmIn1,
      @NonNull CustomImageView imgAlarmIn2, @NonNull CustomImageView imgAlarmIn3,
      @NonNull CustomImageView imgAlarmIn4, @NonNull CustomImageView imgAlarmIn5,
      @NonNull CustomImageView imgAlarmIn6, @NonNull CustomImageView imgAlarmIn7,
      @NonNull CustomImageView imgAlarmIn8, @NonNull CustomImageView imgAlarmIn9,
      @NonNull CustomImageView imgAlarmRegion1, @NonNull CustomImageView imgAlarmRegion2,
      @NonNull CustomImageView imgAlarmRegion3, @NonNull CustomImageView imgAlarmRegion4,
      @NonNull CustomImageView imgAlarmRegion5, @NonNull CustomImageView imgAlarmRegion6,
      @NonNull CustomImageView imgAlarmRegion7, @NonNull CustomImageView imgAlarmRegion8,
      @NonNull CustomImageView imgAlarmRegion9, @NonNull CustomImageView imgAudio1,
      @NonNull CustomImageView imgAudio2, @NonNull CustomImageView imgAudio3,
      @NonNull CustomImageView imgAudio4, @NonNull CustomImageView imgAudio5,
      @NonNull CustomImageView imgAudio6, @NonNull CustomImageView imgAudio7,
      @NonNull CustomImageView imgAudio8, @NonNull CustomImageView imgAudio9,
      @NonNull CustomImageView imgBlind1, @NonNull CustomImageView imgBlind2,
      @NonNull CustomImageView imgBlind3, @NonNull CustomImageView imgBlind4,
      @NonNull CustomImageView imgBlind5, @NonNull CustomImageView imgBlind6,
      @NonNull CustomImageView imgBlind7, @NonNull CustomImageView imgBlind8,
      @NonNull CustomImageView imgBlind9, @NonNull CustomImageView imgHuman1,
      @NonNull CustomImageView imgHuman2, @NonNull CustomImageView imgHuman3,
      @NonNull CustomImageView imgHuman4, @NonNull CustomImageView imgHuman5,
      @NonNull CustomImageView imgHuman6, @NonNull CustomImageView imgHuman7,
      @NonNull CustomImageView imgHuman8, @NonNull CustomImageView imgHuman9,
      @NonNull CustomImageView imgLoss1, @NonNull CustomImageView imgLoss2,
      @NonNull CustomImageView imgLoss3, @NonNull CustomImageView imgLoss4,
      @NonNull CustomImageView imgLoss5, @NonNull CustomImageView imgLoss6,
      @NonNull CustomImageView imgLoss7, @NonNull CustomImageView imgLoss8,
      @NonNull CustomImageView imgLoss9, @NonNull CustomImageView imgMotion1,
      @NonNull CustomImageView imgMotion2, @NonNull CustomImageView imgMotion3,
      @NonNull CustomImageView imgMotion4, @NonNull CustomImageView imgMotion5,
      @NonNull CustomImageView imgMotion6, @NonNull CustomImageView imgMotion7,
      @NonNull CustomImageView imgMotion8, @NonNull CustomImageView imgMotion9,
      @NonNull CustomImageView imgTamper1, @NonNull CustomImageView imgTamper2,
      @NonNull CustomImageView imgTamper3, @NonNull CustomImageView imgTamper4,
      @NonNull CustomImageView imgTamper5, @NonNull CustomImageView imgTamper6,
      @NonNull CustomImageView imgTamper7, @NonNull CustomImageView imgTamper8,
      @NonNull CustomImageView imgTamper9, @NonNull CustomImageView imgVehicle1,
      @NonNull CustomImageView imgVehicle2, @NonNull CustomImageView imgVehicle3,
      @NonNull CustomImageView imgVehicle4, @NonNull CustomImageView imgVehicle5,
      @NonNull CustomImageView imgVehicle6, @NonNull CustomImageView imgVehicle7,
      @NonNull CustomImageView imgVehicle8, @NonNull CustomImageView imgVehicle9,
      @NonNull CustomImageView imgVirtualFence1, @NonNull CustomImageView imgVirtualFence2,
      @NonNull CustomImageView imgVirtualFence3, @NonNull CustomImageView imgVirtualFence4,
      @NonNull CustomImageView imgVirtualFence5, @NonNull CustomImageView imgVirtualFence6,
      @NonNull CustomImageView imgVirtualFence7, @NonNull CustomImageView imgVirtualFence8,
      @NonNull CustomImageView imgVirtualFence9, @NonNull ConstraintLayout multiCameraContainer,
      @NonNull RelativeLayout relativeLayout1, @NonNull RelativeLayout relativeLayout2,
      @NonNull RelativeLayout relativeLayout3, @NonNull RelativeLayout relativeLayout4,
      @NonNull RelativeLayout relativeLayout5, @NonNull RelativeLayout relativeLayout6,
      @NonNull RelativeLayout relativeLayout7, @NonNull RelativeLayout relativeLayout8,
      @NonNull RelativeLayout relativeLayout9, @NonNull CustomTextView txt2,
      @NonNull CustomTextView txt3, @NonNull CustomTextView txt4, @NonNull CustomTextView txt5,
      @NonNull CustomTextView txt6, @NonNull CustomTextView txt7, @NonNull CustomTextView txt8,
      @NonNull CustomTextView txt9) {
    // Assignments mirror the parameter list. Every field is final, so each must be assigned
    // exactly once in this constructor or the class does not compile.
    this.rootView = rootView;
    this.alarmRow1 = alarmRow1;
    this.alarmRow2 = alarmRow2;
    this.alarmRow3 = alarmRow3;
    this.alarmRow4 = alarmRow4;
    this.alarmRow5 = alarmRow5;
    this.alarmRow6 = alarmRow6;
    this.alarmRow7 = alarmRow7;
    this.alarmRow8 = alarmRow8;
    this.alarmRow9 = alarmRow9;
    // Busy layouts are assigned in the order 1, 2, 3, 4, 6, 7, 8, 9 with bulCamwera5 last, the
    // same order as their parameters.
    this.bulCamera1 = bulCamera1;
    this.bulCamera2 = bulCamera2;
    this.bulCamera3 = bulCamera3;
    this.bulCamera4 = bulCamera4;
    this.bulCamera6 = bulCamera6;
    this.bulCamera7 = bulCamera7;
    this.bulCamera8 = bulCamera8;
    this.bulCamera9 = bulCamera9;
    this.bulCamwera5 = bulCamwera5;
    // Video containers follow the busy layouts, 1 to 9.
    this.camContainer1 = camContainer1;
    this.camContainer2 = camContainer2;
    this.camContainer3 = camContainer3;
    this.camContainer4 = camContainer4;
    this.camContainer5 = camContainer5;
    this.camContainer6 = camContainer6;
    this.camContainer7 = camContainer7;
    this.camContainer8 = camContainer8;
    this.camContainer9 = camContainer9;
    // The four guidelines sit between the video containers and the image families.
    this.guidelineH1 = guidelineH1;
    this.guidelineH2 = guidelineH2;
    this.guidelineV1 = guidelineV1;
    this.guidelineV2 = guidelineV2;
    // The 99 image views follow, family by family and 1 to 9 within each family.
    this.imgAlarm1 = imgAlarm1;
    this.imgAlarm2 = imgAlarm2;
    this.imgAlarm3 = imgAlarm3;
    this.imgAlarm4 = imgAlarm4;
    this.imgAlarm5 = imgAlarm5;
    this.imgAlarm6 = imgAlarm6;
    this.imgAlarm7 = imgAlarm7;
    this.imgAlarm8 = imgAlarm8;
    this.imgAlarm9 = imgAlarm9;
    this.imgAlarmIn1 = imgAlarmIn1;
    this.imgAlarmIn2 = imgAlarmIn2;
    this.imgAlarmIn3 = imgAlarmIn3;
    this.imgAlarmIn4 = imgAlarmIn4;
    this.imgAlarmIn5 = imgAlarmIn5;
    this.imgAlarmIn6 = imgAlarmIn6;
    this.imgAlarmIn7 = imgAlarmIn7;
    this.imgAlarmIn8 = imgAlarmIn8;
    this.imgAlarmIn9 = imgAlarmIn9;
    this.imgAlarmRegion1 = imgAlarmRegion1;
    this.imgAlarmRegion2 = imgAlarmRegion2;
    this.imgAlarmRegion3 = imgAlarmRegion3;
    this.imgAlarmRegion4 = imgAlarmRegion4;
    this.imgAlarmRegion5 = imgAlarmRegion5;
    this.imgAlarmRegion6 = imgAlarmRegion6;
    this.imgAlarmRegion7 = imgAlarmRegion7;
    this.imgAlarmRegion8 = imgAlarmRegion8;
    this.imgAlarmRegion9 = imgAlarmRegion9;
    this.imgAudio1 = imgAudio1;
    this.imgAudio2 = imgAudio2;
    this.imgAudio3 = imgAudio3;
    this.imgAudio4 = imgAudio4;
    this.imgAudio5 = imgAudio5;
    this.imgAudio6 = imgAudio6;
    this.imgAudio7 = imgAudio7;
    this.imgAudio8 = imgAudio8;
    this.imgAudio9 = imgAudio9;
    this.imgBlind1 = imgBlind1;
    this.imgBlind2 = imgBlind2;
    this.imgBlind3 = imgBlind3;
    this.imgBlind4 = imgBlind4;
    this.imgBlind5 = imgBlind5;
    this.imgBlind6 = imgBlind6;
    this.imgBlind7 = imgBlind7;
    this.imgBlind8 = imgBlind8;
    this.imgBlind9 = imgBlind9;
    this.imgHuman1 = imgHuman1;
    this.imgHuman2 = imgHuman2;
    this.imgHuman3 = imgHuman3;
    this.imgHuman4 = imgHuman4;
    this.imgHuman5 = imgHuman5;
    this.imgHuman6 = imgHuman6;
    this.imgHuman7 = imgHuman7;
    this.imgHuman8 = imgHuman8;
    this.imgHuman9 = imgHuman9;
    this.imgLoss1 = imgLoss1;
    this.imgLoss2 = imgLoss2;
    this.imgLoss3 = imgLoss3;
    this.imgLoss4 = imgLoss4;
    this.imgLoss5 = imgLoss5;
    this.imgLoss6 = imgLoss6;
    this.imgLoss7 = imgLoss7;
    this.imgLoss8 = imgLoss8;
    this.imgLoss9 = imgLoss9;
    this.imgMotion1 = imgMotion1;
    this.imgMotion2 = imgMotion2;
    this.imgMotion3 = imgMotion3;
    this.imgMotion4 = imgMotion4;
    this.imgMotion5 = imgMotion5;
    this.imgMotion6 = imgMotion6;
    this.imgMotion7 = imgMotion7;
    this.imgMotion8 = imgMotion8;
    this.imgMotion9 = imgMotion9;
    this.imgTamper1 = imgTamper1;
    this.imgTamper2 = imgTamper2;
    this.imgTamper3 = imgTamper3;
    this.imgTamper4 = imgTamper4;
    this.imgTamper5 = imgTamper5;
    this.imgTamper6 = imgTamper6;
    this.imgTamper7 = imgTamper7;
    this.imgTamper8 = imgTamper8;
    this.imgTamper9 = imgTamper9;
    this.imgVehicle1 = imgVehicle1;
    this.imgVehicle2 = imgVehicle2;
    this.imgVehicle3 = imgVehicle3;
    this.imgVehicle4 = imgVehicle4;
    this.imgVehicle5 = imgVehicle5;
    this.imgVehicle6 = imgVehicle6;
    this.imgVehicle7 = imgVehicle7;
    this.imgVehicle8 = imgVehicle8;
    this.imgVehicle9 = imgVehicle9;
    this.imgVirtualFence1 = imgVirtualFence1;
    this.imgVirtualFence2 = imgVirtualFence2;
    this.imgVirtualFence3 = imgVirtualFence3;
    this.imgVirtualFence4 = imgVirtualFence4;
    this.imgVirtualFence5 = imgVirtualFence5;
    this.imgVirtualFence6 = imgVirtualFence6;
    this.imgVirtualFence7 = imgVirtualFence7;
    this.imgVirtualFence8 = imgVirtualFence8;
    this.imgVirtualFence9 = imgVirtualFence9;
    // multiCameraContainer has its own parameter even though bind passes it the same object that
    // becomes rootView.
    this.multiCameraContainer = multiCameraContainer;
    // Relative layouts 1 to 9 follow the root container.
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.relativeLayout4 = relativeLayout4;
    this.relativeLayout5 = relativeLayout5;
    this.relativeLayout6 = relativeLayout6;
    this.relativeLayout7 = relativeLayout7;
    this.relativeLayout8 = relativeLayout8;
    this.relativeLayout9 = relativeLayout9;
    // Text views start at txt2; there is no txt1 parameter to assign.
    this.txt2 = txt2;
    this.txt3 = txt3;
    this.txt4 = txt4;
    this.txt5 = txt5;
    this.txt6 = txt6;
    this.txt7 = txt7;
    this.txt8 = txt8;
    this.txt9 = txt9;
  }

  /**
   * Fulfils the ViewBinding contract. The result is typed as ConstraintLayout rather than View, so
   * callers can use layout-specific methods without a cast; it is the view bind received.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent. The root is inflated without parent-derived layout parameters, so its
   * layout_* attributes are not turned into LayoutParams, and it is left detached; the caller must
   * place getRoot() in a container itself.
   */
  @NonNull
  public static RecorderMultiview9Binding inflate(@NonNull LayoutInflater inflater) {
    // Passing null and false leads the three-argument form to skip attaching, which keeps the null
    // parent from ever reaching addView.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates recorder_multiview9 and binds it. A parent, when given, is used during inflation only
   * to build layout parameters for the root; attaching is a separate step controlled by
   * attachToParent.
   */
  @NonNull
  public static RecorderMultiview9Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here, so the inflater returns the layout's own root rather
    // than the parent. bind needs that root, because it casts it to ConstraintLayout and searches
    // its descendants.
    View root = inflater.inflate(R.layout.recorder_multiview9, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException;
    // when it is false, parent may be null.
    if (attachToParent) {
      // The one-argument addView appends the root as the parent's last child and keeps the layout
      // parameters the inflater built from parent.
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated tree, such as one produced by inflate or inflated
   * elsewhere from the same layout. rootView must be a ConstraintLayout, or the casts below throw
   * ClassCastException, and it must contain every required ID among its descendants. Lookups run
   * one at a time and stop at the first miss.
   */
  @NonNull
  public static RecorderMultiview9Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing leaves the block
    // and its resource name is reported below.
    int id;
    // Labelled block used as an early exit. Each failed lookup breaks out to the error code after
    // the block, and the only normal way out is the return at its end. id is updated before every
    // lookup, so after a break it holds exactly the ID that was not found.
    missingId: {
      // Example: if the layout lacked alarm_row3 but had everything else, the first two lookups
      // succeed, id becomes R.id.alarm_row3, the third lookup returns null, and control jumps to
      // the message code carrying that ID.
      id = R.id.alarm_row1;
      // findChildViewById searches the views below rootView for this ID and returns null when none
      // matches. The found view is cast to LinearLayout at this assignment, so a view of another
      // class under the ID throws ClassCastException rather than the missing-view error.
      LinearLayout alarmRow1 = ViewBindings.findChildViewById(rootView, id);
      // A null result means the ID is absent from this tree. Breaking out here means no partial
      // binding is ever returned, and no later view is looked up.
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

      id = R.id.alarm_row7;
      LinearLayout alarmRow7 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow7 == null) {
        break missingId;
      }

      id = R.id.alarm_row8;
      LinearLayout alarmRow8 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow8 == null) {
        break missingId;
      }

      id = R.id.alarm_row9;
      LinearLayout alarmRow9 = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow9 == null) {
        break missingId;
      }

      // Busy layout lookups start here, in the same 1, 2, 3, 4, 6, 7, 8, 9 order as the fields.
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

      // bulCamera6 is looked up right after bulCamera4; the fifth busy layout is checked only
      // after bulCamera9.
      id = R.id.bulCamera6;
      BusyLayout bulCamera6 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera6 == null) {
        break missingId;
      }

      id = R.id.bulCamera7;
      BusyLayout bulCamera7 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera7 == null) {
        break missingId;
      }

      id = R.id.bulCamera8;
      BusyLayout bulCamera8 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera8 == null) {
        break missingId;
      }

      id = R.id.bulCamera9;
      BusyLayout bulCamera9 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamera9 == null) {
        break missingId;
      }

      // Resolved after bulCamera9, so when several busy layouts are absent, a missing bulCamwera5
      // is reported only if the other eight are all present.
      id = R.id.bulCamwera5;
      BusyLayout bulCamwera5 = ViewBindings.findChildViewById(rootView, id);
      if (bulCamwera5 == null) {
        break missingId;
      }

      // Video container lookups, 1 to 9. Each must be a DefaultVideoContainer, or the assignment
      // throws ClassCastException.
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

      id = R.id.camContainer7;
      DefaultVideoContainer camContainer7 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer7 == null) {
        break missingId;
      }

      id = R.id.camContainer8;
      DefaultVideoContainer camContainer8 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer8 == null) {
        break missingId;
      }

      id = R.id.camContainer9;
      DefaultVideoContainer camContainer9 = ViewBindings.findChildViewById(rootView, id);
      if (camContainer9 == null) {
        break missingId;
      }

      // Guideline lookups. All four are required, so a missing guideline aborts the bind before
      // any image view is checked.
      id = R.id.guidelineH1;
      Guideline guidelineH1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH1 == null) {
        break missingId;
      }

      id = R.id.guidelineH2;
      Guideline guidelineH2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH2 == null) {
        break missingId;
      }

      id = R.id.guidelineV1;
      Guideline guidelineV1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV1 == null) {
        break missingId;
      }

      id = R.id.guidelineV2;
      Guideline guidelineV2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV2 == null) {
        break missingId;
      }

      // Image view lookups start here and run through the eleven families in alphabetical order;
      // every one of the 99 must be present and be a CustomImageView.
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

      id = R.id.imgAlarm7;
      CustomImageView imgAlarm7 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm7 == null) {
        break missingId;
      }

      id = R.id.imgAlarm8;
      CustomImageView imgAlarm8 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm8 == null) {
        break missingId;
      }

      id = R.id.imgAlarm9;
      CustomImageView imgAlarm9 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarm9 == null) {
        break missingId;
      }

      // AlarmIn lookups; reached only when all nine imgAlarm views were found.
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

      id = R.id.imgAlarmIn7;
      CustomImageView imgAlarmIn7 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn7 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn8;
      CustomImageView imgAlarmIn8 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn8 == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn9;
      CustomImageView imgAlarmIn9 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn9 == null) {
        break missingId;
      }

      // AlarmRegion lookups, after the AlarmIn views.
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

      id = R.id.imgAlarmRegion7;
      CustomImageView imgAlarmRegion7 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion7 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion8;
      CustomImageView imgAlarmRegion8 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion8 == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion9;
      CustomImageView imgAlarmRegion9 = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion9 == null) {
        break missingId;
      }

      // Audio lookups, after the AlarmRegion views.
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

      id = R.id.imgAudio7;
      CustomImageView imgAudio7 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio7 == null) {
        break missingId;
      }

      id = R.id.imgAudio8;
      CustomImageView imgAudio8 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio8 == null) {
        break missingId;
      }

      id = R.id.imgAudio9;
      CustomImageView imgAudio9 = ViewBindings.findChildViewById(rootView, id);
      if (imgAudio9 == null) {
        break missingId;
      }

      // Blind lookups, after the Audio views.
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

      id = R.id.imgBlind7;
      CustomImageView imgBlind7 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind7 == null) {
        break missingId;
      }

      id = R.id.imgBlind8;
      CustomImageView imgBlind8 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind8 == null) {
        break missingId;
      }

      id = R.id.imgBlind9;
      CustomImageView imgBlind9 = ViewBindings.findChildViewById(rootView, id);
      if (imgBlind9 == null) {
        break missingId;
      }

      // Human lookups, after the Blind views.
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

      id = R.id.imgHuman7;
      CustomImageView imgHuman7 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman7 == null) {
        break missingId;
      }

      id = R.id.imgHuman8;
      CustomImageView imgHuman8 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman8 == null) {
        break missingId;
      }

      id = R.id.imgHuman9;
      CustomImageView imgHuman9 = ViewBindings.findChildViewById(rootView, id);
      if (imgHuman9 == null) {
        break missingId;
      }

      // Loss lookups, after the Human views.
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

      id = R.id.imgLoss7;
      CustomImageView imgLoss7 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss7 == null) {
        break missingId;
      }

      id = R.id.imgLoss8;
      CustomImageView imgLoss8 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss8 == null) {
        break missingId;
      }

      id = R.id.imgLoss9;
      CustomImageView imgLoss9 = ViewBindings.findChildViewById(rootView, id);
      if (imgLoss9 == null) {
        break missingId;
      }

      // Motion lookups, after the Loss views.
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

      id = R.id.imgMotion7;
      CustomImageView imgMotion7 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion7 == null) {
        break missingId;
      }

      id = R.id.imgMotion8;
      CustomImageView imgMotion8 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion8 == null) {
        break missingId;
      }

      id = R.id.imgMotion9;
      CustomImageView imgMotion9 = ViewBindings.findChildViewById(rootView, id);
      if (imgMotion9 == null) {
        break missingId;
      }

      // Tamper lookups, after the Motion views.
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

      id = R.id.imgTamper7;
      CustomImageView imgTamper7 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper7 == null) {
        break missingId;
      }

      id = R.id.imgTamper8;
      CustomImageView imgTamper8 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper8 == null) {
        break missingId;
      }

      id = R.id.imgTamper9;
      CustomImageView imgTamper9 = ViewBindings.findChildViewById(rootView, id);
      if (imgTamper9 == null) {
        break missingId;
      }

      // Vehicle lookups, after the Tamper views.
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

      id = R.id.imgVehicle7;
      CustomImageView imgVehicle7 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle7 == null) {
        break missingId;
      }

      id = R.id.imgVehicle8;
      CustomImageView imgVehicle8 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle8 == null) {
        break missingId;
      }

      id = R.id.imgVehicle9;
      CustomImageView imgVehicle9 = ViewBindings.findChildViewById(rootView, id);
      if (imgVehicle9 == null) {
        break missingId;
      }

      // VirtualFence lookups, the last image family.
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

      id = R.id.imgVirtualFence7;
      CustomImageView imgVirtualFence7 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence7 == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence8;
      CustomImageView imgVirtualFence8 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence8 == null) {
        break missingId;
      }

      // Final image lookup; once it succeeds, only the root cast, the relative layouts and the
      // text views remain.
      id = R.id.imgVirtualFence9;
      CustomImageView imgVirtualFence9 = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence9 == null) {
        break missingId;
      }

      // The root itself serves as multiCameraContainer, so no ID lookup runs and nothing can be
      // missing here. The cast throws ClassCastException if rootView is not a ConstraintLayout,
      // before any relative layout is looked up.
      ConstraintLayout multiCameraContainer = (ConstraintLayout) rootView;

      // Relative layout lookups, 1 to 9, each required to be a RelativeLayout.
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

      id = R.id.relativeLayout7;
      RelativeLayout relativeLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout7 == null) {
        break missingId;
      }

      id = R.id.relativeLayout8;
      RelativeLayout relativeLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout8 == null) {
        break missingId;
      }

      id = R.id.relativeLayout9;
      RelativeLayout relativeLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout9 == null) {
        break missingId;
      }

      // Text view lookups start at txt2, because no txt1 is bound; each must be a CustomTextView.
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

      id = R.id.txt6;
      CustomTextView txt6 = ViewBindings.findChildViewById(rootView, id);
      if (txt6 == null) {
        break missingId;
      }

      id = R.id.txt7;
      CustomTextView txt7 = ViewBindings.findChildViewById(rootView, id);
      if (txt7 == null) {
        break missingId;
      }

      id = R.id.txt8;
      CustomTextView txt8 = ViewBindings.findChildViewById(rootView, id);
      if (txt8 == null) {
        break missingId;
      }

      // Last lookup of the block; if it succeeds, every required view has been found.
      id = R.id.txt9;
      CustomTextView txt9 = ViewBindings.findChildViewById(rootView, id);
      if (txt9 == null) {
        break missingId;
      }

      // Every argument is non-null here, because each lookup above broke out on null. The root is
      // cast again for the rootView parameter, which yields the same object already held in
      // multiCameraContainer. Arguments follow the constructor's positional order, including
      // bulCamwera5 after bulCamera9.
      return new RecorderMultiview9Binding((ConstraintLayout) rootView, alarmRow1, alarmRow2,
          alarmRow3, alarmRow4, alarmRow5, alarmRow6, alarmRow7, alarmRow8, alarmRow9, bulCamera1,
          bulCamera2, bulCamera3, bulCamera4, bulCamera6, bulCamera7, bulCamera8, bulCamera9,
          bulCamwera5, camContainer1, camContainer2, camContainer3, camContainer4, camContainer5,
          camContainer6, camContainer7, camContainer8, camContainer9, guidelineH1, guidelineH2,
          guidelineV1, guidelineV2, imgAlarm1, imgAlarm2, imgAlarm3, imgAlarm4, imgAlarm5, imgAlarm6,
          imgAlarm7, imgAlarm8, imgAlarm9, imgAlarmIn1, imgAlarmIn2, imgAlarmIn3, imgAlarmIn4,
          imgAlarmIn5, imgAlarmIn6, imgAlarmIn7, imgAlarmIn8, imgAlarmIn9, imgAlarmRegion1,
          imgAlarmRegion2, imgAlarmRegion3, imgAlarmRegion4, imgAlarmRegion5, imgAlarmRegion6,
          imgAlarmRegion7, imgAlarmRegion8, imgAlarmRegion9, imgAudio1, imgAudio2, imgAudio3,
          imgAudio4, imgAudio5, imgAudio6, imgAudio7, imgAudio8, imgAudio9, imgBlind1, imgBlind2,
          imgBlind3, imgBlind4, imgBlind5, imgBlind6, imgBlind7, imgBlind8, imgBlind9, imgHuman1,
          imgHuman2, imgHuman3, imgHuman4, imgHuman5, imgHuman6, imgHuman7, imgHuman8, imgHuman9,
          imgLoss1, imgLoss2, imgLoss3, imgLoss4, imgLoss5, imgLoss6, imgLoss7, imgLoss8, imgLoss9,
          imgMotion1, imgMotion2, imgMotion3, imgMotion4, imgMotion5, imgMotion6, imgMotion7,
          imgMotion8, imgMotion9, imgTamper1, imgTamper2, imgTamper3, imgTamper4, imgTamper5,
          imgTamper6, imgTamper7, imgTamper8, imgTamper9, imgVehicle1, imgVehicle2, imgVehicle3,
          imgVehicle4, imgVehicle5, imgVehicle6, imgVehicle7, imgVehicle8, imgVehicle9,
          imgVirtualFence1, imgVirtualFence2, imgVirtualFence3, imgVirtualFence4, imgVirtualFence5,
          imgVirtualFence6, imgVirtualFence7, imgVirtualFence8, imgVirtualFence9,
          multiCameraContainer, relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4,
          relativeLayout5, relativeLayout6, relativeLayout7, relativeLayout8, relativeLayout9, txt2,
          txt3, txt4, txt5, txt6, txt7, txt8, txt9);
    }
    // Reached only through a break, with id holding the first ID that was not found.
    // getResourceName returns the full package:type/entry form, so a missing imgLoss4 gives a
    // message ending in :id/imgLoss4, after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as a NullPointerException. Every field is required, so
    // there is no way to bind a layout that lacks one of these IDs; callers that must cope with
    // such a layout have to catch this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
