/*
 * Builds a typed holder for the views of the recorder camera screen layout from an inflated view
 * tree. The inflate methods inflate R.layout.recorder_camera_screen, optionally attach the result
 * to a parent, and then pass the root to bind. bind looks up each required child ID in a fixed
 * order and then either constructs the holder or throws NullPointerException naming the first ID
 * it could not find. The instance holds only view references: every field is final and is set once
 * by the constructor, and callers reach the tree through getRoot and the public fields.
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
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.qualityview.QualityView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.strokedtextview.StrokedTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.common.views.volumeview.VolumeView;
import de.quadato.dahua.R;

/**
 * Holds one reference per required view, grouped under the RelativeLayout root so that screen code
 * can reach each view without its own findViewById calls or casts.
 */
public final class RecorderCameraScreenBinding implements ViewBinding {
/**
 * Root of the bound tree and the value getRoot returns. bind gets it by casting the view it was
 * given, so the layout's top element must be a RelativeLayout.
 */
@NonNull
public final RelativeLayout rootView;

/**
 * Filled from R.id.alarm_row, whose underscore spelling differs from this field name, so searching
 * the layout for "alarmRow" will not find the ID.
 */
@NonNull
public final LinearLayout alarmRow;

@NonNull
public final AppCompatImageButton btnImageQuality;

@NonNull
public final AppCompatImageButton btnNext;

@NonNull
public final PressableImageButton btnPTT;

@NonNull
public final AppCompatImageButton btnPreset;

@NonNull
public final AppCompatImageButton btnPrevious;

@NonNull
public final AppCompatImageButton btnScreenshot;

@NonNull
public final PressableImageButton btnZoomIn;

@NonNull
public final PressableImageButton btnZoomOut;

@NonNull
public final BusyLayout bulFullscreen;

@NonNull
public final LinearLayout channelLayout;

@NonNull
public final RelativeLayout eventsLayout;

@NonNull
public final DefaultVideoContainer fullscreenVideoContainer;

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
public final LinearLayout menuBarContent;

@NonNull
public final LinearLayout menubar;

/**
 * Filled from R.id.motion_row, which is spelled differently from this field, in the same way as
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

@NonNull
public final SpinningImageButton sibTour;

/**
 * Typed as a plain View, so any view class carrying this ID satisfies bind; only its presence is
 * checked.
 */
@NonNull
public final View spacerStream;

@NonNull
public final TitleBarView titleBar;

@NonNull
public final CheckableImageButton togglePTZ;

@NonNull
public final CheckableImageButton toggleSpeech;

@NonNull
public final StrokedTextView txtChannel;

@NonNull
public final CustomTextView txtFullscreenStatus;

/**
 * Only stores the given views and checks nothing, so bind is the path that ensures they all come
 * from one tree under one root. Many parameters share a type, so the parameter order must match
 * the argument order in bind's final call; swapping two of them would still compile and would
 * silently cross-wire the fields.
 */
public RecorderCameraScreenBinding(@NonNull RelativeLayout rootView,
    @NonNull LinearLayout alarmRow, @NonNull AppCompatImageButton btnImageQuality,
    @NonNull AppCompatImageButton btnNext, @NonNull PressableImageButton btnPTT,
    @NonNull AppCompatImageButton btnPreset, @NonNull AppCompatImageButton btnPrevious,
    @NonNull AppCompatImageButton btnScreenshot, @NonNull PressableImageButton btnZoomIn,
    @NonNull PressableImageButton btnZoomOut, @NonNull BusyLayout bulFullscreen,
    @NonNull LinearLayout channelLayout, @NonNull RelativeLayout eventsLayout,
    @NonNull DefaultVideoContainer fullscreenVideoContainer,
    @NonNull CustomImageView imgAlarmDetection, @NonNull CustomImageView imgAlarmIn,
    @NonNull CustomImageView imgAlarmRegion, @NonNull CustomImageView imgAudioDetection,
    @NonNull CustomImageView imgBlindDetection, @NonNull CustomImageView imgMotionDetection,
    @NonNull CustomImageView imgMotionTypeHuman, @NonNull CustomImageView imgMotionTypeVehicle,
    @NonNull CustomImageView imgTamperDetection, @NonNull CustomImageView imgVideoLostDetection,
    @NonNull CustomImageView imgVirtualFence, @NonNull LinearLayout menuBarContent,
    @NonNull LinearLayout menubar, @NonNull LinearLayout motionRow, @NonNull LinearLayout overlay,
    @NonNull QualityView popupImageQuality, @NonNull VolumeView popupVolume,
    @NonNull SpinningImageButton sibAspect, @NonNull SpinningImageButton sibInfrared,
    @NonNull SpinningImageButton sibMail, @NonNull SpinningImageButton sibMotion,
    @NonNull SpinningImageButton sibOverlay, @NonNull SpinningImageButton sibRecord,
    @NonNull SpinningImageButton sibRecord15, @NonNull SpinningImageButton sibStream,
    @NonNull SpinningImageButton sibTour, @NonNull View spacerStream,
    @NonNull TitleBarView titleBar, @NonNull CheckableImageButton togglePTZ,
    @NonNull CheckableImageButton toggleSpeech, @NonNull StrokedTextView txtChannel,
    @NonNull CustomTextView txtFullscreenStatus) {
  this.rootView = rootView;
  this.alarmRow = alarmRow;
  this.btnImageQuality = btnImageQuality;
  this.btnNext = btnNext;
  this.btnPTT = btnPTT;
  this.btnPreset = btnPreset;
  this.btnPrevious = btnPrevious;
  this.btnScreenshot = btnScreenshot;
  this.btnZoomIn = btnZoomIn;
  this.btnZoomOut = btnZoomOut;
  this.bulFullscreen = bulFullscreen;
  this.channelLayout = channelLayout;
  this.eventsLayout = eventsLayout;
  this.fullscreenVideoContainer = fullscreenVideoContainer;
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
  this.menuBarContent = menuBarContent;
  this.menubar = menubar;
  this.motionRow = motionRow;
  this.overlay = overlay;
  this.popupImageQuality = popupImageQuality;
  this.popupVolume = popupVolume;
  this.sibAspect = sibAspect;
  this.sibInfrared = sibInfrared;
  this.sibMail = sibMail;
  this.sibMotion = sibMotion;
  this.sibOverlay = sibOverlay;
  this.sibRecord = sibRecord;
  this.sibRecord15 = sibRecord15;
  this.sibStream = sibStream;
  this.sibTour = sibTour;
  this.spacerStream = spacerStream;
  this.titleBar = titleBar;
  this.togglePTZ = togglePTZ;
  this.toggleSpeech = toggleSpeech;
  this.txtChannel = txtChannel;
  this.txtFullscreenStatus = txtFullscreenStatus;
}

/**
 * Meets the ViewBinding contract with the narrower RelativeLayout return type, a covariant
 * override, so callers get layout-specific methods without casting.
 */
@NonNull
@Override
public RelativeLayout getRoot() {
  return rootView;
}

/**
 * Shortcut for a detached tree: with a null parent the inflater has no parent to generate
 * LayoutParams from, so the root's own layout width and height attributes are not applied until
 * the view is added somewhere.
 */
@NonNull
public static RecorderCameraScreenBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * When attachToParent is true, parent must be non-null, because addView is called on it directly.
 */
@NonNull
public static RecorderCameraScreenBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Always inflates with attachToRoot false, so the inflater returns the layout's own root rather
  // than parent. Passing parent still lets the inflater build LayoutParams of parent's type for
  // that root.
  View root = inflater.inflate(R.layout.recorder_camera_screen, parent, false);
  if (attachToParent) {
    // Attaches by hand in place of the inflater's own attach, so the view handed to bind is the
    // layout root whichever way the flag is set.
    parent.addView(root);
  }
  // Binding runs after attaching, so if a required view is absent the exception is thrown while
  // the tree is already inside parent.
  return bind(root);
}

