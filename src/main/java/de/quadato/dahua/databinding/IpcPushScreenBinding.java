/*
 * Holds typed references to the views of the ipc_push_screen layout, so callers can reach each
 * control without repeated lookups. Both inflate overloads inflate the layout and pass the
 * resulting root to bind. bind looks up every required child by ID and builds the instance through
 * the constructor. The object stores references only and changes nothing in the view tree except
 * the optional addView in inflate. bind creates a binding only after every listed child has been
 * found.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

/**
 * Implements ViewBinding so that generic code can reach the layout root through getRoot. Every
 * field is public and final and is set once in the constructor.
 */
public final class IpcPushScreenBinding implements ViewBinding {
  /**
   * The top-level view of the layout, the same object that was passed to bind. getRoot returns it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout alarmRegionEventLayout;

  @NonNull
  public final LinearLayout audioDetectionLayout;

  @NonNull
  public final Button btnGotoSettings;

  @NonNull
  public final Button btnIpcDeleteList;

  @NonNull
  public final BusyLayout bulPush;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout enableLayout;

  @NonNull
  public final LinearLayout humanDetectionLayout;

  @NonNull
  public final CustomImageView imgIpcRegisteredTopSymbol;

  @NonNull
  public final CustomImageView imgPushRestrictedTopSymbol;

  @NonNull
  public final RelativeLayout ipcPushRegisteredLayout;

  @NonNull
  public final LinearLayout ipcRegistrationsContainer;

  @NonNull
  public final LinearLayout motionDetectionLayout;

  @NonNull
  public final LinearLayout pushDetaillayout;

  @NonNull
  public final RelativeLayout pushLayout;

  @NonNull
  public final RelativeLayout pushRestrictedLayout;

  @NonNull
  public final LinearLayout restrictedDisclaimer;

  @NonNull
  public final SnapScrollView ssvPush;

  @NonNull
  public final LinearLayout storageFailureLayout;

  /**
   * This Switch is the class imported from the common views package, not android.widget.Switch.
   * The import at the top decides which class all of the per-event toggle fields use.
   */
  @NonNull
  public final Switch swiAlarmRegion;

  @NonNull
  public final Switch swiAudioDetection;

  @NonNull
  public final Switch swiHumanDetection;

  @NonNull
  public final Switch swiMotionDetection;

  /**
   * Unlike the per-event toggles, swiPushEnabled is a SwitchButton. Code that handles the toggles
   * through one shared type cannot treat it like the Switch fields.
   */
  @NonNull
  public final SwitchButton swiPushEnabled;

  @NonNull
  public final Switch swiStorageFailure;

  @NonNull
  public final Switch swiTamper;

  @NonNull
  public final Switch swiVehicleDetection;

  @NonNull
  public final Switch swiVirtualFence;

  @NonNull
  public final CustomImageView systemTopSymbol;

  @NonNull
  public final LinearLayout tamperDetectionLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtRestrictionsText;

  @NonNull
  public final CustomTextView txtRestrictionsTitle;

  @NonNull
  public final LinearLayout vehicleDetectionLayout;

  @NonNull
  public final LinearLayout virtualFenceEventLayout;

