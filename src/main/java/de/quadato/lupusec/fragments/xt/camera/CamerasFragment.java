package de.quadato.lupusec.fragments.xt.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.animation.WeakAnimationListener;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.core.json.WeakOnPostListener;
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
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.mjpgcamview.XTCamView;
import de.quadato.common.views.mjpgcamview.XTSingleCamView;
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.qualityview.QualityView;
import de.quadato.common.views.qualityview.weak.WeakOnQualityChangedListener;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.common.views.volumeview.weak.WeakOnVolumeChangedListener;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.camera.ICameraAdapter;
import de.quadato.lupusec.core.adapter.camera.SavedInstanceStateEvent;
import de.quadato.lupusec.fragments.xt.pir.BitmapScreenshotListener;
import de.quadato.lupusec.fragments.xt.pir.PirImagesPartView;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.types.profile.settings.dashboard.cameraconfig.CameraConfig;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CamerasFragment extends LupusFragment
        implements CamView.CamEventListener, CamView.ConfigChangedListener
{
    public static final String TAG                 = CamerasFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the cameraStates map and under which
     * onCreate reads it back after the process or fragment is recreated.
     */
    private static final String STATE_CAMERA_STATES = "Dashboard";

    /**
     * Request code for the storage permission asked for by both recording toggles;
     * onRequestPermissionsResult compares against it to show an access-granted toast.
     */
    private static final int REQUEST_WRITE_STORAGE = 1151;
    /**
     * Request code for the microphone permission asked for by the speech toggle; it is handled the
     * same way as the storage code, with a toast only when the permission is now held.
     */
    private static final int REQUEST_RECORD_AUDIO  = 1152;

    /**
     * Loaded in onViewCreated, each with one listener: fly-in top drives overlayShowListener,
     * fly-in bottom speechIndicatorListener, fly-out top overlayFlyOutEndListener and fly-out
     * bottom overlayFlyInEndListener. showOverlay and hideOverlay start the two top animations on
     * menuBarLayout.
     */
    public Animation flyInTopAnimation;
    public Animation flyInBottomAnimation;
    public Animation flyOutTopAnimation;
    public Animation flyOutBottomAnimation;

    /**
     * Anonymous WeakAnimationListener subclasses created in onViewCreated; they receive the
     * fragment as a nullable argument, so each callback checks for null before touching views.
     * onDestroyView disposes and nulls all four.
     */
    public WeakAnimationListener<CamerasFragment> overlayShowListener;
    public WeakAnimationListener<CamerasFragment> speechIndicatorListener;
    public WeakAnimationListener<CamerasFragment> overlayFlyOutEndListener;
    public WeakAnimationListener<CamerasFragment> overlayFlyInEndListener;

    /**
     * Made visible by enterFullscreen and hidden again by exitFullscreen when the orientation did
     * not change; fullscreenVideoContainer hosts the single fullscreenCamView that
     * showFullscreenCamera builds.
     */
    public View                        fullscreenLayout;
    public DefaultVideoContainer       fullscreenVideoContainer;

    public ImageButton                 fullscreenButton;
    public ImageButton                 normalScreenButton;
    public ImageButton                 camLeftButton;
    public ImageButton                 camRightButton;

    public LinearLayout                overlayLayout;
    public LinearLayout                menuBarLayout;
    public TextView                    fullscreenStatusText;
    public TextView                    camStatusText;
    public TextView                    camActiveText;
    public TextView                    camNameText;
    /**
     * Reflects whether the camera at camIndex is on the dashboard. storeCameraState copies its
     * checked value into cameraStates, and updateCameraInfo enables it only when cameraStates
     * holds a non-null value for that index.
     */
    public SwitchButton                dashboardSwitch;
    public TextView                    userText;
    public TextView                    uriText;
    public PasswordBox                 passwordBox;
    public TextView                    channelText;
    public TextView                    portText;
    /**
     * Switches PTZ mode in fullscreen. Its checked state is copied into ptzToggled by
     * PtzClickListener, and onConfigChanged pushes ptzToggled back into it when the camera reports
     * its capabilities.
     */
    public CheckableImageButton        ptzToggleButton;
    public SpinningImageButton         motionDetectionToggle;
    public SpinningImageButton         mailNotificationToggle;
    public SpinningImageButton         fakeTourToggle;
    public ImageButton                 realTourButton;
    public CheckableImageButton        speechToggleButton;
    /**
     * Two-state selector where 1 means sub stream and 0 main stream; StreamChangedListener copies
     * the choice into subStream and rebuilds the fullscreen view with it.
     */
    public SpinningImageButton         streamToggle;
    public SpinningImageButton         recordToggle;
    public SpinningImageButton         record15Toggle;
    public SpinningImageButton         infraredToggle;

    /**
     * Event indicator icons, all hidden in onViewCreated and each shown or hidden by the matching
     * MotionDetectionListener callback while a view that implements CamView.Events reports alarms.
     */
    public ImageView                   alarmDetectionIcon;
    public ImageView                   audioDetectionIcon;
    public ImageView                   motionDetectionIcon;
    public ImageView                   tamperDetectionIcon;
    public ImageView                   blindDetectionIcon;
    public ImageView                   videoLostIcon;
    public ImageView                   humanIcon;
    public ImageView                   vehicleIcon;
    public ImageView                   alarmInIcon;
    public ImageView                   alarmRegionIcon;
    public ImageView                   virtualFenceIcon;

    /**
     * Push-to-talk and zoom buttons report press and release through PressedEvent on the EventBus,
     * handled in handlePressedEvents, rather than through click listeners.
     */
    public PressableImageButton        pttButton;
    public PressableImageButton        zoomInButton;
    public PressableImageButton        zoomOutButton;
    public SpinningImageButton         aspectToggleButton;
    public ImageButton                 imageQualityButton;
    public ImageButton                 screenshotButton;
    public ImageButton                 downloadButton;
    public ImageButton                 presetButton;

    public View                        spacerStream;

    /**
     * True between enterFullscreen and exitFullscreen; back handling, screenshots,
     * onConfigurationChanged and onPause branch on it.
     */
    public boolean                     fullscreen = false;
    /**
     * Mirror of the fullscreen view's mute state, read back from isMuted after each mute or
     * unmute, so toggleMute can pick the opposite action.
     */
    public boolean                     muted      = false;
    /**
     * Whether PTZ mode is on in fullscreen. It gates the zoom, preset and tour controls and
     * whether CamTouchListener forwards touches to the PTZ listener; stopCamViews resets it to
     * false each time streams stop.
     */
    public boolean                     ptzToggled = false;
    public boolean                     keepAspect = false;
    /**
     * Stream choice kept across rebuilds of the fullscreen view; showFullscreenCamera applies it
     * to a multi-stream view before starting it, and onConfigChanged writes it back into
     * streamToggle.
     */
    public boolean                     subStream  = false;
    /**
     * True while the fullscreen overlay is shown: showOverlay sets it and hideOverlay clears it.
     * Enable states of overlay controls are combined with it, so hidden controls stay disabled
     * even when the camera supports them.
     */
    public boolean                     controlsEnabled;
    public QualityView                 imageQualityView;

    public TourNotificationListener    tourNotificationListener;

    public PirImagesPartView           pirImagesView;

    public CommonDialogView            commonDialogView;
    public DefaultVideoContainer       videoContainer;
    public BusyLayout                  mainBusyLayout;
    public BusyLayout                  fullscreenBusyLayout;
    public LinearButtonLayout          editButtonLayout;
    public LinearButtonLayout          discoveryButtonLayout;

    /**
     * Orientation recorded by enterFullscreen; exitFullscreen compares it with the current
     * orientation to decide between reloading the screen and simply restoring the normal view.
     */
    public boolean                     landscape;
    /**
     * Orientation at the moment the user left during fullscreen or an open PIR dialog; onResume
     * compares it with the new orientation and then resets it to null, so it applies to one resume
     * only.
     */
    public Boolean                     resumeLandscape;

    /**
     * The view streaming in videoContainer for the normal screen, and the view streaming in
     * fullscreenVideoContainer; the fullscreen-only controls and listeners act on
     * fullscreenCamView.
     */
    public CamView                     currentCamView;
    public CamView                     fullscreenCamView;

    public CameraConfig                cameraConfig;
    /**
     * Entry list taken from cameraConfig by loadCameraCollection; it stays null until the adapter
     * delivers data, which keeps navigation disabled and the main busy layout spinning.
     */
    public List<ICameraEntry>          cameraEntries;
    /**
     * Map from camera index to whether that camera is on the dashboard. It is built from the
     * config on first load, restored across rotation, updated by storeCameraState and written back
     * to the config by save.
     */
    public ConcurrentDoubleLinkedHashMap<Integer, Boolean> cameraStates;
    public ICameraEntry                currentCamera;
    /**
     * Index into cameraEntries of the camera being shown; it starts from the config, may be
     * overridden by the "CameraIndex" argument, and wraps around in showNextCamera and
     * showPreviousCamera.
     */
    public int                         camIndex;

    /**
     * Set when the back key opens the save dialog, so that confirming or declining in
     * SaveClickListener also leaves the screen; a save started from the title bar leaves it false
     * and stays on the screen.
     */
    public boolean                     saveDialogPending = false;
    public ICameraAdapter              cameraAdapter;
    /**
     * Snapshot of cameraStates after the last load or successful save; hasUnsavedChanges compares
     * a fresh snapshot against it.
     */
    public FragmentData                savedData;

    public CamTouchListener            camTouchListener;
    public AspectChangeClickListener   aspectChangeListener;
    public BitmapScreenshotListener    bitmapScreenshotListener;
    public ImageQualityClickListener   imageQualityListener;
    public PtzClickListener            ptzClickListener;
    public NormalScreenClickListener   normalScreenListener;
    public VolumeChangeListener        volumeChangeListener;
    public QualityChangeListener       qualityChangeListener;
    public InfraredClickListener       infraredListener;
    public GotoPresetClickListener     gotoPresetListener;
    public ToggleMotionChangeListener  motionToggleListener;
    public NotificationChangeClickListener notificationChangeListener;
    public ToggleTourChangeListener    tourToggleListener;
    public TourClickListener           tourClickListener;
    public ToggleSpeechListener        speechToggleListener;
    public StreamChangedListener       streamChangeListener;
    public RecordChangedListener       recordListener;
    public Record15ChangedListener     record15Listener;
    public MotionDetectionListener     motionDetectionListener;

    public TitleBarClickListener       titleBarListener;
    public SaveClickListener           saveListener;
    public CameraAdapterGetListener    cameraGetListener;
    public CameraAdapterPostListener   cameraPostListener;

    public DefaultViewClickListener    viewClickListener;
    public ScreenshotClickListener     screenshotListener;
    public CameraEditClickListener     cameraEditListener;
    public DiscoveryClickListener      discoveryClickListener;
    public DefaultCamEventListener     camEventListener;
    public DefaultConfigChangedListenerListener configChangedListener;

    public List<EditText> editTexts;

    public CamerasFragment()
    {
        setAllowStateLoss(false);
    }

    /**
     * The fragment's own CamEventListener methods serve the fullscreen view, which
     * showFullscreenCamera registers with this; they drive fullscreenBusyLayout and
     * fullscreenStatusText. Each posts its UI work through postSafe as a WeakRunnable that
     * receives the fragment. The normal view reports to DefaultCamEventListener instead.
     */
    @Override
    public void onCamConnectFailed()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                MiscUtil.UpdateBusy(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateVisibility(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateText(fragment.fullscreenStatusText, Strings.Get(R.string.camera_connection_failed));
                MiscUtil.UpdateVisibility(fragment.fullscreenStatusText, true);
            }
        });
    }

    /**
     * After connecting, the busy indicator keeps spinning and only the text changes to the stream
     * request message; onCamFirstPictureReceived ends the busy state.
     */
    @Override
    public void onCamConnectSuccess()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                MiscUtil.UpdateText(fragment.fullscreenStatusText, Strings.Get(R.string.camera_requesting_stream_ddd));
                MiscUtil.UpdateVisibility(fragment.fullscreenStatusText, true);
            }
        });
    }

    /**
     * A lost connection is shown exactly like a failed one: spinner stopped and hidden,
     * connection-failed text shown.
     */
    @Override
    public void onCamConnectionLost()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                MiscUtil.UpdateBusy(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateVisibility(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateText(fragment.fullscreenStatusText, Strings.Get(R.string.camera_connection_failed));
                MiscUtil.UpdateVisibility(fragment.fullscreenStatusText, true);
            }
        });
    }

    /**
     * Stops the spinner and hides the status text but leaves the busy layout's visibility
     * unchanged.
     */
    @Override
    public void onCamFirstPictureReceived()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                MiscUtil.UpdateBusy(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateVisibility(fragment.fullscreenStatusText, false);
            }
        });
    }

    @Override
    public void onCamLoginFailed()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                MiscUtil.UpdateBusy(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateVisibility(fragment.fullscreenBusyLayout, false);
                MiscUtil.UpdateText(fragment.fullscreenStatusText, Strings.Get(R.string.camera_invalid_credentials));
                MiscUtil.UpdateVisibility(fragment.fullscreenStatusText, true);
            }
        });
    }

    /**
     * Shows the spinner and the connecting text; this is the first callback of a connection
     * attempt, followed by success, failure or login failure.
     */
    @Override
    public void onCamRequestStart()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                MiscUtil.UpdateBusy(fragment.fullscreenBusyLayout, true);
                MiscUtil.UpdateVisibility(fragment.fullscreenBusyLayout, true);
                MiscUtil.UpdateText(fragment.fullscreenStatusText, Strings.Get(R.string.camera_connecting_ddd));
                MiscUtil.UpdateVisibility(fragment.fullscreenStatusText, true);
            }
        });
    }

    public static CamerasFragment newInstance()
    {
        return new CamerasFragment();
    }

    /**
     * A null or empty index leaves the fragment without arguments. Otherwise the text is parsed
     * into the "CameraIndex" argument with -1 as the fallback, and onCreate ignores -1. For
     * example "2" selects camera 2, while "abc" stores -1 and the config's saved index stays in
     * effect.
     */
    public static CamerasFragment newInstance(String cameraIndex)
    {
        CamerasFragment fragment = new CamerasFragment();
        if (!StringUtil.IsNullOrEmpty(cameraIndex))
        {
            Bundle args = new Bundle();
            args.putInt("CameraIndex", StringUtil.TryParse(cameraIndex, Integer.valueOf(-1)).intValue());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Three outcomes: leave fullscreen, show the save dialog when the dashboard switches differ
     * from savedData, or navigate back without saving. It returns true in every case, so the back
     * event is always consumed here.
     */
    @Override
    public boolean onBackKeyPressed()
    {
        if (fullscreen)
        {
            exitFullscreen();
        }
        else if (hasUnsavedChanges())
        {
            saveDialogPending = true;
            if (commonDialogView != null)
            {
                commonDialogView.showSaveDialog();
            }
        }
        else
        {
            goBack(false);
        }

        return true;
    }

    /**
     * Called by fullscreenCamView when its capabilities are known or change. Each control is made
     * visible when the camera supports the feature and enabled only when it also holds that
     * controlsEnabled is true. Toggle values are set with setValueSilently from the view's current
     * state, so the overlay shows what the camera really does.
     */
    @Override
    public void onConfigChanged(@NonNull CamView camView)
    {
        MiscUtil.UpdateEnabled(screenshotButton, camView.canTakeScreenshot() && controlsEnabled);
        MiscUtil.UpdateVisibility(screenshotButton, camView.canTakeScreenshot());

        // For a PTZ view the touch listener receives the view's PTZ listener; CamTouchListener
        // forwards touches to it only while ptzToggled is true.
        if (camView.canPTZ())
        {
            CamView.PTZ ptz;
            ptz = (CamView.PTZ) camView;

            if (camTouchListener != null)
            {
                camTouchListener.setPtzListener(ptz.getPtzListener());
            }

            // With abilities exactly Zoom, zoom and presets are offered directly, and the PTZ toggle's state
            // is left as it is. Any other value hides them and lets the PTZ toggle gate them.
            if (ptz.getPtzAbilities() == CamView.PTZ.Zoom)
            {
                if (zoomInButton   != null)
                {
                    zoomInButton.setVisibility(View.VISIBLE);
                    zoomInButton.setEnabled(controlsEnabled);

                }
                if (zoomOutButton  != null)
                {
                    zoomOutButton.setVisibility(View.VISIBLE);
                    zoomOutButton.setEnabled(controlsEnabled);
                }

                // With abilities exactly Zoom the preset button is shown only when the view has
                // preset points; its visibility is otherwise left as it was.
                if (presetButton    != null && camView.hasPresetPoints())
                {
                    presetButton.setVisibility(View.VISIBLE);
                    presetButton.setEnabled(controlsEnabled);
                }
            }
            else
            {
                MiscUtil.UpdateVisibility(zoomInButton,  false);
                MiscUtil.UpdateVisibility(zoomOutButton, false);
                MiscUtil.UpdateVisibility(presetButton,  false);
                MiscUtil.UpdateVisibility(fakeTourToggle,false);
                MiscUtil.UpdateVisibility(realTourButton,false);

                MiscUtil.UpdateEnabled(ptzToggleButton, controlsEnabled);
                MiscUtil.UpdateVisibility(ptzToggleButton, true);
                MiscUtil.UpdateChecked(ptzToggleButton, ptzToggled);

                // With PTZ mode on, zoom buttons appear when the view can zoom, and presets when
                // it has preset points. When the view implements PresetPoints, a real tour button
                // is preferred over the fake tour toggle: the real one shows if fullscreenCamView
                // supports PTZ tours, otherwise the fake toggle if the view has a fake tour.
                if (ptzToggled)
                {
                    if (ptz.canZoom())
                    {
                        MiscUtil.UpdateVisibility(zoomInButton,  true);
                        MiscUtil.UpdateVisibility(zoomOutButton, true);

                        MiscUtil.UpdateEnabled(zoomInButton, controlsEnabled);
                        MiscUtil.UpdateEnabled(zoomOutButton,controlsEnabled);
                    }

                    if (camView.hasPresetPoints())
                    {
                        if (camView instanceof CamView.PresetPoints)
                        {
                            CamView.PresetPoints presetPoints;
                            presetPoints = (CamView.PresetPoints) camView;
                            if (fullscreenCamView instanceof CamView.Tours && fullscreenCamView.canPTZTour())
                            {
                                MiscUtil.UpdateVisibility(realTourButton,  true);
                                MiscUtil.UpdateEnabled(realTourButton, controlsEnabled);
                            }
                            else if (presetPoints.hasFakeTour())
                            {
                                MiscUtil.UpdateVisibility(fakeTourToggle,  true);
                                MiscUtil.UpdateEnabled(fakeTourToggle, controlsEnabled);
                            }
                        }

                        MiscUtil.UpdateVisibility(presetButton,  true);
                        MiscUtil.UpdateEnabled(presetButton, controlsEnabled);
                    }
                }
            }
        }
        else
        {
            if (camTouchListener != null)
            {
                camTouchListener.setPtzListener(null);
            }

            MiscUtil.UpdateEnabled(ptzToggleButton, controlsEnabled);
            MiscUtil.UpdateVisibility(ptzToggleButton, false);
        }

        MiscUtil.UpdateEnabled(imageQualityButton, camView.hasQuality() && controlsEnabled);
        MiscUtil.UpdateVisibility(imageQualityButton, camView.hasQuality());

        // The stream selector and its spacer appear only for views with several streams; the
        // selector's value is restored from subStream, 1 for sub stream and 0 for main.
        MiscUtil.UpdateVisibility(spacerStream, camView.hasMultipleStreams());
        MiscUtil.UpdateEnabled(streamToggle, camView.hasMultipleStreams() && controlsEnabled);
        if (streamToggle != null)
        {
            streamToggle.setValueSilently(subStream ? 1 : 0);
        }
        MiscUtil.UpdateVisibility(streamToggle, camView.hasMultipleStreams());

        // keepAspect is false for views that cannot keep the aspect ratio and otherwise the view's
        // own setting; the cast to AspectRatio runs only after canKeepAspectRatio returned true,
        // because of the short-circuit and.
        keepAspect = camView.canKeepAspectRatio() && ((CamView.AspectRatio) camView).getKeepAspect();

        MiscUtil.UpdateEnabled(aspectToggleButton, camView.canKeepAspectRatio() && controlsEnabled);
        if (aspectToggleButton != null)
        {
            aspectToggleButton.setValueSilently(keepAspect ? 1 : 0);
        }
        MiscUtil.UpdateVisibility(aspectToggleButton, camView.canKeepAspectRatio());

        // One MotionDetectionListener is created lazily and reused for every later fullscreen
        // view.
        if (camView instanceof CamView.Events)
        {
            if (motionDetectionListener == null)
            {
                motionDetectionListener = new MotionDetectionListener(this);
            }
            ((CamView.Events) fullscreenCamView).setEventListener(motionDetectionListener);
        }

        MiscUtil.UpdateEnabled(speechToggleButton, camView.canTalk() && controlsEnabled);
        MiscUtil.UpdateVisibility(speechToggleButton, camView.canTalk());
        if (camView instanceof CamView.Speaking)
        {
            MiscUtil.UpdateChecked(speechToggleButton, ((CamView.Speaking) camView).getIsSpeaking());
        }

        // The infrared selector holds the integer value of the camera's current InfraredMode, the
        // same integer InfraredClickListener converts back with InfraredMode.FromInteger.
        if (camView.hasInfrared() && infraredToggle != null)
        {
            infraredToggle.setValueSilently(((CamView.Infrared) camView).getInfraredMode().getValue());
        }
        MiscUtil.UpdateEnabled(infraredToggle, camView.hasInfrared() && controlsEnabled);
        MiscUtil.UpdateVisibility(infraredToggle, camView.hasInfrared());

        MiscUtil.UpdateEnabled(recordToggle, camView.canRecord() && controlsEnabled);
        MiscUtil.UpdateVisibility(recordToggle, camView.canRecord());

        MiscUtil.UpdateEnabled(record15Toggle, camView.canRecord15() && controlsEnabled);
        MiscUtil.UpdateVisibility(record15Toggle, camView.canRecord15());

        // Motion detection and mail notification toggles use 1 for enabled and 0 for disabled,
        // read from the view before the visibility is updated.
        if (camView.canOverrideMotionDetection() && (motionDetectionToggle != null))
        {
            motionDetectionToggle.setValueSilently(((CamView.OverrideMotionDetection) camView).getMotionDetectionEnabled() ? 1 : 0);
        }
        MiscUtil.UpdateEnabled(motionDetectionToggle, camView.canOverrideMotionDetection() && controlsEnabled);
        MiscUtil.UpdateVisibility(motionDetectionToggle, camView.canOverrideMotionDetection());

        if (camView.canOverrideMotionNotification() && (mailNotificationToggle != null))
        {
            mailNotificationToggle.setValueSilently(((CamView.OverrideMotionNotification) camView).getMotionNotificationEnabled() ? 1 : 0);
        }
        MiscUtil.UpdateEnabled(mailNotificationToggle, camView.canOverrideMotionNotification() && controlsEnabled);
        MiscUtil.UpdateVisibility(mailNotificationToggle, camView.canOverrideMotionNotification());
    }

    /**
     * Stores the current switch value and posts cameraStates as a sticky event so the recreated
     * fragment can pick them up in onCreate. Outside fullscreen and without an open PIR dialog the
     * screen is reopened for the same camIndex to rebuild its layout for the new orientation; in
     * fullscreen the running view is kept.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        storeCameraState();

        EventBus.getDefault().postSticky(new SavedInstanceStateEvent(cameraStates));

        if (!fullscreen && (pirImagesView == null || !pirImagesView.isDialogShown()))
        {
            invokeAction("GotoCameras", String.valueOf(camIndex));
        }
    }

    /**
     * Without a logged-in profile the fragment only requests the profile list and returns, leaving
     * cameraConfig, camIndex and cameraAdapter at their defaults; onViewCreated then skips the
     * adapter setup.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!ProfilesManager.IsLoggedIn())
        {
            invokeAction("GotoProfileList");
            return;
        }

        // States are taken from the saved bundle first and then from a sticky
        // SavedInstanceStateEvent if one exists, so a rotation handled by onConfigurationChanged
        // wins over the bundle.
        if (savedInstanceState != null)
        {
            //noinspection unchecked
            cameraStates = (ConcurrentDoubleLinkedHashMap<Integer, Boolean>) savedInstanceState.get(STATE_CAMERA_STATES);
        }

        SavedInstanceStateEvent event = EventBus.getDefault().getStickyEvent(SavedInstanceStateEvent.class);
        if (event != null)
        {
            cameraStates = event.config2save;
            // The sticky event is removed after use so that a later, unrelated creation of this
            // fragment does not pick up stale states.
            EventBus.getDefault().removeStickyEvent(SavedInstanceStateEvent.class);
        }

        // Uses the active dashboard's camera cell config; without one a new empty CameraConfig is
        // used, which save later adds to the dashboard only if it ends up non-empty.
        cameraConfig        = SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class);
        if (cameraConfig == null)
        {
            cameraConfig    = new CameraConfig();
        }

        camIndex = cameraConfig.getCamIndex();

        // A "CameraIndex" argument other than -1 overrides the config's index; -1 is what
        // newInstance stores for an unparsable index.
        Bundle args = getArguments();
        if (args != null)
        {
            int idx = args.getInt("CameraIndex", -1);
            if (idx != -1)
            {
                camIndex = idx;
            }
        }

        cameraAdapter = AdapterManager.GetCameraAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cameras_screen, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Disposes and nulls every stored listener before the views go away, so none can reach the
     * fragment through a view that outlives it, then clears editTexts and calls the base class
     * last.
     */
    @Override
    public void onDestroyView()
    {
        if (speechIndicatorListener != null)
        {
            speechIndicatorListener.dispose();
            speechIndicatorListener = null;
        }
        if (overlayFlyInEndListener != null)
        {
            overlayFlyInEndListener.dispose();
            overlayFlyInEndListener = null;
        }
        if (overlayShowListener != null)
        {
            overlayShowListener.dispose();
            overlayShowListener = null;
        }
        if (overlayFlyOutEndListener != null)
        {
            overlayFlyOutEndListener.dispose();
            overlayFlyOutEndListener = null;
        }

        if (aspectChangeListener != null)
        {
            aspectChangeListener.dispose();
            aspectChangeListener = null;
        }
        if (imageQualityListener != null)
        {
            imageQualityListener.dispose();
            imageQualityListener = null;
        }
        if (screenshotListener != null)
        {
            screenshotListener.dispose();
            screenshotListener = null;
        }
        if  (bitmapScreenshotListener != null)
        {
            bitmapScreenshotListener.dispose();
            bitmapScreenshotListener = null;
        }
        if  (ptzClickListener != null)
        {
            ptzClickListener.dispose();
            ptzClickListener = null;
        }
        if (normalScreenListener != null)
        {
            normalScreenListener.dispose();
            normalScreenListener = null;
        }
        if (volumeChangeListener != null)
        {
            volumeChangeListener.dispose();
            volumeChangeListener = null;
        }
        if (qualityChangeListener != null)
        {
            qualityChangeListener.dispose();
            qualityChangeListener = null;
        }
        if (infraredListener != null)
        {
            infraredListener.dispose();
            infraredListener = null;
        }
        if (gotoPresetListener != null)
        {
            gotoPresetListener.dispose();
            gotoPresetListener = null;
        }
        if (motionToggleListener != null)
        {
            motionToggleListener.dispose();
            motionToggleListener = null;
        }
        if (notificationChangeListener != null)
        {
            notificationChangeListener.dispose();
            notificationChangeListener = null;
        }
        if (tourNotificationListener != null)
        {
            tourNotificationListener.dispose();
            tourNotificationListener = null;
        }
        if (tourClickListener != null)
        {
            tourClickListener.dispose();
            tourClickListener = null;
        }
        if (tourToggleListener != null)
        {
            tourToggleListener.dispose();
            tourToggleListener = null;
        }
        if (camTouchListener != null)
        {
            camTouchListener.dispose();
            camTouchListener = null;
        }
        if (motionDetectionListener != null)
        {
            motionDetectionListener.dispose();
            motionDetectionListener = null;
        }
        if  (speechToggleListener != null)
        {
            speechToggleListener.dispose();
            speechToggleListener = null;
        }
        if  (streamChangeListener != null)
        {
            streamChangeListener.dispose();
            streamChangeListener = null;
        }
        if (recordListener != null)
        {
            recordListener.dispose();
            recordListener = null;
        }
        if  (record15Listener != null)
        {
            record15Listener.dispose();
            record15Listener = null;
        }
        if (viewClickListener != null)
        {
            viewClickListener.dispose();
            viewClickListener = null;
        }
        if (configChangedListener != null)
        {
            configChangedListener.dispose();
            configChangedListener = null;
        }
        if  (camEventListener != null)
        {
            camEventListener.dispose();
            camEventListener = null;
        }
        if  (discoveryClickListener != null)
        {
            discoveryClickListener.dispose();
            discoveryClickListener = null;
        }
        if  (cameraEditListener != null)
        {
            cameraEditListener.dispose();
            cameraEditListener = null;
        }
        if  (cameraGetListener != null)
        {
            cameraGetListener.dispose();
            cameraGetListener = null;
        }
        if  (cameraPostListener != null)
        {
            cameraPostListener.dispose();
            cameraPostListener = null;
        }
        if  (saveListener != null)
        {
            saveListener.dispose();
            saveListener = null;
        }
        if  (titleBarListener != null)
        {
            titleBarListener.dispose();
            titleBarListener = null;
        }

        if (editTexts != null)
        {
            editTexts.clear();
            editTexts = null;
        }

        super.onDestroyView();
    }

    /**
     * Stops both streams and unregisters from the EventBus, which onStart registers again.
     * Fullscreen is left and any PIR dialog dismissed on every pause.
     */
    @Override
    public void onPause()
    {
        stopCamViews();

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        // When the user is leaving while in fullscreen or with the PIR dialog open, the
        // orientation of that moment is kept in resumeLandscape for onResume to compare against.
        if (isUserLeaving())
        {
            if  ((fullscreen) || (pirImagesView != null && pirImagesView.isDialogShown()))
            {
                resumeLandscape = landscape;
            }
        }

        if (fullscreen)
        {
            exitFullscreen();
        }

        if (pirImagesView != null)
        {
            pirImagesView.dismissDialog();
        }

        super.onPause();
    }

    /**
     * Only a granted permission produces a toast; a denial shows nothing here, and the toggle that
     * asked for the permission is not retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_WRITE_STORAGE && AppPermissions.HasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            postSafe(new WeakRunnable<CamerasFragment>(this)
            {
                @Override
                public void run(@NonNull CamerasFragment fragment)
                {
                    EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                }
            });
        }

        if (requestCode == REQUEST_RECORD_AUDIO && AppPermissions.HasPermission(getActivity(), "android.permission.RECORD_AUDIO"))
        {
            postSafe(new WeakRunnable<CamerasFragment>(this)
            {
                @Override
                public void run(@NonNull CamerasFragment fragment)
                {
                    EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                }
            });
        }
    }

    /**
     * When resumeLandscape was recorded and the device is not a phone, an orientation change while
     * away reopens the screen for camIndex. For example leaving in landscape (true) and returning
     * in portrait (false) gives true ^ false = true and a reload; the same orientation gives
     * false. The stored value is reset either way.
     */
    @Override
    public void onResume()
    {
        if (resumeLandscape != null)
        {
            if (!isMobile() && resumeLandscape ^ isLandscape())
            {
                invokeAction("GotoCameras", String.valueOf(camIndex));
            }

            resumeLandscape = null;
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // cameraStates is stored as a Serializable, which is how onCreate casts it back.
        outState.putSerializable(STATE_CAMERA_STATES, cameraStates);

        super.onSaveInstanceState(outState);
    }

    /**
     * Registers for overlay and press events. When entries are already loaded, as on a return to a
     * stopped fragment, the camera at camIndex is shown again after 200 ms; on first start
     * cameraEntries is still null and CameraAdapterGetListener shows the camera instead.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        if (cameraConfig != null && cameraEntries != null && cameraEntries.size() > camIndex)
        {
            postSafeDelayed(new WeakRunnable<CamerasFragment>(this)
            {
                @Override
                public void run(@NonNull CamerasFragment fragment)
                {
                    fragment.showCamera(fragment.cameraEntries.get(fragment.camIndex));
                }
            }, 200);
        }
    }

    /**
     * Binds views, creates and attaches listeners, starts the adapter update and disables every
     * overlay control; the controls are enabled later by onConfigChanged and the overlay
     * animations, once a fullscreen view reports its capabilities.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CustomScrollView scrollView = view.findViewById(R.id.camerasScrollView);

        TitleBarView titleBarView   = view.findViewById(R.id.titleBar);
        commonDialogView            = view.findViewById(R.id.cdvDialog);

        fullscreenVideoContainer    = view.findViewById(R.id.fullscreenVideoContainer);
        fullscreenLayout            = view.findViewById(R.id.fullscreenLayout);
        tourNotificationListener    = new TourNotificationListener(this);

        if (titleBarView != null)
        {
            titleBarListener = new TitleBarClickListener(this);
            titleBarView.setTitlebarCallback(titleBarListener);
        }

        if (commonDialogView != null)
        {
            saveListener = new SaveClickListener(this);
            commonDialogView.setSaveListener(saveListener);
        }

        mainBusyLayout              = view.findViewById(R.id.bulMain);
        // The main busy layout spins until the adapter's first data arrives and
        // CameraAdapterGetListener clears it.
        if (mainBusyLayout != null && cameraEntries == null)
        {
            mainBusyLayout.setBusy(true);
        }
        fullscreenBusyLayout        = view.findViewById(R.id.bulFullscreen);
        fullscreenStatusText        = view.findViewById(R.id.txtFullscreenStatus);

        camTouchListener            = new CamTouchListener(this);

        // cameraPostListener handles both post results and errors. update starts loading the
        // camera list, which arrives in CameraAdapterGetListener.onDataChange or onDataUnchanged.
        if (cameraAdapter != null)
        {
            cameraGetListener  = new CameraAdapterGetListener(this);
            cameraPostListener = new CameraAdapterPostListener(this);

            cameraAdapter.setOnGetListener(cameraGetListener);
            cameraAdapter.setOnPostListener(cameraPostListener);
            cameraAdapter.setOnErrorListener(cameraPostListener);
            cameraAdapter.update();
        }

        videoContainer              = view.findViewById(R.id.videoContainer);
        camStatusText               = view.findViewById(R.id.txtCamStatus);
        camActiveText               = view.findViewById(R.id.txtCamActive);
        camNameText                 = view.findViewById(R.id.txtCamName);

        viewClickListener           = new DefaultViewClickListener(this);
        // Navigation stays disabled until enableNavButtons, at the end of this method or after
        // adapter data, sees a loaded entry list.
        camLeftButton               = view.findViewById(R.id.imbCamLeft);
        if (camLeftButton != null)
        {
            camLeftButton.setOnClickListener(viewClickListener);
            camLeftButton.setEnabled(false);
        }
        camRightButton              = view.findViewById(R.id.imbCamRight);
        if (camRightButton != null)
        {
            camRightButton.setOnClickListener(viewClickListener);
            camRightButton.setEnabled(false);
        }
        fullscreenButton            = view.findViewById(R.id.imbFullscreen);
        if (fullscreenButton != null)
        {
            fullscreenButton.setOnClickListener(viewClickListener);
        }

        // One screenshot listener serves both the download button of the normal view and the
        // screenshot button of fullscreen; ScreenshotClickListener tells them apart by the
        // fullscreen flag and the clicked view's id.
        screenshotListener          = new ScreenshotClickListener(this);
        bitmapScreenshotListener    = new BitmapScreenshotListener(this);
        downloadButton              = view.findViewById(R.id.imbDownloadImage);
        if (downloadButton != null)
        {
            downloadButton.setOnClickListener(screenshotListener);
        }

        // Listeners for the normal view, attached to each new XTCamView in showCamera; the
        // fullscreen view reports to the fragment itself.
        camEventListener            = new DefaultCamEventListener(this);
        configChangedListener       = new DefaultConfigChangedListenerListener(this);

        dashboardSwitch             = view.findViewById(R.id.swbCamOnDashboard);
        if (dashboardSwitch != null)
        {
            dashboardSwitch.setShowThumb(false);
        }
        userText                    = view.findViewById(R.id.txtUser);
        uriText                     = view.findViewById(R.id.txtUri);
        passwordBox                 = view.findViewById(R.id.txtPass);
        channelText                 = view.findViewById(R.id.txtChannel);
        portText                    = view.findViewById(R.id.txtPort);

        editButtonLayout            = view.findViewById(R.id.btlEdit);
        if (editButtonLayout != null)
        {
            cameraEditListener      = new CameraEditClickListener(this);
            editButtonLayout.setOnClickListener(cameraEditListener);
        }

        discoveryButtonLayout       = view.findViewById(R.id.btlDiscovery);
        if (discoveryButtonLayout != null)
        {
            discoveryClickListener  = new DiscoveryClickListener(this);
            discoveryButtonLayout.setOnClickListener(discoveryClickListener);
        }

        pttButton                   = view.findViewById(R.id.btnPTT);
        ptzToggleButton             = view.findViewById(R.id.togglePTZ);
        if (ptzToggleButton != null)
        {
            ptzToggleButton.setChecked(false);
        }
        zoomInButton                = view.findViewById(R.id.btnZoomIn);
        zoomOutButton               = view.findViewById(R.id.btnZoomOut);

        motionDetectionToggle       = view.findViewById(R.id.toggleMotion);
        motionDetectionToggle.setValueSilently(0);
        mailNotificationToggle      = view.findViewById(R.id.toggleMail);
        mailNotificationToggle.setValueSilently(0);

        fakeTourToggle              = view.findViewById(R.id.toggleFakeTour);
        if (fakeTourToggle != null)
        {
            fakeTourToggle.setValueSilently(0);
        }

        realTourButton              = (ImageButton) findViewById(R.id.imbRealTour);
        if (realTourButton != null)
        {
            realTourButton.setEnabled(false);
        }

        speechToggleButton          = view.findViewById(R.id.toggleSpeech);

        aspectToggleButton          = view.findViewById(R.id.imgAspect);
        aspectToggleButton.setValueSilently(0);

        imageQualityView            = view.findViewById(R.id.popupImageQuality);
        imageQualityButton          = view.findViewById(R.id.btnImageQuality);
        screenshotButton            = view.findViewById(R.id.btnScreenshot);
        if (screenshotButton != null)
        {
            screenshotButton.setOnClickListener(screenshotListener);
        }

        streamToggle                = view.findViewById(R.id.imgStream);

        recordToggle                = view.findViewById(R.id.imgRecord);
        recordToggle.setValueSilently(0);

        record15Toggle              = view.findViewById(R.id.imgRecord15);
        record15Toggle.setValueSilently(0);

        infraredToggle              = view.findViewById(R.id.imgInfrared);
        infraredToggle.setValueSilently(0);

        alarmDetectionIcon          = view.findViewById(R.id.imgAlarmDetection);
        alarmDetectionIcon.setVisibility(View.GONE);
        audioDetectionIcon          = view.findViewById(R.id.imgAudioDetection);
        audioDetectionIcon.setVisibility(View.GONE);
        motionDetectionIcon         = view.findViewById(R.id.imgMotionDetection);
        motionDetectionIcon.setVisibility(View.GONE);
        tamperDetectionIcon         = view.findViewById(R.id.imgTamperDetection);
        tamperDetectionIcon.setVisibility(View.GONE);
        blindDetectionIcon          = view.findViewById(R.id.imgBlindDetection);
        blindDetectionIcon.setVisibility(View.GONE);
        videoLostIcon               = view.findViewById(R.id.imgVideoLostDetection);
        videoLostIcon.setVisibility(View.GONE);
        humanIcon                   = view.findViewById(R.id.imgMotionTypeHuman);
        humanIcon.setVisibility(View.GONE);
        vehicleIcon                 = view.findViewById(R.id.imgMotionTypeVehicle);
        vehicleIcon.setVisibility(View.GONE);
        alarmInIcon                 = view.findViewById(R.id.imgAlarmIn);
        alarmInIcon.setVisibility(View.GONE);
        alarmRegionIcon             = view.findViewById(R.id.imgAlarmRegion);
        alarmRegionIcon.setVisibility(View.GONE);
        virtualFenceIcon            = view.findViewById(R.id.imgVirtualFence);
        virtualFenceIcon.setVisibility(View.GONE);

        presetButton                = view.findViewById(R.id.btnPreset);

        overlayLayout               = view.findViewById(R.id.overlay);
        menuBarLayout               = view.findViewById(R.id.menubar);

        spacerStream                = view.findViewById(R.id.spacerStream);
        normalScreenButton          = view.findViewById(R.id.imbNormalscreen);

        // Overlay controls start disabled; in fullscreen they are enabled by onConfigChanged and
        // the overlay fly-in once capabilities are known.
        if (speechToggleButton != null)
        {
            speechToggleButton.setEnabled(false);
        }
        if (imageQualityButton != null)
        {
            imageQualityButton.setEnabled(false);
        }
        if (ptzToggleButton != null)
        {
            ptzToggleButton.setEnabled(false);
        }
        if (screenshotButton != null)
        {
            screenshotButton.setEnabled(false);
        }
        if (normalScreenButton != null)
        {
            normalScreenButton.setEnabled(false);
        }
        if (streamToggle  != null)
        {
            streamToggle.setEnabled(false);
        }
        if (recordToggle  != null)
        {
            recordToggle.setEnabled(false);
        }
        if (record15Toggle  != null)
        {
            record15Toggle.setEnabled(false);
        }
        if (aspectToggleButton  != null)
        {
            aspectToggleButton.setEnabled(false);
        }
        if (motionDetectionToggle  != null)
        {
            motionDetectionToggle.setEnabled(false);
        }
        if (mailNotificationToggle  != null)
        {
            mailNotificationToggle.setEnabled(false);
        }
        if (presetButton   != null)
        {
            presetButton.setEnabled(false);
        }
        if (fakeTourToggle != null)
        {
            fakeTourToggle.setEnabled(false);
        }
        if (realTourButton != null)
        {
            realTourButton.setEnabled(false);
        }

        flyInTopAnimation = AnimationUtils.loadAnimation (getActivity(), R.anim.cam_flyin_top);
        flyInBottomAnimation = AnimationUtils.loadAnimation (getActivity(), R.anim.cam_flyin_bottom);
        flyOutTopAnimation = AnimationUtils.loadAnimation (getActivity(), R.anim.cam_flyout_top);
        flyOutBottomAnimation = AnimationUtils.loadAnimation (getActivity(), R.anim.cam_flyout_bottom);

        // On start of the fly-in, visibility is set from the fullscreen view's capabilities and
        // every control is disabled while the menu bar slides in. On end, enable states are
        // recomputed from the same capabilities and applied in a posted runnable.
        overlayShowListener = new WeakAnimationListener<CamerasFragment>(this)
        {
            @Override
            public void onAnimationStart(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    // The mail notification toggle shares this visibility, so it follows
                    // canOverrideMotionDetection here while onConfigChanged uses
                    // canOverrideMotionNotification for it.
                    int     motionVisibility        = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canOverrideMotionDetection() ? View.VISIBLE : View.GONE);
                    boolean ptzFunctionsVisibility  = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canPTZ());
                    // Zoom and presets are usable when the PTZ toggle is on, or without the toggle
                    // when getPtzAbilities() is exactly Zoom. For example, a PTZ view with the toggle off and
                    // abilities Zoom gives true, while the same view with abilities Tilt gives false.
                    boolean ptzContinuousVisibility = (ptzFunctionsVisibility && (fragment.ptzToggled || (fragment.fullscreenCamView instanceof CamView.PTZ && ((CamView.PTZ) fragment.fullscreenCamView).getPtzAbilities() == CamView.PTZ.Zoom)));
                    // Zoom buttons need both the continuous-PTZ condition and canZoom; presets
                    // need it and preset points. The cast to PTZ is reached only when
                    // ptzFunctionsVisibility is true, because of the short-circuit and.
                    int     zoomVisibility          = (ptzContinuousVisibility && ((CamView.PTZ) fragment.fullscreenCamView).canZoom() ? View.VISIBLE : View.GONE);
                    int     presetVisibility        = (ptzContinuousVisibility && fragment.fullscreenCamView.hasPresetPoints() ? View.VISIBLE : View.GONE);
                    int     tourVisibility          = View.GONE;
                    int     fakeTourVisibility      = View.GONE;

                    // Real tours take precedence: a Tours view with PTZ tour support can show only
                    // the real tour button, and only a FakeTour view can show the fake toggle.
                    // Both also need PTZ mode on and preset points; the Zoom-abilities shortcut
                    // does not apply to tours.
                    if      (fragment.fullscreenCamView instanceof CamView.Tours &&
                             fragment.fullscreenCamView.canPTZTour())
                    {
                        tourVisibility = (ptzFunctionsVisibility && fragment.ptzToggled && fragment.fullscreenCamView.hasPresetPoints() ? View.VISIBLE : View.GONE);
                    }
                    else if (fragment.fullscreenCamView instanceof CamView.PresetPoints.FakeTour)
                    {
                        fakeTourVisibility = (ptzFunctionsVisibility && fragment.ptzToggled && fragment.fullscreenCamView.hasPresetPoints() && ((CamView.PresetPoints) fragment.fullscreenCamView).hasFakeTour() ? View.VISIBLE : View.GONE);
                    }

                    fragment.mailNotificationToggle.setVisibility(motionVisibility);
                    fragment.motionDetectionToggle.setVisibility(motionVisibility);
                    fragment.presetButton.setVisibility(presetVisibility);
                    fragment.zoomInButton.setVisibility(zoomVisibility);
                    fragment.zoomOutButton.setVisibility(zoomVisibility);
                    fragment.fakeTourToggle.setVisibility(fakeTourVisibility);
                    fragment.realTourButton.setVisibility(tourVisibility);

                    // Every overlay control is disabled for the duration of the animation,
                    // whatever its visibility.
                    fragment.fakeTourToggle.setEnabled(false);
                    fragment.realTourButton.setEnabled(false);
                    fragment.mailNotificationToggle.setEnabled(false);
                    fragment.motionDetectionToggle.setEnabled(false);
                    fragment.presetButton.setEnabled(false);
                    fragment.zoomInButton.setEnabled(false);
                    fragment.zoomOutButton.setEnabled(false);
                    fragment.recordToggle.setEnabled(false);
                    fragment.record15Toggle.setEnabled(false);
                    fragment.infraredToggle.setEnabled(false);
                    fragment.aspectToggleButton.setEnabled(false);
                    fragment.speechToggleButton.setEnabled(false);
                    fragment.ptzToggleButton.setEnabled(false);
                    fragment.screenshotButton.setEnabled(false);
                    fragment.imageQualityButton.setEnabled(false);
                    fragment.normalScreenButton.setEnabled(false);
                    fragment.streamToggle.setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    // The end handler posts its work, so enable states are computed from
                    // fullscreenCamView as it is when the runnable runs.
                    fragment.postSafe(new WeakRunnable<CamerasFragment>(fragment)
                    {
                        @Override
                        public void run(@NonNull CamerasFragment fragment)
                        {
                            boolean fakeTourFunctionsEnabled= false;
                            boolean motionEnabled           = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canOverrideMotionDetection() && fragment.motionDetectionToggle != null);
                            boolean notificationEnabled     = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canOverrideMotionNotification() && fragment.mailNotificationToggle != null);
                            boolean ptzFunctionsEnabled     = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canPTZ());
                            boolean ptzContinuousEnabled    = (ptzFunctionsEnabled && (fragment.ptzToggled || (fragment.fullscreenCamView instanceof CamView.PTZ && ((CamView.PTZ) fragment.fullscreenCamView).getPtzAbilities() == CamView.PTZ.Zoom)));
                            boolean streamFunctionsEnabled  = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasMultipleStreams());
                            boolean speechEnabled           = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canTalk());
                            boolean imageQualityEnabled     = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasQuality());
                            boolean recordEnabled           = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canRecord());
                            boolean record15Enabled         = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canRecord15());
                            boolean infraredEnabled         = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasInfrared() && fragment.infraredToggle != null);
                            boolean aspectRatioEnabled      = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canKeepAspectRatio());
                            boolean presetFunctionsEnabled  = (ptzContinuousEnabled && fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasPresetPoints());
                            boolean tourFunctionsEnabled;

                            // The real tour button is enabled exactly when presets are; the fake
                            // tour toggle only for FakeTour views that report a fake tour. A view
                            // with neither gets both disabled.
                            if      (fragment.fullscreenCamView instanceof CamView.Tours &&
                                    fragment.fullscreenCamView.canPTZTour())
                            {
                                tourFunctionsEnabled    = presetFunctionsEnabled;
                            }
                            else
                            {
                                if (fragment.fullscreenCamView instanceof CamView.PresetPoints.FakeTour)
                                {
                                    fakeTourFunctionsEnabled = presetFunctionsEnabled && ((CamView.PresetPoints) fragment.fullscreenCamView).hasFakeTour();
                                }
                                tourFunctionsEnabled    = false;
                            }

                            fragment.fakeTourToggle.setEnabled(fakeTourFunctionsEnabled);
                            fragment.realTourButton.setEnabled(tourFunctionsEnabled);
                            fragment.motionDetectionToggle.setEnabled(motionEnabled);
                            fragment.mailNotificationToggle.setEnabled(notificationEnabled);
                            fragment.presetButton.setEnabled(presetFunctionsEnabled);
                            fragment.zoomInButton.setEnabled(ptzContinuousEnabled);
                            fragment.zoomOutButton.setEnabled(ptzContinuousEnabled);
                            fragment.recordToggle.setEnabled(recordEnabled);
                            fragment.record15Toggle.setEnabled(record15Enabled);
                            fragment.ptzToggleButton.setEnabled(ptzFunctionsEnabled);
                            fragment.infraredToggle.setEnabled(infraredEnabled);
                            fragment.aspectToggleButton.setEnabled(aspectRatioEnabled);
                            // Screenshot and normal-screen buttons are enabled unconditionally
                            // once the overlay is in; onConfigChanged may still hide the
                            // screenshot button for views that cannot take one.
                            fragment.screenshotButton.setEnabled(true);
                            fragment.normalScreenButton.setEnabled(true);
                            fragment.imageQualityButton.setEnabled(imageQualityEnabled);
                            fragment.streamToggle.setEnabled(streamFunctionsEnabled);
                            fragment.speechToggleButton.setEnabled(speechEnabled);
                        }
                    });
                }
            }
        };

        speechIndicatorListener = new WeakAnimationListener<CamerasFragment>(this)
        {
            @Override
            public void onAnimationStart(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    // The push-to-talk button shows only for a view that can talk, supports
                    // push-to-talk and is already speaking, i.e. after the speech toggle was
                    // switched on.
                    boolean canSpeak    = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canTalk() && fragment.fullscreenCamView instanceof CamView.Speaking.PPT && ((CamView.Speaking) fragment.fullscreenCamView).getIsSpeaking());
                    boolean canAlarm    = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasAudio());

                    fragment.pttButton.setVisibility(canSpeak ? View.VISIBLE : View.GONE);
                }
            }
        };

        // On start every control is disabled; on end the whole overlay layout is hidden in a
        // posted runnable, which hideOverlay also calls directly when it skips the animation.
        overlayFlyOutEndListener = new WeakAnimationListener<CamerasFragment>(this)
        {
            @Override
            public void onAnimationStart(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    fragment.fakeTourToggle.setEnabled(false);
                    fragment.realTourButton.setEnabled(false);
                    fragment.motionDetectionToggle.setEnabled(false);
                    fragment.mailNotificationToggle.setEnabled(false);
                    fragment.presetButton.setEnabled(false);
                    fragment.zoomInButton.setEnabled(false);
                    fragment.zoomOutButton.setEnabled(false);
                    fragment.recordToggle.setEnabled(false);
                    fragment.infraredToggle.setEnabled(false);
                    fragment.aspectToggleButton.setEnabled(false);
                    fragment.record15Toggle.setEnabled(false);
                    fragment.ptzToggleButton.setEnabled(false);
                    fragment.screenshotButton.setEnabled(false);
                    fragment.normalScreenButton.setEnabled(false);
                    fragment.streamToggle.setEnabled(false);
                    fragment.speechToggleButton.setEnabled(false);
                    fragment.imageQualityButton.setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    fragment.postSafe(new WeakRunnable<CamerasFragment>(fragment)
                    {
                        @Override
                        public void run(@NonNull CamerasFragment fragment)
                        {
                            View layout = fragment.overlayLayout;
                            if (layout != null)
                            {
                                layout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };

        // The quality popup is disabled while this animation runs and enabled again when it ends;
        // note it is attached to the fly-out bottom animation below.
        overlayFlyInEndListener = new WeakAnimationListener<CamerasFragment>(this)
        {
            @Override
            public void onAnimationEnd(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    boolean canAlarm = (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasAudio());

                    fragment.imageQualityView.setEnabled(true);
                }
            }

            @Override
            public void onAnimationStart(@NonNull Animation animation, @Nullable CamerasFragment fragment)
            {
                if (fragment != null)
                {
                    fragment.imageQualityView.setEnabled(false);
                }
            }
        };

        // Attaches each WeakAnimationListener to its animation; the mapping decides which controls
        // update on fly-in and fly-out.
        flyInTopAnimation.setAnimationListener(overlayShowListener);
        flyInBottomAnimation.setAnimationListener(speechIndicatorListener);
        flyOutTopAnimation.setAnimationListener(overlayFlyOutEndListener);
        flyOutBottomAnimation.setAnimationListener(overlayFlyInEndListener);

        // Attaches the remaining control listeners. The toggles use OnChangedListener callbacks
        // that receive old and new integer values, which the result callbacks keep to roll back
        // failures.
        aspectChangeListener = new AspectChangeClickListener(this);
        aspectToggleButton.setOnChangedListener(aspectChangeListener);

        imageQualityListener = new ImageQualityClickListener(this);
        imageQualityButton.setOnClickListener(imageQualityListener);

        ptzClickListener = new PtzClickListener(this);
        ptzToggleButton.setOnCheckedChangedListener(ptzClickListener);

        normalScreenListener = new NormalScreenClickListener(this);
        normalScreenButton.setOnClickListener(normalScreenListener);

        volumeChangeListener     = new VolumeChangeListener(this);

        qualityChangeListener    = new QualityChangeListener(this);
        imageQualityView.setQualityChangeListener(qualityChangeListener);

        streamChangeListener     = new StreamChangedListener(this);
        streamToggle.setOnChangedListener(streamChangeListener);

        infraredListener         = new InfraredClickListener(this);
        infraredToggle.setOnChangedListener(infraredListener);

        gotoPresetListener       = new GotoPresetClickListener(this);
        presetButton.setOnClickListener(gotoPresetListener);
        motionToggleListener     = new ToggleMotionChangeListener(this);
        motionDetectionToggle.setOnChangedListener(motionToggleListener);
        notificationChangeListener = new NotificationChangeClickListener(this);
        mailNotificationToggle.setOnChangedListener(notificationChangeListener);
        tourToggleListener       = new ToggleTourChangeListener(this);
        fakeTourToggle.setOnChangedListener(tourToggleListener);
        tourClickListener        = new TourClickListener(this);
        realTourButton.setOnClickListener(tourClickListener);

        speechToggleListener     = new ToggleSpeechListener(this);
        speechToggleButton.setOnCheckedChangedListener(speechToggleListener);

        recordListener           = new RecordChangedListener(this);
        recordToggle.setOnChangedListener(recordListener);
        record15Listener         = new Record15ChangedListener(this);
        record15Toggle.setOnChangedListener(record15Listener);

        // Enables navigation now if entries were already loaded, for example when the view is
        // recreated while the fragment still holds its list.
        enableNavButtons();
    }

    /**
     * Writes the dashboard switches into the camera config and persists the dashboard. The current
     * switch is stored first, then each index up to the entry count is added to or removed from
     * the config. On success savedData is refreshed so hasUnsavedChanges reports false; any
     * Throwable instead shows a save-failed toast, prints its trace in debuggable builds and
     * leaves savedData unchanged.
     */
    public void save()
    {
        try
        {
            storeCameraState();

            if (cameraConfig != null)
            {
                List<ICameraEntry> entries = cameraConfig.getCamCollection();

                if (entries != null && cameraStates != null)
                {
                    // Indexes without a true state are removed. For example 3 entries and states
                    // {0: true, 1: false} add camera 0 and remove cameras 1 and 2, since state 2
                    // is missing.
                    for (int idx = 0; idx < entries.size(); idx++)
                    {
                        if (Boolean.TRUE.equals(cameraStates.get(idx)))
                        {
                            cameraConfig.addCamera(idx);
                        }
                        else
                        {
                            cameraConfig.removeCamera(idx);
                        }
                    }
                }

                // An empty config is removed from the dashboard if present, and a non-empty one
                // added if absent, so the dashboard holds a camera cell only while at least one
                // camera is selected.
                if (cameraConfig.isEmpty())
                {
                    if (SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class) != null)
                    {
                        SettingsManager.GetActiveDashboardConfig().removeCellConfig(cameraConfig);
                    }
                }
                else
                {
                    if (SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class) == null)
                    {
                        SettingsManager.GetActiveDashboardConfig().addCellConfig(cameraConfig);
                    }
                }
            }

            SettingsManager.GetActiveDashboardConfig().save();

            savedData = new FragmentData(cameraStates);
        }
        catch (Throwable e)
        {
            if (ApplicationContextProvider.IsDebugable())
            {
                e.printStackTrace();
            }
            EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.save_failed)));
        }
    }

    /**
     * A true argument hides the overlay at once and calls the fly-out end handler directly, which
     * posts another hide; false starts the fly-out animation on the menu bar, whose listener
     * disables the controls and hides the overlay when it ends. controlsEnabled is cleared right
     * away in both cases.
     */
    @UiThread
    public final void hideOverlay(boolean withAnimation)
    {
        if (withAnimation)
        {
            overlayLayout.setVisibility(View.GONE);
            overlayFlyOutEndListener.onAnimationEnd(flyOutTopAnimation, this);
        }
        else
        {
            menuBarLayout.startAnimation(flyOutTopAnimation);
        }
        controlsEnabled = false;
    }

    public final void hideCamStatus()
    {
        if (camStatusText != null)
        {
            camStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever enables the two navigation buttons, and only once entries are loaded; disabling is
     * left to updateCameraInfo and the connection callbacks.
     */
    public final void enableNavButtons()
    {
        if (cameraEntries != null)
        {
            if (camLeftButton != null)
            {
                camLeftButton.setEnabled(true);
            }
            if (camRightButton != null)
            {
                camRightButton.setEnabled(true);
            }
        }
    }

    /**
     * Stores the current switch first so an unsaved flip on the shown camera counts. Before any
     * data was loaded savedData is null and the answer is false. Otherwise the current states are
     * turned into a FragmentData key and compared with the saved one.
     */
    public final boolean hasUnsavedChanges()
    {
        storeCameraState();

        if (savedData == null)
        {
            return false;
        }

        FragmentData unsaved = new FragmentData(cameraStates);
        return  !unsaved.equals(savedData);
    }

    /**
     * Stores the switch of the camera being left, then advances with wrap-around: with 3 entries,
     * index 2 becomes 3 and wraps to 0. With an empty list the index ends at 0 and nothing is
     * shown.
     */
    public final void showNextCamera()
    {
        storeCameraState();

        if (cameraEntries != null)
        {
            camIndex++;

            if (camIndex >= cameraEntries.size())
            {
                camIndex = 0;
            }

            if (cameraEntries.size() > camIndex)
            {
                showCamera(cameraEntries.get(camIndex));
            }
        }
    }

    /**
     * Steps back with wrap-around: index 0 becomes -1 and then size - 1, e.g. 2 for 3 entries.
     * With an empty list the index becomes -1 and the size check shows nothing.
     */
    public final void showPreviousCamera()
    {
        storeCameraState();

        if (cameraEntries != null)
        {
            camIndex--;

            if (camIndex < 0)
            {
                camIndex = cameraEntries.size() - 1;
            }

            if (cameraEntries.size() > camIndex)
            {
                showCamera(cameraEntries.get(camIndex));
            }
        }
    }

    /**
     * Stores the list in cameraConfig even when it is null, but reads entries and builds states
     * only for a non-null list. States are built only when none were restored, marking index i
     * true when the config's camera list contains i. savedData is reset to the current states on
     * every load, so unsaved changes are measured from the last adapter delivery.
     */
    public final void loadCameraCollection(List<ICameraEntry> entries)
    {
        cameraConfig.setCamCollection(entries);

        if (entries != null)
        {
            cameraEntries = cameraConfig.getCamCollection();

            if (cameraStates == null)
            {
                cameraStates        = new ConcurrentDoubleLinkedHashMap<>();
                List<Integer> cams  = cameraConfig.getCameras();

                for (int idx = 0; idx < cameraEntries.size(); idx++)
                {
                    boolean enabled = cams.contains(idx);

                    cameraStates.put(idx, enabled);
                }
            }

            savedData = new FragmentData(cameraStates);
        }
    }

    /**
     * Acts only when state is true and the container's view is multi-channel, and then passes true
     * on; a false state, another view type or an empty container changes nothing.
     */
    public final void setKeepStreaming(DefaultVideoContainer videoContainer, boolean state)
    {
        if (videoContainer != null)
        {
            CamView camView = videoContainer.getCamView();
            if (camView instanceof CamView.MultiChannel && state && camView.isMultiChannel())
            {
                ((CamView.MultiChannel) camView).setKeepStreaming(state);
            }
        }
    }

    /**
     * Posts the mute so it runs on the fragment's handler, and reads isMuted back afterwards so
     * muted reflects what the view actually did. Views without audio are left alone and muted
     * unchanged.
     */
    public final void muteAudio()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                if  (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasAudio())
                {
                    ((CamView.Audio) fragment.fullscreenCamView).mute();
                    fragment.muted = ((CamView.Audio) fragment.fullscreenCamView).isMuted();
                }
            }
        });
    }

    public final void unmuteAudio()
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                if  (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasAudio())
                {
                    ((CamView.Audio) fragment.fullscreenCamView).unMute();
                    fragment.muted = ((CamView.Audio) fragment.fullscreenCamView).isMuted();
                }
            }
        });
    }

    /**
     * Volumes outside 0 to 1 are ignored without feedback; for example 1.5 or -0.1 leaves the
     * volume as it was, while 0.5 is passed on.
     */
    public final void setVolume(final float value)
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                if  (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasAudio() && (value >= 0 && value <= 1))
                {
                    ((CamView.Audio) fragment.fullscreenCamView).setVolume(value);
                }
            }
        });
    }

    /**
     * A null text is shown as an empty string, and the status view is made visible in any case.
     */
    public final void setStatusText(final String text)
    {
        postSafe(new WeakRunnable<CamerasFragment>(this)
        {
            @Override
            public void run(@NonNull CamerasFragment fragment)
            {
                if (fragment.camStatusText != null)
                {
                    fragment.camStatusText.setText(MiscUtil.GetValueOrDefault(text, ""));
                    fragment.camStatusText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Optionally saves first. For an active user the shown camera is passed to the config's
     * setCurrentCam, and its boolean result decides whether the normal view is asked to keep
     * streaming. Streams are then stopped and backwards navigation is requested.
     */
    public final void goBack(boolean withSave)
    {
        if (withSave)
        {
            save();
        }

        if (ProfilesManager.GetActiveUser() != null)
        {
            CameraConfig config = SettingsManager.GetActiveDashboardConfig().getFirstConfigOfType(CameraConfig.class);
            if (config != null)
            {
                setKeepStreaming(videoContainer, config.setCurrentCam(currentCamera));
            }
        }

        stopCamViews();
        invokeAction("GoBackwards");
    }

    /**
     * Unlocks the orientation, records the current one for exitFullscreen, shows the fullscreen
     * layout and starts the fullscreen stream for the current camera; with no current camera the
     * layout shows without a stream.
     */
    public final void enterFullscreen()
    {
        EventBus.getDefault().post(new OrientationLockEvent(false));

        fullscreen = true;
        landscape = isLandscape();

        if (fullscreenLayout != null)
        {
            fullscreenLayout.setVisibility(View.VISIBLE);
        }

        if (currentCamera != null)
        {
            showFullscreenCamera(currentCamera);
        }
    }

    /**
     * Locks the orientation again and stops the streams. If the orientation changed since
     * entering, e.g. entered in portrait and leaving in landscape, the whole screen is reopened
     * for camIndex; otherwise the fullscreen layout is hidden and the normal stream restarted for
     * currentCamera.
     */
    public final void exitFullscreen()
    {
        EventBus.getDefault().post(new OrientationLockEvent(true));
        fullscreen = false;

        setKeepStreaming(fullscreenVideoContainer, true);

        stopCamViews();

        if (landscape ^ isLandscape())
        {
            invokeAction("GotoCameras", String.valueOf(camIndex));
        }
        else
        {
            if (fullscreenLayout != null)
            {
                fullscreenLayout.setVisibility(View.GONE);
            }

            showCamera(currentCamera);
        }
    }

    /**
     * Copies the dashboard switch into cameraStates at camIndex, but only once a camera was shown
     * and config, adapter and switch exist; before that it does nothing. Navigation, save and
     * unsaved-change checks call it first so the value of the camera being left is kept.
     */
    public final void storeCameraState()
    {
        if (currentCamera != null && cameraAdapter != null && dashboardSwitch != null && cameraConfig != null)
        {
            cameraStates.put(camIndex, dashboardSwitch.isChecked());
        }
    }

    /**
     * Disables fullscreen and download until the first picture arrives. Text fields and the switch
     * are refreshed only for an entry that is not the same object as currentCamera, so a repeated
     * call for the shown camera keeps the fields as they are.
     */
    public final void updateCameraInfo(ICameraEntry cameraEntry)
    {
        if (fullscreenButton != null)
        {
            fullscreenButton.setEnabled(false);
            fullscreenButton.setAlpha(0.5f);
        }
        if (downloadButton != null)
        {
            downloadButton.setEnabled(false);
            downloadButton.setAlpha(0.5f);
        }

        if (cameraEntry != null && cameraEntry != currentCamera)
        {
            MiscUtil.UpdateText(camNameText, MiscUtil.GetValueOrDefault(cameraEntry.getName(), ""));
            MiscUtil.UpdateText(camActiveText, "");

            if (dashboardSwitch != null)
            {
                dashboardSwitch.setEnabled(false);
                dashboardSwitch.setShowThumb(false);
            }

            // An entry with a blank URL counts as an unconfigured camera: details are cleared, the
            // status hidden, the discovery layout offered instead of edit, and the dashboard
            // switch stays disabled.
            if (StringUtil.IsNullOrWhitespace(cameraEntry.getUrl()))
            {
                hideCamStatus();

                MiscUtil.UpdateText(camActiveText, Strings.Get(R.string.sensor_inactive));

                MiscUtil.UpdateText(userText, "");
                if (passwordBox != null)
                {
                    passwordBox.setText("");
                }
                MiscUtil.UpdateText(uriText, "");
                MiscUtil.UpdateText(portText, "");
                MiscUtil.UpdateText(channelText, "");

                MiscUtil.UpdateVisibility(discoveryButtonLayout, true);
                MiscUtil.UpdateVisibility(editButtonLayout,      false);

                if (dashboardSwitch != null)
                {
                    dashboardSwitch.setEnabled(false);
                    dashboardSwitch.setShowThumb(false);
                }
            }
            else
            {
                MiscUtil.UpdateText(userText, cameraEntry.getUser());
                if (passwordBox != null)
                {
                    passwordBox.setText(cameraEntry.getPass());
                }
                MiscUtil.UpdateText(uriText, cameraEntry.getHost());
                // With a host the edit layout is offered. A port above 0 is shown as is; otherwise
                // the default follows the MJPEG URL, for example port 0 with an URL starting
                // "https" shows 443 and anything else 80. A channel above 0 is shown, otherwise
                // "1".
                if (cameraEntry.getHost() != null)
                {
                    MiscUtil.UpdateVisibility(editButtonLayout,      true);
                    MiscUtil.UpdateVisibility(discoveryButtonLayout, false);

                    MiscUtil.UpdateText(portText, cameraEntry.getPort() > 0 ? String.valueOf(cameraEntry.getPort()) : (cameraEntry.getMJpegUrl().startsWith("https") ? "443" : "80"));
                    MiscUtil.UpdateText(channelText, cameraEntry.getChannel() > 0 ? String.valueOf(cameraEntry.getChannel()) : "1");
                }
                else
                {
                    MiscUtil.UpdateVisibility(editButtonLayout,      false);
                    MiscUtil.UpdateVisibility(discoveryButtonLayout, true);

                    MiscUtil.UpdateText(portText, "");
                    MiscUtil.UpdateText(channelText, "");
                }

                // The switch is enabled only when cameraStates has a non-null value for camIndex;
                // without an entry for that index it keeps the disabled state set above.
                if (cameraConfig != null && dashboardSwitch != null && cameraStates != null && cameraStates.containsKey(camIndex))
                {
                    Boolean value = cameraStates.get(camIndex);
                    if (value != null)
                    {
                        dashboardSwitch.setCheckedSilently(value);
                        dashboardSwitch.setEnabled(true);
                        dashboardSwitch.setShowThumb(true);
                    }
                    else
                    {
                        dashboardSwitch.setEnabled(false);
                        dashboardSwitch.setShowThumb(false);
                    }
                }
            }
        }
    }

    /**
     * Builds a new XTSingleCamView for the entry after asking the normal multi-channel view to
     * keep streaming and stopping both containers. Every overlay control is reset to hidden,
     * disabled and value 0, to be revealed by onConfigChanged once the new view reports its
     * capabilities. currentCamera is set only when a fullscreen container exists.
     */
    public final void showFullscreenCamera(@NonNull ICameraEntry cameraEntry)
    {
        setKeepStreaming(videoContainer, true);
        stopCamViews();

        if (fullscreenVideoContainer != null)
        {
            fullscreenCamView = new XTSingleCamView(getContext());
            ((CamView.Init) fullscreenCamView).onInit(null, -1, null, null, cameraEntry);

            if (screenshotButton != null)
            {
                screenshotButton.setEnabled(false);
                screenshotButton.setVisibility(View.GONE);
            }
            if (imageQualityButton != null)
            {
                imageQualityButton.setEnabled(false);
                imageQualityButton.setVisibility(View.GONE);
            }

            if (camTouchListener != null)
            {
                camTouchListener.setPtzListener(null);
            }

            if (zoomInButton != null)
            {
                zoomInButton.setVisibility(View.GONE);
            }
            if (zoomOutButton != null)
            {
                zoomOutButton.setVisibility(View.GONE);
            }
            if (ptzToggleButton != null)
            {
                ptzToggleButton.setEnabled(false);
                ptzToggleButton.setVisibility(View.GONE);
            }
            if (fakeTourToggle != null)
            {
                fakeTourToggle.setVisibility(View.GONE);
                fakeTourToggle.setEnabled(false);
                fakeTourToggle.setValueSilently(0);
            }
            if (realTourButton != null)
            {
                realTourButton.setVisibility(View.GONE);
                realTourButton.setEnabled(false);
            }
            if (presetButton != null)
            {
                presetButton.setEnabled(false);
                presetButton.setVisibility(View.GONE);
            }

            if (recordToggle != null)
            {
                recordToggle.setEnabled(false);
                recordToggle.setValueSilently(0);
                recordToggle.setVisibility(View.GONE);
            }
            if (record15Toggle != null)
            {
                record15Toggle.setEnabled(false);
                record15Toggle.setValueSilently(0);
                record15Toggle.setVisibility(View.GONE);
            }
            if (infraredToggle != null)
            {
                infraredToggle.setEnabled(false);
                infraredToggle.setValueSilently(0);
                infraredToggle.setVisibility(View.GONE);
            }
            if (aspectToggleButton != null)
            {
                aspectToggleButton.setEnabled(false);
                aspectToggleButton.setValueSilently(0);
                aspectToggleButton.setVisibility(View.GONE);
            }

            if (motionDetectionToggle != null)
            {
                motionDetectionToggle.setEnabled(false);
                motionDetectionToggle.setVisibility(View.GONE);
            }
            if (mailNotificationToggle != null)
            {
                mailNotificationToggle.setEnabled(false);
                mailNotificationToggle.setVisibility(View.GONE);
            }

            // The stream selector is the one control shown right away; subStream is applied to the
            // view before start, so the chosen stream is requested on connect.
            if (fullscreenCamView.hasMultipleStreams())
            {
                if (spacerStream != null)
                {
                    spacerStream.setVisibility(View.VISIBLE);
                }
                if (streamToggle != null)
                {
                    streamToggle.setVisibility(View.VISIBLE);
                    streamToggle.setEnabled(true);
                }
                CamView.MultipleStreams streams;
                streams = (CamView.MultipleStreams) fullscreenCamView;
                if (streams != null)
                {
                    streams.setSubStream(subStream);
                }
            }
            else
            {
                if (spacerStream != null)
                {
                    spacerStream.setVisibility(View.GONE);
                }
                if (streamToggle != null)
                {
                    streamToggle.setVisibility(View.GONE);
                    streamToggle.setEnabled(false);
                }
            }

            if (speechToggleButton != null)
            {
                speechToggleButton.setVisibility(View.GONE);
                speechToggleButton.setEnabled(false);
            }

            if (pttButton != null)
            {
                pttButton.setVisibility(View.GONE);
            }

            if (motionDetectionIcon != null)
            {
                motionDetectionIcon.setVisibility(View.GONE);
            }
            if (audioDetectionIcon != null)
            {
                audioDetectionIcon.setVisibility(View.GONE);
            }

            if (fullscreenCamView instanceof CamView.Events)
            {
                if (motionDetectionListener == null)
                {
                    motionDetectionListener = new MotionDetectionListener(this);
                }
                ((CamView.Events) fullscreenCamView).setEventListener(motionDetectionListener);
            }

            // The view is added before its listeners are attached and started last, so callbacks
            // arrive for a view that is already in the container.
            fullscreenVideoContainer.addView(fullscreenCamView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullscreenCamView.setCamEventListener(this);
            fullscreenCamView.setConfigChangedListener(this);
            fullscreenCamView.setOnTouchListener(camTouchListener);

            // In P2P mode sensor updates are suppressed while fullscreen streams; stopCamViews
            // resumes them.
            if (ProfilesManager.IsP2P())
            {
                SensorDataProvider.SuppressUpdates();
            }

            fullscreenCamView.start();
            currentCamera = cameraEntry;
        }
    }

    /**
     * For a multi-channel normal view the existing stream is switched to the entry's channel; if
     * that succeeds only the info fields and currentCamera change and no new view is built.
     * Otherwise both containers are stopped and a fresh XTCamView is created.
     */
    public final void showCamera(ICameraEntry cameraEntry)
    {
        if (cameraEntry != null && !cameraEntry.isEmpty())
        {
            if (currentCamView != null && currentCamView.isMultiChannel())
            {
                CamView.MultiChannel multiChannel = (CamView.MultiChannel) currentCamView;
                if (multiChannel != null)
                {
                    if (multiChannel.switchToChannel(cameraEntry.getIndex()))
                    {
                        updateCameraInfo(cameraEntry);
                        currentCamera = cameraEntry;
                        return;
                    }
                }
            }
        }

        stopCamViews();

        MiscUtil.UpdateEnabled(camLeftButton, true);
        MiscUtil.UpdateEnabled(camRightButton, true);
        if (videoContainer != null)
        {
            if (cameraEntry != null)
            {
                updateCameraInfo(cameraEntry);

                // With a blank URL no view is built, but currentCamera is still set so the
                // inactive details show and storeCameraState can record the switch.
                if (StringUtil.IsNotBlank(cameraEntry.getUrl()))
                {
                    currentCamView = new XTCamView(getContext());

                    // P2P initialises from the entry alone; a proxied camera uses the entry's
                    // MJPEG URL with the logged-in profile's user and password; otherwise the
                    // camera's own URL and credentials are used.
                    if (ProfilesManager.IsP2P())
                    {
                        ((CamView.Init) currentCamView).onInit(null, -1, null, null, cameraEntry);
                    }
                    else
                    {
                        if (cameraEntry.useProxy())
                        {
                            ((CamView.Init) currentCamView).onInit(cameraEntry.getMJpegUrl(), -1, ProfilesManager.GetUser(), ProfilesManager.GetPass(), cameraEntry.isDahua());
                        }
                        else
                        {
                            ((CamView.Init) currentCamView).onInit(cameraEntry.getUrl(), -1, cameraEntry.getUser(), cameraEntry.getPass(), cameraEntry.isDahua());
                        }
                    }

                    videoContainer.addView(currentCamView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    currentCamView.setCamEventListener(camEventListener);
                    currentCamView.setConfigChangedListener(configChangedListener);
                    currentCamView.setOnTouchListener(camTouchListener);

                    if (dashboardSwitch != null)
                    {
                        dashboardSwitch.setEnabled(true);
                        dashboardSwitch.setShowThumb(true);
                    }

                    if (fullscreenLayout != null)
                    {
                        fullscreenLayout.setVisibility(View.VISIBLE);
                        fullscreenLayout.setVisibility(View.GONE);
                    }

                    currentCamView.start();
                }

                currentCamera = cameraEntry;
            }
        }
    }

    /**
     * Stops and clears the views in both containers, resumes suppressed sensor updates, disables
     * fullscreen and download until a new first picture, and resets PTZ: ptzToggled becomes false
     * and the touch listener drops and disposes its PTZ listener.
     */
    public final void stopCamViews()
    {
        if (fullscreenVideoContainer != null)
        {
            CamView camView = fullscreenVideoContainer.getCamView();
            if (camView != null)
            {
                camView.stop();
                camView.clear();
            }
            fullscreenVideoContainer.clear();

            if (SensorDataProvider.AreUpdatesSuppressed())
            {
                SensorDataProvider.ResumeUpdates();
            }
        }

        if (videoContainer != null)
        {
            CamView camView = videoContainer.getCamView();
            if (camView != null)
            {
                camView.stop();
                camView.clear();
            }
            videoContainer.clear();
            if (fullscreenButton != null)
            {
                fullscreenButton.setEnabled(false);
                fullscreenButton.setAlpha(0.5f);
            }
            if (downloadButton != null)
            {
                downloadButton.setEnabled(false);
                downloadButton.setAlpha(0.5f);
            }
        }

        ptzToggled = false;

        if (camTouchListener != null)
        {
            camTouchListener.setPtzListener(null);
        }
    }

    /**
     * Picks unmute or mute from muted, which is updated only when the posted mute or unmute
     * runnable has run.
     */
    public final void toggleMute()
    {
        if (muted)
        {
            unmuteAudio();
        }
        else
        {
            muteAudio();
        }
    }

    /**
     * Posted by CamTouchListener.onTap while the overlay is up; false takes hideOverlay's animated
     * fly-out path.
     */
    @Subscribe
    @Keep
    public void handleHideOverlayEvent(HideOverlayEvent event)
    {
        hideOverlay(false);
    }

    /**
     * Posted by CamTouchListener.onTap while the overlay is down; false runs the fly-in only when
     * the overlay is hidden.
     */
    @Subscribe
    @Keep
    public void handleShowOverlayEvent(ShowOverlayEvent event)
    {
        showOverlay(false);
    }

    /**
     * A press on the push-to-talk button is consumed here: it sets push-to-talk on a PPT view and
     * returns whatever the view type. Zoom buttons drive the PTZ listener: pressing zoom-in sends
     * ZoomIn, pressing zoom-out ZoomOut, and releasing either sends Stop. Without a PTZ listener
     * the press is ignored.
     */
    @Subscribe
    @Keep
    public void handlePressedEvents(@NonNull PressedEvent event)
    {
        if (event.pressableView == pttButton && fullscreenCamView != null && fullscreenCamView.canTalk())
        {
            if       (fullscreenCamView instanceof CamView.Speaking.PPT)
            {
                ((CamView.Speaking.PPT)fullscreenCamView).setPushToTalk(event.isPressed);
            }
            return;
        }

        if (fullscreenCamView != null && fullscreenCamView.canPTZ())
        {
            if (camTouchListener != null)
            {
                PTZListener listener = camTouchListener.getPtzListener();
                if (listener != null)
                {
                    if (event.pressableView == zoomInButton)
                    {
                        listener.execute(event.isPressed ? PtzMode.ZoomIn : PtzMode.Stop);
                    }
                    else if (event.pressableView == zoomOutButton)
                    {
                        listener.execute(event.isPressed ? PtzMode.ZoomOut : PtzMode.Stop);
                    }

                }
            }
        }
    }

    /**
     * Sets the normal-screen button icon from the fullscreen flag. True makes the overlay visible
     * and runs the fly-in end handler directly, enabling controls without the start handler; false
     * starts the fly-in only if the overlay is hidden, so repeated calls do not restart it.
     * controlsEnabled is set in both cases.
     */
    @UiThread
    public final void showOverlay(boolean withAnimation)
    {
        if (normalScreenButton != null)
        {
            normalScreenButton.setImageResource(fullscreen ? R.drawable.style_normalscreen_button_style : R.drawable.style_fullscreen_button_style);
        }

        if (withAnimation)
        {
            overlayLayout.setVisibility(View.VISIBLE);
            overlayShowListener.onAnimationEnd(flyInTopAnimation, this);
        }
        else
        {
            if (overlayLayout.getVisibility() == View.GONE)
            {
                overlayLayout.setVisibility(View.VISIBLE);
                menuBarLayout.startAnimation(flyInTopAnimation);
            }
        }

        controlsEnabled = true;
    }

    /**
     * Snapshot of cameraStates as a single string of each key followed by its value, e.g. {0:
     * true, 1: false} gives "0true1false". Two snapshots are equal when their strings are equal.
     */
    public static class FragmentData
    {
        public String stateKey = "";

        public FragmentData(ConcurrentDoubleLinkedHashMap<Integer, Boolean> stateData)
        {
            if (stateData != null)
            {
                // Pairs are read by position through getKeyAt and getValueAt, so the same pairs in
                // a different order produce a different key; a null map leaves the key empty.
                for (int idx = 0; idx < stateData.size(); idx++)
                {
                    stateKey += String.valueOf(stateData.getKeyAt(idx)) + String.valueOf(stateData.getValueAt(idx));
                }
            }
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof FragmentData))
            {
                return false;
            }
            FragmentData that = (FragmentData) o;
            return  Objects.equals(stateKey, that.stateKey);
        }

        @Override
        public int hashCode()
        {
            return (stateKey != null ? stateKey.hashCode() : 0);
        }
    }

    /**
     * Back acts exactly like the hardware back key. Save opens the save dialog without setting
     * saveDialogPending, so confirming saves and stays on the screen.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<CamerasFragment>
    {
        public TitleBarClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if  (fragment != null)
            {
                fragment.onBackKeyPressed();
            }
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if  (fragment != null && fragment.commonDialogView != null)
            {
                fragment.commonDialogView.showSaveDialog();
            }
        }
    }

    /**
     * Confirm after a back press saves and leaves; otherwise it only saves. Decline after a back
     * press leaves without saving; otherwise it just closes the dialog. Cancel clears the pending
     * flag so a later title-bar save does not navigate.
     */
    public static class SaveClickListener extends WeakCommonDialogSaveListener<CamerasFragment>
    {
        public SaveClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView commonDialogView, @Nullable CamerasFragment fragment, @NonNull CommonDialogView.SavePurpose purpose)
        {
            if      (fragment != null)
            {
                fragment.saveDialogPending = false;
            }
            super.cancelSave(commonDialogView, fragment, purpose);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView commonDialogView, @Nullable CamerasFragment fragment, @NonNull CommonDialogView.SavePurpose purpose)
        {
            if (fragment != null)
            {
                if (fragment.saveDialogPending)
                {
                    fragment.saveDialogPending = false;
                    fragment.goBack(true);
                }
                else
                {
                    fragment.save();
                }
            }

            commonDialogView.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView commonDialogView, @Nullable CamerasFragment fragment, @NonNull CommonDialogView.SavePurpose purpose)
        {
            if (fragment != null)
            {
                if (fragment.saveDialogPending)
                {
                    fragment.saveDialogPending = false;
                    fragment.goBack(false);
                }
            }

            commonDialogView.hideSaveDialog();
        }
    }

    /**
     * Unchanged data is handled like new data, so the camera view is rebuilt after every adapter
     * update while camIndex lies within the loaded list.
     */
    public static class CameraAdapterGetListener extends WeakOnGetListener<CamerasFragment>
    {
        public CameraAdapterGetListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Loads the list, enables navigation and stops the busy layout, then shows the entry at
         * camIndex when it lies in range; an index past the end, e.g. 5 with 3 entries, shows no
         * camera.
         */
        @Override
        public void onDataChange(@NonNull CamerasFragment fragment)
        {
            fragment.loadCameraCollection(fragment.cameraAdapter.getList());
            fragment.enableNavButtons();
            if (fragment.mainBusyLayout != null)
            {
                fragment.mainBusyLayout.setBusy(false);
            }
            if (fragment.cameraEntries != null && fragment.cameraEntries.size() > fragment.camIndex)
            {
                fragment.showCamera(fragment.cameraEntries.get(fragment.camIndex));
            }
        }

        @Override
        public void onDataUnchanged(@NonNull CamerasFragment fragment)
        {
            onDataChange(fragment);
        }
    }

    /**
     * Registered for both post and error callbacks; the main busy layout spins from before a post
     * until its result.
     */
    public static class CameraAdapterPostListener extends WeakOnPostListener<CamerasFragment>
    {
        public CameraAdapterPostListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onBeforePost(@NonNull CamerasFragment fragment)
        {
            super.onBeforePost(fragment);
            if (fragment.mainBusyLayout != null)
            {
                fragment.mainBusyLayout.setBusy(true);
            }
        }

        @Override
        public void onPostFinished(@NonNull CamerasFragment fragment, int pending, String uuid)
        {
            if (fragment.mainBusyLayout != null)
            {
                fragment.mainBusyLayout.setBusy(false);
            }
        }

        /**
         * Any pending count other than 1 is reported with the saving-cameras-failed toast.
         */
        @Override
        public void onPostFinished(int pending, String uuid)
        {
            super.onPostFinished(pending, uuid);

            if (pending != 1)
            {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.saving_cameras_failed)));
            }
        }
    }

    /**
     * Opens camera editing for camIndex only under the Admin policy; for other users the click
     * does nothing.
     */
    public static class CameraEditClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public CameraEditClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if      (fragment != null && PolicyManager.CheckPolicy(XTPolicy.Admin))
            {
                fragment.invokeAction("GotoCameraEdit", String.valueOf(fragment.camIndex));
            }
        }
    }

    /**
     * Opens the camera wizard for camIndex only under the Admin policy, mirroring the edit
     * listener.
     */
    public static class DiscoveryClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public DiscoveryClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if      (fragment != null && PolicyManager.CheckPolicy(XTPolicy.Admin))
            {
                fragment.invokeAction("GotoCameraWizard", String.valueOf(fragment.camIndex));
            }
        }
    }

    public static class DefaultViewClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public DefaultViewClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Routes clicks by view id: left shows the previous camera, right the next, and the
         * fullscreen button enters fullscreen; other views are ignored.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if      (fragment != null)
            {
                if      (view.getId() == R.id.imbCamLeft)
                {
                    fragment.showPreviousCamera();
                }
                else if (view.getId() == R.id.imbCamRight)
                {
                    fragment.showNextCamera();
                }
                else if (view.getId() == R.id.imbFullscreen)
                {
                    fragment.enterFullscreen();
                }
            }
        }
    }

    /**
     * Handles capability changes of the normal view: the PTZ listener is taken over only when the
     * sender is still currentCamView, so a late callback from a replaced view has no effect. A
     * non-PTZ view leaves the current listener in place.
     */
    public static class DefaultConfigChangedListenerListener extends DisposableCallback<CamerasFragment> implements CamView.ConfigChangedListener
    {
        public DefaultConfigChangedListenerListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onConfigChanged(@NonNull CamView sender)
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                if  (fragment.currentCamView == sender && sender.canPTZ())
                {
                    if (fragment.camTouchListener != null)
                    {
                        fragment.camTouchListener.setPtzListener(((CamView.PTZ) sender).getPtzListener());
                    }
                }
            }
        }
    }

    public static class Record15ChangedListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public Record15ChangedListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * If the permission request returns false and the toggle was switched to 1, the old value
         * is restored. Otherwise the fullscreen view must implement Recording15: a positive
         * duration starts the recording, and after duration × 1000 ms the toggle returns to 0,
         * e.g. 15 s gives 15000 ms. A duration of 0 or less resets the toggle and shows the
         * failure toast.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            if (!AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.WRITE_EXTERNAL_STORAGE",
                    R.string.permission_write_storage, REQUEST_WRITE_STORAGE) && newValue == 1)
            {
                if (fragment.record15Toggle != null)
                {
                    fragment.record15Toggle.setValueSilently(oldValue);
                }
            }
            else
            {
                CamView.Recording15 recording = (CamView.Recording15) fragment.fullscreenCamView;
                if (recording != null && fragment.record15Toggle != null)
                {
                    // The toggle stays disabled until the timer or the failure branch re-enables
                    // it, so no second fixed-length recording starts meanwhile.
                    fragment.record15Toggle.setEnabledSilently(false);
                    int duration = recording.getRecordDuration();
                    if (duration > 0)
                    {
                        fragment.showToastShort(Strings.Get(R.string.start_rec_15, Integer.valueOf(duration)));
                        recording.invokeRecord();
                        if (ApplicationContextProvider.IsDebugable())
                        {
                            new StringBuilder().append("Invoked recording for ").append(duration).append(" sec.");
                        }
                        final int recordDuration = duration;
                        // Re-enable the toggle once the fixed-length recording has run out
                        fragment.postSafeDelayed(new WeakRunnable<CamerasFragment>(fragment)
                        {
                            @Override
                            public void run(@NonNull CamerasFragment fragment)
                            {
                                if (fragment.record15Toggle != null)
                                {
                                    fragment.record15Toggle.setValueSilently(0);
                                    fragment.record15Toggle.setEnabledSilently(true);
                                }
                                fragment.showToastShort(Strings.Get(R.string.stop_rec_15, Integer.valueOf(recordDuration)));
                            }
                        }, duration * 1000);
                    }
                    else
                    {
                        fragment.record15Toggle.setValueSilently(0);
                        fragment.record15Toggle.setEnabledSilently(true);
                        fragment.showToastShort(R.string.fail);
                    }
                }
            }
        }
    }

    public static class RecordChangedListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public RecordChangedListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Uses the same permission check as the fixed-length recording. The action follows the
         * view's own isRecording, not the new toggle value: a running recording is stopped, with
         * the saved file name shown when known, and otherwise a recording is started.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            if (!AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.WRITE_EXTERNAL_STORAGE",
                    R.string.permission_write_storage, REQUEST_WRITE_STORAGE) && newValue == 1)
            {
                if (fragment.recordToggle != null)
                {
                    fragment.recordToggle.setValueSilently(oldValue);
                }
            }
            else
            {
                CamView.Recording recording = (CamView.Recording) fragment.fullscreenCamView;
                if (recording != null)
                {
                    if (recording.isRecording())
                    {
                        recording.stopRecord();
                        fragment.showToastShort(R.string.stop_rec);
                        String lastFilename = recording.getLastFilename();
                        if (lastFilename != null)
                        {
                            fragment.showToast(Strings.Get(R.string.record_saved, lastFilename));
                        }
                    }
                    else
                    {
                        recording.startRecord();
                        fragment.showToastShort(R.string.start_rec);
                    }
                }
            }
        }
    }

    public static class ToggleSpeechListener extends WeakOnCheckedChangeListener<CamerasFragment>
    {
        public ToggleSpeechListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Switching on without the microphone permission unchecks the toggle again. Otherwise
         * switching on starts speech only if the view is not already speaking, showing the
         * push-to-talk button for PPT views, and switching off stops speech and hides that button.
         */
        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton button, boolean checked, @Nullable CamerasFragment fragment)
        {
            if (fragment != null)
            {
                if (checked && !AppPermissions.RequestPermissionsWithDialog(fragment, "android.permission.RECORD_AUDIO",
                        R.string.permission_record_audio, REQUEST_RECORD_AUDIO))
                {
                    if (fragment.speechToggleButton != null)
                    {
                        fragment.speechToggleButton.setCheckedSilently(false);
                    }
                }
                else
                {
                    CamView.Speaking speaking = (CamView.Speaking) fragment.fullscreenCamView;
                    if (speaking != null)
                    {
                        if (checked)
                        {
                            if (!speaking.getIsSpeaking())
                            {
                                speaking.startSpeech();
                                if (speaking instanceof CamView.Speaking.PPT && fragment.pttButton != null)
                                {
                                    fragment.pttButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            speaking.stopSpeech();
                            if (fragment.pttButton != null)
                            {
                                fragment.pttButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives detection events from the fullscreen view on any thread and posts each icon update
     * through postSafe; each event's flag is copied into a final local so the runnable can use it.
     * Events arriving after the fragment is gone are dropped.
     */
    public static class MotionDetectionListener extends DisposableCallback<CamerasFragment>
            implements CamView.Events.EventsListener
    {
        public MotionDetectionListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onAlarmChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.alarmDetectionIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onAlarmInputChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.alarmInIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onAlarmRegionChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.alarmRegionIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onAudioChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.audioDetectionIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onHumanChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.humanIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onLossChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.videoLostIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onMotionChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.motionDetectionIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onSceneChangeChanged(boolean active)
        {
            // No icon shows a scene change on this screen.
        }

        @Override
        public void onTamperChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.tamperDetectionIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onVehicleChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.vehicleIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onVideoBlindChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.blindDetectionIcon, visible);
                    }
                });
            }
        }

        @Override
        public void onVirtualFenceChanged(boolean active)
        {
            CamerasFragment reference = getReference();
            if (reference != null)
            {
                final boolean visible = active;
                reference.postSafe(new WeakRunnable<CamerasFragment>(reference)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        MiscUtil.UpdateVisibility(fragment.virtualFenceIcon, visible);
                    }
                });
            }
        }
    }

    public static class InfraredClickListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public InfraredClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Applies the selected mode only when the fullscreen view has infrared; the toggle is
         * disabled until the result callback, which remembers the old value for a rollback.
         * Without infrared support the toggle keeps its new value and no request is sent.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            if (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasInfrared())
            {
                fragment.infraredToggle.setEnabled(false);
                CamView.Infrared infrared = (CamView.Infrared) fragment.fullscreenCamView;
                if (infrared != null)
                {
                    infrared.setInfraredMode(InfraredMode.FromInteger(newValue),
                            new ToggleInfraredResultCallback(fragment, oldValue));
                }
            }
        }

        /**
         * Posts the outcome to the fragment. Failure shows an error toast and restores the
         * previous value; success toasts by the toggle's value, 0 deactivated, 1 activated and 2
         * auto, with no toast for other values. Both re-enable the toggle only while
         * controlsEnabled is true.
         */
        public static class ToggleInfraredResultCallback extends DisposableCallback<CamerasFragment>
                implements CamView.Infrared.InfraredResultCallback
        {
            public final int previousValue;

            public ToggleInfraredResultCallback(CamerasFragment fragment, int previousValue)
            {
                super(fragment);
                this.previousValue = previousValue;
            }

            public final void handleFailure()
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    reference.infraredToggle.setValueSilently(previousValue);
                    reference.infraredToggle.setEnabled(reference.controlsEnabled);
                }
            }

            public final void handleSuccess()
            {
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    int value = reference.infraredToggle.getValue();
                    if (value == 0)
                    {
                        reference.showToastShort(R.string.ir_deactivated);
                    }
                    else if (value == 1)
                    {
                        reference.showToastShort(R.string.ir_activated);
                    }
                    else if (value == 2)
                    {
                        reference.showToastShort(R.string.ir_auto);
                    }
                    reference.infraredToggle.setEnabled(reference.controlsEnabled);
                }
            }

            @Override
            public void onResult(boolean success)
            {
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    if (success)
                    {
                        reference.postSafe(() -> handleSuccess());
                    }
                    else
                    {
                        reference.postSafe(() -> handleFailure());
                    }
                }
            }
        }
    }

    public static class StreamChangedListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public StreamChangedListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Stores the choice, with 1 meaning sub stream, stops both streams and rebuilds the
         * fullscreen view in a posted runnable, so the new view is created with setSubStream of
         * the new value. Stopping also resets PTZ mode.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            fragment.subStream = newValue == 1;
            fragment.stopCamViews();
            fragment.postSafe(new WeakRunnable<CamerasFragment>(fragment)
            {
                @Override
                public void run(@NonNull CamerasFragment fragment)
                {
                    fragment.showFullscreenCamera(fragment.currentCamera);
                }
            });
        }
    }

    public static class PtzClickListener extends WeakOnCheckedChangeListener<CamerasFragment>
    {
        public PtzClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Stores the checked state in ptzToggled and recomputes PTZ controls. Zoom buttons show
         * only with PTZ on. Presets need PTZ on and preset points. The real tour button starts
         * visible but stays so only for a Tours view with PTZ tour support and PTZ on. For a
         * FakeTour view, switching PTZ off also stops a running fake tour and resets its toggle.
         * Enable states follow controlsEnabled regardless of visibility.
         */
        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton button, boolean checked, @Nullable CamerasFragment fragment)
        {
            if (fragment != null && fragment.fullscreenCamView != null)
            {
                fragment.ptzToggled = checked;
                if (fragment.fullscreenCamView.canPTZ())
                {
                    CamView.PTZ ptz = (CamView.PTZ) fragment.fullscreenCamView;
                    int tourVisibility   = View.VISIBLE;
                    int presetVisibility = View.GONE;
                    if (ptz != null && ptz.canZoom())
                    {
                        int zoomVisibility = fragment.ptzToggled ? View.VISIBLE : View.GONE;
                        if (fragment.zoomInButton != null)
                        {
                            fragment.zoomInButton.setVisibility(zoomVisibility);
                            fragment.zoomInButton.setEnabled(fragment.controlsEnabled);
                        }
                        if (fragment.zoomOutButton != null)
                        {
                            fragment.zoomOutButton.setVisibility(zoomVisibility);
                            fragment.zoomOutButton.setEnabled(fragment.controlsEnabled);
                        }
                    }
                    int fakeTourVisibility;
                    if (fragment.fullscreenCamView instanceof CamView.PresetPoints)
                    {
                        presetVisibility = fragment.ptzToggled && fragment.fullscreenCamView.hasPresetPoints() ? View.VISIBLE : View.GONE;
                        if (fragment.fullscreenCamView instanceof CamView.Tours && fragment.fullscreenCamView.canPTZTour())
                        {
                            if (!fragment.ptzToggled)
                            {
                                tourVisibility = View.GONE;
                            }
                            fakeTourVisibility = View.GONE;
                        }
                        else if (fragment.fullscreenCamView instanceof CamView.PresetPoints.FakeTour)
                        {
                            fakeTourVisibility = fragment.ptzToggled
                                    && ((CamView.PresetPoints) fragment.fullscreenCamView).hasFakeTour() ? View.VISIBLE : View.GONE;
                            CamView.PresetPoints.FakeTour tour = (CamView.PresetPoints.FakeTour) fragment.fullscreenCamView;
                            if (tour != null && !fragment.ptzToggled && tour.isFakeTourStarted())
                            {
                                tour.stopFakeTour();
                                fragment.fakeTourToggle.setValueSilently(0);
                            }
                            tourVisibility = View.GONE;
                        }
                        else
                        {
                            tourVisibility     = View.GONE;
                            fakeTourVisibility = View.GONE;
                        }
                    }
                    else
                    {
                        tourVisibility     = View.GONE;
                        fakeTourVisibility = View.GONE;
                    }
                    if (fragment.presetButton != null)
                    {
                        fragment.presetButton.setVisibility(presetVisibility);
                        fragment.presetButton.setEnabled(fragment.controlsEnabled);
                    }
                    if (fragment.fakeTourToggle != null)
                    {
                        fragment.fakeTourToggle.setEnabled(fragment.controlsEnabled);
                        fragment.fakeTourToggle.setVisibility(fakeTourVisibility);
                    }
                    if (fragment.realTourButton != null)
                    {
                        fragment.realTourButton.setEnabled(fragment.controlsEnabled);
                        fragment.realTourButton.setVisibility(tourVisibility);
                    }
                    // While PTZ is active, touch moves the camera instead of panning the zoomed image
                    if (fragment.fullscreenCamView != null && fragment.fullscreenCamView.isScalable()
                            && fragment.fullscreenCamView instanceof CamView.Scalable.Translatable)
                    {
                        ((CamView.Scalable.Translatable) fragment.fullscreenCamView)
                                .setMovementEnabled(!fragment.ptzToggled);
                    }
                }
            }
        }
    }

    public static class TourNotificationListener extends WeakOnNotificationListener<CamerasFragment>
    {
        public TourNotificationListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Handles a confirmed tour dialog. Goto on the tour already patrolling stops it, e.g.
         * patrolling 2 and choosing tour 2 stops, while choosing 3 starts 3. Set replaces the
         * tours and stops patrolling if the deleted tour was the patrolling one. Stop stops
         * patrolling. TourClickListener opens this dialog only for views implementing Tours, which
         * the casts rely on.
         */
        @Override
        public void onNotification(@NonNull CamerasFragment fragment, @NonNull TourDialog dialog, boolean confirmed, @Nullable Object result)
        {
            if (confirmed && result instanceof TourDialog.TourDialogResult)
            {
                if (result instanceof TourDialog.TourDialogResultGoto)
                {
                    CamView.Tour tour = ((TourDialog.TourDialogResultGoto) result).getTour();
                    Integer patrollingTour = ((CamView.Tours) fragment.fullscreenCamView).getPatrollingTour();
                    if (patrollingTour != null && patrollingTour.intValue() == tour.getIndex())
                    {
                        ((CamView.Tours) fragment.fullscreenCamView).stopTour();
                    }
                    else
                    {
                        ((CamView.Tours) fragment.fullscreenCamView).startTour(tour);
                    }
                }
                else if (result instanceof TourDialog.TourDialogResultSet)
                {
                    TourDialog.TourDialogResultSet set = (TourDialog.TourDialogResultSet) result;
                    TourList tours = set.getTours();
                    ((CamView.Tours) fragment.fullscreenCamView).setTours(tours);
                    Integer tourDeleted = set.getTourDeleted();
                    Integer patrollingTour = ((CamView.Tours) fragment.fullscreenCamView).getPatrollingTour();
                    if (tourDeleted != null && tourDeleted.equals(patrollingTour))
                    {
                        ((CamView.Tours) fragment.fullscreenCamView).stopTour();
                    }
                }
                else if (result instanceof TourDialog.TourDialogResultStop)
                {
                    ((CamView.Tours) fragment.fullscreenCamView).stopTour();
                }
            }
        }
    }

    public static class TourClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public TourClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Opens the tour dialog only for a playing fullscreen view that implements both Tours and
         * PresetPoints, and only when its available and configured tours are non-null; the preset
         * point list is passed even when null.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if (fragment != null && fragment.fullscreenCamView != null && fragment.fullscreenCamView.isPlaying()
                    && fragment.fullscreenCamView instanceof CamView.Tours
                    && fragment.fullscreenCamView instanceof CamView.PresetPoints)
            {
                PresetPointList availablePresetPoints = ((CamView.PresetPoints) fragment.fullscreenCamView)
                        .getAvailablePresetPoints();
                TourList availableTours = ((CamView.Tours) fragment.fullscreenCamView).getAvailableTours();
                TourList tours = ((CamView.Tours) fragment.fullscreenCamView).getTours();
                Integer patrollingTour = ((CamView.Tours) fragment.fullscreenCamView).getPatrollingTour();
                if (availableTours != null && tours != null && fragment.tourNotificationListener != null)
                {
                    TourDialog.ShowDialog(fragment.getActivity(), tours, availablePresetPoints, patrollingTour,
                            fragment.tourNotificationListener);
                }
            }
        }
    }

    public static class ToggleTourChangeListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public ToggleTourChangeListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Value 1 starts the fake tour and any other value stops it, each with a toast; while the
         * view is not playing or lacks a fake tour the toggle changes without effect.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            if (fragment.fullscreenCamView != null && fragment.fullscreenCamView.isPlaying()
                    && fragment.fullscreenCamView instanceof CamView.PresetPoints.FakeTour)
            {
                CamView.PresetPoints.FakeTour tour = (CamView.PresetPoints.FakeTour) fragment.fullscreenCamView;
                if (newValue == 1)
                {
                    tour.startFakeTour();
                    fragment.showToast(R.string.tourStarted);
                }
                else
                {
                    tour.stopFakeTour();
                    fragment.showToast(R.string.tourStopped);
                }
            }
        }
    }

    public static class NotificationChangeClickListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public NotificationChangeClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Disables the toggle and sends the new setting, 1 meaning enabled; the callback
         * re-enables it. Without a fullscreen view no request is sent.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            fragment.mailNotificationToggle.setEnabled(false);
            CamView.OverrideMotionNotification notification = (CamView.OverrideMotionNotification) fragment.fullscreenCamView;
            if (notification != null)
            {
                notification.setMotionNotificationEnabled(newValue == 1,
                        new ToggleNotificationResultCallback(fragment, oldValue));
            }
        }

        /**
         * Success toasts from the previous value: 0 means notifications were just enabled, 1 that
         * they were disabled. Failure restores the previous value with an error toast; both
         * re-enable per controlsEnabled.
         */
        public static class ToggleNotificationResultCallback extends DisposableCallback<CamerasFragment>
                implements CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback
        {
            public final int previousValue;

            public ToggleNotificationResultCallback(CamerasFragment fragment, int previousValue)
            {
                super(fragment);
                this.previousValue = previousValue;
            }

            public final void handleFailure()
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    reference.mailNotificationToggle.setValueSilently(previousValue);
                    reference.mailNotificationToggle.setEnabled(reference.controlsEnabled);
                }
            }

            public final void handleSuccess()
            {
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    reference.showToast(previousValue == 0 ? R.string.mail_notification_enabled
                            : R.string.mail_notification_disabled);
                    reference.mailNotificationToggle.setEnabled(reference.controlsEnabled);
                }
            }

            @Override
            public void onResult(boolean success)
            {
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    if (success)
                    {
                        reference.postSafe(() -> handleSuccess());
                    }
                    else
                    {
                        reference.postSafe(() -> handleFailure());
                    }
                }
            }
        }
    }

    public static class ToggleMotionChangeListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public ToggleMotionChangeListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Like the notification toggle, but with no fullscreen view an error toast is shown and
         * the toggle re-enabled at once.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            fragment.motionDetectionToggle.setEnabled(false);
            CamView.OverrideMotionDetection detection = (CamView.OverrideMotionDetection) fragment.fullscreenCamView;
            if (detection != null)
            {
                detection.setMotionDetectionEnabled(newValue == 1, new ToggleMotionResultCallback(fragment, oldValue));
            }
            else
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                fragment.motionDetectionToggle.setEnabled(true);
            }
        }

        /**
         * Success toasts motion detection enabled when the previous value was 0 and disabled
         * otherwise; failure rolls the toggle back. The result is applied in a posted runnable on
         * the fragment.
         */
        public static class ToggleMotionResultCallback extends DisposableCallback<CamerasFragment>
                implements CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback
        {
            public final int previousValue;

            public ToggleMotionResultCallback(CamerasFragment fragment, int previousValue)
            {
                super(fragment);
                this.previousValue = previousValue;
            }

            public final void handleFailure()
            {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    reference.motionDetectionToggle.setValueSilently(previousValue);
                    MiscUtil.UpdateEnabled(reference.motionDetectionToggle, reference.controlsEnabled);
                }
            }

            public final void handleSuccess()
            {
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    reference.showToast(previousValue == 0 ? R.string.motion_detection_enabled : R.string.motion_detection_disabled);
                    MiscUtil.UpdateEnabled(reference.motionDetectionToggle, reference.controlsEnabled);
                }
            }

            @Override
            public void onResult(boolean success)
            {
                CamerasFragment reference = getReference();
                if (reference != null)
                {
                    if (success)
                    {
                        reference.postSafe(() -> handleSuccess());
                    }
                    else
                    {
                        reference.postSafe(() -> handleFailure());
                    }
                }
            }
        }
    }

    public static class GotoPresetClickListener extends WeakOnClickListener<CamerasFragment>
    {
        /**
         * Matches a preset point that exists but is empty; onClick uses it to find the first free
         * slot in the view's current presets for the dialog.
         */
        public static final Predicate<CamView.PresetPoint> EMPTY_PRESET_POINT = point -> point != null && point.isEmpty();

        public GotoPresetClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * The three helpers act only for a non-null point and a fullscreen view that implements
         * PresetPoints; otherwise they do nothing.
         */
        public static void removePresetPoint(CamerasFragment fragment, CamView.PresetPoint point)
        {
            if (fragment != null && point != null && fragment.fullscreenCamView instanceof CamView.PresetPoints)
            {
                ((CamView.PresetPoints) fragment.fullscreenCamView).removePresetPoint(point);
            }
        }

        public static void gotoPresetPoint(CamerasFragment fragment, CamView.PresetPoint point)
        {
            if (fragment != null && point != null && fragment.fullscreenCamView instanceof CamView.PresetPoints)
            {
                ((CamView.PresetPoints) fragment.fullscreenCamView).gotoPresetPoint(point);
            }
        }

        public static void addPresetPoint(CamerasFragment fragment, CamView.PresetPoint point)
        {
            if (fragment != null && point != null && fragment.fullscreenCamView instanceof CamView.PresetPoints)
            {
                ((CamView.PresetPoints) fragment.fullscreenCamView).addPresetPoint(point);
            }
        }

        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            // Opens the preset dialog only when the view provides both its available presets and
            // its current list, passing the first empty preset as the suggested slot.
            if (fragment != null && fragment.fullscreenCamView instanceof CamView.PresetPoints)
            {
                PresetPointList availablePresetPoints = ((CamView.PresetPoints) fragment.fullscreenCamView)
                        .getAvailablePresetPoints();
                PresetPointList presetPoints = ((CamView.PresetPoints) fragment.fullscreenCamView).getPresetPoints();
                if (availablePresetPoints != null && presetPoints != null)
                {
                    CamView.PresetPoint point = CollectionsUtil.First(CollectionsUtil.GetReadOnlyList(presetPoints.toArray()),
                            EMPTY_PRESET_POINT);
                    PresetPointDialog.showDialog(fragment.getActivity(), availablePresetPoints, point,
                            new PresetDialogResultListener(fragment));
                }
            }
        }

        public static class PresetDialogResultListener extends WeakOnDialogFinishedListener<CamerasFragment>
        {
            public PresetDialogResultListener(CamerasFragment fragment)
            {
                super(fragment);
            }

            /**
             * Routes confirmed dialog results: Goto moves the camera to the point, Set adds it and
             * Delete removes it; a cancelled dialog or other result type is ignored.
             */
            @Override
            public void onDialogFinished(@NonNull CamerasFragment fragment, @NonNull Dialog dialog, boolean confirmed, @Nullable Object result)
            {
                if (confirmed && result instanceof PresetPointDialog.PresetPointDialogResult)
                {
                    if (result instanceof PresetPointDialog.PresetPointDialogResultGoto)
                    {
                        gotoPresetPoint(fragment, ((PresetPointDialog.PresetPointDialogResultGoto) result).getPoint());
                    }
                    else if (result instanceof PresetPointDialog.PresetPointDialogResultSet)
                    {
                        addPresetPoint(fragment, ((PresetPointDialog.PresetPointDialogResultSet) result).getPoint());
                    }
                    else if (result instanceof PresetPointDialog.PresetPointDialogResultDelete)
                    {
                        removePresetPoint(fragment, ((PresetPointDialog.PresetPointDialogResultDelete) result).getPoint());
                    }
                }
            }
        }
    }

    public static class QualityChangeListener extends WeakOnQualityChangedListener<CamerasFragment>
    {
        public QualityChangeListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * The quality is applied on the UI thread through EnsureUiThread, and only when the
         * fullscreen view supports quality.
         */
        @Override
        public void onQualityChanged(ImageQuality quality, @Nullable CamerasFragment fragment)
        {
            if (fragment != null)
            {
                final ImageQuality newQuality = quality;
                ApplicationContextProvider.EnsureUiThread(new WeakRunnable<CamerasFragment>(fragment)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        if (fragment.fullscreenCamView != null && fragment.fullscreenCamView.hasQuality())
                        {
                            ((CamView.Quality) fragment.fullscreenCamView).setQuality(newQuality);
                        }
                    }
                });
            }
        }
    }

    public static class VolumeChangeListener extends WeakOnVolumeChangedListener<CamerasFragment>
    {
        public VolumeChangeListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * The mute argument is not read; each mute change toggles based on the fragment's muted
         * flag.
         */
        @Override
        public void onMuteChanged(boolean mute, @Nullable CamerasFragment fragment)
        {
            if (fragment != null)
            {
                fragment.toggleMute();
            }
        }

        @Override
        public void onVolumeChanged(float volume, CamerasFragment fragment)
        {
            if (fragment != null)
            {
                fragment.setVolume(volume);
            }
        }
    }

    public static class NormalScreenClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public NormalScreenClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if (fragment != null)
            {
                fragment.exitFullscreen();
            }
        }
    }

    public static class ScreenshotClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public ScreenshotClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * In fullscreen the fullscreen view must support screenshots, else a failure toast is
         * shown. Outside fullscreen only the download button selects the normal view; a click from
         * another view leaves camView null. The bitmap of a view implementing TakeScreenshot is
         * handed to bitmapScreenshotListener.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if (fragment != null)
            {
                CamView camView = null;
                if (fragment.fullscreen)
                {
                    if (fragment.fullscreenCamView == null || !fragment.fullscreenCamView.canTakeScreenshot())
                    {
                        fragment.showToast(R.string.fail);
                        return;
                    }
                    camView = fragment.fullscreenCamView;
                }
                else if (view.getId() == fragment.downloadButton.getId())
                {
                    camView = fragment.currentCamView;
                }
                if (camView instanceof CamView.TakeScreenshot)
                {
                    Bitmap bitmap = ((CamView.TakeScreenshot) camView).getBitmap();
                    fragment.bitmapScreenshotListener.onBitmapScreenshot(bitmap);
                }
            }
        }
    }

    public static class ImageQualityClickListener extends WeakOnClickListener<CamerasFragment>
    {
        public ImageQualityClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Toggles the quality popup. It opens only when the fullscreen view has quality and
         * returns a non-null current value, which the popup starts from; a visible popup is simply
         * hidden.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable CamerasFragment fragment)
        {
            if (fragment != null)
            {
                if (fragment.imageQualityView.getVisibility() == View.GONE)
                {
                    if (fragment.fullscreenCamView == null || !fragment.fullscreenCamView.hasQuality())
                    {
                        return;
                    }
                    ImageQuality quality = ((CamView.Quality) fragment.fullscreenCamView).getQuality();
                    if (quality == null)
                    {
                        return;
                    }
                    if (fragment.imageQualityView != null)
                    {
                        fragment.imageQualityView.setQuality(quality);
                        fragment.imageQualityView.setVisibility(View.VISIBLE);
                    }
                }
                else if (fragment.imageQualityView != null)
                {
                    fragment.imageQualityView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static class AspectChangeClickListener extends WeakOnSelectionChangedListener<CamerasFragment>
    {
        public AspectChangeClickListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Applies the setting, forces a layout and records what the view reports. After 100 ms the
         * value is read again; if it differs, keepAspect and the toggle follow the view, e.g.
         * asking for 1 while the view stays at false resets the toggle to 0. A toast names the
         * resulting mode.
         */
        @Override
        public void onSelectionChanged(@NonNull CamerasFragment fragment, int oldValue, int newValue)
        {
            if (fragment.fullscreenCamView != null && fragment.fullscreenCamView.canKeepAspectRatio())
            {
                CamView.AspectRatio ratio = (CamView.AspectRatio) fragment.fullscreenCamView;
                ratio.setKeepAspect(newValue == 1);
                ((View) fragment.fullscreenCamView).forceLayout();
                fragment.keepAspect = ratio.getKeepAspect();
                // Re-read the setting after layout and sync the toggle with what the view applied
                fragment.postSafeDelayed(new WeakRunnable<CamerasFragment>(fragment)
                {
                    @Override
                    public void run(@NonNull CamerasFragment fragment)
                    {
                        CamView.AspectRatio ratio = (CamView.AspectRatio) fragment.fullscreenCamView;
                        if (ratio != null)
                        {
                            int keepAspect = ratio.getKeepAspect() ? 1 : 0;
                            if ((fragment.keepAspect ? 1 : 0) != keepAspect)
                            {
                                fragment.keepAspect = keepAspect != 0;
                                if (fragment.aspectToggleButton != null)
                                {
                                    fragment.aspectToggleButton.setValueSilently(keepAspect);
                                }
                            }
                            if (keepAspect != 0)
                            {
                                fragment.showToastShort(R.string.keepAspect);
                            }
                            else
                            {
                                fragment.showToastShort(R.string.fitScreen);
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Gesture listener shared by the normal and fullscreen views; it holds the fragment weakly and
     * owns the current PTZ listener. On the normal view a finger down disables scrolling of the
     * enclosing EnableScrollView and up or cancel enables it again, so drags reach the image. A
     * double tap resets zoom on controllable views.
     */
    public static class CamTouchListener extends GenericGestureListener implements Disposable
    {
        public PTZListener ptzListener;
        public WeakReference<CamerasFragment> fragmentReference;

        public CamTouchListener(@NonNull CamerasFragment fragment)
        {
            super(fragment.getContext());
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void dispose()
        {
            if (ptzListener != null)
            {
                ptzListener.dispose();
                ptzListener = null;
            }
            if (fragmentReference != null)
            {
                fragmentReference.clear();
                fragmentReference = null;
            }
        }

        @Override
        public void finalize() throws Throwable
        {
            dispose();
            super.finalize();
        }

        /**
         * Disposes the previous PTZ listener before storing the new one; passing null just drops
         * and disposes the current one.
         */
        public void setPtzListener(@Nullable PTZListener listener)
        {
            if (ptzListener != null)
            {
                ptzListener.dispose();
                ptzListener = null;
            }
            ptzListener = listener;
        }

        @Override
        public void onCancel(@NonNull View view)
        {
            CamerasFragment fragment = getFragment();
            if (fragment != null && fragment.currentCamView == view)
            {
                EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, view);
                if (scrollView != null)
                {
                    scrollView.setScrollingEnabled(true);
                }
            }
        }

        @Override
        public void onDoubleTap(@NonNull View view)
        {
            if (getFragment() != null && view instanceof CamView && view instanceof CamView.Scalable.Controllable)
            {
                ((CamView.Scalable.Controllable) view).resetZoom();
            }
        }

        @Override
        public void onDown(@NonNull View view, float x, float y)
        {
            CamerasFragment fragment = getFragment();
            if (fragment != null && fragment.currentCamView == view)
            {
                EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, view);
                if (scrollView != null)
                {
                    scrollView.setScrollingEnabled(false);
                }
            }
        }

        /**
         * Only taps on the fullscreen view count: an open quality popup is closed first, otherwise
         * the overlay is hidden when controls are enabled and shown when they are not.
         */
        @Override
        public void onTap(@NonNull View view)
        {
            CamerasFragment fragment = getFragment();
            if (fragment != null && view == fragment.fullscreenCamView)
            {
                if (fragment.imageQualityView.isShown())
                {
                    fragment.imageQualityView.setVisibility(View.GONE);
                }
                else if (fragment.controlsEnabled)
                {
                    EventBus.getDefault().post(new HideOverlayEvent());
                }
                else
                {
                    EventBus.getDefault().post(new ShowOverlayEvent());
                }
            }
        }

        /**
         * Touches reach the PTZ listener only while PTZ mode is on; gesture detection in the base
         * class receives every touch.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(@NonNull View view, @NonNull MotionEvent event)
        {
            CamerasFragment fragment = getFragment();
            if (fragment != null && fragment.ptzToggled)
            {
                if (ptzListener != null)
                {
                    ptzListener.onTouch(view, event);
                }
            }
            return super.onTouch(view, event);
        }

        @Override
        public void onUp(@NonNull View view)
        {
            CamerasFragment fragment = getFragment();
            if (fragment != null && fragment.currentCamView == view)
            {
                EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, view);
                if (scrollView != null)
                {
                    scrollView.setScrollingEnabled(true);
                }
            }
        }

        @Nullable
        public final CamerasFragment getFragment()
        {
            return fragmentReference != null ? fragmentReference.get() : null;
        }

        public PTZListener getPtzListener()
        {
            return ptzListener;
        }
    }

    /**
     * Connection callbacks for the normal view. Status text goes through setStatusText, and
     * navigation is enabled whenever entries are loaded. Failures mark the camera inactive; the
     * first picture hides the status and enables fullscreen and download, which updateCameraInfo
     * and stopCamViews had disabled.
     */
    @SuppressLint("SetTextI18n")
    public static class DefaultCamEventListener extends DisposableCallback<CamerasFragment> implements CamView.CamEventListener
    {
        public DefaultCamEventListener(CamerasFragment fragment)
        {
            super(fragment);
        }

        /**
         * Clears the normal view before a new request and shows the connecting text.
         */
        @Override
        public void onCamRequestStart()
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                if (fragment.currentCamView != null)
                {
                    fragment.currentCamView.clear();
                }

                fragment.setStatusText(Strings.Get(R.string.camera_connecting_ddd));
            }
        }

        /**
         * A multi-channel view keeps its status text on connect; other views hide it. The camera
         * is marked active either way.
         */
        @Override
        public void onCamConnectSuccess()
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                if (fragment.currentCamView != null && !fragment.currentCamView.isMultiChannel())
                {
                    fragment.hideCamStatus();
                }

                MiscUtil.UpdateText(fragment.camActiveText, Strings.Get(R.string.sensor_active));
                MiscUtil.UpdateEnabled(fragment.camLeftButton, fragment.cameraEntries != null);
                MiscUtil.UpdateEnabled(fragment.camRightButton, fragment.cameraEntries != null);
            }
        }

        @Override
        public void onCamConnectFailed()
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                fragment.setStatusText(Strings.Get(R.string.connectionFailed));

                MiscUtil.UpdateText(fragment.camActiveText, Strings.Get(R.string.sensor_inactive));
                MiscUtil.UpdateEnabled(fragment.camLeftButton, fragment.cameraEntries != null);
                MiscUtil.UpdateEnabled(fragment.camRightButton, fragment.cameraEntries != null);
            }
        }

        @Override
        public void onCamConnectionLost()
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                fragment.setStatusText(Strings.Get(R.string.connectionFailed));

                MiscUtil.UpdateText(fragment.camActiveText, Strings.Get(R.string.sensor_inactive));
                MiscUtil.UpdateEnabled(fragment.camLeftButton, fragment.cameraEntries != null);
                MiscUtil.UpdateEnabled(fragment.camRightButton, fragment.cameraEntries != null);
            }
        }

        @Override
        public void onCamFirstPictureReceived()
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                fragment.hideCamStatus();

                MiscUtil.UpdateEnabled(fragment.fullscreenButton, true);
                MiscUtil.UpdateAlpha(fragment.fullscreenButton, 1.0f);

                MiscUtil.UpdateEnabled(fragment.downloadButton, true);
                MiscUtil.UpdateAlpha(fragment.downloadButton, 1.0f);

                MiscUtil.UpdateText(fragment.camActiveText, Strings.Get(R.string.sensor_active));
                MiscUtil.UpdateEnabled(fragment.camLeftButton, fragment.cameraEntries != null);
                MiscUtil.UpdateEnabled(fragment.camRightButton, fragment.cameraEntries != null);
            }
        }

        @Override
        public void onCamLoginFailed()
        {
            CamerasFragment fragment = getReference();
            if (fragment != null)
            {
                fragment.setStatusText(Strings.Get(R.string.camera_invalid_credentials));

                MiscUtil.UpdateText(fragment.camActiveText, Strings.Get(R.string.sensor_inactive));
                MiscUtil.UpdateEnabled(fragment.camLeftButton, fragment.cameraEntries != null);
                MiscUtil.UpdateEnabled(fragment.camRightButton, fragment.cameraEntries != null);
            }
        }
    }
}