/**
 * Accepts any tree that has already been inflated, not just one produced by inflate. Each required
 * ID is searched for beneath rootView, and rootView itself must be a RelativeLayout for the final
 * cast to succeed.
 */
@NonNull
public static RecorderCameraScreenBinding bind(@NonNull View rootView) {
  // Records which lookup is in progress so that the code after the block can name the one that
  // failed. It is reassigned before each search and only read on the failure path.
  int id;
  // Labelled block: a missing view breaks out to the error path after the block, and full success
  // returns from inside it, so leaving the block always means failure.
  missingId: {
    id = R.id.alarm_row;
    // The result type of findChildViewById is inferred from the assignment, which inserts a cast.
    // A view that carries this ID but is of another class therefore throws ClassCastException here
    // instead of producing null.
    LinearLayout alarmRow = ViewBindings.findChildViewById(rootView, id);
    if (alarmRow == null) {
      break missingId;
    }

    id = R.id.btnImageQuality;
    AppCompatImageButton btnImageQuality = ViewBindings.findChildViewById(rootView, id);
    if (btnImageQuality == null) {
      break missingId;
    }

    // The lookups run in declaration order and stop at the first gap. For example, if alarm_row
    // and btnImageQuality are found but btnNext is not, the code breaks at this third check with
    // id set to R.id.btnNext, and the remaining views are never searched.
    id = R.id.btnNext;
    AppCompatImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
    if (btnNext == null) {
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

    id = R.id.btnPrevious;
    AppCompatImageButton btnPrevious = ViewBindings.findChildViewById(rootView, id);
    if (btnPrevious == null) {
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

    id = R.id.channelLayout;
    LinearLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
    if (channelLayout == null) {
      break missingId;
    }

    id = R.id.eventsLayout;
    RelativeLayout eventsLayout = ViewBindings.findChildViewById(rootView, id);
    if (eventsLayout == null) {
      break missingId;
    }

    // The local's static type decides the cast, so a layout variant that places a different
    // container class under this ID fails with ClassCastException rather than the missing-view
    // message.
    id = R.id.fullscreenVideoContainer;
    DefaultVideoContainer fullscreenVideoContainer = ViewBindings.findChildViewById(rootView, id);
    if (fullscreenVideoContainer == null) {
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

    // Looked up by the underscore ID, although the value goes into the camelCase motionRow field.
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

    id = R.id.sibTour;
    SpinningImageButton sibTour = ViewBindings.findChildViewById(rootView, id);
    if (sibTour == null) {
      break missingId;
    }

    // Because the target type is View, this lookup can only fail on absence, never on the view's
    // class.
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

    id = R.id.txtChannel;
    StrokedTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
    if (txtChannel == null) {
      break missingId;
    }

    id = R.id.txtFullscreenStatus;
    CustomTextView txtFullscreenStatus = ViewBindings.findChildViewById(rootView, id);
    if (txtFullscreenStatus == null) {
      break missingId;
    }

    // Reached only when every lookup above returned non-null. The root cast runs last, so a root
    // that is not a RelativeLayout fails here even though all of its children were found, and a
    // partly built binding is never returned.
    return new RecorderCameraScreenBinding((RelativeLayout) rootView, alarmRow, btnImageQuality,
        btnNext, btnPTT, btnPreset, btnPrevious, btnScreenshot, btnZoomIn, btnZoomOut, bulFullscreen,
        channelLayout, eventsLayout, fullscreenVideoContainer, imgAlarmDetection, imgAlarmIn,
        imgAlarmRegion, imgAudioDetection, imgBlindDetection, imgMotionDetection, imgMotionTypeHuman,
        imgMotionTypeVehicle, imgTamperDetection, imgVideoLostDetection, imgVirtualFence,
        menuBarContent, menubar, motionRow, overlay, popupImageQuality, popupVolume, sibAspect,
        sibInfrared, sibMail, sibMotion, sibOverlay, sibRecord, sibRecord15, sibStream, sibTour,
        spacerStream, titleBar, togglePTZ, toggleSpeech, txtChannel, txtFullscreenStatus);
  }
  // Reached only through a break, with id naming the first absent view. getResourceName returns
  // the full name in package:type/entry form, so the message reads like "Missing required view
  // with ID: de.quadato.dahua:id/btnNext". If the ID is unknown to these resources, getResourceName
  // throws Resources.NotFoundException instead.
  String missingId = rootView.getResources().getResourceName(id);
  // Failure surfaces as an unchecked NullPointerException that carries the resolved resource name,
  // so callers get either a complete binding or an exception and never a holder with empty fields.
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
