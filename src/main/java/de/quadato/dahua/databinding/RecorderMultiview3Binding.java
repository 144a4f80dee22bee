/*
 * Wraps one view tree inflated from R.layout.recorder_multiview3 in an object whose final fields
 * hold typed references to its child views, so callers can reach those views without repeated
 * lookups. Control enters through inflate, which creates the tree from the layout resource,
 * optionally adds it to a parent, and hands it to bind. bind can also be called directly on a tree
 * inflated elsewhere. bind resolves each required ID in a fixed order. It then either builds the
 * object with every reference filled, or throws a NullPointerException naming the first ID it
 * could not find. Nothing is mutated after construction.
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
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * Holds view references only and no other state. Every field is final, so a binding stays tied to
 * the one tree it was built from; a freshly inflated tree needs a new binding from inflate or
 * bind.
 */
public final class RecorderMultiview3Binding implements ViewBinding {
  /**
   * The LinearLayout at the top of the tree. bind casts the passed view to this type, so a layout
   * whose root is another class fails with ClassCastException instead of producing a binding.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * The alarm rows, busy layouts, video containers, image views, relative layouts and text views
   * come in three sets suffixed 1 to 3. Each field is filled from the ID with the same suffix, for
   * example alarmRow2 from R.id.alarm_row2 and camContainer2 from R.id.camContainer2.
   */
  @NonNull
  public final LinearLayout alarmRow1;

  @NonNull
  public final LinearLayout alarmRow2;

  @NonNull
  public final LinearLayout alarmRow3;

  /**
   * Field names follow the ID names, except the alarm rows, whose IDs use an underscore
   * (alarm_row1) while the fields are camel case. Renaming an ID in the layout means changing the
   * matching lookup in bind.
   */
  @NonNull
  public final BusyLayout bulCamera1;

  @NonNull
  public final BusyLayout bulCamera2;

  @NonNull
  public final BusyLayout bulCamera3;

  /**
   * Declared with the container class the lookup in bind expects. Changing a view's class in the
   * layout requires changing both this field type and the local variable type in bind, or the
   * lookup's cast fails.
   */
  @NonNull
  public final DefaultVideoContainer camContainer1;

  @NonNull
  public final DefaultVideoContainer camContainer2;

  @NonNull
  public final DefaultVideoContainer camContainer3;

  @NonNull
  public final CustomImageView imgAlarm1;

  @NonNull
  public final CustomImageView imgAlarm2;

  @NonNull
  public final CustomImageView imgAlarm3;

  @NonNull
  public final CustomImageView imgAlarmIn1;

  @NonNull
  public final CustomImageView imgAlarmIn2;

  @NonNull
  public final CustomImageView imgAlarmIn3;

  @NonNull
  public final CustomImageView imgAlarmRegion1;

  @NonNull
  public final CustomImageView imgAlarmRegion2;

  @NonNull
  public final CustomImageView imgAlarmRegion3;

  @NonNull
  public final CustomImageView imgAudio1;

  @NonNull
  public final CustomImageView imgAudio2;

  @NonNull
  public final CustomImageView imgAudio3;

  @NonNull
  public final CustomImageView imgBlind1;

  @NonNull
  public final CustomImageView imgBlind2;

  @NonNull
  public final CustomImageView imgBlind3;

  @NonNull
  public final CustomImageView imgHuman1;

  @NonNull
  public final CustomImageView imgHuman2;

  @NonNull
  public final CustomImageView imgHuman3;

  @NonNull
  public final CustomImageView imgLoss1;

  @NonNull
  public final CustomImageView imgLoss2;

  @NonNull
  public final CustomImageView imgLoss3;

  @NonNull
  public final CustomImageView imgMotion1;

  @NonNull
  public final CustomImageView imgMotion2;

  @NonNull
  public final CustomImageView imgMotion3;

  @NonNull
  public final CustomImageView imgTamper1;

  @NonNull
  public final CustomImageView imgTamper2;

  @NonNull
  public final CustomImageView imgTamper3;

  @NonNull
  public final CustomImageView imgVehicle1;

  @NonNull
  public final CustomImageView imgVehicle2;

  @NonNull
  public final CustomImageView imgVehicle3;

  @NonNull
  public final CustomImageView imgVirtualFence1;

  @NonNull
  public final CustomImageView imgVirtualFence2;

