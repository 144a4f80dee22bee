/*
 * Holds typed references to the views of the ipc_camera_screen layout, created either by inflating
 * that layout or by binding a view tree that is already inflated. inflate builds the tree from the
 * layout resource, may add it to a parent, and then hands the root to bind. bind looks up each
 * child by resource id in a fixed order and passes the results to the constructor. The first
 * lookup that returns null stops bind, which throws with that id's resource name, so a half-filled
 * binding is never returned. The fields are final and set once, and the object keeps no other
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.qualityview.QualityView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.common.views.volumeview.VolumeView;
import de.quadato.dahua.R;

/**
 * Implementing ViewBinding lets generic code reach the layout through getRoot. Callers keep the
 * instance and read the public fields directly instead of calling findViewById themselves.
 */
public final class IpcCameraScreenBinding implements ViewBinding {
  /**
   * This is the exact object given to bind, narrowed to RelativeLayout by the cast in bind.
   * getRoot returns it, and inflate attaches it to a parent.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Filled from the id alarm_row. The underscore id maps to this camel-case field name, so
   * searching the layout for "alarmRow" finds nothing.
   */
  @NonNull
  public final LinearLayout alarmRow;

  @NonNull
  public final AppCompatImageButton btnImageQuality;

  @NonNull
  public final PressableImageButton btnPTT;

  @NonNull
  public final AppCompatImageButton btnPreset;

  @NonNull
  public final AppCompatImageButton btnScreenshot;

  /**
   * btnZoomIn and btnZoomOut have the same type and sit next to each other in the constructor.
   * Swapping their arguments would still compile but would wire each field to the other button.
   */
  @NonNull
  public final PressableImageButton btnZoomIn;

  @NonNull
  public final PressableImageButton btnZoomOut;

  @NonNull
  public final BusyLayout bulFullscreen;

  @NonNull
  public final CheckableImageButton cibLighting;

  @NonNull
  public final CheckableImageButton cibPlayAlarm;

  @NonNull
  public final RelativeLayout eventsLayout;

  @NonNull
  public final DefaultVideoContainer fullscreenVideoContainer;

  @NonNull
  public final AppCompatImageButton imbAudioPlayback;

  /**
   * ImageButton here is the de.quadato.common.views class named in the imports, not
   * android.widget.ImageButton. Code that expects the platform type must not assume the two are
   * the same.
   */
  @NonNull
  public final ImageButton imbReconnect;

  @NonNull
  public final AppCompatImageButton imbTour;

  @NonNull
  public final CustomImageView imgAlarmDetection;

  @NonNull
  public final CustomImageView imgAlarmIn;

  @NonNull
  public final CustomImageView imgAlarmRegion;

  @NonNull
  public final SpinningImageButton imgAspect;

  @NonNull
  public final CustomImageView imgAudioDetection;

  @NonNull
  public final CustomImageView imgBlindDetection;

  @NonNull
  public final SpinningImageButton imgInfrared;

  @NonNull
  public final CustomImageView imgMotionDetection;

  @NonNull
  public final CustomImageView imgMotionTypeHuman;

  @NonNull
  public final CustomImageView imgMotionTypeVehicle;

  @NonNull
  public final SpinningImageButton imgRecord;

  @NonNull
  public final SpinningImageButton imgRecord15;

  @NonNull
  public final SpinningImageButton imgStream;

  @NonNull
  public final CustomImageView imgTamperDetection;

  @NonNull
  public final CustomImageView imgVideoLostDetection;

  @NonNull
  public final CustomImageView imgVirtualFence;

  /**
   * menuBarContent and menubar are separate ids that are both bound as LinearLayout. The casing of
   * the names is the only difference between them, so check which one is meant before you change
   * either.
   */
  @NonNull
  public final LinearLayout menuBarContent;

  @NonNull
  public final LinearLayout menubar;

  /**
   * Filled from the id motion_row, which follows the same underscore-to-camel-case mapping as
   * alarmRow.
   */
  @NonNull
  public final LinearLayout motionRow;

  @NonNull
  public final LinearLayout overlay;

  @NonNull
  public final QualityView popupImageQuality;

  @NonNull
  public final VolumeView popupVolume;

  @NonNull
  public final SpinningImageButton sibOverlay;

  /**
   * Typed as plain View, so the lookup succeeds for any view class that has this id. Only View
   * methods are available without a cast.
   */
  @NonNull
  public final View spacerStream;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final SpinningImageButton toggleMail;