  /**
   * Only assigns fields and checks no arguments, so the NonNull promise on each field rests on the
   * caller. bind keeps that promise by passing only views it found. Parameters follow field order,
   * which is alphabetical after rootView. Many neighbours share a type, such as the many
   * LinearLayout parameters, so swapping two of them still compiles and silently misbinds.
   */
  public IpcPushScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alarmRegionEventLayout, @NonNull LinearLayout audioDetectionLayout,
      @NonNull Button btnGotoSettings, @NonNull Button btnIpcDeleteList,
      @NonNull BusyLayout bulPush, @NonNull CommonDialogView cdvDialog,
      @NonNull LinearLayout enableLayout, @NonNull LinearLayout humanDetectionLayout,
      @NonNull CustomImageView imgIpcRegisteredTopSymbol,
      @NonNull CustomImageView imgPushRestrictedTopSymbol,
      @NonNull RelativeLayout ipcPushRegisteredLayout,
      @NonNull LinearLayout ipcRegistrationsContainer, @NonNull LinearLayout motionDetectionLayout,
      @NonNull LinearLayout pushDetaillayout, @NonNull RelativeLayout pushLayout,
      @NonNull RelativeLayout pushRestrictedLayout, @NonNull LinearLayout restrictedDisclaimer,
      @NonNull SnapScrollView ssvPush, @NonNull LinearLayout storageFailureLayout,
      @NonNull Switch swiAlarmRegion, @NonNull Switch swiAudioDetection,
      @NonNull Switch swiHumanDetection, @NonNull Switch swiMotionDetection,
      @NonNull SwitchButton swiPushEnabled, @NonNull Switch swiStorageFailure,
      @NonNull Switch swiTamper, @NonNull Switch swiVehicleDetection,
      @NonNull Switch swiVirtualFence, @NonNull CustomImageView systemTopSymbol,
      @NonNull LinearLayout tamperDetectionLayout, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtRestrictionsText, @NonNull CustomTextView txtRestrictionsTitle,
      @NonNull LinearLayout vehicleDetectionLayout, @NonNull LinearLayout virtualFenceEventLayout) {
    this.rootView = rootView;
    this.alarmRegionEventLayout = alarmRegionEventLayout;
    this.audioDetectionLayout = audioDetectionLayout;
    this.btnGotoSettings = btnGotoSettings;
    this.btnIpcDeleteList = btnIpcDeleteList;
    this.bulPush = bulPush;
    this.cdvDialog = cdvDialog;
    this.enableLayout = enableLayout;
    this.humanDetectionLayout = humanDetectionLayout;
    this.imgIpcRegisteredTopSymbol = imgIpcRegisteredTopSymbol;
    this.imgPushRestrictedTopSymbol = imgPushRestrictedTopSymbol;
    this.ipcPushRegisteredLayout = ipcPushRegisteredLayout;
    this.ipcRegistrationsContainer = ipcRegistrationsContainer;
    this.motionDetectionLayout = motionDetectionLayout;
    this.pushDetaillayout = pushDetaillayout;
    this.pushLayout = pushLayout;
    this.pushRestrictedLayout = pushRestrictedLayout;
    this.restrictedDisclaimer = restrictedDisclaimer;
    this.ssvPush = ssvPush;
    this.storageFailureLayout = storageFailureLayout;
    this.swiAlarmRegion = swiAlarmRegion;
    this.swiAudioDetection = swiAudioDetection;
    this.swiHumanDetection = swiHumanDetection;
    this.swiMotionDetection = swiMotionDetection;
    this.swiPushEnabled = swiPushEnabled;
    this.swiStorageFailure = swiStorageFailure;
    this.swiTamper = swiTamper;
    this.swiVehicleDetection = swiVehicleDetection;
    this.swiVirtualFence = swiVirtualFence;
    this.systemTopSymbol = systemTopSymbol;
    this.tamperDetectionLayout = tamperDetectionLayout;
    this.titleBar = titleBar;
    this.txtRestrictionsText = txtRestrictionsText;
    this.txtRestrictionsTitle = txtRestrictionsTitle;
    this.vehicleDetectionLayout = vehicleDetectionLayout;
    this.virtualFenceEventLayout = virtualFenceEventLayout;
  }

  /**
   * The return type is narrowed from View to RelativeLayout, which Java's covariant return types
   * allow. Callers get the concrete root type without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing. Without a parent, LayoutInflater cannot resolve
   * the root's XML layout parameters against any container.
   */
  @NonNull
  public static IpcPushScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because it is dereferenced for
   * addView. It may be null otherwise.
   */
  @NonNull
  public static IpcPushScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout's own root. With true, LayoutInflater
    // would return parent instead, and bind would search the wrong tree and cast the wrong view.
    // Passing parent still lets the inflater build layout parameters that fit the parent's type.
    View root = inflater.inflate(R.layout.ipc_push_screen, parent, false);
    // Attaching by hand afterwards gives the same placement as letting the inflater attach, while
    // keeping the layout root in hand for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required child is missing, bind throws here. When attachToParent was true, root has
    // already been added to parent by then.
    return bind(root);
  }

  /**
   * Accepts any already inflated tree, not only one from inflate. rootView itself must be a
   * RelativeLayout, or the cast in the return statement throws ClassCastException.
   */
  @NonNull
  public static IpcPushScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that the error path after it knows which lookup
    // failed. Each step overwrites it just before searching.
    int id;
    // The labelled block acts as a single exit for failures: any null lookup breaks out of it, and
    // the only normal way out is the return at its end. Reaching the code after the block
    // therefore always means a lookup returned null.
    missingId: {
      id = R.id.alarmRegionEventLayout;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when nothing matches. The result takes the declared type of the variable, so a view of
      // another class carrying this ID fails here with ClassCastException rather than with the
      // missing-view error.
      LinearLayout alarmRegionEventLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmRegionEventLayout == null) {
        break missingId;
      }

      id = R.id.audioDetectionLayout;
      LinearLayout audioDetectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioDetectionLayout == null) {
        break missingId;
      }

      id = R.id.btnGotoSettings;
      Button btnGotoSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoSettings == null) {
        break missingId;
      }

      id = R.id.btnIpcDeleteList;
      Button btnIpcDeleteList = ViewBindings.findChildViewById(rootView, id);
      if (btnIpcDeleteList == null) {
        break missingId;
      }

      id = R.id.bulPush;
      BusyLayout bulPush = ViewBindings.findChildViewById(rootView, id);
      if (bulPush == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.enableLayout;
      LinearLayout enableLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableLayout == null) {
        break missingId;
      }

      id = R.id.humanDetectionLayout;
      LinearLayout humanDetectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (humanDetectionLayout == null) {
        break missingId;
      }

      id = R.id.imgIpcRegisteredTopSymbol;
      CustomImageView imgIpcRegisteredTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgIpcRegisteredTopSymbol == null) {
        break missingId;
      }

      id = R.id.imgPushRestrictedTopSymbol;
      CustomImageView imgPushRestrictedTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgPushRestrictedTopSymbol == null) {
        break missingId;
      }

      // The resource ID uses underscores while the field and local use camel case. Only this R.id
      // constant ties the two together, so renaming the ID in XML means changing this line as
      // well.
      id = R.id.ipc_push_registeredLayout;
      RelativeLayout ipcPushRegisteredLayout = ViewBindings.findChildViewById(rootView, id);
      if (ipcPushRegisteredLayout == null) {
        break missingId;
      }

      id = R.id.ipc_registrationsContainer;
      LinearLayout ipcRegistrationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ipcRegistrationsContainer == null) {
        break missingId;
      }

      id = R.id.motionDetectionLayout;
      LinearLayout motionDetectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionDetectionLayout == null) {
        break missingId;
      }

      id = R.id.pushDetaillayout;
      LinearLayout pushDetaillayout = ViewBindings.findChildViewById(rootView, id);
      if (pushDetaillayout == null) {
        break missingId;
      }

      id = R.id.pushLayout;
      RelativeLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      // Same naming split as the registered layout: the R.id name differs from the field name, so
      // a search by field name will not find the XML entry.
      id = R.id.push_restrictedLayout;
      RelativeLayout pushRestrictedLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushRestrictedLayout == null) {
        break missingId;
      }

      id = R.id.restrictedDisclaimer;
      LinearLayout restrictedDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (restrictedDisclaimer == null) {
        break missingId;
      }

      id = R.id.ssvPush;
      SnapScrollView ssvPush = ViewBindings.findChildViewById(rootView, id);
      if (ssvPush == null) {
        break missingId;
      }

      id = R.id.storageFailureLayout;
      LinearLayout storageFailureLayout = ViewBindings.findChildViewById(rootView, id);
      if (storageFailureLayout == null) {
        break missingId;
      }

      id = R.id.swiAlarmRegion;
      Switch swiAlarmRegion = ViewBindings.findChildViewById(rootView, id);
      if (swiAlarmRegion == null) {
        break missingId;
      }

      id = R.id.swiAudioDetection;
      Switch swiAudioDetection = ViewBindings.findChildViewById(rootView, id);
      if (swiAudioDetection == null) {
        break missingId;
      }

      id = R.id.swiHumanDetection;
      Switch swiHumanDetection = ViewBindings.findChildViewById(rootView, id);
      if (swiHumanDetection == null) {
        break missingId;
      }

      id = R.id.swiMotionDetection;
      Switch swiMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (swiMotionDetection == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing only the first one in this
      // sequence is reported. For example, if both swiPushEnabled and titleBar are absent, id
      // still holds the ID of swiPushEnabled when the block is left.
      id = R.id.swiPushEnabled;
      SwitchButton swiPushEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swiPushEnabled == null) {
        break missingId;
      }

      id = R.id.swiStorageFailure;
      Switch swiStorageFailure = ViewBindings.findChildViewById(rootView, id);
      if (swiStorageFailure == null) {
        break missingId;
      }

      id = R.id.swiTamper;
      Switch swiTamper = ViewBindings.findChildViewById(rootView, id);
      if (swiTamper == null) {
        break missingId;
      }

      id = R.id.swiVehicleDetection;
      Switch swiVehicleDetection = ViewBindings.findChildViewById(rootView, id);
      if (swiVehicleDetection == null) {
        break missingId;
      }

      id = R.id.swiVirtualFence;
      Switch swiVirtualFence = ViewBindings.findChildViewById(rootView, id);
      if (swiVirtualFence == null) {
        break missingId;
      }

      id = R.id.systemTopSymbol;
      CustomImageView systemTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (systemTopSymbol == null) {
        break missingId;
      }

      id = R.id.tamperDetectionLayout;
      LinearLayout tamperDetectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (tamperDetectionLayout == null) {
        break missingId;
      }

      // titleBar is checked like every other child. A layout variant without a title bar cannot be
      // bound by this class.
      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtRestrictionsText;
      CustomTextView txtRestrictionsText = ViewBindings.findChildViewById(rootView, id);
      if (txtRestrictionsText == null) {
        break missingId;
      }

      id = R.id.txtRestrictionsTitle;
      CustomTextView txtRestrictionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtRestrictionsTitle == null) {
        break missingId;
      }

      id = R.id.vehicleDetectionLayout;
      LinearLayout vehicleDetectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetectionLayout == null) {
        break missingId;
      }

      // Last lookup: if it succeeds, every local is non-null and control reaches the return.
      id = R.id.virtualFenceEventLayout;
      LinearLayout virtualFenceEventLayout = ViewBindings.findChildViewById(rootView, id);
      if (virtualFenceEventLayout == null) {
        break missingId;
      }

      // Arguments go in the constructor's parameter order. The cast is where the RelativeLayout
      // root requirement is enforced.
      return new IpcPushScreenBinding((RelativeLayout) rootView, alarmRegionEventLayout,
          audioDetectionLayout, btnGotoSettings, btnIpcDeleteList, bulPush, cdvDialog,
          enableLayout, humanDetectionLayout, imgIpcRegisteredTopSymbol, imgPushRestrictedTopSymbol,
          ipcPushRegisteredLayout, ipcRegistrationsContainer, motionDetectionLayout,
          pushDetaillayout, pushLayout, pushRestrictedLayout, restrictedDisclaimer, ssvPush,
          storageFailureLayout, swiAlarmRegion, swiAudioDetection, swiHumanDetection,
          swiMotionDetection, swiPushEnabled, swiStorageFailure, swiTamper, swiVehicleDetection,
          swiVirtualFence, systemTopSymbol, tamperDetectionLayout, titleBar, txtRestrictionsText,
          txtRestrictionsTitle, vehicleDetectionLayout, virtualFenceEventLayout);
    }
    // Turns the numeric ID of the failed lookup into its full resource name, in package:type/entry
    // form. For example, a missing titleBar is reported by its ID name rather than by its integer
    // value.
    String missingId = rootView.getResources().getResourceName(id);
    // A mismatch between the layout and this binding therefore fails at bind time with the view
    // named, instead of later as a null field deep in screen code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
