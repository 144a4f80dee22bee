/*
 * Finds each view of the cameras_screen layout and stores it in a typed final field, so callers
 * reach every view without their own lookups. Callers usually start at one of the two inflate
 * methods, which inflate R.layout.cameras_screen and pass the root to bind; bind can also be
 * called directly on a root inflated elsewhere. bind resolves every id in one fixed order and
 * hands all the results to the constructor, which only stores them, so a binding returned by bind
 * always has every view present. The first absent view stops the binding with an exception naming
 * its resource id, and getRoot returns the root as a RelativeLayout.
 */
package de.quadato.lupusec.databinding;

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
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.qualityview.QualityView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.lupusec.R;

/**
 * Holds one reference per view. All fields are final and are set once in the constructor, so a
 * binding never points at a different view later. Holding a binding keeps the whole bound
 * hierarchy reachable for as long as the binding itself is referenced.
 */
public final class CamerasScreenBinding implements ViewBinding {
  /**
   * The same object that bind received, cast to RelativeLayout there. getRoot returns it
   * unchanged, and every other field is a view found beneath it.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Bound from the id alarm_row rather than from an id spelled like the field name. Renaming that
   * id in the layout means changing the R.id reference in bind, and error messages show alarm_row,
   * not alarmRow.
   */
  @NonNull
  public final LinearLayout alarmRow;

  @NonNull
  public final LinearButtonLayout btlDiscovery;

  @NonNull
  public final LinearButtonLayout btlEdit;

  @NonNull
  public final AppCompatImageButton btnImageQuality;

  @NonNull
  public final PressableImageButton btnPTT;

  @NonNull
  public final AppCompatImageButton btnPreset;

  @NonNull
  public final AppCompatImageButton btnScreenshot;

  @NonNull
  public final PressableImageButton btnZoomIn;

  @NonNull
  public final PressableImageButton btnZoomOut;

  /**
   * bulMain and bulFullscreen share the BusyLayout type but come from separate ids, so each refers
   * to its own view.
   */
  @NonNull
  public final BusyLayout bulFullscreen;

  @NonNull
  public final BusyLayout bulMain;

  @NonNull
  public final RelativeLayout camImagesLayout;

  @NonNull
  public final CustomScrollView camerasScrollView;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final LinearLayout dataLayout;

  @NonNull
  public final LinearLayout editCameraLayout;

  @NonNull
  public final RelativeLayout eventsLayout;

  @NonNull
  public final RelativeLayout fullscreenLayout;

  /**
   * Shares the DefaultVideoContainer type with videoContainer but comes from its own id. If the
   * layout swapped the two ids, bind would still succeed with the two fields exchanged.
   */
  @NonNull
  public final DefaultVideoContainer fullscreenVideoContainer;

  @NonNull
  public final AppCompatImageButton imbCamLeft;

  @NonNull
  public final AppCompatImageButton imbCamRight;

  @NonNull
  public final AppCompatImageButton imbDownloadImage;

  @NonNull
  public final AppCompatImageButton imbFullscreen;

  @NonNull
  public final AppCompatImageButton imbNormalscreen;

  @NonNull
  public final AppCompatImageButton imbRealTour;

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
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final CustomImageView imgVideoLostDetection;

  @NonNull
  public final CustomImageView imgVirtualFence;

  @NonNull
  public final RelativeLayout leftSide;

  @NonNull
  public final LinearLayout mainCameraLayout;

  @NonNull
  public final LinearLayout menuBarContent;

  @NonNull
  public final LinearLayout menubar;

  /**
   * Bound from the id motion_row, the second field whose id uses an underscore spelling that
   * differs from the field name.
   */
  @NonNull
  public final LinearLayout motionRow;

  @NonNull
  public final LinearLayout overlay;

  @NonNull
  public final QualityView popupImageQuality;

  @NonNull
  public final RelativeLayout rightSide;

  @NonNull
  public final LinearLayout scrollContent;

  /**
   * Declared as plain View, so bind accepts a view of any class under this id. Every other field
   * requires its own class, and a different class there fails in bind with a ClassCastException.
   */
  @NonNull
  public final View spacerStream;

  @NonNull
  public final SwitchButton swbCamOnDashboard;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final SpinningImageButton toggleFakeTour;

  @NonNull
  public final SpinningImageButton toggleMail;

  @NonNull
  public final SpinningImageButton toggleMotion;

  /**
   * Unlike toggleFakeTour, toggleMail and toggleMotion, which are SpinningImageButton, this field
   * and toggleSpeech are CheckableImageButton. The layout must use that class or a subclass under
   * these ids.
   */
  @NonNull
  public final CheckableImageButton togglePTZ;

