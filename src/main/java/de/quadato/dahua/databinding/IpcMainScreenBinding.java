/*
 * Wraps the ipc_main_screen layout in a typed object that holds one final reference for each
 * identified child view, plus the root RelativeLayout. Callers can inflate the layout through
 * either inflate overload, or hand an already-inflated view to bind. Both paths end in bind, which
 * looks up every child by its resource ID and passes all of them to the constructor in one call.
 * Lookup stops at the first ID that isn't found, and bind then throws instead of returning a
 * partly filled object, so a returned binding never has a null field.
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

import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.flowlayout.FlowLayout;
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * Implementing ViewBinding lets getRoot be passed wherever a content view is expected. Instances
 * hold only final references, and the null-freedom promised by the annotations comes from bind's
 * checks, not from the constructor.
 */
public final class IpcMainScreenBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to RelativeLayout. It is the same object getRoot returns and the
   * tree under which every other field was found.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Bound from R.id.alarm_row, so the field name and the layout ID differ in spelling. Searching
   * the layout for alarmRow will not find it.
   */
  @NonNull
  public final LinearLayout alarmRow;

  @NonNull
  public final PressableImageButton btnOnlyZoomIn;

  @NonNull
  public final PressableImageButton btnOnlyZoomOut;

  @NonNull
  public final PressableImageButton btnPTT;

  @NonNull
  public final PressableImageButton btnZoomIn;

  @NonNull
  public final PressableImageButton btnZoomOut;

  @NonNull
  public final CheckableImageButton cibLighting;

  @NonNull
  public final CheckableImageButton cibMute;

  @NonNull
  public final CheckableImageButton cibPTZ;

  @NonNull
  public final CheckableImageButton cibPlayAlarm;

  @NonNull
  public final CheckableImageButton cibSpeech;

  @NonNull
  public final LinearLayout connectionProblemsLayout;

  @NonNull
  public final FlowLayout controlsLayout;

  @NonNull
  public final RelativeLayout eventsLayout;

  @NonNull
  public final AppCompatImageButton imbAudioPlayback;

  @NonNull
  public final AppCompatImageButton imbFullscreen;

  @NonNull
  public final AppCompatImageButton imbOnlyPreset;

  @NonNull
  public final AppCompatImageButton imbPreset;

  /**
   * Unlike the other imb fields, this one is typed as AutoSizeImageButton. If the layout changes
   * this view's class, this type, the constructor parameter and the local in bind must change
   * together.
   */
  @NonNull
  public final AutoSizeImageButton imbReconnect;

  @NonNull
  public final AppCompatImageButton imbScreenshot;

  @NonNull
  public final AppCompatImageButton imbTour;

  @NonNull
  public final CustomImageView imgAlarmDetection;

  @NonNull
  public final CustomImageView imgAlarmIn;

  @NonNull
  public final CustomImageView imgAlarmRegion;

  @NonNull
  public final CustomImageView imgAudioDetection;

  @NonNull
  public final CustomImageView imgBlindDetection;

  @NonNull
  public final CustomImageView imgMotionDetection;

  @NonNull
  public final CustomImageView imgMotionTypeHuman;

  @NonNull
  public final CustomImageView imgMotionTypeVehicle;

  @NonNull
  public final CustomImageView imgTamperDetection;

  @NonNull
  public final CustomImageView imgVideoLostDetection;

  @NonNull
  public final CustomImageView imgVirtualFence;

  @NonNull
  public final BottomMenuView ipcMenuView;

  /**
   * Bound from R.id.motion_row; the ID uses an underscore where the field name does not.
   */
  @NonNull
  public final LinearLayout motionRow;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final FlowLayout ptzLayout;

  @NonNull
  public final SpinningImageButton sibAspect;

  @NonNull
  public final SpinningImageButton sibInfrared;

  @NonNull
  public final SpinningImageButton sibMail;

  @NonNull
  public final SpinningImageButton sibMotion;

  @NonNull
  public final SpinningImageButton sibOverlay;

  @NonNull
  public final SpinningImageButton sibRecord;

  @NonNull
  public final SpinningImageButton sibRecord15;

  @NonNull
  public final SpinningImageButton sibStream;

  /**
   * Bound from R.id.top_Cam_Layout, whose spelling differs from the field name.
   */
  @NonNull
  public final RelativeLayout topCamLayout;

  @NonNull
  public final CustomTextView txtCamStatus;

  @NonNull
  public final DefaultVideoContainer videoContainer;

  /**
   * The parameter order must match the argument order in bind's single constructor call. Many
   * parameters share a type: eleven are CustomImageView and eight are SpinningImageButton. A
   * swapped pair among them would still compile but would attach the wrong views to fields.
   */
  public IpcMainScreenBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout alarmRow,
      @NonNull PressableImageButton btnOnlyZoomIn, @NonNull PressableImageButton btnOnlyZoomOut,
      @NonNull PressableImageButton btnPTT, @NonNull PressableImageButton btnZoomIn,
      @NonNull PressableImageButton btnZoomOut, @NonNull CheckableImageButton cibLighting,
      @NonNull CheckableImageButton cibMute, @NonNull CheckableImageButton cibPTZ,
      @NonNull CheckableImageButton cibPlayAlarm, @NonNull CheckableImageButton cibSpeech,
      @NonNull LinearLayout connectionProblemsLayout, @NonNull FlowLayout controlsLayout,
      @NonNull RelativeLayout eventsLayout, @NonNull AppCompatImageButton imbAudioPlayback,
      @NonNull AppCompatImageButton imbFullscreen, @NonNull AppCompatImageButton imbOnlyPreset,
      @NonNull AppCompatImageButton imbPreset, @NonNull AutoSizeImageButton imbReconnect,
      @NonNull AppCompatImageButton imbScreenshot, @NonNull AppCompatImageButton imbTour,
      @NonNull CustomImageView imgAlarmDetection, @NonNull CustomImageView imgAlarmIn,
      @NonNull CustomImageView imgAlarmRegion, @NonNull CustomImageView imgAudioDetection,
      @NonNull CustomImageView imgBlindDetection, @NonNull CustomImageView imgMotionDetection,
      @NonNull CustomImageView imgMotionTypeHuman,
      @NonNull CustomImageView imgMotionTypeVehicle,
      @NonNull CustomImageView imgTamperDetection,
      @NonNull CustomImageView imgVideoLostDetection, @NonNull CustomImageView imgVirtualFence,
      @NonNull BottomMenuView ipcMenuView, @NonNull LinearLayout motionRow,
      @NonNull LinearLayout parentLayout, @NonNull FlowLayout ptzLayout,
      @NonNull SpinningImageButton sibAspect, @NonNull SpinningImageButton sibInfrared,
      @NonNull SpinningImageButton sibMail, @NonNull SpinningImageButton sibMotion,
      @NonNull SpinningImageButton sibOverlay, @NonNull SpinningImageButton sibRecord,
      @NonNull SpinningImageButton sibRecord15, @NonNull SpinningImageButton sibStream,
      @NonNull RelativeLayout topCamLayout, @NonNull CustomTextView txtCamStatus,
      @NonNull DefaultVideoContainer videoContainer) {
    // Plain assignment with no copying or validation. The androidx NonNull annotations are not
    // enforced at runtime, so a direct caller of this public constructor could store nulls that
    // bind would have rejected.
    this.rootView = rootView;
    this.alarmRow = alarmRow;
    this.btnOnlyZoomIn = btnOnlyZoomIn;
    this.btnOnlyZoomOut = btnOnlyZoomOut;
    this.btnPTT = btnPTT;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.cibLighting = cibLighting;
    this.cibMute = cibMute;
    this.cibPTZ = cibPTZ;
    this.cibPlayAlarm = cibPlayAlarm;
    this.cibSpeech = cibSpeech;
    this.connectionProblemsLayout = connectionProblemsLayout;
    this.controlsLayout = controlsLayout;
    this.eventsLayout = eventsLayout;
    this.imbAudioPlayback = imbAudioPlayback;
    this.imbFullscreen = imbFullscreen;
    this.imbOnlyPreset = imbOnlyPreset;
    this.imbPreset = imbPreset;
    this.imbReconnect = imbReconnect;
    this.imbScreenshot = imbScreenshot;
    this.imbTour = imbTour;
    this.imgAlarmDetection = imgAlarmDetection;
    this.imgAlarmIn = imgAlarmIn;
    this.imgAlarmRegion = imgAlarmRegion;
    this.imgAudioDetection = imgAudioDetection;
    this.imgBlindDetection = imgBlindDetection;
    this.imgMotionDetection = imgMotionDetection;
    this.imgMotionTypeHuman = imgMotionTypeHuman;
    this.imgMotionTypeVehicle = imgMotionTypeVehicle;
    this.imgTamperDetection = imgTamperDetection;
    this.imgVideoLostDetection = imgVideoLostDetection;
    this.imgVirtualFence = imgVirtualFence;
    this.ipcMenuView = ipcMenuView;
    this.motionRow = motionRow;
    this.parentLayout = parentLayout;
    this.ptzLayout = ptzLayout;
    this.sibAspect = sibAspect;
    this.sibInfrared = sibInfrared;
    this.sibMail = sibMail;
    this.sibMotion = sibMotion;
    this.sibOverlay = sibOverlay;
    this.sibRecord = sibRecord;
    this.sibRecord15 = sibRecord15;
    this.sibStream = sibStream;
    this.topCamLayout = topCamLayout;
    this.txtCamStatus = txtCamStatus;
    this.videoContainer = videoContainer;
  }

  /**
   * A covariant override of ViewBinding.getRoot that returns the narrower RelativeLayout type.
   * Callers can use RelativeLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the XML root's layout parameters are not resolved against any
   * container. The view is returned detached, for the caller to add wherever it is needed.
   */
  @NonNull
  public static IpcMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used so the inflater can build matching layout parameters for the
   * root. A true attachToParent requires a non-null parent, since addView is then called on it
   * directly.
   */
  @NonNull
  public static IpcMainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the addView below does the attaching instead.
    // With true here the inflater would return parent rather than the inflated root, and bind
    // would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.ipc_main_screen, parent, false);
    if (attachToParent) {
      // Appends the view as parent's last child, using the layout parameters that inflation
      // already set on it.
      parent.addView(root);
    }
    // Inflated and pre-inflated views go through the same lookup and error path, so both produce
    // identical bindings or identical failures.
    return bind(root);
  }

  /**
   * Works on any view tree that contains the listed IDs below rootView, such as one inflated
   * elsewhere or included from another layout. The root itself must be a RelativeLayout, or the
   * cast in the final constructor call throws ClassCastException, and only after all lookups have
   * succeeded.
   */
  @NonNull
  public static IpcMainScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup currently being tried. After a break, the error code below the
    // block reads it to report which view was absent.
    int id;
    // A labeled block used as a forward jump. Each failed lookup breaks out to the error path, and
    // full success returns from inside. Code after the block therefore runs only on failure.
    missingId: {
      id = R.id.alarm_row;
      // findChildViewById returns null when no view below rootView carries the ID. The result is
      // cast to the declared local type. If the layout declares a different view class under this
      // ID, the failure is a ClassCastException here, not the missing-ID exception.
      LinearLayout alarmRow = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow == null) {
        break missingId;
      }

      id = R.id.btnOnlyZoomIn;
      PressableImageButton btnOnlyZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlyZoomIn == null) {
        break missingId;
      }

      id = R.id.btnOnlyZoomOut;
      PressableImageButton btnOnlyZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlyZoomOut == null) {
        break missingId;
      }

      id = R.id.btnPTT;
      PressableImageButton btnPTT = ViewBindings.findChildViewById(rootView, id);
      if (btnPTT == null) {
        break missingId;
      }

      id = R.id.btnZoomIn;
      PressableImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btnZoomOut;
      PressableImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      id = R.id.cibLighting;
      CheckableImageButton cibLighting = ViewBindings.findChildViewById(rootView, id);
      if (cibLighting == null) {
        break missingId;
      }

      // Lookups run strictly in sequence. For example, if the layout lacks cibMute, the seven
      // lookups from alarm_row through cibLighting succeed, id becomes R.id.cibMute, and this
      // lookup returns null. The exception then names cibMute, and the views after it are never
      // searched.
      id = R.id.cibMute;
      CheckableImageButton cibMute = ViewBindings.findChildViewById(rootView, id);
      if (cibMute == null) {
        break missingId;
      }

      id = R.id.cibPTZ;
      CheckableImageButton cibPTZ = ViewBindings.findChildViewById(rootView, id);
      if (cibPTZ == null) {
        break missingId;
      }

      id = R.id.cibPlayAlarm;
      CheckableImageButton cibPlayAlarm = ViewBindings.findChildViewById(rootView, id);
      if (cibPlayAlarm == null) {
        break missingId;
      }

      id = R.id.cibSpeech;
      CheckableImageButton cibSpeech = ViewBindings.findChildViewById(rootView, id);
      if (cibSpeech == null) {
        break missingId;
      }

      id = R.id.connectionProblemsLayout;
      LinearLayout connectionProblemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionProblemsLayout == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      FlowLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.eventsLayout;
      RelativeLayout eventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventsLayout == null) {
        break missingId;
      }

      id = R.id.imbAudioPlayback;
      AppCompatImageButton imbAudioPlayback = ViewBindings.findChildViewById(rootView, id);
      if (imbAudioPlayback == null) {
        break missingId;
      }

      id = R.id.imbFullscreen;
      AppCompatImageButton imbFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (imbFullscreen == null) {
        break missingId;
      }

      id = R.id.imbOnlyPreset;
      AppCompatImageButton imbOnlyPreset = ViewBindings.findChildViewById(rootView, id);
      if (imbOnlyPreset == null) {
        break missingId;
      }

      id = R.id.imbPreset;
      AppCompatImageButton imbPreset = ViewBindings.findChildViewById(rootView, id);
      if (imbPreset == null) {
        break missingId;
      }

      // Looked up as AutoSizeImageButton, so the layout must declare that class or a subclass
      // under this ID.
      id = R.id.imbReconnect;
      AutoSizeImageButton imbReconnect = ViewBindings.findChildViewById(rootView, id);
      if (imbReconnect == null) {
        break missingId;
      }

      id = R.id.imbScreenshot;
      AppCompatImageButton imbScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (imbScreenshot == null) {
        break missingId;
      }

      id = R.id.imbTour;
      AppCompatImageButton imbTour = ViewBindings.findChildViewById(rootView, id);
      if (imbTour == null) {
        break missingId;
      }

      id = R.id.imgAlarmDetection;
      CustomImageView imgAlarmDetection = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmDetection == null) {
        break missingId;
      }

      id = R.id.imgAlarmIn;
      CustomImageView imgAlarmIn = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmIn == null) {
        break missingId;
      }

      id = R.id.imgAlarmRegion;
      CustomImageView imgAlarmRegion = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmRegion == null) {
        break missingId;
      }

      id = R.id.imgAudioDetection;
      CustomImageView imgAudioDetection = ViewBindings.findChildViewById(rootView, id);
      if (imgAudioDetection == null) {
        break missingId;
      }

      id = R.id.imgBlindDetection;
      CustomImageView imgBlindDetection = ViewBindings.findChildViewById(rootView, id);
      if (imgBlindDetection == null) {
        break missingId;
      }

      id = R.id.imgMotionDetection;
      CustomImageView imgMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (imgMotionDetection == null) {
        break missingId;
      }

      id = R.id.imgMotionTypeHuman;
      CustomImageView imgMotionTypeHuman = ViewBindings.findChildViewById(rootView, id);
      if (imgMotionTypeHuman == null) {
        break missingId;
      }

      id = R.id.imgMotionTypeVehicle;
      CustomImageView imgMotionTypeVehicle = ViewBindings.findChildViewById(rootView, id);
      if (imgMotionTypeVehicle == null) {
        break missingId;
      }

      id = R.id.imgTamperDetection;
      CustomImageView imgTamperDetection = ViewBindings.findChildViewById(rootView, id);
      if (imgTamperDetection == null) {
        break missingId;
      }

      id = R.id.imgVideoLostDetection;
      CustomImageView imgVideoLostDetection = ViewBindings.findChildViewById(rootView, id);
      if (imgVideoLostDetection == null) {
        break missingId;
      }

      id = R.id.imgVirtualFence;
      CustomImageView imgVirtualFence = ViewBindings.findChildViewById(rootView, id);
      if (imgVirtualFence == null) {
        break missingId;
      }

      // The menu view is required like every other entry. A layout variant without ipcMenuView
      // cannot be bound here, even if the caller never uses the menu.
      id = R.id.ipcMenuView;
      BottomMenuView ipcMenuView = ViewBindings.findChildViewById(rootView, id);
      if (ipcMenuView == null) {
        break missingId;
      }

      id = R.id.motion_row;
      LinearLayout motionRow = ViewBindings.findChildViewById(rootView, id);
      if (motionRow == null) {
        break missingId;
      }

      id = R.id.parentLayout;
      LinearLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.ptzLayout;
      FlowLayout ptzLayout = ViewBindings.findChildViewById(rootView, id);
      if (ptzLayout == null) {
        break missingId;
      }

      id = R.id.sibAspect;
      SpinningImageButton sibAspect = ViewBindings.findChildViewById(rootView, id);
      if (sibAspect == null) {
        break missingId;
      }

      id = R.id.sibInfrared;
      SpinningImageButton sibInfrared = ViewBindings.findChildViewById(rootView, id);
      if (sibInfrared == null) {
        break missingId;
      }

      id = R.id.sibMail;
      SpinningImageButton sibMail = ViewBindings.findChildViewById(rootView, id);
      if (sibMail == null) {
        break missingId;
      }

      id = R.id.sibMotion;
      SpinningImageButton sibMotion = ViewBindings.findChildViewById(rootView, id);
      if (sibMotion == null) {
        break missingId;
      }

      id = R.id.sibOverlay;
      SpinningImageButton sibOverlay = ViewBindings.findChildViewById(rootView, id);
      if (sibOverlay == null) {
        break missingId;
      }

      id = R.id.sibRecord;
      SpinningImageButton sibRecord = ViewBindings.findChildViewById(rootView, id);
      if (sibRecord == null) {
        break missingId;
      }

      id = R.id.sibRecord15;
      SpinningImageButton sibRecord15 = ViewBindings.findChildViewById(rootView, id);
      if (sibRecord15 == null) {
        break missingId;
      }

      id = R.id.sibStream;
      SpinningImageButton sibStream = ViewBindings.findChildViewById(rootView, id);
      if (sibStream == null) {
        break missingId;
      }

      // The R.id reference must keep the layout's mixed-case spelling. Renaming the ID in the
      // layout requires changing this line as well as the field mapping.
      id = R.id.top_Cam_Layout;
      RelativeLayout topCamLayout = ViewBindings.findChildViewById(rootView, id);
      if (topCamLayout == null) {
        break missingId;
      }

      id = R.id.txtCamStatus;
      CustomTextView txtCamStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtCamStatus == null) {
        break missingId;
      }

      // The last of the 47 lookups. Adding a view to the binding means adding a lookup block here,
      // a field, a constructor parameter and a constructor argument, all kept in the same relative
      // order.
      id = R.id.videoContainer;
      DefaultVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // Reached only when all 47 lookups returned non-null. rootView is cast here rather than
      // checked earlier, so a wrong root type is detected last.
      return new IpcMainScreenBinding((RelativeLayout) rootView, alarmRow, btnOnlyZoomIn,
          btnOnlyZoomOut, btnPTT, btnZoomIn, btnZoomOut, cibLighting, cibMute, cibPTZ,
          cibPlayAlarm, cibSpeech, connectionProblemsLayout, controlsLayout, eventsLayout,
          imbAudioPlayback, imbFullscreen, imbOnlyPreset, imbPreset, imbReconnect, imbScreenshot,
          imbTour, imgAlarmDetection, imgAlarmIn, imgAlarmRegion, imgAudioDetection,
          imgBlindDetection, imgMotionDetection, imgMotionTypeHuman, imgMotionTypeVehicle,
          imgTamperDetection, imgVideoLostDetection, imgVirtualFence, ipcMenuView, motionRow,
          parentLayout, ptzLayout, sibAspect, sibInfrared, sibMail, sibMotion, sibOverlay, sibRecord,
          sibRecord15, sibStream, topCamLayout, txtCamStatus, videoContainer);
    }
    // Converts the numeric ID into its full resource name so the message is readable. This runs
    // only on the failure path, using the resources of the view being bound.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as NullPointerException, so callers that catch that type will also
    // catch a layout mismatch. The message names only the first missing view, even if several are
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