  @NonNull
  public final CustomImageView imgVirtualFence3;

  /**
   * Not a separate child view: bind assigns the root view object itself to this field, so it and
   * rootView refer to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout multiCameraContainer;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final CustomTextView txt1;

  @NonNull
  public final CustomTextView txt2;

  @NonNull
  public final CustomTextView txt3;

  public RecorderMultiview3Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout alarmRow1,
      @NonNull LinearLayout alarmRow2, @NonNull LinearLayout alarmRow3,
      @NonNull BusyLayout bulCamera1, @NonNull BusyLayout bulCamera2,
      @NonNull BusyLayout bulCamera3, @NonNull DefaultVideoContainer camContainer1,
      @NonNull DefaultVideoContainer camContainer2, @NonNull DefaultVideoContainer camContainer3,
      @NonNull CustomImageView imgAlarm1, @NonNull CustomImageView imgAlarm2,
      @NonNull CustomImageView imgAlarm3, @NonNull CustomImageView imgAlarmIn1,
      @NonNull CustomImageView imgAlarmIn2, @NonNull CustomImageView imgAlarmIn3,
      @NonNull CustomImageView imgAlarmRegion1, @NonNull CustomImageView imgAlarmRegion2,
      @NonNull CustomImageView imgAlarmRegion3, @NonNull CustomImageView imgAudio1,
      @NonNull CustomImageView imgAudio2, @NonNull CustomImageView imgAudio3,
      @NonNull CustomImageView imgBlind1, @NonNull CustomImageView imgBlind2,
      @NonNull CustomImageView imgBlind3, @NonNull CustomImageView imgHuman1,
      @NonNull CustomImageView imgHuman2, @NonNull CustomImageView imgHuman3,
      @NonNull CustomImageView imgLoss1, @NonNull CustomImageView imgLoss2,
      @NonNull CustomImageView imgLoss3, @NonNull CustomImageView imgMotion1,
      @NonNull CustomImageView imgMotion2, @NonNull CustomImageView imgMotion3,
      @NonNull CustomImageView imgTamper1, @NonNull CustomImageView imgTamper2,
      @NonNull CustomImageView imgTamper3, @NonNull CustomImageView imgVehicle1,
      @NonNull CustomImageView imgVehicle2, @NonNull CustomImageView imgVehicle3,
      @NonNull CustomImageView imgVirtualFence1, @NonNull CustomImageView imgVirtualFence2,
      @NonNull CustomImageView imgVirtualFence3, @NonNull LinearLayout multiCameraContainer,
      @NonNull RelativeLayout relativeLayout1, @NonNull RelativeLayout relativeLayout2,
      @NonNull RelativeLayout relativeLayout3, @NonNull CustomTextView txt1,
      @NonNull CustomTextView txt2, @NonNull CustomTextView txt3) {
    this.rootView = rootView;
    this.alarmRow1 = alarmRow1;
    this.alarmRow2 = alarmRow2;
    this.alarmRow3 = alarmRow3;
    this.bulCamera1 = bulCamera1;
    this.bulCamera2 = bulCamera2;
    this.bulCamera3 = bulCamera3;
    this.camContainer1 = camContainer1;
    this.camContainer2 = camContainer2;
    this.camContainer3 = camContainer3;
    this.imgAlarm1 = imgAlarm1;
    this.imgAlarm2 = imgAlarm2;
    this.imgAlarm3 = imgAlarm3;
    this.imgAlarmIn1 = imgAlarmIn1;
    this.imgAlarmIn2 = imgAlarmIn2;
    this.imgAlarmIn3 = imgAlarmIn3;
    this.imgAlarmRegion1 = imgAlarmRegion1;
    this.imgAlarmRegion2 = imgAlarmRegion2;
    this.imgAlarmRegion3 = imgAlarmRegion3;
    this.imgAudio1 = imgAudio1;
    this.imgAudio2 = imgAudio2;
    this.imgAudio3 = imgAudio3;
    this.imgBlind1 = imgBlind1;
    this.imgBlind2 = imgBlind2;
    this.imgBlind3 = imgBlind3;
    this.imgHuman1 = imgHuman1;
    this.imgHuman2 = imgHuman2;
    this.imgHuman3 = imgHuman3;
    this.imgLoss1 = imgLoss1;
    this.imgLoss2 = imgLoss2;
    this.imgLoss3 = imgLoss3;
    this.imgMotion1 = imgMotion1;
    this.imgMotion2 = imgMotion2;
    this.imgMotion3 = imgMotion3;
    this.imgTamper1 = imgTamper1;
    this.imgTamper2 = imgTamper2;
    this.imgTamper3 = imgTamper3;
    this.imgVehicle1 = imgVehicle1;
    this.imgVehicle2 = imgVehicle2;
    this.imgVehicle3 = imgVehicle3;
    this.imgVirtualFence1 = imgVirtualFence1;
    this.imgVirtualFence2 = imgVirtualFence2;
    this.imgVirtualFence3 = imgVirtualFence3;
    this.multiCameraContainer = multiCameraContainer;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.txt1 = txt1;
    this.txt2 = txt2;
    this.txt3 = txt3;
  }

  /**
   * Satisfies ViewBinding by returning the top of the tree, which is the same object as
   * multiCameraContainer.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment. The root's layout parameters are therefore not
   * built from any container, and the caller must add the returned root to one itself.
   */
  @NonNull
  public static RecorderMultiview3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderMultiview3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. A non-null parent still
    // lets the inflater build layout parameters for the root from the parent's type, and the
    // explicit addView below then attaches it. As a result, the view handed to bind is always the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.recorder_multiview3, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup and validation are shared with callers who inflate the tree themselves and pass it
    // straight to bind.
    return bind(root);
  }

  /**
   * Accepts any view, but the tree must contain every ID looked up below and the view itself must
   * be a LinearLayout. A missing ID throws NullPointerException; a wrong view class throws
   * ClassCastException.
   */
  @NonNull
  public static RecorderMultiview3Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block with its ID.
    int id;
    // The labelled block works as a forward jump: each break skips construction and lands on the
    // error code after the block, with id still holding the ID that failed. Example: if txt2 is
    // absent, every lookup through txt1 succeeds, id is set to R.id.txt2, that lookup returns
    // null, and the thrown message names txt2's resource.
    missingId: {
      id = R.id.alarm_row1;
      // ViewBindings.findChildViewById returns null when no view under rootView carries the ID.
      // Its generic result is cast to the declared variable type at this call, so a view of the
      // wrong class under a correct ID throws ClassCastException here instead of yielding null.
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

      // The busy layouts, video containers and image views follow the same pattern: set id first,
      // then look up and check, so the error path always reports the ID of the current step.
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

      // Not a lookup: the root itself is cast, so this step has no ID check and no break. Because
      // it runs after the image-view lookups, a missing ID among those still surfaces first as
      // NullPointerException. A root of the wrong class fails here only once all earlier IDs have
      // been found.
      LinearLayout multiCameraContainer = (LinearLayout) rootView;

      // The relative layouts and text views come after the root cast, so a root of the wrong class
      // throws before their presence is ever checked.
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

      // Reached only when every lookup succeeded. The root is cast again for the rootView
      // argument, giving the same object that was passed as multiCameraContainer.
      return new RecorderMultiview3Binding((LinearLayout) rootView, alarmRow1, alarmRow2, alarmRow3,
          bulCamera1, bulCamera2, bulCamera3, camContainer1, camContainer2, camContainer3,
          imgAlarm1, imgAlarm2, imgAlarm3, imgAlarmIn1, imgAlarmIn2, imgAlarmIn3, imgAlarmRegion1,
          imgAlarmRegion2, imgAlarmRegion3, imgAudio1, imgAudio2, imgAudio3, imgBlind1, imgBlind2,
          imgBlind3, imgHuman1, imgHuman2, imgHuman3, imgLoss1, imgLoss2, imgLoss3, imgMotion1,
          imgMotion2, imgMotion3, imgTamper1, imgTamper2, imgTamper3, imgVehicle1, imgVehicle2,
          imgVehicle3, imgVirtualFence1, imgVirtualFence2, imgVirtualFence3, multiCameraContainer,
          relativeLayout1, relativeLayout2, relativeLayout3, txt1, txt2, txt3);
    }
    // Turns the numeric ID back into its resource name for the message. getResourceName throws
    // Resources.NotFoundException if the ID is not known to these resources, which would replace
    // the intended exception.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and inflate are not forced to handle the
    // missing-view case and will crash unless they catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