  @NonNull
  public final CheckableImageButton toggleSpeech;

  @NonNull
  public final CustomTextView txtCamActive;

  @NonNull
  public final CustomTextView txtCamName;

  @NonNull
  public final CustomTextView txtCamStatus;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtDashboardTitle;

  @NonNull
  public final CustomTextView txtFullscreenStatus;

  @NonNull
  public final CustomTextView txtHeaderChannel;

  @NonNull
  public final CustomTextView txtHeaderEingang;

  @NonNull
  public final CustomTextView txtHeaderPass;

  @NonNull
  public final CustomTextView txtHeaderPort;

  @NonNull
  public final CustomTextView txtHeaderUri;

  @NonNull
  public final CustomTextView txtHeaderUser;

  /**
   * Typed PasswordBox, while the neighbouring txtUser, txtUri and txtPort are CustomTextView. The
   * layout must declare this id with a PasswordBox or a subclass for bind to succeed.
   */
  @NonNull
  public final PasswordBox txtPass;

  @NonNull
  public final CustomTextView txtPort;

  @NonNull
  public final CustomTextView txtUri;

  @NonNull
  public final CustomTextView txtUser;

  /**
   * The last view bind looks up. When both video containers are missing, the error names
   * fullscreenVideoContainer, because that one is checked first.
   */
  @NonNull
  public final DefaultVideoContainer videoContainer;

