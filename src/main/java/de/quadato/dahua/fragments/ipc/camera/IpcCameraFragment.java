/*
 * Shows a live camera stream in a fragment and lays an overlay of camera controls over it. Whether
 * each control is visible and enabled follows what the current CamView reports it can do. onResume
 * loads the app config and, after a short delay, initCamView builds a CamView for the profile's
 * device type, resets the controls, applies the saved settings and starts it; onPause saves the
 * config and releases the view. The CamView calls back through the CamEventListener methods for
 * connection status and through onConfigChanged, which rebuilds the controls. Most controls are
 * served by a static nested listener class that reaches the fragment through the static accessors
 * at the end and shares the fields muted, ptzEnabled, keepAspect, subStream, overlayVisible and
 * controlsEnabled.
 */
package de.quadato.dahua.fragments.ipc.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModalService;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.animation.WeakAnimationListener;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.dialogs.AudioFilesDialog;
import de.quadato.common.dialogs.OnDialogFinishedListener;
import de.quadato.common.dialogs.PresetPointDialog;
import de.quadato.common.dialogs.TourDialog;
import de.quadato.common.dialogs.weak.WeakOnDialogFinishedListener;
import de.quadato.common.dialogs.weak.WeakOnNotificationListener;
import de.quadato.common.events.HideOverlayEvent;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.PressedEvent;
import de.quadato.common.events.ShowOverlayEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.qualityview.QualityView;
import de.quadato.common.views.qualityview.weak.WeakOnQualityChangedListener;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.common.views.volumeview.VolumeView;
import de.quadato.common.views.volumeview.weak.WeakOnVolumeChangedListener;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.DahuaImageQualityFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment for displaying the default DahuaIPC camera view
 */