  @NonNull
  public final SpinningImageButton toggleMotion;

  @NonNull
  public final CheckableImageButton togglePTZ;

  @NonNull
  public final CheckableImageButton toggleSpeech;

  @NonNull
  public final CustomTextView txtFullscreenStatus;

  public IpcCameraScreenBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout alarmRow,
      @NonNull AppCompatImageButton btnImageQuality, @NonNull PressableImageButton btnPTT,
      @NonNull AppCompatImageButton btnPreset, @NonNull AppCompatImageButton btnScreenshot,
      @NonNull PressableImageButton btnZoomIn, @NonNull PressableImageButton btnZoomOut,
      @NonNull BusyLayout bulFullscreen, @NonNull CheckableImageButton cibLighting,
      @NonNull CheckableImageButton cibPlayAlarm, @NonNull RelativeLayout eventsLayout,
      @NonNull DefaultVideoContainer fullscreenVideoContainer,
      @NonNull AppCompatImageButton imbAudioPlayback, @NonNull ImageButton imbReconnect,
      @NonNull AppCompatImageButton imbTour, @NonNull CustomImageView imgAlarmDetection,
      @NonNull CustomImageView imgAlarmIn, @NonNull CustomImageView imgAlarmRegion,
      @NonNull SpinningImageButton imgAspect, @NonNull CustomImageView imgAudioDetection,
      @NonNull CustomImageView imgBlindDetection, @NonNull SpinningImageButton imgInfrared,
      @NonNull CustomImageView imgMotionDetection, @NonNull CustomImageView imgMotionTypeHuman,
      @NonNull CustomImageView imgMotionTypeVehicle, @NonNull SpinningImageButton imgRecord,
      @NonNull SpinningImageButton imgRecord15, @NonNull SpinningImageButton imgStream,
      @NonNull CustomImageView imgTamperDetection,
      @NonNull CustomImageView imgVideoLostDetection, @NonNull CustomImageView imgVirtualFence,
      @NonNull LinearLayout menuBarContent, @NonNull LinearLayout menubar,
      @NonNull LinearLayout motionRow, @NonNull LinearLayout overlay,
      @NonNull QualityView popupImageQuality, @NonNull VolumeView popupVolume,
      @NonNull SpinningImageButton sibOverlay, @NonNull View spacerStream,
      @NonNull TitleBarView titleBar, @NonNull SpinningImageButton toggleMail,
      @NonNull SpinningImageButton toggleMotion, @NonNull CheckableImageButton togglePTZ,
      @NonNull CheckableImageButton toggleSpeech, @NonNull CustomTextView txtFullscreenStatus) {
    // The assignments follow the parameter order one to one. A field added to the class needs a
    // parameter, an assignment here and a lookup in bind.
    this.rootView = rootView;
    this.alarmRow = alarmRow;
    this.btnImageQuality = btnImageQuality;
    this.btnPTT = btnPTT;
    this.btnPreset = btnPreset;
    this.btnScreenshot = btnScreenshot;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.bulFullscreen = bulFullscreen;
    this.cibLighting = cibLighting;
    this.cibPlayAlarm = cibPlayAlarm;
    this.eventsLayout = eventsLayout;
    this.fullscreenVideoContainer = fullscreenVideoContainer;
    this.imbAudioPlayback = imbAudioPlayback;
    this.imbReconnect = imbReconnect;
    this.imbTour = imbTour;
    this.imgAlarmDetection = imgAlarmDetection;
    this.imgAlarmIn = imgAlarmIn;
    this.imgAlarmRegion = imgAlarmRegion;
    this.imgAspect = imgAspect;
    this.imgAudioDetection = imgAudioDetection;
    this.imgBlindDetection = imgBlindDetection;
    this.imgInfrared = imgInfrared;
    this.imgMotionDetection = imgMotionDetection;
    this.imgMotionTypeHuman = imgMotionTypeHuman;
    this.imgMotionTypeVehicle = imgMotionTypeVehicle;
    this.imgRecord = imgRecord;
    this.imgRecord15 = imgRecord15;
    this.imgStream = imgStream;
    this.imgTamperDetection = imgTamperDetection;
    this.imgVideoLostDetection = imgVideoLostDetection;
    this.imgVirtualFence = imgVirtualFence;
    this.menuBarContent = menuBarContent;
    this.menubar = menubar;
    this.motionRow = motionRow;
    this.overlay = overlay;
    this.popupImageQuality = popupImageQuality;
    this.popupVolume = popupVolume;
    this.sibOverlay = sibOverlay;
    this.spacerStream = spacerStream;
    this.titleBar = titleBar;
    this.toggleMail = toggleMail;
    this.toggleMotion = toggleMotion;
    this.togglePTZ = togglePTZ;
    this.toggleSpeech = toggleSpeech;
    this.txtFullscreenStatus = txtFullscreenStatus;
  }

  /**
   * This narrows ViewBinding's View return type to RelativeLayout, so callers can use
   * RelativeLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot use one to resolve the layout_ attributes on the XML
   * root. The returned tree is also detached, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static IpcCameraScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. If the flag is true and parent is null,
   * the addView call below throws NullPointerException.
   */
  @NonNull
  public static IpcCameraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params suited to it. attachToRoot
    // stays false because with true LayoutInflater returns the parent rather than the layout root,
    // and bind needs the layout root.
    View root = inflater.inflate(R.layout.ipc_camera_screen, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, has the same effect as attachToRoot true, while root
      // still refers to the layout's own top view.
      parent.addView(root);
    }
    // Any exception from bind reaches the caller of inflate unchanged. If attachToParent was true,
    // the view tree has already been added to parent by that point.
    return bind(root);
  }

  @NonNull
  public static IpcCameraScreenBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the id that failed, and the
    // error message below reads it.
    int id;
    // Any break from this labeled block skips the return and falls through to the error code after
    // the block. The lookups run in field order, so if btnPTT and btnZoomIn are both absent, the
    // error names btnPTT because it is checked first.
    missingId: {
      // The first of 45 lookups, one for each field after rootView. Each one follows the same
      // pattern: set id, find the view, and break on null.
      id = R.id.alarm_row;
      LinearLayout alarmRow = ViewBindings.findChildViewById(rootView, id);
      if (alarmRow == null) {
        break missingId;
      }

      id = R.id.btnImageQuality;
      AppCompatImageButton btnImageQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnImageQuality == null) {
        break missingId;
      }

      id = R.id.btnPTT;
      PressableImageButton btnPTT = ViewBindings.findChildViewById(rootView, id);
      if (btnPTT == null) {
        break missingId;
      }

      id = R.id.btnPreset;
      AppCompatImageButton btnPreset = ViewBindings.findChildViewById(rootView, id);
      if (btnPreset == null) {
        break missingId;
      }

      id = R.id.btnScreenshot;
      AppCompatImageButton btnScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenshot == null) {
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

      id = R.id.bulFullscreen;
      BusyLayout bulFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (bulFullscreen == null) {
        break missingId;
      }

      id = R.id.cibLighting;
      CheckableImageButton cibLighting = ViewBindings.findChildViewById(rootView, id);
      if (cibLighting == null) {
        break missingId;
      }

      id = R.id.cibPlayAlarm;
      CheckableImageButton cibPlayAlarm = ViewBindings.findChildViewById(rootView, id);
      if (cibPlayAlarm == null) {
        break missingId;
      }

      id = R.id.eventsLayout;
      RelativeLayout eventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventsLayout == null) {
        break missingId;
      }

      // The local type must match the field type exactly, because the inferred generic return of
      // findChildViewById is what performs the cast here.
      id = R.id.fullscreenVideoContainer;
      DefaultVideoContainer fullscreenVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenVideoContainer == null) {
        break missingId;
      }

      id = R.id.imbAudioPlayback;
      AppCompatImageButton imbAudioPlayback = ViewBindings.findChildViewById(rootView, id);
      if (imbAudioPlayback == null) {
        break missingId;
      }

      id = R.id.imbReconnect;
      ImageButton imbReconnect = ViewBindings.findChildViewById(rootView, id);
      if (imbReconnect == null) {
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

      id = R.id.imgAspect;
      SpinningImageButton imgAspect = ViewBindings.findChildViewById(rootView, id);
      if (imgAspect == null) {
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

      id = R.id.imgInfrared;
      SpinningImageButton imgInfrared = ViewBindings.findChildViewById(rootView, id);
      if (imgInfrared == null) {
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

      id = R.id.imgRecord;
      SpinningImageButton imgRecord = ViewBindings.findChildViewById(rootView, id);
      if (imgRecord == null) {
        break missingId;
      }

      id = R.id.imgRecord15;
      SpinningImageButton imgRecord15 = ViewBindings.findChildViewById(rootView, id);
      if (imgRecord15 == null) {
        break missingId;
      }

      id = R.id.imgStream;
      SpinningImageButton imgStream = ViewBindings.findChildViewById(rootView, id);
      if (imgStream == null) {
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

      id = R.id.menuBarContent;
      LinearLayout menuBarContent = ViewBindings.findChildViewById(rootView, id);
      if (menuBarContent == null) {
        break missingId;
      }

      id = R.id.menubar;
      LinearLayout menubar = ViewBindings.findChildViewById(rootView, id);
      if (menubar == null) {
        break missingId;
      }

      // The id is written with an underscore even though the field is motionRow. Renaming the id
      // in the layout would make this lookup fail at runtime.
      id = R.id.motion_row;
      LinearLayout motionRow = ViewBindings.findChildViewById(rootView, id);
      if (motionRow == null) {
        break missingId;
      }

      id = R.id.overlay;
      LinearLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.popupImageQuality;
      QualityView popupImageQuality = ViewBindings.findChildViewById(rootView, id);
      if (popupImageQuality == null) {
        break missingId;
      }

      id = R.id.popupVolume;
      VolumeView popupVolume = ViewBindings.findChildViewById(rootView, id);
      if (popupVolume == null) {
        break missingId;
      }

      id = R.id.sibOverlay;
      SpinningImageButton sibOverlay = ViewBindings.findChildViewById(rootView, id);
      if (sibOverlay == null) {
        break missingId;
      }

      // This check fires only when no view carries the spacerStream id, because the View type
      // accepts any view class.
      id = R.id.spacerStream;
      View spacerStream = ViewBindings.findChildViewById(rootView, id);
      if (spacerStream == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.toggleMail;
      SpinningImageButton toggleMail = ViewBindings.findChildViewById(rootView, id);
      if (toggleMail == null) {
        break missingId;
      }

      id = R.id.toggleMotion;
      SpinningImageButton toggleMotion = ViewBindings.findChildViewById(rootView, id);
      if (toggleMotion == null) {
        break missingId;
      }

      id = R.id.togglePTZ;
      CheckableImageButton togglePTZ = ViewBindings.findChildViewById(rootView, id);
      if (togglePTZ == null) {
        break missingId;
      }

      id = R.id.toggleSpeech;
      CheckableImageButton toggleSpeech = ViewBindings.findChildViewById(rootView, id);
      if (toggleSpeech == null) {
        break missingId;
      }

      // This is the last check. Reaching the constructor call below means all 45 lookups returned
      // views.
      id = R.id.txtFullscreenStatus;
      CustomTextView txtFullscreenStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtFullscreenStatus == null) {
        break missingId;
      }

      // The root cast happens only after every child lookup has passed. A rootView that is not a
      // RelativeLayout therefore fails here with ClassCastException, not with the missing-id
      // message. The arguments must follow the constructor's parameter order exactly.
      return new IpcCameraScreenBinding((RelativeLayout) rootView, alarmRow, btnImageQuality,
          btnPTT, btnPreset, btnScreenshot, btnZoomIn, btnZoomOut, bulFullscreen, cibLighting,
          cibPlayAlarm, eventsLayout, fullscreenVideoContainer, imbAudioPlayback, imbReconnect,
          imbTour, imgAlarmDetection, imgAlarmIn, imgAlarmRegion, imgAspect, imgAudioDetection,
          imgBlindDetection, imgInfrared, imgMotionDetection, imgMotionTypeHuman,
          imgMotionTypeVehicle, imgRecord, imgRecord15, imgStream, imgTamperDetection,
          imgVideoLostDetection, imgVirtualFence, menuBarContent, menubar, motionRow, overlay,
          popupImageQuality, popupVolume, sibOverlay, spacerStream, titleBar, toggleMail,
          toggleMotion, togglePTZ, toggleSpeech, txtFullscreenStatus);
    }
    // This is reached only through a break, with id holding the failed lookup. getResourceName
    // returns the full package:type/entry form, so a missing motion_row produces a name that ends
    // in id/motion_row.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it reaches callers of bind and of both inflate overloads
    // without any throws clause. The message is the fixed prefix followed by the resource name
    // from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