  public CamerasScreenBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout alarmRow,
      @NonNull LinearButtonLayout btlDiscovery, @NonNull LinearButtonLayout btlEdit,
      @NonNull AppCompatImageButton btnImageQuality, @NonNull PressableImageButton btnPTT,
      @NonNull AppCompatImageButton btnPreset, @NonNull AppCompatImageButton btnScreenshot,
      @NonNull PressableImageButton btnZoomIn, @NonNull PressableImageButton btnZoomOut,
      @NonNull BusyLayout bulFullscreen, @NonNull BusyLayout bulMain,
      @NonNull RelativeLayout camImagesLayout, @NonNull CustomScrollView camerasScrollView,
      @NonNull CommonDialogView cdvDialog, @NonNull LinearLayout dashboardLayout,
      @NonNull LinearLayout dataLayout, @NonNull LinearLayout editCameraLayout,
      @NonNull RelativeLayout eventsLayout, @NonNull RelativeLayout fullscreenLayout,
      @NonNull DefaultVideoContainer fullscreenVideoContainer,
      @NonNull AppCompatImageButton imbCamLeft, @NonNull AppCompatImageButton imbCamRight,
      @NonNull AppCompatImageButton imbDownloadImage, @NonNull AppCompatImageButton imbFullscreen,
      @NonNull AppCompatImageButton imbNormalscreen, @NonNull AppCompatImageButton imbRealTour,
      @NonNull CustomImageView imgAlarmDetection, @NonNull CustomImageView imgAlarmIn,
      @NonNull CustomImageView imgAlarmRegion, @NonNull SpinningImageButton imgAspect,
      @NonNull CustomImageView imgAudioDetection, @NonNull CustomImageView imgBlindDetection,
      @NonNull SpinningImageButton imgInfrared, @NonNull CustomImageView imgMotionDetection,
      @NonNull CustomImageView imgMotionTypeHuman, @NonNull CustomImageView imgMotionTypeVehicle,
      @NonNull SpinningImageButton imgRecord, @NonNull SpinningImageButton imgRecord15,
      @NonNull SpinningImageButton imgStream, @NonNull CustomImageView imgTamperDetection,
      @NonNull CustomImageView imgTopSymbol, @NonNull CustomImageView imgVideoLostDetection,
      @NonNull CustomImageView imgVirtualFence, @NonNull RelativeLayout leftSide,
      @NonNull LinearLayout mainCameraLayout, @NonNull LinearLayout menuBarContent,
      @NonNull LinearLayout menubar, @NonNull LinearLayout motionRow,
      @NonNull LinearLayout overlay, @NonNull QualityView popupImageQuality,
      @NonNull RelativeLayout rightSide, @NonNull LinearLayout scrollContent,
      @NonNull View spacerStream, @NonNull SwitchButton swbCamOnDashboard,
      @NonNull TitleBarView titleBar, @NonNull SpinningImageButton toggleFakeTour,
      @NonNull SpinningImageButton toggleMail, @NonNull SpinningImageButton toggleMotion,
      @NonNull CheckableImageButton togglePTZ, @NonNull CheckableImageButton toggleSpeech,
      @NonNull CustomTextView txtCamActive, @NonNull CustomTextView txtCamName,
      @NonNull CustomTextView txtCamStatus, @NonNull CustomTextView txtChannel,
      @NonNull CustomTextView txtDashboardTitle, @NonNull CustomTextView txtFullscreenStatus,
      @NonNull CustomTextView txtHeaderChannel, @NonNull CustomTextView txtHeaderEingang,
      @NonNull CustomTextView txtHeaderPass, @NonNull CustomTextView txtHeaderPort,
      @NonNull CustomTextView txtHeaderUri, @NonNull CustomTextView txtHeaderUser,
      @NonNull PasswordBox txtPass, @NonNull CustomTextView txtPort, @NonNull CustomTextView txtUri,
      @NonNull CustomTextView txtUser, @NonNull DefaultVideoContainer videoContainer) {
    // Plain reference assignments: no view is copied, so anything done through a field acts on the
    // live view inside the hierarchy.
    this.rootView = rootView;
    this.alarmRow = alarmRow;
    this.btlDiscovery = btlDiscovery;
    this.btlEdit = btlEdit;
    this.btnImageQuality = btnImageQuality;
    this.btnPTT = btnPTT;
    this.btnPreset = btnPreset;
    this.btnScreenshot = btnScreenshot;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.bulFullscreen = bulFullscreen;
    this.bulMain = bulMain;
    this.camImagesLayout = camImagesLayout;
    this.camerasScrollView = camerasScrollView;
    this.cdvDialog = cdvDialog;
    this.dashboardLayout = dashboardLayout;
    this.dataLayout = dataLayout;
    this.editCameraLayout = editCameraLayout;
    this.eventsLayout = eventsLayout;
    this.fullscreenLayout = fullscreenLayout;
    this.fullscreenVideoContainer = fullscreenVideoContainer;
    this.imbCamLeft = imbCamLeft;
    this.imbCamRight = imbCamRight;
    this.imbDownloadImage = imbDownloadImage;
    this.imbFullscreen = imbFullscreen;
    this.imbNormalscreen = imbNormalscreen;
    this.imbRealTour = imbRealTour;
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
    this.imgTopSymbol = imgTopSymbol;
    this.imgVideoLostDetection = imgVideoLostDetection;
    this.imgVirtualFence = imgVirtualFence;
    this.leftSide = leftSide;
    this.mainCameraLayout = mainCameraLayout;
    this.menuBarContent = menuBarContent;
    this.menubar = menubar;
    this.motionRow = motionRow;
    this.overlay = overlay;
    this.popupImageQuality = popupImageQuality;
    this.rightSide = rightSide;
    this.scrollContent = scrollContent;
    this.spacerStream = spacerStream;
    this.swbCamOnDashboard = swbCamOnDashboard;
    this.titleBar = titleBar;
    this.toggleFakeTour = toggleFakeTour;
    this.toggleMail = toggleMail;
    this.toggleMotion = toggleMotion;
    this.togglePTZ = togglePTZ;
    this.toggleSpeech = toggleSpeech;
    this.txtCamActive = txtCamActive;
    this.txtCamName = txtCamName;
    this.txtCamStatus = txtCamStatus;
    this.txtChannel = txtChannel;
    this.txtDashboardTitle = txtDashboardTitle;
    this.txtFullscreenStatus = txtFullscreenStatus;
    this.txtHeaderChannel = txtHeaderChannel;
    this.txtHeaderEingang = txtHeaderEingang;
    this.txtHeaderPass = txtHeaderPass;
    this.txtHeaderPort = txtHeaderPort;
    this.txtHeaderUri = txtHeaderUri;
    this.txtHeaderUser = txtHeaderUser;
    this.txtPass = txtPass;
    this.txtPort = txtPort;
    this.txtUri = txtUri;
    this.txtUser = txtUser;
    this.videoContainer = videoContainer;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, so callers get the layout type
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent the inflater has no parent
   * from which to build layout params, so the root gets none from its XML layout attributes until
   * a caller adds it to a container.
   */
  @NonNull
  public static CamerasScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a detached root first and attaches it only afterwards, so bind always works on the
   * layout's own root, whatever attachToParent says. Passing parent with attachToRoot false still
   * lets the inflater build layout params of the parent's type from the root's layout attributes.
   */
  @NonNull
  public static CamerasScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false because inflate with true returns parent instead of the new
    // root, and bind needs the layout's own root view.
    View root = inflater.inflate(R.layout.cameras_screen, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException. The view is added before bind runs, so if bind then throws, the root
    // already sits inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required id beneath rootView in a fixed order and builds the binding only after
   * all lookups succeed. Example: if rootView lacks both btnPTT and txtUser, the search stops at
   * btnPTT because it comes earlier, and the exception names btnPTT alone; the later ids are never
   * looked up.
   */
  @NonNull
  public static CamerasScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that its last value survives a break. It always holds
    // the id whose lookup failed, because each step assigns it just before searching.
    int id;
    // A labelled block used as a forward jump. Any break missingId skips the remaining lookups and
    // the return, landing on the exception code after the block. Leaving the block without a break
    // cannot happen, because its last statement returns.
    missingId: {
      // The lookups run in the same order as the field declarations, and that order decides which
      // id is reported when several views are absent.
      id = R.id.alarm_row;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns the first match it reaches, or null when none has the id. If rootView is not a
      // ViewGroup, every lookup returns null, so bind fails here at alarm_row. The generic result
      // is cast to the declared type at this assignment, so a view of another class throws
      // ClassCastException here rather than taking the missing-id path.
      LinearLayout alarmRow = ViewBindings.findChildViewById(rootView, id);
      // Each lookup follows this pattern: one null result is enough to abort, so every view listed
      // in bind is treated as required.
      if (alarmRow == null) {
        break missingId;
      }

      id = R.id.btlDiscovery;
      LinearButtonLayout btlDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (btlDiscovery == null) {
        break missingId;
      }

      id = R.id.btlEdit;
      LinearButtonLayout btlEdit = ViewBindings.findChildViewById(rootView, id);
      if (btlEdit == null) {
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

      id = R.id.bulMain;
      BusyLayout bulMain = ViewBindings.findChildViewById(rootView, id);
      if (bulMain == null) {
        break missingId;
      }

      id = R.id.camImagesLayout;
      RelativeLayout camImagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (camImagesLayout == null) {
        break missingId;
      }

      id = R.id.camerasScrollView;
      CustomScrollView camerasScrollView = ViewBindings.findChildViewById(rootView, id);
      if (camerasScrollView == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.dashboardLayout;
      LinearLayout dashboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLayout == null) {
        break missingId;
      }

      id = R.id.dataLayout;
      LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.editCameraLayout;
      LinearLayout editCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (editCameraLayout == null) {
        break missingId;
      }

      id = R.id.eventsLayout;
      RelativeLayout eventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventsLayout == null) {
        break missingId;
      }

      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
        break missingId;
      }

      id = R.id.fullscreenVideoContainer;
      // Looked up before videoContainer, even though both are the same class.
      DefaultVideoContainer fullscreenVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenVideoContainer == null) {
        break missingId;
      }

      id = R.id.imbCamLeft;
      AppCompatImageButton imbCamLeft = ViewBindings.findChildViewById(rootView, id);
      if (imbCamLeft == null) {
        break missingId;
      }

      id = R.id.imbCamRight;
      AppCompatImageButton imbCamRight = ViewBindings.findChildViewById(rootView, id);
      if (imbCamRight == null) {
        break missingId;
      }

      id = R.id.imbDownloadImage;
      AppCompatImageButton imbDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (imbDownloadImage == null) {
        break missingId;
      }

      id = R.id.imbFullscreen;
      AppCompatImageButton imbFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (imbFullscreen == null) {
        break missingId;
      }

      id = R.id.imbNormalscreen;
      AppCompatImageButton imbNormalscreen = ViewBindings.findChildViewById(rootView, id);
      if (imbNormalscreen == null) {
        break missingId;
      }

      id = R.id.imbRealTour;
      AppCompatImageButton imbRealTour = ViewBindings.findChildViewById(rootView, id);
      if (imbRealTour == null) {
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

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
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

      id = R.id.leftSide;
      RelativeLayout leftSide = ViewBindings.findChildViewById(rootView, id);
      if (leftSide == null) {
        break missingId;
      }

      id = R.id.mainCameraLayout;
      LinearLayout mainCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainCameraLayout == null) {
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

      id = R.id.motion_row;
      // The id here is motion_row, so a failure at this step reports that underscore name.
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

      id = R.id.rightSide;
      RelativeLayout rightSide = ViewBindings.findChildViewById(rootView, id);
      if (rightSide == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.spacerStream;
      // The only lookup whose target type is plain View, so no class check applies and only the
      // presence of the id matters.
      View spacerStream = ViewBindings.findChildViewById(rootView, id);
      if (spacerStream == null) {
        break missingId;
      }

      id = R.id.swbCamOnDashboard;
      SwitchButton swbCamOnDashboard = ViewBindings.findChildViewById(rootView, id);
      if (swbCamOnDashboard == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.toggleFakeTour;
      SpinningImageButton toggleFakeTour = ViewBindings.findChildViewById(rootView, id);
      if (toggleFakeTour == null) {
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

      id = R.id.txtCamActive;
      CustomTextView txtCamActive = ViewBindings.findChildViewById(rootView, id);
      if (txtCamActive == null) {
        break missingId;
      }

      id = R.id.txtCamName;
      CustomTextView txtCamName = ViewBindings.findChildViewById(rootView, id);
      if (txtCamName == null) {
        break missingId;
      }

      id = R.id.txtCamStatus;
      CustomTextView txtCamStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtCamStatus == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      id = R.id.txtDashboardTitle;
      CustomTextView txtDashboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDashboardTitle == null) {
        break missingId;
      }

      id = R.id.txtFullscreenStatus;
      CustomTextView txtFullscreenStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtFullscreenStatus == null) {
        break missingId;
      }

      id = R.id.txtHeaderChannel;
      CustomTextView txtHeaderChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderChannel == null) {
        break missingId;
      }

      id = R.id.txtHeaderEingang;
      CustomTextView txtHeaderEingang = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderEingang == null) {
        break missingId;
      }

      id = R.id.txtHeaderPass;
      CustomTextView txtHeaderPass = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPass == null) {
        break missingId;
      }

      id = R.id.txtHeaderPort;
      CustomTextView txtHeaderPort = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPort == null) {
        break missingId;
      }

      id = R.id.txtHeaderUri;
      CustomTextView txtHeaderUri = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderUri == null) {
        break missingId;
      }

      id = R.id.txtHeaderUser;
      CustomTextView txtHeaderUser = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderUser == null) {
        break missingId;
      }

      id = R.id.txtPass;
      // The assignment casts to PasswordBox, so a plain CustomTextView under txtPass fails with
      // ClassCastException rather than with the missing-view message.
      PasswordBox txtPass = ViewBindings.findChildViewById(rootView, id);
      if (txtPass == null) {
        break missingId;
      }

      id = R.id.txtPort;
      CustomTextView txtPort = ViewBindings.findChildViewById(rootView, id);
      if (txtPort == null) {
        break missingId;
      }

      id = R.id.txtUri;
      CustomTextView txtUri = ViewBindings.findChildViewById(rootView, id);
      if (txtUri == null) {
        break missingId;
      }

      id = R.id.txtUser;
      CustomTextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      // The final lookup. Once it succeeds, every field has a non-null view and the block can only
      // end through the return below.
      DefaultVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout only here, after every lookup has passed, so a root of
      // another class fails with ClassCastException at this point and not with the missing-view
      // message. The argument order must match the constructor's parameter order.
      return new CamerasScreenBinding((RelativeLayout) rootView, alarmRow, btlDiscovery, btlEdit,
          btnImageQuality, btnPTT, btnPreset, btnScreenshot, btnZoomIn, btnZoomOut, bulFullscreen,
          bulMain, camImagesLayout, camerasScrollView, cdvDialog, dashboardLayout, dataLayout,
          editCameraLayout, eventsLayout, fullscreenLayout, fullscreenVideoContainer, imbCamLeft,
          imbCamRight, imbDownloadImage, imbFullscreen, imbNormalscreen, imbRealTour,
          imgAlarmDetection, imgAlarmIn, imgAlarmRegion, imgAspect, imgAudioDetection,
          imgBlindDetection, imgInfrared, imgMotionDetection, imgMotionTypeHuman,
          imgMotionTypeVehicle, imgRecord, imgRecord15, imgStream, imgTamperDetection, imgTopSymbol,
          imgVideoLostDetection, imgVirtualFence, leftSide, mainCameraLayout, menuBarContent,
          menubar, motionRow, overlay, popupImageQuality, rightSide, scrollContent, spacerStream,
          swbCamOnDashboard, titleBar, toggleFakeTour, toggleMail, toggleMotion, togglePTZ,
          toggleSpeech, txtCamActive, txtCamName, txtCamStatus, txtChannel, txtDashboardTitle,
          txtFullscreenStatus, txtHeaderChannel, txtHeaderEingang, txtHeaderPass, txtHeaderPort,
          txtHeaderUri, txtHeaderUser, txtPass, txtPort, txtUri, txtUser, videoContainer);
    }
    // Reached only through a break, with id holding the failed lookup's id. getResourceName
    // returns the full package:type/entry form, so a missing btnPTT yields a message ending in
    // <package>:id/btnPTT.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception replaces a null return, so callers of bind and of both inflate methods never
    // receive a binding with a missing view. The message carries the resource name rather than the
    // field name, so for alarm_row and motion_row it differs from alarmRow and motionRow.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