public class IpcCameraFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener,
        CamView.CamEventListener, CamView.ConfigChangedListener {

    public static final String TAG = IpcCameraFragment.class.getSimpleName();
    /**
     * Holds the CamView on screen. releaseCamView asks this container for its current view instead
     * of using the camView field, and empties it before initCamView adds a new one.
     */
    public DefaultVideoContainer videoContainer;
    /**
     * Taken once, through UserProfile.Clone of ProfilesManager.GetActiveUser, when the fragment
     * object is built. initCamView uses its device type to pick the CamView, intercept uses it to
     * look up the login, and the delayed start in onResume skips initCamView while it is null.
     */
    public final Profile profile = UserProfile.Clone(ProfilesManager.GetActiveUser());

    /**
     * Set by initCamView and read by nearly every handler through getCamView. releaseCamView stops
     * the view held by videoContainer but leaves this field pointing at it, so a non-null value
     * does not by itself mean the camera is still playing.
     */
    public CamView camView;
    /**
     * Cast from SettingsManager.GetActiveAppConfig on each onResume and saved in onPause. It is
     * null until the first onResume, which is why the handlers check it before reading or writing
     * a setting.
     */
    public IPCAppConfig appConfig;
    public TitleBarView titleBar;
    public PressableImageButton pttButton;
    public CheckableImageButton speechToggleButton;
    public ImageButton audioPlaybackButton;
    public ImageButton imageQualityButton;
    public CheckableImageButton ptzToggleButton;
    public PressableImageButton zoomInButton;
    public PressableImageButton zoomOutButton;
    public ImageButton screenshotButton;
    public SpinningImageButton recordButton;
    public SpinningImageButton record15Button;
    public SpinningImageButton aspectButton;
    public SpinningImageButton streamButton;
    public SpinningImageButton infraredButton;
    public VolumeView volumeView;
    public QualityView qualityView;
    public SpinningImageButton motionToggleButton;
    public SpinningImageButton mailToggleButton;
    public SpinningImageButton overlayButton;
    public ImageView motionDetectionIcon;
    public ImageView audioDetectionIcon;
    public ImageView alarmDetectionIcon;
    public ImageView blindDetectionIcon;
    public ImageView videoLostDetectionIcon;
    public ImageView humanDetectionIcon;
    public ImageView vehicleDetectionIcon;
    public ImageView tamperDetectionIcon;
    public ImageView virtualFenceIcon;
    public ImageView alarmRegionIcon;
    public ImageView alarmInputIcon;
    public ImageButton tourButton;
    public ImageButton reconnectButton;
    public ImageButton presetButton;
    public CheckableImageButton sirenButton;
    public CheckableImageButton lightingButton;
    public BusyLayout busyLayout;
    public TextView statusText;
    public LinearLayout overlayLayout;
    public LinearLayout menuBar;
    public View spacerStream;
    /**
     * Mute state that toggleMute reads to choose between unmuteAudio and muteAudio. initCamView
     * seeds it from appConfig, and muteAudio and unmuteAudio overwrite it with what the CamView
     * reports after the call.
     */
    public boolean muted;
    /**
     * Whether the CamView draws its own overlay, which is separate from the control overlay in
     * overlayLayout. It is mirrored on overlayButton as value 1 for shown and 0 for hidden.
     */
    public boolean overlayVisible;
    /**
     * True after showOverlay and false after hideOverlay. onConfigChanged and the result callbacks
     * pass this value to setEnabled, so supported controls stay disabled while the overlay is
     * hidden. CamTouchListener.onTap uses it to choose between hiding and showing.
     */
    public boolean controlsEnabled;
    /**
     * State of the PTZ toggle. releaseCamView resets it to false and PtzClickListener sets it.
     * CamTouchListener forwards touches to the PTZ listener only while it is true.
     */
    public boolean ptzEnabled;
    /**
     * Mirrors aspectButton, where 1 keeps the aspect ratio and 0 does not. initCamView takes it
     * from appConfig; onConfigChanged and AspectChangeClickListener take it from the CamView.
     */
    public boolean keepAspect;
    /**
     * Selected stream, shown as 1 on streamButton when true. StreamChangedListener sets it and
     * restarts the view, and initCamView reloads it from appConfig when the view has multiple
     * streams.
     */
    public boolean subStream;
    /**
     * Loaded in onViewCreated. The top pair moves menuBar and the bottom pair moves volumeView,
     * and each animation gets one matching listener below that disables or enables controls at its
     * start and end.
     */
    public Animation flyInTopAnimation;
    public Animation flyInBottomAnimation;
    public Animation flyOutBottomAnimation;
    public Animation flyOutTopAnimation;
    public WeakAnimationListener<IpcCameraFragment> flyInTopListener;
    public WeakAnimationListener<IpcCameraFragment> flyInBottomListener;
    public WeakAnimationListener<IpcCameraFragment> flyOutTopListener;
    public WeakAnimationListener<IpcCameraFragment> flyOutBottomListener;
    /**
     * Kept in fields and not only handed to the views, so onDestroyView can call dispose on each
     * one and drop the reference.
     */
    public AspectChangeClickListener aspectChangeListener;
    public ImageQualityClickListener imageQualityListener;
    public TourClickListener tourClickListener;
    public ScreenshotClickListener screenshotListener;
    public PlayAlarmClickListener playAlarmListener;
    public ToggleLightingClickListener toggleLightingListener;
    public PlayAudioFileClickListener playAudioFileListener;
    public PtzClickListener ptzClickListener;
    public TourNotificationListener tourNotificationListener;
    public CamTouchListener camTouchListener;
    public VolumeChangeListener volumeChangeListener;
    public QualityChangeListener qualityChangeListener;
    public GotoPresetClickListener gotoPresetListener;
    public ToggleMotionChangeListener motionChangeListener;
    public NotificationChangeClickListener notificationChangeListener;
    public InfraredClickListener infraredListener;
    public StreamChangedListener streamChangedListener;
    public RecordChangedListener recordListener;
    public Record15ChangedListener record15Listener;
    public BackClickListener backClickListener;
    public ToggleSpeechListener toggleSpeechListener;
    public MotionDetectionListener motionDetectionListener;
    public OverlayChangedListener overlayChangedListener;
    public ReconnectClickListener reconnectListener;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments back.
     */
    public static IpcCameraFragment newInstance() {
        final IpcCameraFragment fragment = new IpcCameraFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ipc_camera_screen, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hands the back key to the "GoBackwards" action, the same one the title bar's back button
     * uses, and returns true so the key counts as handled.
     */
    @Override
    public boolean onBackKeyPressed() {
        invokeAction("GoBackwards");
        return true;
    }

    /**
     * Runs before another screen's action is carried out. For "Login" it releases the camera view
     * and then cancels or ends this profile's login; any other action passes untouched. It returns
     * false for every action.
     */
    @Override
    public boolean intercept(@NonNull String action,
                             @Nullable String returnAction) {

        switch (action) {
            case "Login":
                this.releaseCamView();

                // The login is looked up for this fragment's profile and cast. When it is null
                // there is nothing to cancel or log out.
                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(profile, false);

                if (login != null) {
                    // A login still in progress is cancelled first, then an established session is
                    // logged out. The two checks are independent, so both can run for the same
                    // login.
                    if (login.isLoggingIn())
                        login.cancelLogin();
                    if (login.isLoggedIn())
                        login.logOut();
                }
        }
        return false;
    }

    @Override
    public boolean onHomeKeyPressed() {
        // The home key is taken only when the base class has not handled it, ModalService allows
        // it and the app config asks for the modal player; otherwise false lets the key go on.
        if (!super.onHomeKeyPressed() && ModalService.IsAllowed()) {
            if (appConfig != null) {
                if (appConfig.getUseModalPlayer()) {
                    // The modal player starts with the current aspect ratio only while the view
                    // keeps its aspect ratio; in every other case it gets null.
                    if (camView instanceof CamView.AspectRatio &&
                            ((CamView.AspectRatio) camView).getKeepAspect()) {
                        ModalService.SetInitialAspect(((CamView.AspectRatio) this.camView).getAspectRatio());
                    } else {
                        ModalService.SetInitialAspect(null);
                    }
                    ModalService.StartServiceIfAppropriate();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is shown only when not in landscape. onViewCreated applies the same rule
        // at creation through isPortrait.
        MiscUtil.UpdateVisibility(titleBar, !this.isLandscape());
    }

    /**
     * Looks up the views once, hides the detection icons, disables the feature buttons, loads the
     * four overlay animations with their listeners and wires each control to its listener.
     * Starting values are set before the listeners are attached further down. The camera itself is
     * not started here; that happens from onResume.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Most views looked up here are used right after the lookup without a null check, so they
        // must be present in the layout. titleBar and reconnectButton are the ones this method
        // checks before use.
        this.videoContainer = (DefaultVideoContainer) findViewById(R.id.fullscreenVideoContainer);
        // Created once per view and reused by TourClickListener for every tour dialog it opens, so
        // the dialog result always lands in the same listener.
        tourNotificationListener = new TourNotificationListener(this);

        this.titleBar = (TitleBarView) findViewById(R.id.titleBar);

        if (titleBar != null) {
            backClickListener = new BackClickListener(this);
            titleBar.setTitlebarCallback(backClickListener);
        }

        this.busyLayout = (BusyLayout) findViewById(R.id.bulFullscreen);
        this.statusText = (TextView) findViewById(R.id.txtFullscreenStatus);
        this.camTouchListener = new CamTouchListener(this);
        this.pttButton = (PressableImageButton) findViewById(R.id.btnPTT);
        this.ptzToggleButton = (CheckableImageButton) findViewById(R.id.togglePTZ);
        // Unchecked before PtzClickListener is attached below, so this starting state does not
        // reach ptzEnabled.
        ptzToggleButton.setChecked(false);
        this.zoomInButton = (PressableImageButton) findViewById(R.id.btnZoomIn);
        this.zoomOutButton = (PressableImageButton) findViewById(R.id.btnZoomOut);
        this.motionToggleButton = (SpinningImageButton) findViewById(R.id.toggleMotion);
        // Value 0 is set before any change listener is attached further down; the same silent
        // setter is used throughout this class whenever the code, not the user, moves a spinning
        // button.
        this.motionToggleButton.setValueSilently(0);
        this.mailToggleButton = (SpinningImageButton) findViewById(R.id.toggleMail);
        this.mailToggleButton.setValueSilently(0);
        this.tourButton = (ImageButton) findViewById(R.id.imbTour);
        this.speechToggleButton = (CheckableImageButton) findViewById(R.id.toggleSpeech);
        this.aspectButton = (SpinningImageButton) findViewById(R.id.imgAspect);
        this.aspectButton.setValueSilently(0);
        this.volumeView = (VolumeView) findViewById(R.id.popupVolume);
        this.qualityView = (QualityView) findViewById(R.id.popupImageQuality);
        if (qualityView != null) {
            // The quality popup gets its image quality factory before any quality is set on it in
            // onCamFirstPictureReceived.
            this.qualityView.setImageQualityFactory(new DahuaImageQualityFactory());
        }
        this.imageQualityButton = (ImageButton) findViewById(R.id.btnImageQuality);
        this.sirenButton = (CheckableImageButton) findViewById(R.id.cibPlayAlarm);
        this.lightingButton = (CheckableImageButton) findViewById(R.id.cibLighting);
        this.audioPlaybackButton = (ImageButton) findViewById(R.id.imbAudioPlayback);
        this.screenshotButton = (ImageButton) findViewById(R.id.btnScreenshot);
        this.reconnectButton = (ImageButton) findViewById(R.id.imbReconnect);
        this.streamButton = (SpinningImageButton) findViewById(R.id.imgStream);
        this.recordButton = (SpinningImageButton) findViewById(R.id.imgRecord);
        this.recordButton.setValueSilently(0);
        this.record15Button = (SpinningImageButton) findViewById(R.id.imgRecord15);
        this.record15Button.setValueSilently(0);
        this.infraredButton = (SpinningImageButton) findViewById(R.id.imgInfrared);
        this.infraredButton.setValueSilently(0);
        this.overlayButton = (SpinningImageButton) findViewById(R.id.sibOverlay);
        this.overlayButton.setValueSilently(0);
        this.audioDetectionIcon = (ImageView) findViewById(R.id.imgAudioDetection);
        // Detection icons start hidden. initCamView, onConfigChanged and MotionDetectionListener
        // later show each one for its own event.
        this.audioDetectionIcon.setVisibility(View.GONE);
        this.motionDetectionIcon = (ImageView) findViewById(R.id.imgMotionDetection);
        this.motionDetectionIcon.setVisibility(View.GONE);
        this.alarmDetectionIcon = (ImageView) findViewById(R.id.imgAlarmDetection);
        this.alarmDetectionIcon.setVisibility(View.GONE);
        this.blindDetectionIcon = (ImageView) findViewById(R.id.imgBlindDetection);
        this.blindDetectionIcon.setVisibility(View.GONE);
        this.humanDetectionIcon = (ImageView) findViewById(R.id.imgMotionTypeHuman);
        this.humanDetectionIcon.setVisibility(View.GONE);
        this.vehicleDetectionIcon = (ImageView) findViewById(R.id.imgMotionTypeVehicle);
        this.vehicleDetectionIcon.setVisibility(View.GONE);
        this.videoLostDetectionIcon = (ImageView) findViewById(R.id.imgVideoLostDetection);
        this.videoLostDetectionIcon.setVisibility(View.GONE);
        this.tamperDetectionIcon = (ImageView) findViewById(R.id.imgTamperDetection);
        this.tamperDetectionIcon.setVisibility(View.GONE);
        this.virtualFenceIcon = (ImageView) findViewById(R.id.imgVirtualFence);
        this.virtualFenceIcon.setVisibility(View.GONE);
        this.alarmRegionIcon = (ImageView) findViewById(R.id.imgAlarmRegion);
        this.alarmRegionIcon.setVisibility(View.GONE);
        this.alarmInputIcon = (ImageView) findViewById(R.id.imgAlarmIn);
        this.alarmInputIcon.setVisibility(View.GONE);

        this.presetButton = (ImageButton) findViewById(R.id.btnPreset);
        this.overlayLayout = (LinearLayout) findViewById(R.id.overlay);
        this.menuBar = (LinearLayout) findViewById(R.id.menubar);
        this.spacerStream = findViewById(R.id.spacerStream);
        // Feature buttons start disabled. They are enabled later either by the end step of the
        // fly-in animation or by onConfigChanged once the CamView reports its abilities.
        this.speechToggleButton.setEnabled(false);
        this.imageQualityButton.setEnabled(false);
        this.ptzToggleButton.setEnabled(false);
        this.screenshotButton.setEnabled(false);
        this.streamButton.setEnabled(false);
        this.recordButton.setEnabled(false);
        this.record15Button.setEnabled(false);
        this.aspectButton.setEnabled(false);
        this.motionToggleButton.setEnabled(false);
        this.mailToggleButton.setEnabled(false);
        this.presetButton.setEnabled(false);
        this.tourButton.setEnabled(false);
        this.sirenButton.setEnabled(false);
        this.audioPlaybackButton.setEnabled(false);
        this.lightingButton.setEnabled(false);
        // The reconnect button is optional in the layout, so its listener is only created when the
        // view exists.
        if (this.reconnectButton != null) {
            reconnectListener = new ReconnectClickListener(this);
            this.reconnectButton.setOnClickListener(reconnectListener);
        }

        //loading up animations
        this.flyInTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyin_top);
        // All four animations are loaded against the activity, so this step needs the fragment to
        // be attached when the view is created.
        this.flyInBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyin_bottom);
        this.flyOutTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyout_top);
        this.flyOutBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyout_bottom);

        // Runs when the menu bar starts flying in. It first decides from the CamView's abilities
        // which buttons are shown, then disables all of them so nothing reacts to a tap while the
        // bar is still moving; onAnimationEnd turns them on again.
        this.flyInTopListener = new WeakAnimationListener<IpcCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                if (fragment != null) {
                    // One ability, canOverrideMotionDetection, decides the visibility of both the
                    // motion toggle and the mail toggle.
                    boolean motionEnabled = getCamView(fragment) != null && getCamView(fragment).canOverrideMotionDetection();
                    boolean hasOverlay = getCamView(fragment) != null && getCamView(fragment).hasOverlay();
                    boolean ptzPossible = getCamView(fragment) != null && getCamView(fragment).canPTZ();
                    // Zoom needs PTZ, zoom support, and either the PTZ toggle on or a PTZ ability
                    // value of 4. For example, with the toggle off and an ability of 4 the zoom
                    // buttons are shown; with the toggle off and any other ability they are
                    // hidden. The casts on camView are only reached when ptzPossible is true,
                    // because && stops at the first false term.
                    boolean zoomEnabled = ptzPossible &&
                            (isPtzEnabled(fragment) || ((CamView.PTZ) camView).getPtzAbilities() == 4) &&
                            ((CamView.PTZ) camView).canZoom();
                    // Presets follow the same PTZ rule as zoom but need stored preset points
                    // instead of zoom support.
                    boolean presetPossible = ptzPossible &&
                            (isPtzEnabled(fragment) || ((CamView.PTZ) camView).getPtzAbilities() == 4) &&
                            camView.hasPresetPoints();
                    // The tour button is stricter than presets here. It needs the PTZ toggle
                    // itself on; an ability of 4 alone does not show it.
                    boolean tourPossible = getCamView(fragment) instanceof CamView.Tours &&
                            getCamView(fragment).canPTZTour() && ptzPossible &&
                            isPtzEnabled(fragment) &&
                            camView.hasPresetPoints();
                    getMailToggleButton(fragment).setVisibility(motionEnabled ? View.VISIBLE : View.GONE);
                    getMotionToggleButton(fragment).setVisibility(motionEnabled ? View.VISIBLE : View.GONE);
                    getPresetButton(fragment).setVisibility(presetPossible ? View.VISIBLE : View.GONE);
                    getZoomInButton(fragment).setVisibility(zoomEnabled ? View.VISIBLE : View.GONE);
                    getZoomOutButton(fragment).setVisibility(zoomEnabled ? View.VISIBLE : View.GONE);
                    getTourButton(fragment).setVisibility(tourPossible ? View.VISIBLE : View.GONE);
                    getOverlayButton(fragment).setVisibility(hasOverlay ? View.VISIBLE : View.GONE);

                    // The list includes buttons hidden just above, so every listed control is
                    // disabled for the length of the animation whatever its visibility.
                    getTourButton(fragment).setEnabled(false);
                    getOverlayButton(fragment).setEnabled(false);
                    getMailToggleButton(fragment).setEnabled(false);
                    getMotionToggleButton(fragment).setEnabled(false);
                    getPresetButton(fragment).setEnabled(false);
                    getZoomInButton(fragment).setEnabled(false);
                    getZoomOutButton(fragment).setEnabled(false);
                    getRecordButton(fragment).setEnabled(false);
                    getRecord15Button(fragment).setEnabled(false);
                    getInfraredButton(fragment).setEnabled(false);
                    getAspectButton(fragment).setEnabled(false);
                    getPtzToggleButton(fragment).setEnabled(false);
                    getAudioPlaybackButton(fragment).setEnabled(false);
                    getImageQualityButton(fragment).setEnabled(false);
                    getScreenshotButton(fragment).setEnabled(false);
                    getStreamButton(fragment).setEnabled(false);
                    getSirenButton(fragment).setEnabled(false);
                    getSpeechToggleButton(fragment).setEnabled(false);
                    getLightingButton(fragment).setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                //when animation ends, the controls get enabled according to the camera's features
                if (fragment != null) {
                    fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                        @Override
                        public void run(@NonNull final IpcCameraFragment fragment) {
                            // Enabled state is recomputed from the CamView when the animation ends
                            // instead of reusing the values from onAnimationStart, so an ability
                            // that changed during the animation is picked up.
                            boolean motionEnabled = getCamView(fragment) != null && getCamView(fragment).canOverrideMotionDetection();
                            boolean ptzPossible = getCamView(fragment) != null && getCamView(fragment).canPTZ();
                            // This local ptzEnabled shadows the field of the same name. It
                            // combines PTZ support with either the toggle or an ability of 4, and
                            // the zoom and preset buttons use it.
                            boolean ptzEnabled = ptzPossible &&
                                    (isPtzEnabled(fragment) || ((CamView.PTZ) getCamView(fragment)).getPtzAbilities() == 4);
                            boolean multiStreams = (getCamView(fragment) != null) &&
                                    getCamView(fragment).hasMultipleStreams();
                            boolean talk = (getCamView(fragment) != null) &&
                                    getCamView(fragment).canTalk();
                            boolean quality = (getCamView(fragment) != null) &&
                                    getCamView(fragment).hasQuality();
                            boolean record = (getCamView(fragment) != null) &&
                                    getCamView(fragment).canRecord();
                            boolean record15 = (getCamView(fragment) != null) &&
                                    getCamView(fragment).canRecord15();
                            boolean ir = (getCamView(fragment) != null) &&
                                    getCamView(fragment).hasInfrared();
                            boolean aspect = (getCamView(fragment) != null) &&
                                    getCamView(fragment).canKeepAspectRatio();
                            boolean presetEnabled = (getCamView(fragment) != null) &&
                                    ptzEnabled &&
                                    getCamView(fragment).hasPresetPoints();
                            boolean sirenButtonEnabled = getCamView(fragment) != null &&
                                    getCamView(fragment).hasSiren();
                            boolean audioPlaybackButtonEnabled = getCamView(fragment) != null &&
                                    getCamView(fragment).hasAudioPlayback();
                            boolean lightingEnabled = getCamView(fragment) != null &&
                                    getCamView(fragment).hasLighting();
                            boolean hasOverlay = getCamView(fragment) != null && getCamView(fragment).hasOverlay();
                            // Unlike onAnimationStart, tours here build on presetEnabled, so an
                            // ability of 4 with the toggle off can enable the tour button; its
                            // visibility was still decided at the start of the animation.
                            boolean tourEnabled = getCamView(fragment) instanceof CamView.Tours &&
                                    getCamView(fragment).canPTZTour() &&
                                    presetEnabled;

                            getTourButton(fragment).setEnabled(tourEnabled);
                            getOverlayButton(fragment).setEnabled(hasOverlay);
                            getMotionToggleButton(fragment).setEnabled(motionEnabled);
                            getMailToggleButton(fragment).setEnabled(motionEnabled);
                            getPresetButton(fragment).setEnabled(presetEnabled);
                            getZoomInButton(fragment).setEnabled(ptzEnabled);
                            getZoomOutButton(fragment).setEnabled(ptzEnabled);
                            getRecordButton(fragment).setEnabled(record);
                            getRecord15Button(fragment).setEnabled(record15);
                            getPtzToggleButton(fragment).setEnabled(ptzPossible);
                            getInfraredButton(fragment).setEnabled(ir);
                            getAspectButton(fragment).setEnabled(aspect);
                            // The screenshot button is enabled here without asking
                            // canTakeScreenshot. onConfigChanged is what hides it for views that
                            // cannot take one.
                            getScreenshotButton(fragment).setEnabled(true);
                            getImageQualityButton(fragment).setEnabled(quality);
                            getStreamButton(fragment).setEnabled(multiStreams);
                            getSpeechToggleButton(fragment).setEnabled(talk);
                            getSirenButton(fragment).setEnabled(sirenButtonEnabled);
                            getAudioPlaybackButton(fragment).setEnabled(audioPlaybackButtonEnabled);
                            getLightingButton(fragment).setEnabled(lightingEnabled);
                        }
                    });
                }
            }
        };

        // Shows the push-to-talk button only for a CamView.Speaking.PPT view that is already
        // speaking. The volume view is made visible and enabled only when the view has audio.
        this.flyInBottomListener = new WeakAnimationListener<IpcCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                if (fragment != null) {
                    final boolean speaking = getCamView(fragment) != null && getCamView(fragment).canTalk() &&
                            getCamView(fragment) instanceof CamView.Speaking.PPT &&
                            ((CamView.Speaking) getCamView(fragment)).getIsSpeaking();
                    final boolean audio = getCamView(fragment) != null && getCamView(fragment).hasAudio();
                    getPttButton(fragment).setVisibility(speaking ? View.VISIBLE : View.GONE);
                    getVolumeView(fragment).setVisibility(View.VISIBLE);
                    getVolumeView(fragment).setEnabled(audio);
                }
            }
        };

        // Disables the menu bar's buttons as soon as the bar starts flying out. At the end the
        // whole overlayLayout is hidden, which is also the step hideOverlay(true) calls directly.
        this.flyOutTopListener = new WeakAnimationListener<IpcCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                if (fragment != null) {
                    getTourButton(fragment).setEnabled(false);
                    getOverlayButton(fragment).setEnabled(false);
                    getMailToggleButton(fragment).setEnabled(false);
                    getMotionToggleButton(fragment).setEnabled(false);
                    getPresetButton(fragment).setEnabled(false);
                    getZoomInButton(fragment).setEnabled(false);
                    getZoomOutButton(fragment).setEnabled(false);
                    getRecordButton(fragment).setEnabled(false);
                    getInfraredButton(fragment).setEnabled(false);
                    getAspectButton(fragment).setEnabled(false);
                    getRecord15Button(fragment).setEnabled(false);
                    getPtzToggleButton(fragment).setEnabled(false);
                    getScreenshotButton(fragment).setEnabled(false);
                    getStreamButton(fragment).setEnabled(false);
                    getImageQualityButton(fragment).setEnabled(false);
                    getSpeechToggleButton(fragment).setEnabled(false);
                    getSirenButton(fragment).setEnabled(false);
                    getAudioPlaybackButton(fragment).setEnabled(false);
                    getLightingButton(fragment).setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                if (fragment != null) {
                    fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                        @Override
                        public void run(@NonNull final IpcCameraFragment fragment) {
                            // The lookup runs inside the posted runnable, so the overlay layout is
                            // read when the runnable executes, not when the animation ended.
                            final View v = getOverlayLayout(fragment);
                            if (v != null) {
                                v.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };

        // The popups under the video are disabled while flying out and re-enabled when the
        // animation ends: the volume view only if the view has audio, the quality popup in every
        // case.
        this.flyOutBottomListener = new WeakAnimationListener<IpcCameraFragment>(this) {
            @Override
            public void onAnimationEnd(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                if (fragment != null) {
                    final boolean audio = getCamView(fragment) != null && getCamView(fragment).hasAudio();
                    getVolumeView(fragment).setEnabled(audio);
                    getQualityView(fragment).setEnabled(true);
                }
            }

            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable final IpcCameraFragment fragment) {
                if (fragment != null) {
                    getVolumeView(fragment).setEnabled(false);
                    getQualityView(fragment).setEnabled(false);
                }
            }
        };

        // hideOverlay and showOverlay call these listeners' onAnimationEnd themselves when no
        // animation is wanted, so the listeners must be set up before either method runs.
        this.flyInTopAnimation.setAnimationListener(this.flyInTopListener);
        this.flyInBottomAnimation.setAnimationListener(this.flyInBottomListener);
        this.flyOutTopAnimation.setAnimationListener(this.flyOutTopListener);
        this.flyOutBottomAnimation.setAnimationListener(this.flyOutBottomListener);

        // Each listener below gets the fragment and is attached to one control. Spinning buttons
        // report value changes, checkable buttons report checked changes and plain buttons report
        // clicks.
        aspectChangeListener = new AspectChangeClickListener(IpcCameraFragment.this);
        this.aspectButton.setOnChangedListener(aspectChangeListener);

        imageQualityListener = new ImageQualityClickListener(this);
        this.imageQualityButton.setOnClickListener(imageQualityListener);

        screenshotListener = new ScreenshotClickListener(this);
        this.screenshotButton.setOnClickListener(screenshotListener);

        ptzClickListener = new PtzClickListener(this);
        this.ptzToggleButton.setOnCheckedChangedListener(ptzClickListener);

        volumeChangeListener = new VolumeChangeListener(this);
        this.volumeView.setOnVolumeChangedListener(volumeChangeListener);

        qualityChangeListener = new QualityChangeListener(this);
        this.qualityView.setQualityChangeListener(qualityChangeListener);

        streamChangedListener = new StreamChangedListener(this);
        this.streamButton.setOnChangedListener(streamChangedListener);

        infraredListener = new InfraredClickListener(this);
        this.infraredButton.setOnChangedListener(infraredListener);

        gotoPresetListener = new GotoPresetClickListener(this);
        this.presetButton.setOnClickListener(gotoPresetListener);

        motionChangeListener = new ToggleMotionChangeListener(this);
        this.motionToggleButton.setOnChangedListener(motionChangeListener);

        notificationChangeListener = new NotificationChangeClickListener(this);
        this.mailToggleButton.setOnChangedListener(notificationChangeListener);

        if (tourButton != null) {
            tourClickListener = new TourClickListener(this);
            this.tourButton.setOnClickListener(tourClickListener);
        }

        playAlarmListener = new PlayAlarmClickListener(this);
        this.sirenButton.setOnCheckedChangedListener(playAlarmListener);

        toggleLightingListener = new ToggleLightingClickListener(this);
        this.lightingButton.setOnCheckedChangedListener(toggleLightingListener);

        playAudioFileListener = new PlayAudioFileClickListener(this);
        this.audioPlaybackButton.setOnClickListener(playAudioFileListener);

        toggleSpeechListener = new ToggleSpeechListener(this);
        this.speechToggleButton.setOnCheckedChangedListener(toggleSpeechListener);

        recordListener = new RecordChangedListener(this);
        this.recordButton.setOnChangedListener(recordListener);

        record15Listener = new Record15ChangedListener(this);
        this.record15Button.setOnChangedListener(record15Listener);

        overlayChangedListener = new OverlayChangedListener(this);
        this.overlayButton.setOnChangedListener(overlayChangedListener);

        // Title bar visible only in portrait at creation; onConfigurationChanged keeps this
        // current on rotation.
        MiscUtil.UpdateVisibility(this.titleBar, this.isPortrait());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when the same subscriber registers twice, which could
        // happen if onStart runs again without a matching onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Shows the busy "connecting" status right away. The camera itself is started later, from
        // onResume.
        this.onCamRequestStart();
    }

    @Override
    public void onStop() {
        // Unregistered before the base class stops, so overlay and pressed-button events no longer
        // reach a stopped fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Disposes each stored listener and clears its field before the base class tears down the
     * view. Disposing camTouchListener also disposes the PTZ listener it holds at that moment.
     */
    @Override
    public void onDestroyView() {
        if (flyInBottomListener != null) {
            flyInBottomListener.dispose();
            flyInBottomListener = null;
        }
        if (flyOutBottomListener != null) {
            flyOutBottomListener.dispose();
            flyOutBottomListener = null;
        }
        if (flyInTopListener != null) {
            flyInTopListener.dispose();
            flyInTopListener = null;
        }
        if (flyOutTopListener != null) {
            flyOutTopListener.dispose();
            flyOutTopListener = null;
        }
        if (aspectChangeListener != null) {
            aspectChangeListener.dispose();
            aspectChangeListener = null;
        }
        if (playAlarmListener != null) {
            playAlarmListener.dispose();
            playAlarmListener = null;
        }
        if (toggleLightingListener != null) {
            toggleLightingListener.dispose();
            toggleLightingListener = null;
        }
        if (playAudioFileListener != null) {
            playAudioFileListener.dispose();
            playAudioFileListener = null;
        }
        if (imageQualityListener != null) {
            imageQualityListener.dispose();
            imageQualityListener = null;
        }
        if (screenshotListener != null) {
            screenshotListener.dispose();
            screenshotListener = null;
        }
        if (ptzClickListener != null) {
            ptzClickListener.dispose();
            ptzClickListener = null;
        }
        if (volumeChangeListener != null) {
            volumeChangeListener.dispose();
            volumeChangeListener = null;
        }
        if (qualityChangeListener != null) {
            qualityChangeListener.dispose();
            qualityChangeListener = null;
        }
        if (infraredListener != null) {
            infraredListener.dispose();
            infraredListener = null;
        }
        if (gotoPresetListener != null) {
            gotoPresetListener.dispose();
            gotoPresetListener = null;
        }
        if (motionChangeListener != null) {
            motionChangeListener.dispose();
            motionChangeListener = null;
        }
        if (notificationChangeListener != null) {
            notificationChangeListener.dispose();
            notificationChangeListener = null;
        }
        if (tourNotificationListener != null) {
            tourNotificationListener.dispose();
            tourNotificationListener = null;
        }
        if (tourClickListener != null) {
            tourClickListener.dispose();
            tourClickListener = null;
        }
        if (this.camTouchListener != null) {
            this.camTouchListener.dispose();
            this.camTouchListener = null;
        }
        if (motionDetectionListener != null) {
            motionDetectionListener.dispose();
            motionDetectionListener = null;
        }
        if (toggleSpeechListener != null) {
            toggleSpeechListener.dispose();
            toggleSpeechListener = null;
        }
        if (streamChangedListener != null) {
            streamChangedListener.dispose();
            streamChangedListener = null;
        }
        if (recordListener != null) {
            recordListener.dispose();
            recordListener = null;
        }
        if (record15Listener != null) {
            record15Listener.dispose();
            record15Listener = null;
        }
        if (overlayChangedListener != null) {
            overlayChangedListener.dispose();
            overlayChangedListener = null;
        }
        if (reconnectListener != null) {
            reconnectListener.dispose();
            reconnectListener = null;
        }
        if (backClickListener != null) {
            backClickListener.dispose();
            backClickListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Settings changed while the screen was open are saved before the camera is released.
        if (appConfig != null)
            appConfig.save();
        this.releaseCamView();
        // Orientation is locked through an OrientationLockEvent unless isUserLeaving reports true.
        // onResume posts the matching unlock.
        if (!this.isUserLeaving())
            EventBus.getDefault().post(new OrientationLockEvent(true));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so the next initCamView reads whatever config is active at that
        // point.
        this.appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();

        EventBus.getDefault().post(new OrientationLockEvent(false));

        // The camera view is started 500 ms after resume through a posted runnable, and only when
        // a profile is present. onStart has already shown the busy status by then.
        postSafeDelayed(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getProfile(fragment) != null) {
                    initCamViewOf(fragment);
                }
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The storage and audio request codes are those of the listeners below. A grant only shows
        // a toast, so the user has to start the action again.
        if (requestCode == AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (AppPermissions.HasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                postSafe(new WeakRunnable<IpcCameraFragment>(this) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                });
            }
        }
        if (requestCode == AppPermissions.RECORD_AUDIO_PERMISSION) {
            if (AppPermissions.HasPermission(this, "android.permission.RECORD_AUDIO")) {
                postSafe(new WeakRunnable<IpcCameraFragment>(this) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                });
            }
        }
    }

    @Subscribe
    @Keep
    public void handlePressedEvents(final PressedEvent e) {
        // Only the identity of the pressed view is compared, so a press from any other pressable
        // view falls through both branches below.
        boolean ppt = e.pressableView == pttButton;

        // A push-to-talk event on a view that can talk switches push-to-talk on press and off on
        // release. Otherwise, on a PTZ-capable view, the zoom buttons act through the PTZ listener
        // that onConfigChanged handed to camTouchListener; other views are ignored.
        if (ppt && (camView != null && camView.canTalk())) {
            if (camView instanceof CamView.Speaking.PPT) {
                final boolean isPressed = e.isPressed;
                ((CamView.Speaking.PPT) camView).setPushToTalk(isPressed);
            }
        } else if (camView != null && camView.canPTZ()) {
            if (camTouchListener != null) {
                final PTZListener ptzListener = camTouchListener.getPtzListener();
                if (ptzListener != null) {
                    if (e.pressableView == zoomInButton) {
                        // Example: pressing zoomInButton sends PtzMode.ZoomIn and releasing it
                        // sends PtzMode.Stop, so the zoom lasts as long as the finger stays down.
                        ptzListener.execute(e.isPressed ? PtzMode.ZoomIn : PtzMode.Stop);
                    } else if (e.pressableView == zoomOutButton) {
                        ptzListener.execute(e.isPressed ? PtzMode.ZoomOut : PtzMode.Stop);
                    }
                }
            }
        }
    }

    @Subscribe
    @Keep
    public void handleShowOverlayEvent(final ShowOverlayEvent e) {
        // Posted by CamTouchListener.onTap. Both overlay events take the animated path.
        this.showOverlay(false);
    }

    @Subscribe
    @Keep
    public void handleHideOverlayEvent(final HideOverlayEvent e) {
        this.hideOverlay(false);
    }

    @UiThread
    public final void hideOverlay(final boolean withoutAnim) {
        // Without animation the overlay is hidden at once and only the end step of the fly-out
        // listener runs, so the buttons are not disabled first. With animation the menu bar and
        // volume view fly out and their listeners do the rest. controlsEnabled becomes false in
        // either case, before any animation has finished.
        if (withoutAnim) {
            this.overlayLayout.setVisibility(View.GONE);
            this.flyOutTopListener.onAnimationEnd(flyOutTopAnimation, this);
        } else {
            this.menuBar.startAnimation(flyOutTopAnimation);
            this.volumeView.startAnimation(flyOutBottomAnimation);
        }
        this.controlsEnabled = false;
    }

    @UiThread
    public final void showOverlay(final boolean withoutAnim) {
        // Without animation only the end step of the fly-in listener runs, so buttons are enabled
        // by ability but their visibility is not recomputed. The animated path only runs while
        // overlayLayout is GONE, so repeated show requests do not restart the fly-in, yet
        // controlsEnabled is set to true either way.
        if (withoutAnim) {
            this.overlayLayout.setVisibility(View.VISIBLE);
            this.volumeView.setVisibility(View.VISIBLE);
            this.flyInTopListener.onAnimationEnd(this.flyInTopAnimation, this);
        } else {
            if (this.overlayLayout.getVisibility() == View.GONE) {
                this.overlayLayout.setVisibility(View.VISIBLE);
                this.menuBar.startAnimation(flyInTopAnimation);
                this.volumeView.startAnimation(flyInBottomAnimation);
            }
        }
        this.controlsEnabled = true;
    }

    /**
     * Tears down any previous view, builds a new CamView for the profile's device type and
     * restores the saved aspect, overlay, stream and mute settings on it. Nearly all feature
     * controls are hidden and disabled here; they come back when the started view calls
     * onConfigChanged. Nothing happens unless the container, profile and context are all present.
     */
    public final void initCamView() {
        this.releaseCamView();

        final Context context = this.getContext();

        if (this.videoContainer != null) {
            if (profile != null) {
                if (context != null) {
                    // ModuleLoader picks the view type from the device type alone. The settings
                    // from appConfig are copied into the fields first so the steps below can apply
                    // them.
                    this.camView = ModuleLoader.GetSingleCamView(context, this.profile.getDeviceType());
                    if (this.appConfig != null) {
                        this.keepAspect = this.appConfig.getKeepAspect();
                        this.overlayVisible = this.appConfig.getOverlayVisible();
                        this.muted = this.appConfig.getMute();
                    }

                    MiscUtil.UpdateVisibility(this.screenshotButton, false);
                    MiscUtil.UpdateEnabled(this.screenshotButton, false);

                    MiscUtil.UpdateVisibility(this.imageQualityButton, false);
                    MiscUtil.UpdateEnabled(this.imageQualityButton, false);

                    if (this.volumeView != null) {
                        this.volumeView.collapse();
                    }

                    MiscUtil.UpdateEnabled(volumeView, false);

                    // The old PTZ listener is dropped so touches cannot steer through a view that
                    // is being replaced; onConfigChanged installs the new one.
                    if (this.camTouchListener != null) {
                        this.camTouchListener.setPtzListener(null);
                    }

                    MiscUtil.UpdateVisibility(this.zoomInButton, false);
                    MiscUtil.UpdateVisibility(this.zoomOutButton, false);
                    MiscUtil.UpdateVisibility(this.ptzToggleButton, false);
                    MiscUtil.UpdateEnabled(this.ptzToggleButton, false);

                    MiscUtil.UpdateVisibility(this.presetButton, false);
                    MiscUtil.UpdateEnabled(this.presetButton, false);
                    MiscUtil.UpdateVisibility(this.tourButton, false);
                    MiscUtil.UpdateEnabled(this.tourButton, false);
                    MiscUtil.UpdateVisibility(this.recordButton, false);
                    MiscUtil.UpdateEnabled(this.recordButton, false);
                    // Record, record15 and infrared buttons return to value 0 so a value left from
                    // the previous view is not shown for the new one.
                    if (recordButton != null)
                        recordButton.setValueSilently(0);
                    MiscUtil.UpdateVisibility(this.record15Button, false);
                    MiscUtil.UpdateEnabled(this.record15Button, false);
                    if (record15Button != null) {
                        record15Button.setValueSilently(0);
                    }
                    MiscUtil.UpdateVisibility(this.infraredButton, false);
                    MiscUtil.UpdateEnabled(this.infraredButton, false);
                    if (infraredButton != null) {
                        infraredButton.setValueSilently(0);
                    }

                    MiscUtil.UpdateVisibility(this.aspectButton, false);
                    MiscUtil.UpdateEnabled(this.aspectButton, false);

                    // Keep-aspect is pushed only into views that support it, but aspectButton
                    // shows the saved value either way, for example 1 when keepAspect is true.
                    if (camView instanceof CamView.AspectRatio) {
                        if (camView.canKeepAspectRatio()) {
                            final CamView.AspectRatio r = (CamView.AspectRatio) camView;
                            r.setKeepAspect(this.keepAspect);
                        }
                    }

                    if (aspectButton != null) {
                        aspectButton.setValueSilently(this.keepAspect ? 1 : 0);
                    }
                    MiscUtil.UpdateVisibility(this.motionToggleButton, false);
                    MiscUtil.UpdateEnabled(this.motionToggleButton, false);
                    MiscUtil.UpdateVisibility(this.mailToggleButton, false);
                    MiscUtil.UpdateEnabled(this.mailToggleButton, false);

                    MiscUtil.UpdateVisibility(this.overlayButton, false);
                    MiscUtil.UpdateEnabled(this.overlayButton, false);

                    // Overlay visibility is applied the same way; onConfigChanged later reads back
                    // what the view accepted.
                    if (camView instanceof CamView.Overlay) {
                        if (camView.hasOverlay()) {
                            final CamView.Overlay o = (CamView.Overlay) camView;
                            o.setOverlayVisible(this.overlayVisible);
                        }
                    }

                    if (overlayButton != null) {
                        overlayButton.setValueSilently(this.overlayVisible ? 1 : 0);
                    }

                    // For views with several streams the stream choice from appConfig is applied
                    // before start, and the stream button with its spacer is shown and enabled
                    // right away, unlike the other controls.
                    if (camView.hasMultipleStreams()) {
                        final CamView.MultipleStreams u = (CamView.MultipleStreams) camView;
                        if (u != null) {
                            if (this.appConfig != null)
                                this.subStream = this.appConfig.getSubstream();
                            u.setSubStream(this.subStream);
                            MiscUtil.UpdateVisibility(this.spacerStream, true);
                            MiscUtil.UpdateVisibility(this.streamButton, true);
                            MiscUtil.UpdateEnabled(this.streamButton, true);
                            if (streamButton != null) {
                                streamButton.setValueSilently(this.subStream ? 1 : 0);
                            }
                        }
                    } else {
                        MiscUtil.UpdateVisibility(this.spacerStream, false);
                        MiscUtil.UpdateVisibility(this.streamButton, false);
                        MiscUtil.UpdateEnabled(this.streamButton, false);
                    }

                    // Mute is applied to the view before it starts, and the volume view is
                    // collapsed and set to the same state so toggleMute and the popup agree.
                    if (camView instanceof CamView.Audio) {
                        if (camView.hasAudio()) {
                            if (this.muted) {
                                ((CamView.Audio) this.camView).mute();
                            } else {
                                ((CamView.Audio) this.camView).unMute();
                            }
                        }
                    }

                    if (this.volumeView != null) {
                        this.volumeView.collapse();
                        this.volumeView.setIsMuted(this.muted);
                    }

                    MiscUtil.UpdateVisibility(speechToggleButton, false);
                    MiscUtil.UpdateEnabled(speechToggleButton, false);
                    MiscUtil.UpdateVisibility(this.pttButton, false);

                    // Event-capable views get their detection icons reset and a new
                    // MotionDetectionListener, stored in the field so onDestroyView can dispose
                    // it.
                    if (this.camView instanceof CamView.Events) {
                        MiscUtil.UpdateVisibility(this.motionDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.audioDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.alarmRegionIcon, false);
                        MiscUtil.UpdateVisibility(this.virtualFenceIcon, false);
                        MiscUtil.UpdateVisibility(this.alarmDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.alarmInputIcon, false);
                        MiscUtil.UpdateVisibility(this.tamperDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.blindDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.videoLostDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.humanDetectionIcon, false);
                        MiscUtil.UpdateVisibility(this.vehicleDetectionIcon, false);

                        motionDetectionListener = new MotionDetectionListener(this);
                        ((CamView.Events) this.camView).setEventListener(motionDetectionListener);
                    }

                    MiscUtil.UpdateVisibility(this.sirenButton, false);
                    MiscUtil.UpdateEnabled(this.sirenButton, false);
                    MiscUtil.UpdateVisibility(this.audioPlaybackButton, false);
                    MiscUtil.UpdateEnabled(this.audioPlaybackButton, false);
                    MiscUtil.UpdateVisibility(this.lightingButton, false);
                    MiscUtil.UpdateEnabled(this.lightingButton, false);

                    // Filled to the container's size. The listeners are set before start, so
                    // callbacks fired while the view starts already reach this fragment.
                    this.videoContainer.addView(camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    this.camView.setCamEventListener(this);
                    this.camView.setConfigChangedListener(this);
                    this.camView.setOnTouchListener(this.camTouchListener);
                    this.camView.start();
                }
            }
        }
    }

    /**
     * Stops and clears whatever view the container holds, turns PTZ off and drops the touch
     * listener's PTZ handler, then empties the container. With no view attached only the PTZ reset
     * and the container clear run. The camView field and the controls are left as they are.
     */
    public final void releaseCamView() {
        if (this.videoContainer != null) {
            final CamView c = this.videoContainer.getCamView();
            ptzEnabled = false;

            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }

            if (c != null) {
                c.stop();
                c.clear();
            }
            this.videoContainer.clear();
        }
    }

    /**
     * Called by the CamView when its abilities or state change; rebuilds each control's
     * visibility, value and enabled state from v. Supported controls receive controlsEnabled as
     * their enabled state, so while the overlay is hidden they become visible but stay disabled.
     * The event icons read the camView field, not v.
     */
    @Override
    public void onConfigChanged(@NonNull final CamView v) {
        if (this.screenshotButton != null) {
            // Example: with the overlay hidden and screenshots supported, the button turns visible
            // but stays disabled until showOverlay runs the fly-in again.
            if (v.canTakeScreenshot()) {
                this.screenshotButton.setEnabled(controlsEnabled);
                this.screenshotButton.setVisibility(View.VISIBLE);
            } else {
                this.screenshotButton.setEnabled(false);
                this.screenshotButton.setVisibility(View.GONE);
            }
        }

        if (v.canPTZ()) {
            final CamView.PTZ p = (CamView.PTZ) v;

            // The view's PTZ listener is handed to camTouchListener, which passes touches to it
            // only while the PTZ toggle is on.
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(p.getPtzListener());
            }

            // Two PTZ layouts. With an ability value of 4 the zoom and preset buttons are shown
            // directly and the PTZ toggle is left as initCamView set it, hidden and disabled. With
            // any other value the toggle is shown and zoom, preset and tour appear only while
            // ptzEnabled is true; for example, with the toggle off only the toggle itself is
            // visible.
            if (p.getPtzAbilities() == 4) {
                if (this.zoomInButton != null) {
                    this.zoomInButton.setVisibility(View.VISIBLE);
                    this.zoomInButton.setEnabled(controlsEnabled);
                }
                if (this.zoomOutButton != null) {
                    this.zoomOutButton.setVisibility(View.VISIBLE);
                    this.zoomOutButton.setEnabled(controlsEnabled);
                }
                if (this.presetButton != null && v.hasPresetPoints()) {
                    this.presetButton.setVisibility(View.VISIBLE);
                    this.presetButton.setEnabled(controlsEnabled);
                }
            } else {
                if (this.zoomInButton != null)
                    this.zoomInButton.setVisibility(View.GONE);
                if (this.zoomOutButton != null)
                    this.zoomOutButton.setVisibility(View.GONE);
                if (this.presetButton != null)
                    this.presetButton.setVisibility(View.GONE);
                if (this.tourButton != null)
                    this.tourButton.setVisibility(View.GONE);
                if (this.ptzToggleButton != null) {
                    this.ptzToggleButton.setEnabled(controlsEnabled);
                    this.ptzToggleButton.setVisibility(View.VISIBLE);
                    // ptzEnabled survives config changes of the same view but is reset to false by
                    // releaseCamView, so after a restart the toggle comes back unchecked.
                    if (this.ptzEnabled) {
                        this.ptzToggleButton.setChecked(true);
                        if (p.canZoom()) {
                            this.zoomInButton.setVisibility(View.VISIBLE);
                            this.zoomOutButton.setVisibility(View.VISIBLE);
                            this.zoomInButton.setEnabled(controlsEnabled);
                            this.zoomOutButton.setEnabled(controlsEnabled);
                        }
                        if (v.hasPresetPoints()) {
                            // The tour button needs stored preset points plus a view that is both
                            // CamView.PresetPoints and CamView.Tours and reports canPTZTour.
                            if (v instanceof CamView.PresetPoints && v instanceof CamView.Tours && v.canPTZTour()) {
                                this.tourButton.setVisibility(View.VISIBLE);
                                this.tourButton.setEnabled(controlsEnabled);
                            }
                            this.presetButton.setVisibility(View.VISIBLE);
                            this.presetButton.setEnabled(controlsEnabled);
                        }
                    } else {
                        this.ptzToggleButton.setChecked(false);
                    }
                }
            }
        } else {
            // Without PTZ the touch listener has nothing to forward to, and the toggle is hidden.
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }
            if (this.ptzToggleButton != null) {
                this.ptzToggleButton.setEnabled(controlsEnabled);
                this.ptzToggleButton.setVisibility(View.GONE);
            }
        }

        if (imageQualityButton != null) {
            if (v.hasQuality()) {
                imageQualityButton.setEnabled(controlsEnabled);
                imageQualityButton.setVisibility(View.VISIBLE);
            } else {
                imageQualityButton.setEnabled(false);
                imageQualityButton.setVisibility(View.GONE);
            }
        }

        if (this.volumeView != null) {
            if (v.hasAudio()) {
                final CamView.Audio audio = (CamView.Audio) v;
                // With an app config, the fragment's muted value wins and is written to the
                // config; without one, the view's own state is adopted. Either way the volume view
                // is collapsed and shown in that state.
                if (this.appConfig != null) {
                    this.appConfig.setMute(this.muted);
                } else {
                    this.muted = audio.isMuted();
                }
                this.volumeView.collapse();
                this.volumeView.setIsMuted(this.muted);
                final float volume = audio.getVolume();
                String.format(Locale.ROOT, "Volume: %.2f", volume);
                // Only a volume between 0 and 1 inclusive is shown as it is. Anything else, for
                // example -1 or 1.5, puts the slider at 1.0.
                if (volume >= 0 && volume <= 1) {
                    this.volumeView.setVolume(volume);
                } else {
                    this.volumeView.setVolume(1.0f);
                    this.volumeView.setVolume(1.0f);
                }
                this.volumeView.setEnabled(controlsEnabled);
            } else {
                this.volumeView.collapse();
                this.volumeView.setEnabled(false);
            }
        }

        // The stream button shows subStream rather than a value read from the view, and that
        // choice is written to the config.
        if (this.streamButton != null) {
            if (v.hasMultipleStreams()) {
                if (this.spacerStream != null)
                    this.spacerStream.setVisibility(View.VISIBLE);
                streamButton.setEnabled(controlsEnabled);
                streamButton.setValueSilently(this.subStream ? 1 : 0);
                streamButton.setVisibility(View.VISIBLE);
                if (this.appConfig != null)
                    appConfig.setSubStream(this.subStream);
            } else {
                if (this.spacerStream != null)
                    this.spacerStream.setVisibility(View.GONE);
                streamButton.setEnabled(false);
                streamButton.setVisibility(View.GONE);
            }
        }

        if (this.infraredButton != null) {
            if (v.hasInfrared()) {
                final CamView.Infrared i = (CamView.Infrared) v;
                // The infrared mode's integer value becomes the button value. For example 2 sets
                // the button to 2, which the infrared result callback maps to the R.string.ir_auto
                // toast. A negative value hides the button as if infrared were unsupported.
                final int m = i.getInfraredMode().getValue();
                if (m >= 0) {
                    infraredButton.setEnabled(controlsEnabled);
                    infraredButton.setValueSilently(m);
                    this.infraredButton.setVisibility(View.VISIBLE);
                } else {
                    this.infraredButton.setEnabled(false);
                    this.infraredButton.setVisibility(View.GONE);
                }
            } else {
                this.infraredButton.setEnabled(false);
                this.infraredButton.setVisibility(View.GONE);
            }

        }

        if (this.aspectButton != null) {
            if (v.canKeepAspectRatio()) {
                final CamView.AspectRatio ratio = (CamView.AspectRatio) v;
                // Here the view's keep-aspect state wins over the field and is written back to
                // appConfig.
                this.keepAspect = ratio.getKeepAspect();
                aspectButton.setEnabled(controlsEnabled);
                aspectButton.setValueSilently(this.keepAspect ? 1 : 0);
                if (this.appConfig != null)
                    appConfig.setKeepAspect(this.keepAspect);
                this.aspectButton.setVisibility(View.VISIBLE);
            } else {
                this.aspectButton.setEnabled(false);
                this.aspectButton.setVisibility(View.GONE);
            }
        }

        if (this.recordButton != null) {
            if (v.canRecord()) {
                final CamView.Recording r = (CamView.Recording) v;
                // The record button shows 1 while the view is recording, so a recording that
                // outlives a config change keeps its button state.
                recordButton.setValueSilently(r.isRecording() ? 1 : 0);
                recordButton.setEnabled(controlsEnabled);
                recordButton.setVisibility(View.VISIBLE);
            } else {
                this.recordButton.setEnabled(false);
                this.recordButton.setVisibility(View.GONE);
            }
        }

        if (this.record15Button != null) {
            // The timed record button's value is left alone here; Record15ChangedListener resets
            // it when its timer ends.
            if (v.canRecord15()) {
                record15Button.setEnabled(controlsEnabled);
                this.record15Button.setVisibility(View.VISIBLE);
            } else {
                this.record15Button.setEnabled(false);
                this.record15Button.setVisibility(View.GONE);
            }
        }

        if (this.speechToggleButton != null) {
            if (v.canTalk()) {
                this.speechToggleButton.setEnabled(controlsEnabled);
                this.speechToggleButton.setVisibility(View.VISIBLE);
            } else {
                this.speechToggleButton.setEnabled(false);
                this.speechToggleButton.setVisibility(View.GONE);
            }
        }

        if (this.motionToggleButton != null) {
            if (v.canOverrideMotionDetection()) {
                final CamView.OverrideMotionDetection e = (CamView.OverrideMotionDetection) v;
                // Motion detection, and mail notification below, show 1 when the view reports them
                // enabled and 0 otherwise.
                motionToggleButton.setValueSilently(e.getMotionDetectionEnabled() ? 1 : 0);
                motionToggleButton.setEnabled(controlsEnabled);
                motionToggleButton.setVisibility(View.VISIBLE);
            } else {
                this.motionToggleButton.setEnabled(false);
                this.motionToggleButton.setVisibility(View.GONE);
            }
        }

        if (this.mailToggleButton != null) {
            if (v.canOverrideMotionNotification()) {
                final CamView.OverrideMotionNotification e = (CamView.OverrideMotionNotification) v;
                mailToggleButton.setValueSilently(e.getMotionNotificationEnabled() ? 1 : 0);
                mailToggleButton.setEnabled(controlsEnabled);
                mailToggleButton.setVisibility(View.VISIBLE);
            } else {
                this.mailToggleButton.setEnabled(false);
                this.mailToggleButton.setVisibility(View.GONE);
            }
        }

        // Icons show the current event state only for views that are CamView.Events and can detect
        // motion; otherwise every icon is hidden.
        if (this.camView instanceof CamView.Events && this.camView.canDetectMotion()) {
            final CamView.Events e = (CamView.Events) this.camView;

            MiscUtil.UpdateVisibility(this.motionDetectionIcon, e.hasMotion());
            MiscUtil.UpdateVisibility(this.audioDetectionIcon, e.hasSound());
            MiscUtil.UpdateVisibility(this.alarmRegionIcon, e.hasAlarmRegion());
            MiscUtil.UpdateVisibility(this.virtualFenceIcon, e.hasVirtualFence());
            MiscUtil.UpdateVisibility(this.alarmDetectionIcon, e.hasAlarm());
            MiscUtil.UpdateVisibility(this.alarmInputIcon, e.isAlarmInputClosed());
            MiscUtil.UpdateVisibility(this.tamperDetectionIcon, e.hasTamper());
            MiscUtil.UpdateVisibility(this.blindDetectionIcon, e.hasVideoBlind());
            MiscUtil.UpdateVisibility(this.videoLostDetectionIcon, e.hasLoss());
            MiscUtil.UpdateVisibility(this.humanDetectionIcon, e.hasHuman());
            MiscUtil.UpdateVisibility(this.vehicleDetectionIcon, e.hasVehicle());
        } else {
            MiscUtil.UpdateVisibility(this.motionDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.audioDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.alarmRegionIcon, false);
            MiscUtil.UpdateVisibility(this.virtualFenceIcon, false);
            MiscUtil.UpdateVisibility(this.alarmDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.alarmInputIcon, false);
            MiscUtil.UpdateVisibility(this.tamperDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.blindDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.videoLostDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.humanDetectionIcon, false);
            MiscUtil.UpdateVisibility(this.vehicleDetectionIcon, false);
        }

        // Siren, lighting, audio playback and overlay are visible when supported and enabled only
        // when supported and controlsEnabled is true.
        MiscUtil.UpdateVisibility(this.sirenButton, v.hasSiren());
        MiscUtil.UpdateEnabled(this.sirenButton, v.hasSiren() && controlsEnabled);
        MiscUtil.UpdateVisibility(this.lightingButton, v.hasLighting());
        MiscUtil.UpdateEnabled(this.lightingButton, v.hasLighting() && controlsEnabled);

        if (this.lightingButton != null && v instanceof CamView.Lighting) {
            // The lighting button takes the light's real state from the view, set through
            // setCheckedSilently as the lighting result callback does.
            this.lightingButton.setCheckedSilently(((CamView.Lighting) v).getLightEnabled());
        }

        MiscUtil.UpdateVisibility(this.audioPlaybackButton, v.hasAudioPlayback());
        MiscUtil.UpdateEnabled(this.audioPlaybackButton, (v.hasAudioPlayback() && controlsEnabled));

        MiscUtil.UpdateVisibility(this.overlayButton, v.hasOverlay());
        MiscUtil.UpdateEnabled(this.overlayButton, (v.hasOverlay() && controlsEnabled));
        // The saved overlay choice is pushed into the view first and then read back, so the field
        // and button show what the view accepted. For example, a saved true that the view does not
        // apply leaves the button at 0.
        if (this.overlayButton != null && v instanceof CamView.Overlay) {
            if (this.appConfig != null) {
                final CamView.Overlay ol = (CamView.Overlay) v;
                ol.setOverlayVisible(this.appConfig.getOverlayVisible());
            }
            this.overlayVisible = ((CamView.Overlay) v).isOverlayVisible();
            overlayButton.setValueSilently(this.overlayVisible ? 1 : 0);
        }
    }

    public final void muteAudio() {
        // Posted through postSafe. After mute, the view's isMuted answer, not the request, is
        // stored in the field and in the config.
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getCamView(fragment) != null && getCamView(fragment).hasAudio()) {
                    ((CamView.Audio) getCamView(fragment)).mute();
                    setMuted(fragment, ((CamView.Audio) getCamView(fragment)).isMuted());
                    if (getAppConfig(fragment) != null) {
                        getAppConfig(fragment).setMute(isMuted(fragment));
                    }
                }
            }
        });
    }

    /**
     * Same flow as muteAudio with unMute; the stored state again comes from isMuted.
     */
    public final void unmuteAudio() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getCamView(fragment) != null && getCamView(fragment).hasAudio()) {
                    ((CamView.Audio) getCamView(fragment)).unMute();
                    setMuted(fragment, ((CamView.Audio) getCamView(fragment)).isMuted());
                    if (getAppConfig(fragment) != null) {
                        getAppConfig(fragment).setMute(isMuted(fragment));
                    }
                }
            }
        });
    }

    /**
     * Posted through postSafe. Values outside 0 to 1 are dropped, and the volume is not written to
     * appConfig.
     */
    public final void setVolume(final float volume) {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getCamView(fragment) != null && getCamView(fragment).hasAudio()) {
                    if (volume >= 0 && volume <= 1) {
                        ((CamView.Audio) getCamView(fragment)).setVolume(volume);
                    }
                }
            }
        });
    }

    /**
     * Picks the direction from the muted field alone, so it relies on muted matching what the
     * volume view shows; initCamView and onConfigChanged set both together.
     */
    public final void toggleMute() {
        if (this.muted) {
            unmuteAudio();
        } else {
            muteAudio();
        }
    }

    /**
     * Gesture listener attached to the CamView. A double tap resets zoom on scalable views, a tap
     * closes popups or toggles the control overlay, and raw touches go to the PTZ listener while
     * PTZ is on. It reaches the fragment only through a WeakReference, and its PTZ listener is set
     * by onConfigChanged and cleared by initCamView and releaseCamView.
     */
    public static class CamTouchListener extends GenericGestureListener implements Disposable {

        public PTZListener ptzListener;
        public WeakReference<IpcCameraFragment> fragmentRef;

        public CamTouchListener(@NonNull final IpcCameraFragment fragment) {
            super(fragment.getContext());
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Disposes on finalization as well; Java gives no promise about when or whether finalize
         * runs, so onDestroyView remains the call that releases it in practice.
         */
        @Override
        public void finalize() throws Throwable {
            this.dispose();
            super.finalize();
        }

        @Nullable
        public final IpcCameraFragment getFragment() {
            if (this.fragmentRef != null)
                return this.fragmentRef.get();
            else
                return null;
        }

        /**
         * Disposes whichever PTZ listener is set at this moment. After releaseCamView none is set,
         * so only a listener installed by onConfigChanged since then is disposed.
         */
        @Override
        public void dispose() {
            if (this.ptzListener != null) {
                this.ptzListener.dispose();
                this.ptzListener = null;
            }
            if (this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }
        }

        @Override
        public void onDoubleTap(@NonNull final View view) {
            IpcCameraFragment fragment = this.getFragment();
            if (fragment != null) {
                CamView c = getCamView(fragment);
                if (c != null) {
                    // Zoom is reset only for views that are scalable and implement
                    // CamView.Scalable.Controllable; other views ignore the double tap.
                    if (c.isScalable()) {
                        if (c instanceof CamView.Scalable.Controllable) {
                            ((CamView.Scalable.Controllable) c).resetZoom();
                        }
                    }
                }
            }
        }

        @Override
        public void onTap(@NonNull final View view) {
            IpcCameraFragment fragment = this.getFragment();
            if (fragment != null) {
                CamView c = getCamView(fragment);
                if (c != null) {
                    // Each tap does one step. With the volume popup open the first tap collapses
                    // it; with the quality popup showing the next tap swaps it back for the volume
                    // view; only then does a tap post HideOverlayEvent or ShowOverlayEvent, chosen
                    // by controlsEnabled.
                    if (!getVolumeView(fragment).isCollapsed()) {
                        getVolumeView(fragment).collapse();
                    } else {
                        if (getQualityView(fragment).isShown()) {
                            getQualityView(fragment).setVisibility(View.GONE);
                            getVolumeView(fragment).setVisibility(View.VISIBLE);
                        } else {
                            if (areControlsEnabled(fragment)) {
                                EventBus.getDefault().post(new HideOverlayEvent());
                            } else {
                                EventBus.getDefault().post(new ShowOverlayEvent());
                            }
                        }
                    }
                }
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(@NonNull final View view,
                               @NonNull final MotionEvent event) {
            IpcCameraFragment fragment = this.getFragment();
            if (fragment != null) {
                // Touches go both to the PTZ listener and to the base class's gesture detection,
                // so taps are still recognised while PTZ steering is active.
                if (isPtzEnabled(fragment) && this.ptzListener != null) {
                    this.ptzListener.onTouch(view, event);
                }
            }

            return super.onTouch(view, event);
        }

        public PTZListener getPtzListener() {
            return this.ptzListener;
        }

        public void setPtzListener(@Nullable final PTZListener ptzListener) {
            this.ptzListener = ptzListener;
        }
    }

    /**
     * Bridges the volume popup to the fragment. Volume changes go through setVolume. A mute change
     * ignores the reported isMuted and toggles the fragment's state instead.
     */
    public static class VolumeChangeListener extends WeakOnVolumeChangedListener<IpcCameraFragment> {

        public VolumeChangeListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onVolumeChanged(final float volume, final IpcCameraFragment fragment) {
            if (fragment != null) {
                applyVolume(fragment, volume);
            }
        }

        @Override
        public void onMuteChanged(final boolean isMuted, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null)
                applyMuteState(fragment);
        }
    }

    public static class QualityChangeListener extends WeakOnQualityChangedListener<IpcCameraFragment> {

        public QualityChangeListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onQualityChanged(final ImageQuality quality, @Nullable final IpcCameraFragment fragment) {
            // The quality is saved to appConfig first, then applied to the view through
            // EnsureUiThread, and only when the view still reports hasQuality.
            if (fragment != null) {
                if (getAppConfig(fragment) != null) {
                    getAppConfig(fragment).setImageQuality(quality);
                }
                ApplicationContextProvider.EnsureUiThread(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        if (getCamView(fragment) != null) {
                            if (getCamView(fragment).hasQuality()) {
                                ((CamView.Quality) getCamView(fragment)).setQuality(quality);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the preset dialog and turns its result into goto, set or delete calls on the view.
     */
    public static class GotoPresetClickListener extends WeakOnClickListener<IpcCameraFragment> {
        /**
         * Accepts a non-null preset point whose isEmpty is true.
         */
        public static final Predicate<CamView.PresetPoint> emptyPointPredicate = p -> {
            return p != null && p.isEmpty();
        };

        public GotoPresetClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                if (getCamView(fragment) instanceof CamView.PresetPoints) {
                    final PresetPointList available = ((CamView.PresetPoints) getCamView(fragment)).getAvailablePresetPoints(), presets = ((CamView.PresetPoints) getCamView(fragment)).getPresetPoints();
                    // Both lists come from the same view, and the dialog opens only when both are
                    // non-null.
                    if (available != null && presets != null) {
                        // The first stored point the predicate accepts goes to the dialog together
                        // with the available presets.
                        CamView.PresetPoint ppt = CollectionsUtil.First(CollectionsUtil.GetReadOnlyList(presets.toArray()), emptyPointPredicate);
                        PresetPointDialog.showDialog(fragment.getActivity(), available, ppt, new PresetDialogResultListener(fragment));
                    }
                }
            }
        }

        public static void gotoPresetFromDialog(final IpcCameraFragment fragment,
                                                final CamView.PresetPoint ppp) {
            gotoPreset(fragment, ppp);
        }

        public static void setPresetFromDialog(final IpcCameraFragment fragment,
                                               final CamView.PresetPoint ppp) {
            addPreset(fragment, ppp);
        }

        public static void deletePresetFromDialog(final IpcCameraFragment fragment,
                                                  final CamView.PresetPoint ppp) {
            removePreset(fragment, ppp);
        }

        public static class PresetDialogResultListener extends WeakOnDialogFinishedListener<IpcCameraFragment> {
            public PresetDialogResultListener(final IpcCameraFragment fragment) {
                super(fragment);
            }

            @Override
            public void onDialogFinished(@NonNull final IpcCameraFragment fragment, @NonNull final Dialog d, final boolean result, @Nullable final Object obj) {
                // Only a positive result carrying one of the three result types does anything; a
                // negative result or any other object is ignored.
                if (result) {
                    if (obj instanceof PresetPointDialog.PresetPointDialogResult) {
                        if (obj instanceof PresetPointDialog.PresetPointDialogResultGoto) {
                            gotoPresetFromDialog(fragment, ((PresetPointDialog.PresetPointDialogResultGoto) obj).getPoint());
                        } else if (obj instanceof PresetPointDialog.PresetPointDialogResultSet) {
                            setPresetFromDialog(fragment, ((PresetPointDialog.PresetPointDialogResultSet) obj).getPoint());
                        } else if (obj instanceof PresetPointDialog.PresetPointDialogResultDelete) {
                            deletePresetFromDialog(fragment, ((PresetPointDialog.PresetPointDialogResultDelete) obj).getPoint());
                        }
                    }
                }
            }
        }

        /**
         * These helpers do nothing when the fragment or point is null or the view is no longer a
         * CamView.PresetPoints.
         */
        public static void removePreset(final IpcCameraFragment fragment,
                                        final CamView.PresetPoint e) {
            if (fragment != null) {
                if (e != null) {
                    if (getCamView(fragment) instanceof CamView.PresetPoints) {
                        ((CamView.PresetPoints) getCamView(fragment)).removePresetPoint(e);
                    }
                }
            }
        }

        public static void gotoPreset(final IpcCameraFragment fragment,
                                      final CamView.PresetPoint e) {
            if (fragment != null) {
                if (e != null) {
                    if (getCamView(fragment) instanceof CamView.PresetPoints) {
                        ((CamView.PresetPoints) getCamView(fragment)).gotoPresetPoint(e);
                    }
                }
            }
        }

        public static void addPreset(final IpcCameraFragment fragment,
                                     final CamView.PresetPoint e) {
            if (fragment != null) {
                if (e != null) {
                    if (getCamView(fragment) instanceof CamView.PresetPoints) {
                        ((CamView.PresetPoints) getCamView(fragment)).addPresetPoint(e);
                    }
                }
            }
        }
    }

    /**
     * Turns the motion-detection spinning button into an asynchronous request. The button stays
     * disabled until the result arrives, and the callback carries the old value so a failure can
     * put the button back.
     */
    public static class ToggleMotionChangeListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public ToggleMotionChangeListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        public static class ToggleMotionResultCallback extends DisposableCallback<IpcCameraFragment>
                implements CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback {
            /**
             * Receives oldValue from onSelectionChanged, the value before the change. Example:
             * switching from 0 to 1 stores 0; on success 0 selects the motion_detection_enabled
             * toast, on failure the button goes back to 0.
             */
            public final int requestedValue;

            public ToggleMotionResultCallback(IpcCameraFragment fragment, final int requestedValue) {
                super(fragment);
                this.requestedValue = requestedValue;
            }

            public final void onSuccess() {
                IpcCameraFragment fragment = getReference();
                if (fragment != null) {
                    fragment.showToast(this.requestedValue == 0 ? R.string.motion_detection_enabled : R.string.motion_detection_disabled);
                    // Re-enabled only if controlsEnabled is still true, so a result arriving after
                    // the overlay was hidden leaves the button disabled.
                    getMotionToggleButton(fragment).setEnabled(areControlsEnabled(fragment));
                }
            }

            public final void onFailure() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                IpcCameraFragment fragment = getReference();
                if (fragment != null) {
                    getMotionToggleButton(fragment).setValueSilently(this.requestedValue);
                    getMotionToggleButton(fragment).setEnabled(areControlsEnabled(fragment));
                }
            }

            @Override
            public void onResult(final boolean result) {
                // Both outcomes are posted with postSafe before the views are touched; when
                // getReference returns null the result is dropped.
                IpcCameraFragment fragment = getReference();
                if (fragment != null) {
                    if (result) {
                        fragment.postSafe(this::onSuccess);
                    } else {
                        fragment.postSafe(this::onFailure);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {
            // Disabled first so a second change cannot be sent while the first request is pending.
            getMotionToggleButton(fragment).setEnabled(false);
            final CamView.OverrideMotionDetection e = (CamView.OverrideMotionDetection) getCamView(fragment);
            if (e != null) {
                final ToggleMotionResultCallback c = new ToggleMotionResultCallback(fragment, oldValue);
                // newValue 1 asks for detection on and any other value for off. Without a view an
                // error toast is shown and the button is enabled again without consulting
                // controlsEnabled.
                e.setMotionDetectionEnabled(newValue == 1, c);
            } else {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                getMotionToggleButton(fragment).setEnabled(true);
            }
        }
    }

    /**
     * Same flow as the motion toggle, for mail notification. Without a view no request is sent, no
     * toast appears and the button stays disabled.
     */
    public static class NotificationChangeClickListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public NotificationChangeClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        public static class ToggleNotificationResultCallback extends DisposableCallback<IpcCameraFragment>
                implements CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback {
            /**
             * As in the motion callback, this is the value before the change: 0 picks the
             * mail_notification_enabled toast on success and is restored on failure.
             */
            public final int requestedValue;

            public ToggleNotificationResultCallback(IpcCameraFragment fragment, final int requestedValue) {
                super(fragment);
                this.requestedValue = requestedValue;
            }

            public final void onSuccess() {
                IpcCameraFragment fragment = this.getReference();
                if (fragment != null) {
                    fragment.showToast(this.requestedValue == 0 ? R.string.mail_notification_enabled : R.string.mail_notification_disabled);
                    getMailToggleButton(fragment).setEnabled(areControlsEnabled(fragment));
                }
            }

            public final void onFailure() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                IpcCameraFragment fragment = this.getReference();
                if (fragment != null) {
                    getMailToggleButton(fragment).setValueSilently(this.requestedValue);
                    getMailToggleButton(fragment).setEnabled(areControlsEnabled(fragment));
                }
            }

            @Override
            public void onResult(final boolean result) {
                IpcCameraFragment fragment = this.getReference();
                if (fragment != null) {
                    if (result) {
                        fragment.postSafe(this::onSuccess);
                    } else {
                        fragment.postSafe(this::onFailure);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {
            getMailToggleButton(fragment).setEnabled(false);
            final CamView.OverrideMotionNotification e = (CamView.OverrideMotionNotification) getCamView(fragment);
            if (e != null) {
                final ToggleNotificationResultCallback c = new ToggleNotificationResultCallback(fragment, oldValue);
                e.setMotionNotificationEnabled(newValue == 1, c);
            }
        }
    }

    /**
     * Sends the chosen infrared mode to the view and keeps the old value for the failure path.
     */
    public static class InfraredClickListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public InfraredClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        public static class ToggleInfraredResultCallback extends DisposableCallback<IpcCameraFragment>
                implements CamView.Infrared.InfraredResultCallback {
            public final int previousValue;

            public ToggleInfraredResultCallback(IpcCameraFragment fragment, final int previousValue) {
                super(fragment);
                this.previousValue = previousValue;
            }

            public final void onFailure() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                IpcCameraFragment fragment = this.getReference();
                if (fragment != null) {
                    getInfraredButton(fragment).setValueSilently(this.previousValue);
                    getInfraredButton(fragment).setEnabled(areControlsEnabled(fragment));
                }
            }

            public final void onSuccess() {
                IpcCameraFragment fragment = this.getReference();
                if (fragment != null) {
                    // On success the toast follows the button's current value: 0 picks
                    // ir_deactivated, 1 ir_activated and 2 ir_auto; any other value shows no
                    // toast.
                    final int mode = getInfraredButton(fragment).getValue();
                    if (mode == 0) {
                        showIrDeactivatedToast(fragment, R.string.ir_deactivated);
                    } else if (mode == 1) {
                        showIrActivatedToast(fragment, R.string.ir_activated);
                    } else if (mode == 2) {
                        showIrAutoToast(fragment, R.string.ir_auto);
                    }
                    getInfraredButton(fragment).setEnabled(areControlsEnabled(fragment));
                }
            }

            @Override
            public void onResult(final boolean result) {
                IpcCameraFragment fragment = this.getReference();
                if (fragment != null) {
                    if (result) {
                        fragment.postSafe(this::onSuccess);
                    } else {
                        fragment.postSafe(this::onFailure);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {
            // When the view is missing or has no infrared, the user's new value stays on the
            // button and no request is sent.
            if (getCamView(fragment) != null && getCamView(fragment).hasInfrared()) {
                getInfraredButton(fragment).setEnabled(false);
                final CamView.Infrared infrared = (CamView.Infrared) getCamView(fragment);
                if (infrared != null) {
                    // InfraredMode.FromInteger turns the button value into the mode. The button
                    // stays disabled until the callback posts its result.
                    infrared.setInfraredMode(InfraredMode.FromInteger(newValue),
                            new ToggleInfraredResultCallback(fragment, oldValue));
                }
            }
        }
    }

    public static class StreamChangedListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public StreamChangedListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {
            // The choice is written to appConfig before the restart because initCamView reloads
            // subStream from appConfig whenever one is present; skipping that write would reopen
            // the old stream.
            setSubStream(fragment, newValue == 1);
            if (getAppConfig(fragment) != null) {
                getAppConfig(fragment).setSubStream(isSubStream(fragment));
            }
            // The old view is released right away, while the new one is built in a posted runnable
            // after this handler returns.
            releaseCamViewOf(fragment);
            // restart the stream with the selected stream type
            fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                @Override
                public void run(@NonNull final IpcCameraFragment fragment) {
                    initCamViewOf(fragment);
                }
            });
        }
    }

    /**
     * Applies the PTZ toggle to the zoom, preset and tour buttons; nothing happens without a view.
     */
    public static class PtzClickListener extends WeakOnCheckedChangeListener<IpcCameraFragment> {

        public PtzClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton btn,
                                     final boolean selected,
                                     @Nullable final IpcCameraFragment fragment) {
            if (fragment != null && getCamView(fragment) != null) {
                // Set before anything else because every check below reads it back through
                // isPtzEnabled.
                setPtzEnabled(fragment, selected);
                if (getCamView(fragment).canPTZ()) {
                    final CamView.PTZ p = (CamView.PTZ) getCamView(fragment);
                    int tourVisibility = View.VISIBLE;
                    int presetVisibility = View.GONE;
                    // Zoom buttons follow the toggle only when the view can zoom; otherwise they
                    // keep their current visibility.
                    if (p != null && p.canZoom()) {
                        final int zoomVisibility = isPtzEnabled(fragment) ? View.VISIBLE : View.GONE;
                        if (getZoomInButton(fragment) != null) {
                            getZoomInButton(fragment).setVisibility(zoomVisibility);
                            getZoomInButton(fragment).setEnabled(areControlsEnabled(fragment));
                        }
                        if (getZoomOutButton(fragment) != null) {
                            getZoomOutButton(fragment).setVisibility(zoomVisibility);
                            getZoomOutButton(fragment).setEnabled(areControlsEnabled(fragment));
                        }
                    }
                    // The preset button needs the toggle and stored preset points; the tour button
                    // needs the toggle, a view that is PresetPoints and Tours, and canPTZTour, but
                    // no stored points. Example: toggle on, no preset points, tour support gives
                    // presets hidden and tour shown.
                    if (getCamView(fragment) instanceof CamView.PresetPoints) {
                        if (isPtzEnabled(fragment) && getCamView(fragment).hasPresetPoints()) {
                            presetVisibility = View.VISIBLE;
                        } else {
                            presetVisibility = View.GONE;
                        }
                        if (getCamView(fragment) instanceof CamView.Tours && getCamView(fragment).canPTZTour()) {
                            if (!isPtzEnabled(fragment)) {
                                tourVisibility = View.GONE;
                            }
                        } else {
                            tourVisibility = View.GONE;
                        }
                    } else {
                        tourVisibility = View.GONE;
                    }
                    if (getPresetButton(fragment) != null) {
                        getPresetButton(fragment).setVisibility(presetVisibility);
                        getPresetButton(fragment).setEnabled(areControlsEnabled(fragment));
                    }
                    if (getTourButton(fragment) != null) {
                        getTourButton(fragment).setEnabled(areControlsEnabled(fragment));
                        getTourButton(fragment).setVisibility(tourVisibility);
                    }
                    // while PTZ is active, touch movement steers the camera instead of the view
                    if (getCamView(fragment) != null && getCamView(fragment).isScalable()
                            && getCamView(fragment) instanceof CamView.Scalable.Translatable) {
                        ((CamView.Scalable.Translatable) getCamView(fragment)).setMovementEnabled(!isPtzEnabled(fragment));
                    }
                }
            }
        }
    }

    /**
     * Toggles the camera's light. The checked value from the button is ignored: run reads the
     * light's current state, asks for the opposite and checks the button ahead of the answer. A
     * new toggle disposes the previous callback, which cancels it, so an older wait loop stops and
     * no longer updates the button.
     */
    public static class ToggleLightingClickListener extends WeakOnCheckedChangeListener<IpcCameraFragment> implements Runnable {
        public LightingResultCallback lightingCallback;

        /**
         * Cancels any pending callback, so its loop ends and it leaves the button alone once this
         * listener is disposed.
         */
        @Override
        public void dispose() {
            if (this.lightingCallback != null) {
                this.lightingCallback.dispose();
                this.lightingCallback = null;
            }
            super.dispose();
        }

        public ToggleLightingClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton btn,
                                     final boolean selected,
                                     @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                if (getCamView(fragment) != null && getCamView(fragment).hasLighting()) {
                    // The request is handed to Async.Start instead of being sent from the click
                    // itself; run() then reads the state and sends it.
                    Async.Start(this, false);
                }
            }
        }

        @Override
        public void run() {
            if (this.lightingCallback != null) {
                this.lightingCallback.dispose();
                this.lightingCallback = null;
            }
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                if (getCamView(fragment) != null && getCamView(fragment).hasLighting()) {
                    final CamView.Lighting lighting = (CamView.Lighting) getCamView(fragment);
                    final boolean isOn = lighting.getLightEnabled();
                    // Example: light off, so isOn is false; the button is checked now and
                    // setLightEnabled(true) goes out with a callback whose targetState is true.
                    setLightingButtonChecked(fragment, !isOn);
                    if (isOn) {
                        this.lightingCallback = new LightingResultCallback(fragment, false);
                        lighting.setLightEnabled(false, this.lightingCallback);
                    } else {
                        this.lightingCallback = new LightingResultCallback(fragment, true);
                        lighting.setLightEnabled(true, this.lightingCallback);
                    }
                }
            }
        }

        public static void setLightingButtonChecked(final IpcCameraFragment fragment, final boolean target) {
            if (fragment != null) {
                // Button changes are posted with postSafe and applied with setCheckedSilently.
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        getLightingButton(fragment).setCheckedSilently(target);
                    }
                });
            }
        }

        public static void updateLightingButton(final IpcCameraFragment fragment, final boolean buttonChecked) {
            setLightingButtonChecked(fragment, buttonChecked);
        }

        /**
         * Follows one light request. On success it shows the light's real state and, when the
         * light is on, waits until the light or the screen changes; on failure it shows the state
         * from before the request. Cancelling stops both the wait and any later button update.
         */
        public static class LightingResultCallback extends DisposableCallback<IpcCameraFragment>
                implements CamView.Lighting.LightingResultCallback, ICancelable {

            public boolean cancelled;
            public final boolean targetState;

            public LightingResultCallback(final IpcCameraFragment fragment, final boolean targetState) {
                super(fragment);
                this.targetState = targetState;
            }

            @Override
            public void dispose() {
                cancel();
                super.dispose();
            }

            @Override
            public void onResult(boolean result) {
                final IpcCameraFragment fragment = this.getReference();
                // Success counts only while the callback has not been cancelled. The button then
                // shows getLightEnabled read back from the view, not targetState.
                if (result && !this.cancelled) {
                    if (fragment != null) {
                        if (getCamView(fragment) != null) {
                            if (getCamView(fragment).hasLighting()) {
                                final CamView.Lighting lighting = (CamView.Lighting) getCamView(fragment);
                                final boolean on = lighting.getLightEnabled();
                                updateLightingButton(fragment, on);
                                if (on && !this.cancelled) {
                                    // When the light is on, this call blocks its thread. It polls
                                    // every 100 ms while all of these hold: the fragment is added,
                                    // the camera is a CamView.Lighting and still playing, the
                                    // callback is not cancelled, and the light still equals
                                    // targetState. When any of them stops holding, the button is
                                    // unchecked unless the callback was cancelled in the meantime.
                                    while (fragment.isAdded() && getCamView(fragment) instanceof CamView.Lighting && !this.cancelled && getCamView(fragment).isPlaying() && this.targetState == ((CamView.Lighting) getCamView(fragment)).getLightEnabled()) {
                                        SystemClock.sleep(100);
                                    }
                                    if (!this.cancelled) {
                                        updateLightingButton(fragment, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A failure reverts the button to the opposite of targetState; for example, a
                    // failed switch-on with targetState true leaves it unchecked.
                    if (fragment != null && !this.cancelled)
                        updateLightingButton(fragment, !this.targetState);
                }
            }

            @Override
            public void cancel() {
                // Only sets a flag. The wait loop and the button updates check it, so cancel takes
                // effect at their next check.
                this.cancelled = true;
            }
        }
    }

    /**
     * Lets the user pick one of the view's audio files in a dialog and plays the chosen one.
     */
    public static class PlayAudioFileClickListener extends WeakOnClickListener<IpcCameraFragment> {

        public PlayAudioFileClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        public static class DialogResultListener extends SelfDisposingWeakRunnable<IpcCameraFragment>
                implements OnDialogFinishedListener {

            /**
             * Set by onDialogFinished from the dialog's result object. It stays null when the
             * dialog returned no AudioFilesDialogResult, and run then plays nothing.
             */
            public CamView.AudioFile selectedAudioFile;

            public DialogResultListener(final IpcCameraFragment fragment) {
                super(fragment);
            }

            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                // The view is checked again when run executes, since it may have been replaced
                // between the click and the dialog's end.
                if (getCamView(fragment) != null && getCamView(fragment).hasAudioPlayback()) {
                    if (this.selectedAudioFile != null) {
                        ((CamView.AudioPlayback) getCamView(fragment)).startAudioFile(this.selectedAudioFile);
                    }
                }
            }

            @Override
            public void onDialogFinished(@NonNull final Dialog d, final boolean res, @Nullable final Object obj) {
                if (obj instanceof AudioFilesDialog.AudioFilesDialogResult) {
                    // The res flag is not checked: Async.Start is called for every finish, and
                    // only the presence of a selected file decides whether anything plays.
                    this.selectedAudioFile = ((AudioFilesDialog.AudioFilesDialogResult) obj).getAudioFile();
                }
                Async.Start(this);
            }
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                if (getCamView(fragment) != null && getCamView(fragment).hasAudioPlayback()) {
                    final ReadOnlyCollection files = ((CamView.AudioPlayback) getCamView(fragment)).getAudioFiles();
                    // The dialog opens only when the view returns a non-null file collection.
                    if (files != null) {
                        AudioFilesDialog.showDialog(fragment.getActivity(), files, new DialogResultListener(fragment));
                    }
                }
            }
        }
    }

    /**
     * Mirrors the lighting listener for the siren: run reads isSirenBelling, checks the button for
     * the opposite state, and sends stopSiren or startSiren. Each new request disposes, and so
     * cancels, the previous callback.
     */
    public static class PlayAlarmClickListener extends WeakOnCheckedChangeListener<IpcCameraFragment> implements Runnable {
        public SirenResultCallback sirenCallback;

        @Override
        public void dispose() {
            if (this.sirenCallback != null) {
                this.sirenCallback.dispose();
                this.sirenCallback = null;
            }
            super.dispose();
        }

        public PlayAlarmClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton btn,
                                     final boolean selected,
                                     @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                if (getCamView(fragment) != null && getCamView(fragment).hasSiren()) {
                    Async.Start(this, false);
                }
            }
        }

        @Override
        public void run() {
            if (this.sirenCallback != null) {
                this.sirenCallback.dispose();
                this.sirenCallback = null;
            }
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                if (getCamView(fragment) != null && getCamView(fragment).hasSiren()) {
                    final CamView.Siren siren = (CamView.Siren) getCamView(fragment);
                    final boolean isSirenBelling = siren.isSirenBelling();
                    setSirenButtonChecked(fragment, !isSirenBelling);
                    if (isSirenBelling) {
                        this.sirenCallback = new SirenResultCallback(fragment, false);
                        siren.stopSiren(this.sirenCallback);
                    } else {
                        this.sirenCallback = new SirenResultCallback(fragment, true);
                        // The siren is started with the parameters the view itself returns from
                        // getSirenParameters.
                        siren.startSiren(siren.getSirenParameters(), this.sirenCallback);
                    }
                }
            }
        }

        public static void setSirenButtonChecked(final IpcCameraFragment fragment, final boolean target) {
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        getSirenButton(fragment).setCheckedSilently(target);
                    }
                });
            }
        }

        public static void updateSirenButton(final IpcCameraFragment fragment, final boolean buttonChecked) {
            setSirenButtonChecked(fragment, buttonChecked);
        }

        /**
         * Same flow as the lighting callback. On success the button shows isSirenBelling, and
         * while the siren rings the thread polls every 100 ms until the fragment is detached, the
         * view changes or stops playing, the callback is cancelled, or the siren leaves
         * targetState; the button is then unchecked unless cancelled.
         */
        public static class SirenResultCallback extends DisposableCallback<IpcCameraFragment>
                implements CamView.Siren.SirenResultCallback, ICancelable {

            public boolean cancelled;
            public final boolean targetState;

            public SirenResultCallback(final IpcCameraFragment fragment, final boolean targetState) {
                super(fragment);
                this.targetState = targetState;
            }

            @Override
            public void dispose() {
                cancel();
                super.dispose();
            }

            @Override
            public void onResult(boolean result) {
                final IpcCameraFragment fragment = this.getReference();
                if (result && !this.cancelled) {
                    if (fragment != null) {
                        if (getCamView(fragment) != null) {
                            if (getCamView(fragment).hasSiren()) {
                                final CamView.Siren siren = (CamView.Siren) getCamView(fragment);
                                final boolean on = siren.isSirenBelling();
                                updateSirenButton(fragment, on);
                                if (on && !this.cancelled) {
                                    while (fragment.isAdded() && getCamView(fragment) instanceof CamView.Siren && !this.cancelled && getCamView(fragment).isPlaying() && this.targetState == ((CamView.Siren) getCamView(fragment)).isSirenBelling()) {
                                        SystemClock.sleep(100);
                                    }
                                    if (!this.cancelled) {
                                        updateSirenButton(fragment, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A failure puts the button back to the opposite of targetState, the state
                    // before the request.
                    if (fragment != null && !this.cancelled)
                        updateSirenButton(fragment, !this.targetState);
                }
            }

            @Override
            public void cancel() {
                this.cancelled = true;
            }
        }
    }

    /**
     * Receives event state changes from a CamView.Events view and shows each matching icon while
     * its flag is true. Every update is posted through postSafe before the icon is touched.
     */
    public static class MotionDetectionListener extends DisposableCallback<IpcCameraFragment> implements CamView.Events.EventsListener {
        public MotionDetectionListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onMotionChanged(final boolean motion) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getMotionDetectionIcon(fragment), motion);
                    }
                });
            }
        }

        @Override
        public void onAudioChanged(final boolean audio) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getAudioDetectionIcon(fragment), audio);
                    }
                });
            }
        }

        @Override
        public void onAlarmRegionChanged(final boolean alarmRegion) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getAlarmRegionIcon(fragment), alarmRegion);
                    }
                });
            }
        }

        @Override
        public void onVirtualFenceChanged(final boolean virtualFence) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getVirtualFenceIcon(fragment), virtualFence);
                    }
                });
            }
        }

        @Override
        public void onSceneChangeChanged(final boolean sceneChange) {
            // No icon shows a scene change on this screen.
        }

        @Override
        public void onAlarmChanged(final boolean alarm) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getAlarmDetectionIcon(fragment), alarm);
                    }
                });
            }
        }

        @Override
        public void onAlarmInputChanged(final boolean alarmInput) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getAlarmInputIcon(fragment), alarmInput);
                    }
                });
            }
        }

        @Override
        public void onTamperChanged(final boolean tamper) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getTamperDetectionIcon(fragment), tamper);
                    }
                });
            }
        }

        @Override
        public void onVideoBlindChanged(final boolean videoBlind) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getBlindDetectionIcon(fragment), videoBlind);
                    }
                });
            }
        }

        @Override
        public void onLossChanged(final boolean loss) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getVideoLostDetectionIcon(fragment), loss);
                    }
                });
            }
        }

        @Override
        public void onHumanChanged(final boolean human) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getHumanDetectionIcon(fragment), human);
                    }
                });
            }
        }

        @Override
        public void onVehicleChanged(final boolean vehicle) {
            final IpcCameraFragment fragment = this.getReference();
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        MiscUtil.UpdateVisibility(getVehicleDetectionIcon(fragment), vehicle);
                    }
                });
            }
        }
    }

    /**
     * Starts or stops two-way speech. Turning it on asks for the record-audio permission; turning
     * it off needs none.
     */
    public static class ToggleSpeechListener extends WeakOnCheckedChangeListener<IpcCameraFragment> {

        public ToggleSpeechListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton btn,
                                     final boolean selected,
                                     @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                // allow is true when turning off, or when RequestPermissionsWithDialog returns
                // true. A false result while turning on unchecks the button again and starts
                // nothing.
                boolean allow = !selected || AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.RECORD_AUDIO", R.string.permission_record_audio, AppPermissions.RECORD_AUDIO_PERMISSION);
                if (allow) {
                    CamView.Speaking p = (CamView.Speaking) getCamView(fragment);
                    if (p != null) {
                        if (selected) {
                            // Speech starts only when the view is not already speaking. The
                            // push-to-talk button appears for CamView.Speaking.PPT views, and
                            // handlePressedEvents then drives push-to-talk from it.
                            if (!p.getIsSpeaking()) {
                                p.startSpeech();
                                if (p instanceof CamView.Speaking.PPT) {
                                    if (getPttButton(fragment) != null) {
                                        getPttButton(fragment).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            // Stopping hides the push-to-talk button whatever the view type.
                            p.stopSpeech();
                            if (getPttButton(fragment) != null) {
                                getPttButton(fragment).setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (getSpeechToggleButton(fragment) != null) {
                        getSpeechToggleButton(fragment).setCheckedSilently(false);
                    }
                }
            }
        }
    }

    public static class RecordChangedListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public RecordChangedListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {

            // The storage permission request is the left side of ||, so it runs even when the
            // button is turned off; only a false result while turning on reverts the button.
            boolean allow = AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION) || newValue != 1;
            if (allow) {
                final CamView.Recording r = (CamView.Recording) getCamView(fragment);
                if (r != null) {
                    // The action follows isRecording, not newValue. A recording view is stopped
                    // and its last file name is toasted if known; anything else starts recording.
                    boolean b = r.isRecording();
                    if (b) {
                        r.stopRecord();
                        showStopRecToast(fragment, R.string.stop_rec);
                        final String fn = r.getLastFilename();
                        if (fn != null)
                            fragment.showToast(Strings.Get(R.string.record_saved, fn));
                    } else {
                        r.startRecord();
                        showStartRecToast(fragment, R.string.start_rec);
                    }
                }
            } else {
                if (getRecordButton(fragment) != null) {
                    getRecordButton(fragment).setValueSilently(oldValue);
                }
            }
        }
    }

    public static class Record15ChangedListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public Record15ChangedListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {

            // Starts a timed recording of the view's own duration, with the same permission rule
            // as the record button.
            boolean allow = AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION) || newValue != 1;
            if (allow) {
                final CamView.Recording15 recording = (CamView.Recording15) getCamView(fragment);
                if (recording != null) {
                    if (getRecord15Button(fragment) != null) {
                        getRecord15Button(fragment).setEnabledSilently(false);
                        // Example: a duration of 15 gives a 15000 ms delay, after which the button
                        // returns to 0, is enabled again and a stop toast appears. A duration of 0
                        // or less resets the button at once and shows a failure toast.
                        int duration = recording.getRecordDuration();
                        if (duration > 0) {
                            fragment.showToastShort(Strings.Get(R.string.start_rec_15, duration));
                            recording.invokeRecord();
                            if (ApplicationContextProvider.IsDebugable()) {
                                getLogTag();
                                "Invoked recording for ".concat(String.valueOf(duration)).concat(" sec.");
                            }
                            fragment.postSafeDelayed(new WeakRunnable<IpcCameraFragment>(fragment) {
                                @Override
                                public void run(@NonNull final IpcCameraFragment fragment) {
                                    if (getRecord15Button(fragment) != null) {
                                        getRecord15Button(fragment).setValueSilently(0);
                                        getRecord15Button(fragment).setEnabledSilently(true);
                                    }
                                    fragment.showToastShort(Strings.Get(R.string.stop_rec_15, duration));
                                }
                            }, duration * 1000);
                        } else {
                            getRecord15Button(fragment).setValueSilently(0);
                            getRecord15Button(fragment).setEnabledSilently(true);
                            showFailToast(fragment, R.string.fail);
                        }
                    }
                }
            } else {
                if (getRecord15Button(fragment) != null) {
                    getRecord15Button(fragment).setValueSilently(oldValue);
                }
            }

        }
    }

    public static class OverlayChangedListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public OverlayChangedListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {

            // Shows or hides the CamView's own overlay. The field follows the view's immediate
            // answer.
            if (getCamView(fragment) instanceof CamView.Overlay) {
                final CamView.Overlay o = (CamView.Overlay) getCamView(fragment);
                o.setOverlayVisible(newValue == 1);
                setOverlayVisible(fragment, o.isOverlayVisible());
                // 100 ms later the view is read again; field and button are corrected if they
                // differ, and only that later value is stored in appConfig and announced by toast.
                fragment.postSafeDelayed(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        final CamView.Overlay o2 = (CamView.Overlay) getCamView(fragment);
                        if (o2 != null) {
                            final boolean val = o2.isOverlayVisible();
                            if (isOverlayVisible(fragment) != val) {
                                setOverlayVisible(fragment, val);
                                if (getOverlayButton(fragment) != null) {
                                    getOverlayButton(fragment).setValueSilently(val ? 1 : 0);
                                }
                            }
                            if (getAppConfig(fragment) != null) {
                                getAppConfig(fragment).setOverlayVisible(val);
                            }
                            if (val) {
                                showOverlayOnToast(fragment, R.string.overlay_on);
                            } else {
                                showOverlayOffToast(fragment, R.string.overlay_off);
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    public static class AspectChangeClickListener extends WeakOnSelectionChangedListener<IpcCameraFragment> {

        public AspectChangeClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull final IpcCameraFragment fragment,
                                       final int oldValue,
                                       final int newValue) {

            // Switches between keeping the aspect ratio (1) and filling the screen (0). The field
            // and config follow the view's immediate answer.
            if (getCamView(fragment) != null && getCamView(fragment).canKeepAspectRatio()) {
                final CamView.AspectRatio r;
                r = ((CamView.AspectRatio) getCamView(fragment));
                // forceLayout marks the view so its next layout pass measures it again with the
                // new setting.
                r.setKeepAspect(newValue == 1);
                ((View) getCamView(fragment)).forceLayout();
                setKeepAspect(fragment, r.getKeepAspect());
                if (getAppConfig(fragment) != null) {
                    getAppConfig(fragment).setKeepAspect(isKeepAspect(fragment));
                }
                // 100 ms later a second reading corrects the field, config and button if they
                // differ, and the toast reports that later value.
                fragment.postSafeDelayed(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        final CamView.AspectRatio r;
                        r = (CamView.AspectRatio) getCamView(fragment);
                        if (r != null) {
                            final boolean val = r.getKeepAspect();
                            if (isKeepAspect(fragment) != val) {
                                setKeepAspect(fragment, val);
                                if (getAppConfig(fragment) != null) {
                                    getAppConfig(fragment).setKeepAspect(isKeepAspect(fragment));
                                }
                                if (getAspectButton(fragment) != null) {
                                    getAspectButton(fragment).setValueSilently(val ? 1 : 0);
                                }
                            }
                            if (val) {
                                showKeepAspectToast(fragment, R.string.keepAspect);
                            } else {
                                showFitScreenToast(fragment, R.string.fitScreen);
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    public static class ImageQualityClickListener extends WeakOnClickListener<IpcCameraFragment> {

        public ImageQualityClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                // The quality popup and volume view take turns: opening quality hides volume,
                // closing quality shows volume again. Quality opens only when the view has one and
                // returns a non-null current quality, which the popup shows first.
                if (getQualityView(fragment).getVisibility() == View.GONE) {
                    if (getCamView(fragment) != null && getCamView(fragment).hasQuality()) {
                        final ImageQuality q = ((CamView.Quality) getCamView(fragment)).getQuality();
                        if (q != null) {
                            if (getVolumeView(fragment) != null)
                                getVolumeView(fragment).setVisibility(View.GONE);
                            if (getQualityView(fragment) != null) {
                                getQualityView(fragment).setQuality(q);
                                getQualityView(fragment).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    if (getVolumeView(fragment) != null)
                        getVolumeView(fragment).setVisibility(View.VISIBLE);
                    if (getQualityView(fragment) != null)
                        getQualityView(fragment).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Takes a screenshot once the storage permission is granted, and saves it off the click
     * through TakeScreenshotTask.
     */
    public static class ScreenshotClickListener extends WeakOnClickListener<IpcCameraFragment> {
        public ScreenshotClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                if (getCamView(fragment) == null) {
                    fragment.showToast(R.string.fail);
                    return;
                }
                if (getCamView(fragment).canTakeScreenshot()) {
                    // If the permission first has to be requested, nothing is saved now;
                    // onRequestPermissionsResult only shows a toast on grant.
                    if (AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION)) {
                        fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                            @Override
                            public void run(@NonNull final IpcCameraFragment fragment) {
                                TakeScreenshotTask task;
                                Date date = new Date(System.currentTimeMillis());
                                // The name uses local time as day.month.year, hour-minute-second
                                // plus ".png", with two-digit fields except the year.
                                // Date.getMonth is zero-based, hence the +1, and getYear counts
                                // from 1900, hence the +1900.
                                String fileName = String.format(Locale.ROOT, "%02d.%02d.%4d, %02d-%02d-%02d", date.getDate(), date.getMonth() + 1, date.getYear() + 1900, date.getHours(), date.getMinutes(), date.getSeconds()) + ".png";
                                task = new TakeScreenshotTask(fragment);
                                // The save runs on Executors.ASYNC_EXECUTOR with the file name as
                                // its only parameter.
                                task.executeOnExecutor(Executors.ASYNC_EXECUTOR, fileName);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Saves the view's current frame as PNG. runInBackground returns true only when a bitmap
         * was written without an IOException, and runOnMainThread turns that into a saved or
         * failure toast. The bitmap is kept in a field so dispose can recycle it.
         */
        public static class TakeScreenshotTask extends SimpleAsyncTask<IpcCameraFragment, String> {
            public Bitmap bitmap;

            public TakeScreenshotTask(IpcCameraFragment fragment) {
                super(fragment);
            }

            @Override
            public boolean runInBackground(@Nullable final IpcCameraFragment fragment,
                                           @NonNull final String... params) {
                if (fragment != null) {
                    // Exactly one non-blank file name is required; anything else returns false.
                    if (params.length == 1) {
                        if (!StringUtil.IsNullOrWhitespace(params[0])) {
                            String fileName = params[0];
                            final CamView.TakeScreenshot cam = (CamView.TakeScreenshot) getCamView(fragment);
                            // The view is cast to CamView.TakeScreenshot; getBitmap returning null
                            // ends with false and no file.
                            this.bitmap = cam.getBitmap();
                            if (this.bitmap != null) {
                                FileSystemUtil.IntelliFile f = null;
                                try {
                                    // FileSystemUtil.CreateFile decides where the file goes. The
                                    // stream is closed by try-with-resources even when compress
                                    // fails.
                                    f = FileSystemUtil.CreateFile(2, fileName);
                                    try (FileOutputStream fos = f.openWrite()) {
                                        // PNG is lossless, so Android ignores the quality argument
                                        // of 100 for this format.
                                        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    }
                                } catch (IOException ioe) {
                                    return false;
                                } finally {
                                    // Runs on every exit from the try, including the IOException
                                    // return: a file that was never created, or one that exists
                                    // with zero bytes, gets a failure toast here.
                                    if (f == null || (f.exists() && f.length() == 0)) {
                                        fragment.showToast(R.string.fail);
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public void runOnMainThread(boolean result, @Nullable IpcCameraFragment fragment) {
                if (fragment != null) {
                    if (result) {
                        fragment.showToast(R.string.screenshot_saved);
                    } else {
                        fragment.showToast(R.string.fail);
                    }
                }
            }

            @Override
            public void dispose() {
                // Recycling frees the bitmap's pixel memory, and the isRecycled check keeps a
                // second recycle from running.
                if (this.bitmap != null) {
                    if (!this.bitmap.isRecycled()) {
                        this.bitmap.recycle();
                    }
                    this.bitmap = null;
                }
                super.dispose();
            }
        }
    }

    /**
     * Opens the tour dialog for a playing view that supports both tours and presets.
     */
    public static class TourClickListener extends WeakOnClickListener<IpcCameraFragment> {

        public TourClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                if (getCamView(fragment) != null && getCamView(fragment).isPlaying()) {
                    if (getCamView(fragment) instanceof CamView.Tours) {
                        if (getCamView(fragment) instanceof CamView.PresetPoints) {
                            final PresetPointList available = ((CamView.PresetPoints) getCamView(fragment)).getAvailablePresetPoints();
                            final TourList availableTours = ((CamView.Tours) getCamView(fragment)).getAvailableTours();
                            final TourList tours = ((CamView.Tours) getCamView(fragment)).getTours();
                            // The dialog gets the stored tours, the available presets and the
                            // index of the tour currently patrolling, which may be null.
                            final Integer patrolling = ((CamView.Tours) getCamView(fragment)).getPatrollingTour();
                            if (availableTours != null && tours != null) {
                                if (getTourNotificationListener(fragment) != null) {
                                    TourDialog.ShowDialog(fragment.getActivity(), tours, available, patrolling, getTourNotificationListener(fragment));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the tour dialog's result to the view. Choosing the tour already patrolling stops it
     * and choosing another starts it; for example, with tour 2 patrolling, index 2 stops it and
     * index 3 starts tour 3.
     */
    public static class TourNotificationListener extends WeakOnNotificationListener<IpcCameraFragment> {

        public TourNotificationListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onNotification(@NonNull final IpcCameraFragment fragment, @NonNull final TourDialog d, final boolean result, @Nullable final Object obj) {
            if (result) {
                if (obj instanceof TourDialog.TourDialogResult) {
                    if (obj instanceof TourDialog.TourDialogResultGoto) {
                        final CamView.Tour tour = ((TourDialog.TourDialogResultGoto) obj).getTour();
                        final Integer patrollingIndex = ((CamView.Tours) getCamView(fragment)).getPatrollingTour();
                        if (patrollingIndex != null && patrollingIndex == tour.getIndex()) {
                            ((CamView.Tours) getCamView(fragment)).stopTour();
                        } else {
                            ((CamView.Tours) getCamView(fragment)).startTour(tour);
                        }
                    } else if (obj instanceof TourDialog.TourDialogResultSet) {
                        // Saving a list replaces the tours and stops patrolling when the deleted
                        // tour was the patrolling one; a stop result stops the tour.
                        final TourDialog.TourDialogResultSet s = (TourDialog.TourDialogResultSet) obj;
                        final TourList tours = s.getTours();
                        ((CamView.Tours) getCamView(fragment)).setTours(tours);
                        final Integer deleted = s.getTourDeleted();
                        final Integer patrollingIndex = ((CamView.Tours) getCamView(fragment)).getPatrollingTour();
                        // deleted.equals compares Integer values, so a null patrolling index is
                        // never matched.
                        if (deleted != null && deleted.equals(patrollingIndex)) {
                            ((CamView.Tours) getCamView(fragment)).stopTour();
                        }
                    } else if (obj instanceof TourDialog.TourDialogResultStop) {
                        ((CamView.Tours) getCamView(fragment)).stopTour();
                    }
                }
            }
        }
    }

    public static class ReconnectClickListener extends WeakOnClickListener<IpcCameraFragment> {

        public ReconnectClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final IpcCameraFragment fragment) {
            // Resets the status to connecting, then invokes the "GotoIpcCamera" action; both run
            // in one posted runnable.
            if (fragment != null) {
                fragment.postSafe(new WeakRunnable<IpcCameraFragment>(fragment) {
                    @Override
                    public void run(@NonNull final IpcCameraFragment fragment) {
                        fragment.onCamRequestStart();
                        fragment.invokeAction("GotoIpcCamera");
                    }
                });
            }
        }
    }

    public static class BackClickListener extends WeakOnTitlebarClickListener<IpcCameraFragment> {

        public BackClickListener(final IpcCameraFragment fragment) {
            super(fragment);
        }

        @Override
        public void onBackClick(@NonNull final View btn, @Nullable final IpcCameraFragment fragment) {
            if (fragment != null) {
                // Same "GoBackwards" action as the back key.
                fragment.invokeAction("GoBackwards");
            }
        }
    }

    /**
     * Called when the first frame arrives. It clears the busy state and status text, then applies
     * the saved image quality to both the view and the quality popup; quality is applied here
     * rather than in initCamView.
     */
    @Override
    public void onCamFirstPictureReceived() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getBusyLayout(fragment) != null) {
                    getBusyLayout(fragment).setBusy(false);
                }
                if (getStatusText(fragment) != null) {
                    getStatusText(fragment).setVisibility(View.GONE);
                }
                if (getAppConfig(IpcCameraFragment.this) != null) {
                    if (getCamView(fragment) instanceof CamView.Quality) {
                        ((CamView.Quality) getCamView(fragment)).setQuality(getAppConfig(IpcCameraFragment.this).getImageQuality());
                    }
                    if (getQualityView(fragment) != null) {
                        getQualityView(fragment).setQuality(getAppConfig(IpcCameraFragment.this).getImageQuality());
                    }
                }
            }
        });
    }

    /**
     * Stops the busy indicator and shows the invalid-credentials text. The status stays visible
     * and no reconnect button is offered.
     */
    @Override
    public void onCamLoginFailed() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getBusyLayout(fragment) != null) {
                    getBusyLayout(fragment).setBusy(false);
                }
                if (getStatusText(fragment) != null) {
                    getStatusText(fragment).setText(Strings.Get(R.string.camera_invalid_credentials));
                }
            }
        });
    }

    /**
     * Like a login failure but with the connection-failed text, and the reconnect button is shown
     * for a manual retry.
     */
    @Override
    public void onCamConnectFailed() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getBusyLayout(fragment) != null) {
                    getBusyLayout(fragment).setBusy(false);
                }
                if (getStatusText(fragment) != null) {
                    getStatusText(fragment).setText(Strings.Get(R.string.camera_connection_failed));
                }
                getReconnectButton(fragment).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A lost connection stops the view and empties the container, then invokes the "GotoIpcCamera"
     * action instead of restarting here.
     */
    @Override
    public void onCamConnectionLost() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getBusyLayout(fragment) != null) {
                    getBusyLayout(fragment).setBusy(false);
                }
                if (getStatusText(fragment) != null) {
                    getStatusText(fragment).setText(Strings.Get(R.string.camera_connection_failed));
                }
                if (getCamView(fragment) != null) {
                    getCamView(fragment).stop();
                }
                if (getVideoContainer(fragment) != null) {
                    getVideoContainer(fragment).clear();
                }
                fragment.invokeAction("GotoIpcCamera");
            }
        });
    }

    /**
     * Marks the screen busy with the connecting text. The reconnect button is hidden only when the
     * status text exists. Called from onStart and by the reconnect button.
     */
    @Override
    public void onCamRequestStart() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                if (getBusyLayout(fragment) != null) {
                    getBusyLayout(fragment).setBusy(true);
                }
                if (getStatusText(fragment) != null) {
                    getStatusText(fragment).setText(Strings.Get(R.string.camera_connecting_ddd));
                    getStatusText(fragment).setVisibility(View.VISIBLE);
                    getReconnectButton(fragment).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides reconnect and moves the status on to requesting the stream; the busy state stays until
     * the first picture arrives.
     */
    @Override
    public void onCamConnectSuccess() {
        postSafe(new WeakRunnable<IpcCameraFragment>(this) {
            @Override
            public void run(@NonNull final IpcCameraFragment fragment) {
                getReconnectButton(fragment).setVisibility(View.GONE);
                if (getStatusText(fragment) != null) {
                    getStatusText(fragment).setText(Strings.Get(R.string.camera_requesting_stream_ddd));
                }
            }
        });
    }

    /**
     * These static accessors let the static nested listeners read and write the fragment's fields.
     * They do no null checks, so callers pass the non-null fragment they got from their reference.
     */
    public static ImageView getVirtualFenceIcon(IpcCameraFragment fragment) {
        return fragment.virtualFenceIcon;
    }

    public static ImageView getHumanDetectionIcon(IpcCameraFragment fragment) {
        return fragment.humanDetectionIcon;
    }

    public static ImageView getVideoLostDetectionIcon(IpcCameraFragment fragment) {
        return fragment.videoLostDetectionIcon;
    }

    public static ImageView getMotionDetectionIcon(IpcCameraFragment fragment) {
        return fragment.motionDetectionIcon;
    }

    public static ImageView getTamperDetectionIcon(IpcCameraFragment fragment) {
        return fragment.tamperDetectionIcon;
    }

    public static ImageView getVehicleDetectionIcon(IpcCameraFragment fragment) {
        return fragment.vehicleDetectionIcon;
    }

    public static boolean isMuted(IpcCameraFragment fragment) {
        return fragment.muted;
    }

    public static boolean isPtzEnabled(IpcCameraFragment fragment) {
        return fragment.ptzEnabled;
    }

    public static boolean isSubStream(IpcCameraFragment fragment) {
        return fragment.subStream;
    }

    public static LinearLayout getOverlayLayout(IpcCameraFragment fragment) {
        return fragment.overlayLayout;
    }

    public static boolean areControlsEnabled(IpcCameraFragment fragment) {
        return fragment.controlsEnabled;
    }

    public static QualityView getQualityView(IpcCameraFragment fragment) {
        return fragment.qualityView;
    }

    public static boolean isOverlayVisible(IpcCameraFragment fragment) {
        return fragment.overlayVisible;
    }

    public static SpinningImageButton getAspectButton(IpcCameraFragment fragment) {
        return fragment.aspectButton;
    }

    public static SpinningImageButton getInfraredButton(IpcCameraFragment fragment) {
        return fragment.infraredButton;
    }

    public static SpinningImageButton getMailToggleButton(IpcCameraFragment fragment) {
        return fragment.mailToggleButton;
    }

    public static SpinningImageButton getOverlayButton(IpcCameraFragment fragment) {
        return fragment.overlayButton;
    }

    public static SpinningImageButton getMotionToggleButton(IpcCameraFragment fragment) {
        return fragment.motionToggleButton;
    }

    public static SpinningImageButton getRecordButton(IpcCameraFragment fragment) {
        return fragment.recordButton;
    }

    public static SpinningImageButton getRecord15Button(IpcCameraFragment fragment) {
        return fragment.record15Button;
    }

    public static SpinningImageButton getStreamButton(IpcCameraFragment fragment) {
        return fragment.streamButton;
    }

    public static TourNotificationListener getTourNotificationListener(IpcCameraFragment fragment) {
        return fragment.tourNotificationListener;
    }

    public static TextView getStatusText(IpcCameraFragment fragment) {
        return fragment.statusText;
    }

    public static VolumeView getVolumeView(IpcCameraFragment fragment) {
        return fragment.volumeView;
    }

    public static void setKeepAspect(IpcCameraFragment fragment, boolean keepAspect) {
        fragment.keepAspect = keepAspect;
    }

    public static void setMuted(IpcCameraFragment fragment, boolean muted) {
        fragment.muted = muted;
    }

    public static void setPtzEnabled(IpcCameraFragment fragment, boolean ptzEnabled) {
        fragment.ptzEnabled = ptzEnabled;
    }

    public static void setSubStream(IpcCameraFragment fragment, boolean subStream) {
        fragment.subStream = subStream;
    }

    public static IPCAppConfig getAppConfig(IpcCameraFragment fragment) {
        return fragment.appConfig;
    }

    public static void setOverlayVisible(IpcCameraFragment fragment, boolean overlayVisible) {
        fragment.overlayVisible = overlayVisible;
    }

    public static boolean isKeepAspect(IpcCameraFragment fragment) {
        return fragment.keepAspect;
    }

    /**
     * Goes through setVolume, which posts the change and drops values outside 0 to 1.
     */
    public static void applyVolume(IpcCameraFragment fragment, float volume) {
        fragment.setVolume(volume);
    }

    public static PressableImageButton getPttButton(IpcCameraFragment fragment) {
        return fragment.pttButton;
    }

    public static void initCamViewOf(IpcCameraFragment fragment) {
        fragment.initCamView();
    }

    public static PressableImageButton getZoomInButton(IpcCameraFragment fragment) {
        return fragment.zoomInButton;
    }

    public static void releaseCamViewOf(IpcCameraFragment fragment) {
        fragment.releaseCamView();
    }

    public static PressableImageButton getZoomOutButton(IpcCameraFragment fragment) {
        return fragment.zoomOutButton;
    }

    /**
     * Toggles instead of setting a given state, so it depends on muted and the volume view
     * agreeing.
     */
    public static void applyMuteState(IpcCameraFragment fragment) {
        fragment.toggleMute();
    }

    public static BusyLayout getBusyLayout(IpcCameraFragment fragment) {
        return fragment.busyLayout;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Returns the field as it is, which may be a view that releaseCamView has already stopped.
     */
    public static CamView getCamView(IpcCameraFragment fragment) {
        return fragment.camView;
    }

    /**
     * These toast helpers each show the given string resource as a short toast; they differ only
     * in name.
     */
    public static void showKeepAspectToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static CheckableImageButton getPtzToggleButton(IpcCameraFragment fragment) {
        return fragment.ptzToggleButton;
    }

    public static void showFitScreenToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static CheckableImageButton getSpeechToggleButton(IpcCameraFragment fragment) {
        return fragment.speechToggleButton;
    }

    public static void showIrDeactivatedToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static CheckableImageButton getLightingButton(IpcCameraFragment fragment) {
        return fragment.lightingButton;
    }

    public static void showIrActivatedToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static CheckableImageButton getSirenButton(IpcCameraFragment fragment) {
        return fragment.sirenButton;
    }

    public static void showIrAutoToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static DefaultVideoContainer getVideoContainer(IpcCameraFragment fragment) {
        return fragment.videoContainer;
    }

    public static void showStopRecToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static Profile getProfile(IpcCameraFragment fragment) {
        return fragment.profile;
    }

    public static void showStartRecToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static ImageButton getAudioPlaybackButton(IpcCameraFragment fragment) {
        return fragment.audioPlaybackButton;
    }

    public static void showFailToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static ImageButton getImageQualityButton(IpcCameraFragment fragment) {
        return fragment.imageQualityButton;
    }

    public static void showOverlayOnToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static ImageButton getPresetButton(IpcCameraFragment fragment) {
        return fragment.presetButton;
    }

    public static void showOverlayOffToast(IpcCameraFragment fragment, int stringToShow) {
        fragment.showToastShort(stringToShow);
    }

    public static ImageButton getReconnectButton(IpcCameraFragment fragment) {
        return fragment.reconnectButton;
    }

    public static ImageButton getScreenshotButton(IpcCameraFragment fragment) {
        return fragment.screenshotButton;
    }

    public static ImageButton getTourButton(IpcCameraFragment fragment) {
        return fragment.tourButton;
    }

    public static ImageView getAlarmDetectionIcon(IpcCameraFragment fragment) {
        return fragment.alarmDetectionIcon;
    }

    public static ImageView getAlarmInputIcon(IpcCameraFragment fragment) {
        return fragment.alarmInputIcon;
    }

    public static ImageView getAlarmRegionIcon(IpcCameraFragment fragment) {
        return fragment.alarmRegionIcon;
    }

    public static ImageView getAudioDetectionIcon(IpcCameraFragment fragment) {
        return fragment.audioDetectionIcon;
    }

    public static ImageView getBlindDetectionIcon(IpcCameraFragment fragment) {
        return fragment.blindDetectionIcon;
    }

}
