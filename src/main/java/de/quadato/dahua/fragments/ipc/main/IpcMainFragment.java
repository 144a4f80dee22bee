/*
 * Runs the live view screen for a single IPC camera: it makes sure the SDK login exists, builds a
 * camera view from the module loader into the video container, and shows each control only when
 * the view reports the matching capability in onConfigChanged. Most controls are wired to static
 * nested listener classes that reach the fragment through reference-holding base classes and post
 * their view updates with postSafe. The lifecycle order matters: onViewCreated finds views and
 * attaches listeners, onStart registers for EventBus and loads the app config, onResume starts the
 * camera after 500 ms, and onPause cancels the login and saves the config before stopping the
 * camera. Choices such as aspect, overlay, stream and mute are written to the IPCAppConfig, which
 * startCamera reads again each time it builds a new view. A background firmware check stores its
 * result in transient settings keyed to this fragment and marks the info entry of the bottom menu.
 */
package de.quadato.dahua.fragments.ipc.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModalService;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.dialogs.AudioFilesDialog;
import de.quadato.common.dialogs.OnDialogFinishedListener;
import de.quadato.common.dialogs.PresetPointDialog;
import de.quadato.common.dialogs.TourDialog;
import de.quadato.common.dialogs.weak.WeakOnDialogFinishedListener;
import de.quadato.common.dialogs.weak.WeakOnNotificationListener;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.PressedEvent;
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
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.flowlayout.FlowLayout;
import de.quadato.common.views.pressableimagebutton.PressableImageButton;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen fragment, it receives connection and configuration events from the
 * camera view and intercepts bottom menu actions before they are carried out.
 */
public class IpcMainFragment extends LupusFragment implements CamView.CamEventListener, CamView.ConfigChangedListener, FragmentInteraction.OnFragmentInteractionInterceptionListener {
    public static final String TAG = IpcMainFragment.class.getSimpleName();

    public ImageButton presetButton;
    public ImageView motionDetectionImage;
    public TextView camStatusText;
    /**
     * Set by startCamera to the newly loaded view and cast to capability interfaces throughout;
     * stopCamera stops the view in the container but does not null this field, so it can still
     * point at a stopped view.
     */
    public CamView camView;
    /**
     * Loaded lazily in onStart or onResume from the active app config and saved in onPause; every
     * user toggle writes into it, and startCamera reads it back to configure each new view.
     */
    public IPCAppConfig appConfig;
    public AutoSizeImageButton reconnectButton;
    public BottomMenuView bottomMenu;
    public CheckableImageButton ptzToggleButton;
    public FlowLayout ptzLayout;
    public PressableImageButton pttButton;
    public SpinningImageButton recordButton;
    public DefaultVideoContainer videoContainer;
    /**
     * Each listener field below is created in onViewCreated, except motionDetectionListener which
     * startCamera replaces per view, and each is disposed and set to null in onDestroyView.
     */
    public ActionListener actionListener;
    public AspectChangeClickListener aspectChangeListener;
    public CamTouchListener camTouchListener;
    public GotoPresetClickListener gotoPresetListener;
    public InfraredClickListener infraredListener;
    /**
     * Non-null only while a LoginTask is pending; startCamera treats a non-null value as a login
     * already attempted and reports a connection failure instead of starting another one.
     */
    public LoginTask loginTask;
    public MotionDetectionListener motionDetectionListener;
    public MuteClickListener muteListener;
    public NotificationChangeClickListener notificationListener;
    public OverlayChangedListener overlayListener;
    public PlayAlarmClickListener playAlarmListener;
    public PlayAudioFileClickListener playAudioFileListener;
    public PtzClickListener ptzListener;
    public ReconnectClickListener reconnectListener;
    public Record15ChangedListener record15Listener;
    public RecordChangedListener recordListener;
    public ScreenshotClickListener screenshotListener;
    public StreamChangedListener streamListener;
    public ToggleLightingClickListener lightingListener;
    public ToggleMotionChangeListener motionChangeListener;
    public ToggleSpeechListener speechListener;
    public TourClickListener tourListener;
    public TourNotificationListener tourNotificationListener;
    /**
     * Mirror of the view's keep-aspect state, refreshed by onConfigChanged and by the aspect
     * listener's delayed check, which compares against it to decide whether the button must be
     * corrected.
     */
    public boolean keepAspect;
    public ImageButton onlyPresetButton;
    public ImageView audioDetectionImage;
    public CheckableImageButton speechButton;
    public FlowLayout controlsLayout;
    public PressableImageButton zoomInButton;
    public SpinningImageButton record15Button;
    /**
     * True while the PTZ toggle is checked; CamTouchListener forwards touches to the PTZ listener
     * only while it is set, and stopCamera clears it whenever the view is torn down.
     */
    public boolean ptzActive;
    public ImageButton screenshotButton;
    public ImageView alarmDetectionImage;
    public CheckableImageButton muteButton;
    public PressableImageButton zoomOutButton;
    public SpinningImageButton infraredButton;
    /**
     * Current stream choice, true for the sub stream; the stream button uses value 1 for sub and 0
     * for main, and StreamChangedListener reads this after restarting the camera to pick its
     * toast.
     */
    public boolean subStream;
    public ImageButton audioPlaybackButton;
    public ImageView blindDetectionImage;
    public CheckableImageButton playAlarmButton;
    public PressableImageButton onlyZoomInButton;
    public SpinningImageButton streamButton;
    /**
     * Overlay state as last read back from the view, used by OverlayChangedListener's delayed
     * check to detect whether the view changed it in the meantime.
     */
    public boolean overlayVisible;
    public ImageButton tourButton;
    public ImageView humanDetectionImage;
    public CheckableImageButton lightingButton;
    public PressableImageButton onlyZoomOutButton;
    public SpinningImageButton motionButton;
    public ImageView vehicleDetectionImage;
    public SpinningImageButton aspectButton;
    public ImageView videoLostImage;
    public SpinningImageButton mailButton;
    public ImageView tamperDetectionImage;
    public SpinningImageButton overlayButton;
    public ImageView alarmInImage;
    public ImageView virtualFenceImage;
    public ImageView alarmRegionImage;
    /**
     * Orientation seen at view creation or at the last configuration change;
     * onConfigurationChanged compares against it so the controls layout is only recalculated when
     * the orientation actually flips.
     */
    public boolean landscape = false;
    /**
     * Profile taken from the active user when the fragment instance is constructed; the SDK login
     * lookup, the update URL and the persistent firmware setting are all keyed on this object.
     */
    public final UserProfile userProfile = UserProfile.Clone(ProfilesManager.GetActiveUser());


    /**
     * Receives the result of the tour dialog opened by TourClickListener and turns it into tour
     * commands on the camera view.
     */
    public static class TourNotificationListener extends WeakOnNotificationListener<IpcMainFragment> {

        public TourNotificationListener(@NonNull IpcMainFragment reference) {
            super(reference);
        }

        @Override
        public void onNotification(@NonNull IpcMainFragment fragment, @NonNull TourDialog tourDialog, boolean confirmed, @Nullable Object tag) {
            // Unconfirmed dialogs and results of an unknown type are ignored, so closing the
            // dialog never changes the patrol.
            if (!confirmed || !(tag instanceof TourDialog.TourDialogResult)) {
                return;
            }

            // A goto result works as a toggle: with tour 2 patrolling, picking tour 2 stops the
            // patrol, while picking tour 3 starts tour 3.
            if (tag instanceof TourDialog.TourDialogResultGoto) {
                TourDialog.TourDialogResultGoto gotoTag = (TourDialog.TourDialogResultGoto) tag;
                CamView.Tour tour = gotoTag.getTour();
                // The casts rely on camView implementing CamView.Tours, which TourClickListener
                // checks before it shows the dialog.
                Integer currentTourIndex = ((CamView.Tours) fragment.camView).getPatrollingTour();
                if (currentTourIndex != null && currentTourIndex == tour.getIndex()) {
                    ((CamView.Tours) fragment.camView).stopTour();
                } else {
                    ((CamView.Tours) fragment.camView).startTour(tour);
                }
            } else if (tag instanceof TourDialog.TourDialogResultSet) {
                // A set result replaces the whole tour list on the camera with the edited one from
                // the dialog.
                TourDialog.TourDialogResultSet setTag = (TourDialog.TourDialogResultSet) tag;
                TourList tours = setTag.getTours();
                ((CamView.Tours) fragment.camView).setTours(tours);

                // If the deleted tour is the one currently patrolling the patrol is stopped;
                // equals returns false when nothing patrols, so a null patrol index leaves the
                // camera alone.
                Integer toBeDeleted = setTag.getTourDeleted();
                Integer currentTourIndex = ((CamView.Tours) fragment.camView).getPatrollingTour();
                if (toBeDeleted != null && toBeDeleted.equals(currentTourIndex)) {
                    ((CamView.Tours) fragment.camView).stopTour();
                }
            } else if (tag instanceof TourDialog.TourDialogResultStop) {
                ((CamView.Tours) fragment.camView).stopTour();
            }
        }
    }

    /**
     * Back first collapses an expanded bottom menu and reports the key as handled; otherwise it
     * falls through to the default back behaviour.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (bottomMenu != null && bottomMenu.isExpanded()) {
            bottomMenu.collapse();
            return true;
        }

        return false;
    }

    /**
     * Disposing here breaks the links between listeners and the fragment once its views are gone;
     * each field is null-checked because listeners are only created for views that were found in
     * the layout.
     */
    @Override
    public void onDestroyView() {
        if (this.playAudioFileListener != null) {
            this.playAudioFileListener.dispose();
            this.playAudioFileListener = null;
        }
        if (this.overlayListener != null) {
            this.overlayListener.dispose();
            this.overlayListener = null;
        }
        if (this.lightingListener != null) {
            this.lightingListener.dispose();
            this.lightingListener = null;
        }
        if (this.playAlarmListener != null) {
            this.playAlarmListener.dispose();
            this.playAlarmListener = null;
        }
        if (this.infraredListener != null) {
            this.infraredListener.dispose();
            this.infraredListener = null;
        }
        if (this.aspectChangeListener != null) {
            this.aspectChangeListener.dispose();
            this.aspectChangeListener = null;
        }
        if (this.screenshotListener != null) {
            this.screenshotListener.dispose();
            this.screenshotListener = null;
        }
        if (this.gotoPresetListener != null) {
            this.gotoPresetListener.dispose();
            this.gotoPresetListener = null;
        }
        if (this.motionChangeListener != null) {
            this.motionChangeListener.dispose();
            this.motionChangeListener = null;
        }
        if (this.notificationListener != null) {
            this.notificationListener.dispose();
            this.notificationListener = null;
        }
        if (this.tourListener != null) {
            this.tourListener.dispose();
            this.tourListener = null;
        }
        if (this.ptzListener != null) {
            this.ptzListener.dispose();
            this.ptzListener = null;
        }
        if (this.muteListener != null) {
            this.muteListener.dispose();
            this.muteListener = null;
        }
        if (this.motionDetectionListener != null) {
            this.motionDetectionListener.dispose();
            this.motionDetectionListener = null;
        }
        if (this.streamListener != null) {
            this.streamListener.dispose();
            this.streamListener = null;
        }
        if (this.recordListener != null) {
            this.recordListener.dispose();
            this.recordListener = null;
        }
        if (this.record15Listener != null) {
            this.record15Listener.dispose();
            this.record15Listener = null;
        }
        if (this.speechListener != null) {
            this.speechListener.dispose();
            this.speechListener = null;
        }
        if (this.actionListener != null) {
            this.actionListener.dispose();
            this.actionListener = null;
        }
        if (this.reconnectListener != null) {
            this.reconnectListener.dispose();
            this.reconnectListener = null;
        }
        if (this.camTouchListener != null) {
            this.camTouchListener.dispose();
            this.camTouchListener = null;
        }
        if (this.tourNotificationListener != null) {
            this.tourNotificationListener.dispose();
            this.tourNotificationListener = null;
        }
        // The base class teardown runs only after every listener has been released.
        super.onDestroyView();
    }

    /**
     * When the base class does not handle the home key, this may hand playback over to the modal
     * player service; it returns true only in that case.
     */
    @Override
    public boolean onHomeKeyPressed() {
        if (!super.onHomeKeyPressed()) {
            if (!ModalService.IsAllowed()) {
                return false;
            }

            // The modal player is used only when the service allows it and the app config asks for
            // it; without a loaded config the key is not consumed.
            if (this.appConfig == null || !this.appConfig.getUseModalPlayer()) {
                return false;
            }

            // The aspect ratio is passed only while the view keeps its aspect; a null aspect is
            // passed for a fit-to-screen view or a view without aspect support.
            Float aspect = null;
            if (this.camView instanceof CamView.AspectRatio) {
                CamView.AspectRatio aspectRation = (CamView.AspectRatio) this.camView;
                if (aspectRation.getKeepAspect()) {
                    aspect = aspectRation.getAspectRatio();
                }
            }
            ModalService.SetInitialAspect(aspect);
            ModalService.StartServiceIfAppropriate();

            return true;
        }

        return false;
    }

    /**
     * Pausing cancels a pending login, persists the user's toggles and tears down the view;
     * onResume later rebuilds everything through startCamera.
     */
    @Override
    public void onPause() {
        // cancel(false) does not interrupt the background thread; the task's loops check
        // isCancelled and onCancelled aborts an SDK login that is still running.
        if (this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }
        if (this.appConfig != null) {
            this.appConfig.save();
        }
        stopCamera();
        super.onPause();
    }

    /**
     * Background login: it waits for a login already in progress, logs in itself if still needed,
     * and then calls back into startCamera on the main thread.
     */
    public static class LoginTask extends SimpleAsyncTask<IpcMainFragment, Void> {
        public DahuaIPCLogin login;

        public LoginTask(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean runInBackground(@Nullable IpcMainFragment fragment, @NonNull Void... params) {
            if (fragment == null) {
                return false;
            }

            this.login = (DahuaIPCLogin) DahuaSdk.GetLogin(fragment.userProfile, false);

            if (this.login == null) {
                return false;
            }

            // If another caller is logging in, this polls every 100 ms until that attempt ends or
            // the task is cancelled, and logs in itself only when the device is still not logged
            // in afterwards.
            if (!this.login.isLoggedIn() && !isCancelled()) {
                while (this.login.isLoggingIn() && !isCancelled()) {
                    SystemClock.sleep(100);
                }

                if (!this.login.isLoggedIn() && !isCancelled()) {
                    this.login.logIn();
                }
            }

            // True only for a live session when the task was not cancelled; a null login returns
            // false earlier.
            return this.login.isLoggedIn() && !isCancelled();
        }

        /**
         * The loggedIn flag is not checked here: startCamera runs after both success and failure
         * and decides on its own from the login state.
         */
        @Override
        public void runOnMainThread(boolean loggedIn, @Nullable IpcMainFragment fragment) {
            if (fragment != null) {
                if (!isCancelled()) {
                    fragment.startCamera();
                }

                // Cleared only after startCamera has run, so on a failed login startCamera still
                // sees this task, calls onCamConnectFailed and does not start a second login.
                fragment.loginTask = null;
            }
        }

        /**
         * Aborts an SDK login this task may have started so it does not keep running after the
         * fragment has paused.
         */
        @Override
        public void onCancelled() {
            if (this.login != null && this.login.isLoggingIn()) {
                this.login.cancelLogin();
            }

            super.onCancelled();
        }
    }

    /**
     * Compares the device firmware string passed as the single parameter against the version
     * listed for this device's variant in a downloaded update manifest.
     */
    public static class QueryFirmwareTask extends SimpleAsyncTask<IpcMainFragment, String> {
        public String firmwareVersion;
        public final DahuaIPCLogin login;

        public QueryFirmwareTask(@NonNull IpcMainFragment fragment, @NonNull DahuaIPCLogin login) {
            super(fragment);
            this.login = login;
        }

        /**
         * Returns true only when the manifest lists a non-empty version for the variant whose text
         * does not begin with the device version; a missing URL, failed download, invalid JSON or
         * missing variant yields false.
         */
        @Override
        public boolean runInBackground(@Nullable IpcMainFragment fragment, @NonNull String... params) {
            if (fragment != null && params.length == 1 && params[0] != null) {
                String version = params[0];
                // Both sides are normalised to start with "v" before the prefix test: device "2.8"
                // becomes "v2.8", so a manifest "2.9" becoming "v2.9" means an update, while
                // "2.8.1" becoming "v2.8.1" does not.
                if (!version.startsWith("v")) {
                    version = "v" + version;
                }
                String updateUri = ModuleLoader.getUpdateUrl(fragment.userProfile);
                String response = null;
                if (updateUri != null) {
                    response = NetworkUtil.TryDownloadString(updateUri);
                }

                String variant = this.login.getVariant();
                if (response != null) {
                    try {
                        // The manifest is a JSON object keyed by variant; optJSONObject returns
                        // null for a missing key, leaving firmwareVersion null and the result
                        // false.
                        JSONObject jo = new JSONObject(response).optJSONObject(variant);
                        if (jo != null) {
                            this.firmwareVersion = jo.optString("version", "");
                            if (!StringUtil.IsNullOrEmpty(this.firmwareVersion) && !this.firmwareVersion.startsWith("v")) {
                                this.firmwareVersion = "v" + this.firmwareVersion;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return !StringUtil.IsNullOrEmpty(this.firmwareVersion) && !this.firmwareVersion.startsWith(version);
                }
            }

            return false;
        }

        /**
         * Runs whether or not an update was found, so the manifest version is always stored,
         * including null when the lookup failed.
         */
        @Override
        public void runOnMainThread(boolean updateAvailable, @Nullable IpcMainFragment fragment) {
            if (fragment != null) {
                TransientSettings.Set(fragment, "FIRMWAREVERSION", this.firmwareVersion);
                // The update flag is cleared when the user already saw this exact version, which
                // intercept stores persistently when the info entry is opened.
                TransientSettings.Set(
                        fragment,
                        "FIRMWAREUPDATE",
                        updateAvailable && !StringUtil.Equals(PersistentSettings.From(fragment.userProfile).getValue("FIRMWAREVERSION", null), this.firmwareVersion, true));
                fragment.updateFirmwareTag();
            }
        }
    }

    public final void hideCamStatus() {
        if (this.camStatusText != null) {
            this.camStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the "!" tag on the GotoIpcInfo menu entry while an update is flagged and removes it
     * with null; FirmwareUpdateTagEvaluator then carries the tag up to the menu.
     */
    public final void updateFirmwareTag() {
        if (this.bottomMenu != null) {
            String tag = TransientSettings.Get(this, "FIRMWAREUPDATE", false) ? "!" : null;
            this.bottomMenu.setTagByAction("GotoIpcInfo", tag);
        }
    }

    /**
     * Resets the controls row to wrap its content after buttons were shown or hidden; the cast
     * requires the row's parent to be a LinearLayout.
     */
    public final void updateControlsLayout() {
        if (this.controlsLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.controlsLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.controlsLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null status is shown as an empty text but still makes the status line visible.
     */
    public final void showCamStatus(String status) {
        if (this.camStatusText != null) {
            this.camStatusText.setText(MiscUtil.GetValueOrDefault(status, ""));
            this.camStatusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the camera view from scratch; it is called from onResume, LoginTask,
     * StreamChangedListener and its own delayed retry, so it must cope with any login state.
     */
    public final void startCamera() {
        // When there is a login that is neither established nor running, a background login is
        // started; if a login task already exists this counts as a failed connect, and in both
        // cases no view is built yet.
        DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(this.userProfile, false);
        if (login != null && !login.isLoggedIn() && !login.isLoggingIn()) {
            if (this.loginTask == null) {
                this.loginTask = new LoginTask(this);
                this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
            } else {
                onCamConnectFailed();
            }
            return;
        }

        // The firmware query runs only while no result is stored for this fragment; later calls
        // just redraw the menu tag from the stored flag.
        if (TransientSettings.Get(this, "FIRMWAREUPDATE") == null && login != null && login.isLoggedIn()) {
            new QueryFirmwareTask(this, login).executeOnExecutor(Executors.ASYNC_EXECUTOR, login.getFirmwareString());
        } else {
            this.updateFirmwareTag();
        }

        // Stopping first resets PTZ state and detaches the old PTZ listener before a new view
        // exists.
        stopCamera();

        if (this.videoContainer != null) {
            CamView previousView = this.videoContainer.getCamView();
            // A new view starts without speech, so the speech button is unchecked without firing
            // its listener.
            if (this.speechButton != null) {
                this.speechButton.setCheckedSilently(false);
            }

            // Whatever view the container still holds is stopped and cleared before the container
            // itself is emptied.
            if (previousView != null) {
                previousView.stop();
                previousView.clear();
            }

            this.videoContainer.clear();

            // Without a context no view can be created; the else branch retries instead.
            if (getContext() != null) {
                // A fresh view is loaded for the current device type on each call; it can be null,
                // in which case nothing starts.
                this.camView = ModuleLoader.GetSingleCamView(getContext(), ProfilesManager.GetDeviceType());
                if (this.camView != null) {
                    // Saved settings are pushed into the view before start so the first picture
                    // already uses them; without a loaded app config the view keeps its own
                    // defaults.
                    if (this.camView.canKeepAspectRatio() && this.appConfig != null) {
                        ((CamView.AspectRatio) this.camView).setKeepAspect(this.appConfig.getKeepAspect());
                    }

                    if (this.camView instanceof CamView.Overlay && this.appConfig != null) {
                        ((CamView.Overlay) this.camView).setOverlayVisible(this.appConfig.getOverlayVisible());
                    }

                    if (this.camView.hasMultipleStreams() && this.appConfig != null) {
                        ((CamView.MultipleStreams) this.camView).setSubStream(this.appConfig.getSubstream());
                    }

                    if (this.camView.hasAudio() && this.appConfig != null && this.appConfig.getMute()) {
                        ((CamView.Audio) this.camView).mute();
                    }

                    // Gestures and PTZ touch forwarding are attached only to scalable views.
                    if (this.camView.isScalable()) {
                        this.camView.setOnTouchListener(this.camTouchListener);
                    }

                    this.videoContainer.addView(this.camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Both listeners are registered before start so the earliest connection and
                    // configuration events reach this fragment.
                    this.camView.setCamEventListener(this);
                    this.camView.setConfigChangedListener(this);

                    // These controls stay hidden until onConfigChanged or the event listener
                    // report that they apply to the new view.
                    if (this.infraredButton != null) {
                        this.infraredButton.setVisibility(View.GONE);
                    }

                    if (this.motionDetectionImage != null) {
                        this.motionDetectionImage.setVisibility(View.GONE);
                    }

                    if (this.audioDetectionImage != null) {
                        this.audioDetectionImage.setVisibility(View.GONE);
                    }

                    if (this.overlayButton != null) {
                        this.overlayButton.setVisibility(View.GONE);
                    }

                    // The listener of the previous view is disposed before a new one is attached,
                    // so its event callbacks stop updating this screen.
                    if (this.camView instanceof CamView.Events) {
                        if (this.motionDetectionListener != null) {
                            this.motionDetectionListener.dispose();
                        }

                        this.motionDetectionListener = new MotionDetectionListener(this);
                        ((CamView.Events) this.camView).setEventListener(this.motionDetectionListener);
                    }

                    // Starting triggers onCamConnectSuccess or onCamConnectFailed and later
                    // onConfigChanged and onCamFirstPictureReceived.
                    this.camView.start();
                }
            } else {
                ApplicationContextProvider.IsDebugable();
                // no context yet, retry shortly while the login is (being) established
                if (login != null && (login.isLoggedIn() || login.isLoggingIn())) {
                    // If the login is missing or idle, no retry is scheduled and the screen keeps
                    // its current status.
                    postSafeDelayed(new WeakRunnable<IpcMainFragment>(this) {
                        @Override
                        public void run(@NonNull IpcMainFragment ref) {
                            ref.startCamera();
                        }
                    }, 250);
                }
            }
        }
    }

    /**
     * Tears down the current view and PTZ state; used before every rebuild, on pause, on stream
     * change and on login actions.
     */
    public final void stopCamera() {
        if (this.videoContainer != null) {
            CamView currentView = this.videoContainer.getCamView();
            // PTZ mode is switched off and the touch handler loses its PTZ listener so drags
            // cannot steer a stopped camera.
            this.ptzActive = false;
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }

            if (currentView != null) {
                currentView.stop();
                currentView.clear();
            }

            this.videoContainer.clear();
        }
    }

    /**
     * Decides the tag of a collapsed menu group: "!" as soon as any child entry carries a tag,
     * null for an empty list or when no entry is tagged; null entries are skipped.
     */
    public static class FirmwareUpdateTagEvaluator implements BottomMenuView.TagEvaluator {

        @Nullable
        @Override
        public String evaluate(@NonNull List<MenuEntry> list) {
            for (MenuEntry entry : list) {
                if (entry == null) {
                    continue;
                }

                if (entry.getTag() != null) {
                    return "!";
                }
            }
            return null;
        }
    }

    /**
     * Handles bottom menu actions before they run; only Logout returns true, so the other actions
     * still proceed after the local work here.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch (action) {
            // Opening the info screen acknowledges the update: the flag is cleared and the shown
            // version is stored persistently so QueryFirmwareTask does not flag it again.
            case "GotoIpcInfo":
                if (TransientSettings.Get(this, "FIRMWAREUPDATE", false)) {
                    TransientSettings.Set(this, "FIRMWAREUPDATE", false);
                }

                String firmwareVersion = (String) TransientSettings.Get(this, "FIRMWAREVERSION");
                if (firmwareVersion != null && !StringUtil.Equals(PersistentSettings.From(IpcMainFragment.this.userProfile).getValue("FIRMWAREVERSION", null), firmwareVersion, true)) {
                    PersistentSettings.From(IpcMainFragment.this.userProfile).setValue("FIRMWAREVERSION", firmwareVersion);
                }

                this.updateFirmwareTag();
                break;
            // Before the login action runs, the camera is stopped and any running or established
            // SDK session is ended.
            case "Login":
                this.stopCamera();
                DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(IpcMainFragment.this.userProfile, false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }

                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                break;
            // Logout also cancels a pending LoginTask so it cannot restart the camera, then routes
            // to the profile list and consumes the action.
            case "Logout":
                this.stopCamera();
                if (this.loginTask != null) {
                    this.loginTask.cancel(false);
                    this.loginTask = null;
                }
                login = (DahuaIPCLogin) DahuaSdk.GetLogin(IpcMainFragment.this.userProfile, false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }

                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                this.invokeAction("GotoProfileList");
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Serves only the fullscreen button, which requests the fullscreen camera screen through an
     * EventBus interaction event.
     */
    public static class ActionListener extends WeakOnClickListener<IpcMainFragment> {

        public ActionListener(@NonNull IpcMainFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcMainFragment fragment) {
            if (fragment == null) {
                return;
            }

            if (v.getId() == R.id.imbFullscreen) {
                EventBus.getDefault().post(new FragmentInteractionEvent("GotoIpcCamera"));
            }
        }
    }

    /**
     * Touch handler of the camera view: it feeds gestures to the base gesture listener and, while
     * PTZ mode is on, also passes each raw touch to the camera's PTZ listener.
     */
    public static class CamTouchListener extends GenericGestureListener implements Disposable {
        public WeakReference<IpcMainFragment> fragmentRef;
        /**
         * Supplied by onConfigChanged from the view, and cleared by stopCamera or when the view
         * has no PTZ.
         */
        public PTZListener ptzListener;

        public CamTouchListener(@NonNull IpcMainFragment fragment) {
            super(fragment.getContext());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A double tap resets the digital zoom, but only on views that are scalable and
         * controllable.
         */
        @Override
        public void onDoubleTap(@NonNull View v) {
            IpcMainFragment fragment = getFragment();
            if (fragment != null && fragment.camView != null && fragment.camView.isScalable() && fragment.camView instanceof CamView.Scalable.Controllable) {
                CamView.Scalable.Controllable control = (CamView.Scalable.Controllable) fragment.camView;
                control.resetZoom();
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            IpcMainFragment fragment = getFragment();
            // PTZ forwarding does not consume the event; the return value still comes from the
            // gesture listener, so double taps keep working in PTZ mode.
            if (fragment != null && fragment.ptzActive && this.ptzListener != null) {
                this.ptzListener.onTouch(v, event);
            }

            return super.onTouch(v, event);
        }

        @Nullable
        public final IpcMainFragment getFragment() {
            return this.fragmentRef != null
                    ? this.fragmentRef.get()
                    : null;
        }

        public PTZListener getPtzListener() {
            return this.ptzListener;
        }

        public void setPtzListener(@Nullable PTZListener ptzListener) {
            this.ptzListener = ptzListener;
        }

        /**
         * Disposes the PTZ listener it currently holds and drops the fragment reference; calling
         * it again finds both fields null and does nothing.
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

        /**
         * Disposal also runs at finalization in case the owner never called it.
         */
        @Override
        public void finalize() throws Throwable {
            dispose();
            super.finalize();
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static IpcMainFragment newInstance() {
        IpcMainFragment fragment = new IpcMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ipc_main_screen, container, false);
    }

    /**
     * Registration is guarded because onStart can run several times during the fragment's life and
     * EventBus rejects a second registration of the same subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The config is loaded only once per fragment instance; the lock-portrait setting is
        // reapplied on every start.
        if (this.appConfig == null) {
            this.appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
        }

        if (this.appConfig != null) {
            this.setForcePortrait(this.appConfig.getLockPortrait());
        }

        // Shows the connecting status right away; the actual start is scheduled by onResume.
        this.onCamRequestStart();
    }

    /**
     * Finds every view and attaches one listener per control; views missing from the layout simply
     * get no listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.videoContainer = (DefaultVideoContainer) findViewById(R.id.videoContainer);
        this.camStatusText = (TextView) findViewById(R.id.txtCamStatus);
        this.camTouchListener = new CamTouchListener(this);
        this.actionListener = new ActionListener(this);
        this.tourNotificationListener = new TourNotificationListener(this);
        this.bottomMenu = (BottomMenuView) findViewById(R.id.ipcMenuView);
        if (this.bottomMenu != null) {
            this.bottomMenu.setTagEvaluator(new FirmwareUpdateTagEvaluator());
            // If the menu config cannot be applied the activity is restarted and the rest of the
            // wiring is skipped.
            try {
                this.bottomMenu.setConfig(SettingsManager.GetActiveMenuConfig());
            } catch (RuntimeException ex) {
                MiscUtil.RestartActivity(this.getActivity());
                return;
            }
        }

        this.pttButton = (PressableImageButton) findViewById(R.id.btnPTT);
        this.motionDetectionImage = (ImageView) findViewById(R.id.imgMotionDetection);
        this.humanDetectionImage = (ImageView) findViewById(R.id.imgMotionTypeHuman);
        this.vehicleDetectionImage = (ImageView) findViewById(R.id.imgMotionTypeVehicle);
        this.audioDetectionImage = (ImageView) findViewById(R.id.imgAudioDetection);
        this.blindDetectionImage = (ImageView) findViewById(R.id.imgBlindDetection);
        this.videoLostImage = (ImageView) findViewById(R.id.imgVideoLostDetection);
        this.alarmDetectionImage = (ImageView) findViewById(R.id.imgAlarmDetection);
        this.tamperDetectionImage = (ImageView) findViewById(R.id.imgTamperDetection);
        this.alarmInImage = (ImageView) findViewById(R.id.imgAlarmIn);
        this.virtualFenceImage = (ImageView) findViewById(R.id.imgVirtualFence);
        this.alarmRegionImage = (ImageView) findViewById(R.id.imgAlarmRegion);

        this.ptzLayout = (FlowLayout) findViewById(R.id.ptzLayout);
        this.controlsLayout = (FlowLayout) findViewById(R.id.controlsLayout);

        this.presetButton = (ImageButton) findViewById(R.id.imbPreset);
        this.tourButton = (ImageButton) findViewById(R.id.imbTour);
        this.zoomInButton = (PressableImageButton) findViewById(R.id.btnZoomIn);
        this.zoomOutButton = (PressableImageButton) findViewById(R.id.btnZoomOut);
        this.onlyZoomInButton = (PressableImageButton) findViewById(R.id.btnOnlyZoomIn);
        this.onlyZoomOutButton = (PressableImageButton) findViewById(R.id.btnOnlyZoomOut);
        this.onlyPresetButton = (ImageButton) findViewById(R.id.imbOnlyPreset);
        this.ptzToggleButton = (CheckableImageButton) findViewById(R.id.cibPTZ);
        this.speechButton = (CheckableImageButton) findViewById(R.id.cibSpeech);
        this.muteButton = (CheckableImageButton) findViewById(R.id.cibMute);

        this.aspectButton = (SpinningImageButton) findViewById(R.id.sibAspect);
        this.recordButton = (SpinningImageButton) findViewById(R.id.sibRecord);
        this.overlayButton = (SpinningImageButton) findViewById(R.id.sibOverlay);
        this.record15Button = (SpinningImageButton) findViewById(R.id.sibRecord15);

        final ImageButton fullscreenBtn = (ImageButton) findViewById(R.id.imbFullscreen);

        this.infraredButton = (SpinningImageButton) findViewById(R.id.sibInfrared);
        this.mailButton = (SpinningImageButton) findViewById(R.id.sibMail);
        this.motionButton = (SpinningImageButton) findViewById(R.id.sibMotion);
        this.streamButton = (SpinningImageButton) findViewById(R.id.sibStream);

        this.screenshotButton = (ImageButton) findViewById(R.id.imbScreenshot);
        this.playAlarmButton = (CheckableImageButton) findViewById(R.id.cibPlayAlarm);
        this.lightingButton = (CheckableImageButton) findViewById(R.id.cibLighting);
        this.audioPlaybackButton = (ImageButton) findViewById(R.id.imbAudioPlayback);
        this.reconnectButton = (AutoSizeImageButton) findViewById(R.id.imbReconnect);

        if (this.aspectButton != null) {
            // The aspect button starts on keep-aspect (1) until onConfigChanged reports the view's
            // real state.
            this.aspectButton.setValueSilently(1);
            this.aspectChangeListener = new AspectChangeClickListener(this);
            this.aspectButton.setOnChangedListener(this.aspectChangeListener);
        }

        if (this.screenshotButton != null) {
            this.screenshotListener = new ScreenshotClickListener(this);
            this.screenshotButton.setOnClickListener(this.screenshotListener);
        }

        if (this.playAlarmButton != null) {
            this.playAlarmListener = new PlayAlarmClickListener(this);
            this.playAlarmButton.setOnCheckedChangedListener(this.playAlarmListener);
        }

        if (this.lightingButton != null) {
            this.lightingListener = new ToggleLightingClickListener(this);
            this.lightingButton.setOnCheckedChangedListener(this.lightingListener);
        }

        if (this.audioPlaybackButton != null) {
            this.playAudioFileListener = new PlayAudioFileClickListener(this);
            this.audioPlaybackButton.setOnClickListener(this.playAudioFileListener);
        }

        if (this.reconnectButton != null) {
            this.reconnectListener = new ReconnectClickListener(this);
            this.reconnectButton.setOnClickListener(this.reconnectListener);
        }

        // Both preset buttons share a single listener, created when either of them exists.
        if (this.presetButton != null || this.onlyPresetButton != null) {
            this.gotoPresetListener = new GotoPresetClickListener(this);
        }

        if (this.presetButton != null) {
            this.presetButton.setOnClickListener(this.gotoPresetListener);
        }

        if (this.onlyPresetButton != null) {
            this.onlyPresetButton.setOnClickListener(this.gotoPresetListener);
        }

        if (this.motionButton != null) {
            this.motionChangeListener = new ToggleMotionChangeListener(this);
            this.motionButton.setOnChangedListener(this.motionChangeListener);
        }

        if (this.mailButton != null) {
            this.notificationListener = new NotificationChangeClickListener(this);
            this.mailButton.setOnChangedListener(this.notificationListener);
        }

        if (this.tourButton != null) {
            this.tourListener = new TourClickListener(this);
            this.tourButton.setOnClickListener(this.tourListener);
        }

        if (this.ptzToggleButton != null) {
            this.ptzListener = new PtzClickListener(this);
            this.ptzToggleButton.setOnCheckedChangedListener(this.ptzListener);
        }

        if (this.muteButton != null) {
            this.muteListener = new MuteClickListener(this);
            this.muteButton.setOnCheckedChangedListener(this.muteListener);
        }

        if (this.streamButton != null) {
            this.streamListener = new StreamChangedListener(this);
            this.streamButton.setOnChangedListener(this.streamListener);
        }

        if (fullscreenBtn != null) {
            fullscreenBtn.setOnClickListener(this.actionListener);
        }

        if (this.recordButton != null) {
            this.recordListener = new RecordChangedListener(this);
            this.recordButton.setOnChangedListener(this.recordListener);
        }

        if (this.overlayButton != null) {
            this.overlayListener = new OverlayChangedListener(this);
            this.overlayButton.setOnChangedListener(this.overlayListener);
        }

        if (this.record15Button != null) {
            this.record15Listener = new Record15ChangedListener(this);
            this.record15Button.setOnChangedListener(this.record15Listener);
        }

        if (this.speechButton != null) {
            this.speechListener = new ToggleSpeechListener(this);
            this.speechButton.setOnCheckedChangedListener(this.speechListener);
        }

        if (this.infraredButton != null) {
            this.infraredListener = new InfraredClickListener(this);
            this.infraredButton.setOnChangedListener(this.infraredListener);
        }

        // Stores the starting orientation for onConfigurationChanged to compare against.
        this.landscape = this.isLandscape();

        // The menu always starts collapsed, so the first back press is not consumed by it.
        if (this.bottomMenu != null) {
            this.bottomMenu.collapse();
        }
    }

    /**
     * Unregistering stops PressedEvent delivery while the fragment is not started.
     */
    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    /**
     * The camera start is delayed 500 ms after resume; the weak runnable skips it if the fragment
     * is gone by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.appConfig == null) {
            this.appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
        }

        if (this.appConfig != null) {
            this.setForcePortrait(this.appConfig.getLockPortrait());
        }

        this.postSafeDelayed(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.startCamera();
            }
        }, 500);
    }

    /**
     * Controls are relaid out only when the orientation really changed, while the menu
     * recalculates on every configuration change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscapeNow = this.isLandscape();
        if (landscapeNow != this.landscape) {
            this.landscape = landscapeNow;
            this.updateControlsLayout();
        }

        if (this.bottomMenu != null) {
            this.bottomMenu.recalculate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The storage request code (recording, clips, screenshots) and the microphone one (speech)
        // are those of the listeners. Only a granted permission gives a toast.
        if (requestCode == AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION && AppPermissions.HasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            postSafe(new WeakRunnable<IpcMainFragment>(this) {
                @Override
                public void run(@NonNull IpcMainFragment ref) {
                    EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                }
            });
        }

        if (requestCode == AppPermissions.RECORD_AUDIO_PERMISSION && AppPermissions.HasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            postSafe(new WeakRunnable<IpcMainFragment>(this) {
                @Override
                public void run(@NonNull IpcMainFragment ref) {
                    EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                }
            });
        }
    }

    /**
     * Called by the view once its capabilities are known; each group of controls is shown and
     * enabled for a supported feature or hidden otherwise, and values are set silently so the
     * listeners do not send commands back to the camera.
     */
    @Override
    public void onConfigChanged(@NonNull CamView view) {
        if (view.canTakeScreenshot()) {
            this.screenshotButton.setEnabled(true);
            this.screenshotButton.setVisibility(View.VISIBLE);
        } else {
            this.screenshotButton.setEnabled(false);
            this.screenshotButton.setVisibility(View.GONE);
        }

        // For a PTZ view, the touch handler receives the view's PTZ listener so drags can steer
        // the camera once PTZ mode is on.
        if (view.canPTZ() && this.camView != null) {
            CamView.PTZ ptz = (CamView.PTZ) view;
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(ptz.getPtzListener());
            }

            // With a PTZ ability value of exactly 4 the standalone zoom buttons, plus the
            // standalone preset button when presets exist, are shown and the toggle is left
            // unchanged; any other value hides all zoom, preset and tour buttons and shows the PTZ
            // toggle unchecked.
            if (ptz.getPtzAbilities() == 4) {
                if (this.onlyZoomInButton != null) {
                    this.onlyZoomInButton.setVisibility(View.VISIBLE);
                    this.onlyZoomInButton.setEnabled(true);
                }

                if (this.onlyZoomOutButton != null) {
                    this.onlyZoomOutButton.setVisibility(View.VISIBLE);
                    this.onlyZoomOutButton.setEnabled(true);
                }

                if (this.onlyPresetButton != null && view.hasPresetPoints()) {
                    this.onlyPresetButton.setVisibility(View.VISIBLE);
                    this.onlyPresetButton.setEnabled(true);
                }
            } else {
                if (this.zoomInButton != null) {
                    this.zoomInButton.setVisibility(View.GONE);
                }

                if (this.zoomOutButton != null) {
                    this.zoomOutButton.setVisibility(View.GONE);
                }

                if (this.onlyZoomInButton != null) {
                    this.onlyZoomInButton.setVisibility(View.GONE);
                }

                if (this.onlyZoomOutButton != null) {
                    this.onlyZoomOutButton.setVisibility(View.GONE);
                }

                if (this.presetButton != null) {
                    this.presetButton.setVisibility(View.GONE);
                }

                if (this.onlyPresetButton != null) {
                    this.onlyPresetButton.setVisibility(View.GONE);
                }

                if (this.tourButton != null) {
                    this.tourButton.setVisibility(View.GONE);
                }

                if (this.ptzToggleButton != null) {
                    this.ptzToggleButton.setEnabled(true);
                    this.ptzToggleButton.setVisibility(View.VISIBLE);
                    this.ptzToggleButton.setCheckedSilently(false);
                }
            }
        } else {
            // Without PTZ the touch handler loses its PTZ listener and the toggle is hidden.
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }

            if (this.ptzToggleButton != null) {
                this.ptzToggleButton.setEnabled(true);
                this.ptzToggleButton.setVisibility(View.GONE);
            }
        }

        // The mute button mirrors the view's current mute state without triggering
        // MuteClickListener.
        if (view.hasAudio()) {
            CamView.Audio audio = (CamView.Audio) view;
            if (this.muteButton != null) {
                this.muteButton.setCheckedSilently(audio.isMuted());
                this.muteButton.setEnabled(true);
                this.muteButton.setVisibility(View.VISIBLE);
            }

            // A volume outside 0 to 1 is reset to full: a reported -1 becomes 1.0, while 0.4 is
            // kept.
            float volume = audio.getVolume();
            if (volume < 0.0F || volume > 1.0F) {
                audio.setVolume(1.0F);
            }
        } else {
            if (this.muteButton != null) {
                this.muteButton.setEnabled(true);
                this.muteButton.setVisibility(View.GONE);
            }
        }

        if (view.hasMultipleStreams()) {
            CamView.MultipleStreams streams = (CamView.MultipleStreams) view;
            if (this.streamButton != null) {
                this.streamButton.setEnabled(true);
                this.subStream = streams.isSubStream();
                // Button value 1 means sub stream and 0 main stream, the same mapping
                // StreamChangedListener reads.
                this.streamButton.setValueSilently(this.subStream ? 1 : 0);
                this.streamButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.streamButton != null) {
                this.streamButton.setEnabled(false);
                this.streamButton.setVisibility(View.GONE);
            }
        }

        // Button value 1 means keep aspect and 0 fit to screen, matching
        // AspectChangeClickListener.
        if (view.canKeepAspectRatio()) {
            this.keepAspect = ((CamView.AspectRatio) view).getKeepAspect();
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(true);
                this.aspectButton.setValueSilently(this.keepAspect ? 1 : 0);
                this.aspectButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(false);
                this.aspectButton.setVisibility(View.GONE);
            }
        }

        // The record button reflects whether the view is already recording, for example after a
        // rebuild.
        if (view.canRecord()) {
            CamView.Recording recording = (CamView.Recording) view;
            if (this.recordButton != null) {
                this.recordButton.setValueSilently(recording.isRecording() ? 1 : 0);
                this.recordButton.setEnabled(true);
                this.recordButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.recordButton != null) {
                this.recordButton.setEnabled(false);
                this.recordButton.setVisibility(View.GONE);
            }
        }

        if (view.canRecord15()) {
            if (this.record15Button != null) {
                this.record15Button.setEnabled(true);
                this.record15Button.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.record15Button != null) {
                this.record15Button.setEnabled(false);
                this.record15Button.setVisibility(View.GONE);
            }
        }

        if (view.canTalk()) {
            if (this.speechButton != null) {
                this.speechButton.setEnabled(true);
                this.speechButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.speechButton != null) {
                this.speechButton.setEnabled(false);
                this.speechButton.setVisibility(View.GONE);
            }
        }

        // The infrared mode value is used directly as the button position; a negative value hides
        // the button, and InfraredClickListener maps the position back with
        // InfraredMode.FromInteger.
        if (view.hasInfrared()) {
            int infraredValue = ((CamView.Infrared) view).getInfraredMode().getValue();
            if (infraredValue >= 0) {
                if (this.infraredButton != null) {
                    this.infraredButton.setEnabled(true);
                    this.infraredButton.setValueSilently(infraredValue);
                    this.infraredButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.infraredButton != null) {
                    this.infraredButton.setEnabled(false);
                    this.infraredButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (this.infraredButton != null) {
                this.infraredButton.setEnabled(false);
                this.infraredButton.setVisibility(View.GONE);
            }
        }

        // Motion detection and mail notification buttons use 1 for enabled and 0 for disabled,
        // read from the view.
        if (view.canOverrideMotionDetection()) {
            CamView.OverrideMotionDetection detection = (CamView.OverrideMotionDetection) view;
            if (this.motionButton != null) {
                this.motionButton.setValueSilently(detection.getMotionDetectionEnabled() ? 1 : 0);
                this.motionButton.setEnabled(true);
                this.motionButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.motionButton != null) {
                this.motionButton.setEnabled(false);
                this.motionButton.setVisibility(View.GONE);
            }
        }

        if (view.canOverrideMotionNotification()) {
            CamView.OverrideMotionNotification notification = (CamView.OverrideMotionNotification) view;
            if (this.mailButton != null) {
                this.mailButton.setValueSilently(notification.getMotionNotificationEnabled() ? 1 : 0);
                this.mailButton.setEnabled(true);
                this.mailButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.mailButton != null) {
                this.mailButton.setEnabled(false);
                this.mailButton.setVisibility(View.GONE);
            }
        }

        // Siren, lighting, audio playback and overlay buttons go through the MiscUtil helpers for
        // visibility and enabled state.
        MiscUtil.UpdateVisibility(this.playAlarmButton, view.hasSiren());
        MiscUtil.UpdateEnabled(this.playAlarmButton, view.hasSiren());
        MiscUtil.UpdateVisibility(this.lightingButton, view.hasLighting());
        MiscUtil.UpdateEnabled(this.lightingButton, view.hasLighting());
        // The lighting button starts from the light's actual state.
        if (this.lightingButton != null && view instanceof CamView.Lighting) {
            this.lightingButton.setCheckedSilently(((CamView.Lighting) view).getLightEnabled());
        }

        MiscUtil.UpdateVisibility(this.audioPlaybackButton, view.hasAudioPlayback());
        MiscUtil.UpdateEnabled(this.audioPlaybackButton, view.hasAudioPlayback());
        MiscUtil.UpdateVisibility(this.overlayButton, view.hasOverlay());
        MiscUtil.UpdateEnabled(this.overlayButton, view.hasOverlay());
        // The saved overlay setting is pushed into the view on every configuration change and the
        // result read back, so the button shows what the view accepted.
        if (this.overlayButton != null && view instanceof CamView.Overlay) {
            if (this.appConfig != null) {
                ((CamView.Overlay) view).setOverlayVisible(this.appConfig.getOverlayVisible());
            }

            this.overlayVisible = ((CamView.Overlay) view).isOverlayVisible();
            this.overlayButton.setValueSilently(this.overlayVisible ? 1 : 0);
        }

        // Visibility changed for many controls, so the row is measured again.
        this.updateControlsLayout();
    }

    /**
     * Shows the failure status and the reconnect button on the main thread.
     */
    @Override
    public void onCamConnectFailed() {
        postSafe(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.showCamStatus(Strings.Get(R.string.camera_connection_failed));
                ref.reconnectButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Connected but no picture yet: the reconnect button is hidden and the status changes to
     * requesting the stream.
     */
    @Override
    public void onCamConnectSuccess() {
        postSafe(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.reconnectButton.setVisibility(View.GONE);
                ref.showCamStatus(Strings.Get(R.string.camera_requesting_stream_ddd));
            }
        });
    }

    /**
     * After a lost connection the view is stopped and the container cleared, then GotoIpcMain is
     * invoked to rebuild the screen.
     */
    @Override
    public void onCamConnectionLost() {
        postSafe(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.showCamStatus(Strings.Get(R.string.camera_connection_failed));
                if (ref.camView != null) {
                    ref.camView.stop();
                }

                if (ref.videoContainer != null) {
                    ref.videoContainer.clear();
                }

                ref.invokeAction("GotoIpcMain");
            }
        });
    }

    /**
     * The first frame hides the status, and the saved image quality and overlay choice are applied
     * now that the stream is running.
     */
    @Override
    public void onCamFirstPictureReceived() {
        postSafe(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.hideCamStatus();
                if (ref.appConfig != null && ref.camView != null
                        && ref.camView.hasQuality()
                        && ref.camView instanceof CamView.Quality) {
                    ((CamView.Quality) ref.camView).setQuality(ref.appConfig.getImageQuality());
                }

                if (ref.appConfig != null && ref.camView != null
                        && ref.camView.hasOverlay()
                        && ref.camView instanceof CamView.Overlay) {
                    ((CamView.Overlay) ref.camView).setOverlayVisible(ref.appConfig.getOverlayVisible());
                }
            }
        });
    }

    @Override
    public void onCamLoginFailed() {
        postSafe(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.showCamStatus(Strings.Get(R.string.camera_invalid_credentials));
            }
        });
    }

    /**
     * Also called from onStart and the reconnect button to show the connecting status and hide the
     * reconnect button.
     */
    @Override
    public void onCamRequestStart() {
        postSafe(new WeakRunnable<IpcMainFragment>(this) {
            @Override
            public void run(@NonNull IpcMainFragment ref) {
                ref.showCamStatus(Strings.Get(R.string.camera_connecting_ddd));
                ref.reconnectButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * EventBus delivers press and release events from every pressable button, so the pressed view
     * is matched by identity against this screen's buttons.
     */
    @SuppressWarnings("unused")
    @Subscribe
    @Keep
    public void handlePressableEvents(@NonNull PressedEvent event) {
        // The PTT button controls push-to-talk on views that support it; it returns even when the
        // view is not of the push-to-talk type, so the PTT button never reaches the zoom handling.
        if (event.pressableView == this.pttButton && this.camView != null && this.camView.canTalk()) {
            if (this.camView instanceof CamView.Speaking.PPT) {
                ((CamView.Speaking.PPT) this.camView).setPushToTalk(event.isPressed);
            }

            return;
        }

        if (this.camView != null && this.camView.canPTZ() && this.camTouchListener != null) {
            PTZListener ptzListener = this.camTouchListener.getPtzListener();

            if (ptzListener != null) {
                View pressedView = event.pressableView;
                // Zoom runs only while a zoom button is held: a press sends ZoomIn or ZoomOut and
                // the release sends Stop.
                if (pressedView == this.zoomInButton || pressedView == this.onlyZoomInButton) {
                    ptzListener.execute(event.isPressed ? PtzMode.ZoomIn : PtzMode.Stop);
                } else if (pressedView == this.zoomOutButton || pressedView == this.onlyZoomOutButton) {
                    ptzListener.execute(event.isPressed ? PtzMode.ZoomOut : PtzMode.Stop);
                }
            }
        }
    }

    /**
     * Maps each camera event type to one status icon: an active event shows it, an inactive one
     * hides it, and each update is posted to the fragment.
     */
    public static class MotionDetectionListener extends DisposableCallback<IpcMainFragment> implements CamView.Events.EventsListener {

        public MotionDetectionListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onAlarmChanged(boolean active) {
            // A null reference means the listener was disposed or the fragment is gone, and the
            // event is dropped.
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.alarmDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onAlarmInputChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.alarmInImage, visible);
                    }
                });
            }
        }

        @Override
        public void onAlarmRegionChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.alarmRegionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onAudioChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.audioDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onHumanChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.humanDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onLossChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.videoLostImage, visible);
                    }
                });
            }
        }

        @Override
        public void onMotionChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.motionDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onTamperChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.tamperDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onVehicleChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.vehicleDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onVideoBlindChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.blindDetectionImage, visible);
                    }
                });
            }
        }

        @Override
        public void onVirtualFenceChanged(boolean active) {
            IpcMainFragment fragment = getReference();
            if (fragment != null) {
                final boolean visible = active;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        MiscUtil.UpdateVisibility(ref.virtualFenceImage, visible);
                    }
                });
            }
        }

        @Override
        public void onSceneChangeChanged(boolean active) {
            // No icon shows a scene change on this screen.
        }
    }

    /**
     * Switches the view between keeping the aspect ratio (value 1) and filling the screen, then
     * confirms after a short delay what the view really applied.
     */
    public static class AspectChangeClickListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public AspectChangeClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            // Without a view, or with a view that cannot keep its aspect, the button change has no
            // effect on the camera.
            if (fragment.camView == null) {
                return;
            }

            if (!fragment.camView.canKeepAspectRatio()) {
                return;
            }

            CamView.AspectRatio aspect = (CamView.AspectRatio) fragment.camView;
            aspect.setKeepAspect(current == 1);
            ((View) fragment.camView).forceLayout();

            // The state read right after the switch is saved so the delayed check can tell whether
            // the view changed it again.
            fragment.keepAspect = aspect.getKeepAspect();
            // After 100 ms the view is read again; if it differs, the button is corrected
            // silently, and the actual state is saved and announced. Example: choosing 1 on a view
            // that stays at fit-to-screen sets the button back to 0 and shows the fit-screen
            // toast.
            fragment.postSafeDelayed(new WeakRunnable<IpcMainFragment>(fragment) {
                @Override
                public void run(@NonNull IpcMainFragment ref) {
                    CamView.AspectRatio cam = (CamView.AspectRatio) ref.camView;
                    if (cam == null) {
                        return;
                    }

                    boolean zoomedNow = cam.getKeepAspect();
                    if (ref.keepAspect != zoomedNow) {
                        ref.keepAspect = zoomedNow;
                        if (ref.aspectButton != null) {
                            ref.aspectButton.setValueSilently(zoomedNow ? 1 : 0);
                        }
                    }

                    if (ref.appConfig != null) {
                        ref.appConfig.setKeepAspect(zoomedNow);
                    }

                    if (zoomedNow) {
                        ref.showToastShort(R.string.keepAspect);
                    } else {
                        ref.showToastShort(R.string.fitScreen);
                    }
                }
            }, 100);
        }
    }

    /**
     * The PTZ toggle switches PTZ mode and shows or hides the PTZ controls that fit the view's
     * capabilities.
     */
    public static class PtzClickListener extends WeakOnCheckedChangeListener<IpcMainFragment> {

        public PtzClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton imageButton, boolean checked, @Nullable IpcMainFragment fragment) {
            if (fragment == null || fragment.camView == null) {
                return;
            }

            // Set before the capability check so CamTouchListener follows the toggle even for a
            // view without PTZ.
            fragment.ptzActive = checked;
            if (fragment.camView.canPTZ()) {
                CamView.PTZ ptz = (CamView.PTZ) fragment.camView;

                // Zoom buttons follow PTZ mode only when the camera can zoom.
                if (ptz != null && ptz.canZoom()) {
                    int visibility = fragment.ptzActive ? View.VISIBLE : View.GONE;
                    if (fragment.zoomInButton != null) {
                        fragment.zoomInButton.setVisibility(visibility);
                        fragment.zoomInButton.setEnabled(true);
                    }

                    if (fragment.zoomOutButton != null) {
                        fragment.zoomOutButton.setVisibility(visibility);
                        fragment.zoomOutButton.setEnabled(true);
                    }
                }

                // Preset and tour buttons stay hidden unless the view supports preset points; the
                // preset button then also needs PTZ mode and existing presets, while the tour
                // button shows for any tour-capable view regardless of PTZ mode.
                int visibilityPreset = View.GONE;
                int visibilityTour = View.GONE;

                if (fragment.camView instanceof CamView.PresetPoints) {
                    visibilityPreset = fragment.ptzActive && fragment.camView.hasPresetPoints() ? View.VISIBLE : View.GONE;

                    if (fragment.camView instanceof CamView.Tours
                            && fragment.camView.canPTZTour()) {

                        visibilityTour = View.VISIBLE;
                    }
                }

                if (fragment.presetButton != null) {
                    fragment.presetButton.setEnabled(true);
                    fragment.presetButton.setVisibility(visibilityPreset);
                }

                if (fragment.tourButton != null) {
                    fragment.tourButton.setEnabled(true);
                    fragment.tourButton.setVisibility(visibilityTour);
                }

                // forceLayout makes the PTZ row measure again after its children changed
                // visibility.
                if (fragment.ptzLayout != null) {
                    fragment.ptzLayout.setVisibility(fragment.ptzActive ? View.VISIBLE : View.GONE);
                    fragment.ptzLayout.forceLayout();
                }

                // While PTZ mode is on, dragging the image is disabled so the gesture steers the
                // camera instead of moving the zoomed picture.
                if (fragment.camView != null && fragment.camView.isScalable() && fragment.camView instanceof CamView.Scalable.Translatable) {
                    CamView.Scalable.Translatable trans = (CamView.Scalable.Translatable) fragment.camView;
                    trans.setMovementEnabled(!fragment.ptzActive);
                }
            }
        }
    }

    /**
     * Opens the preset dialog and applies its result as a goto, add or delete on the camera.
     */
    public static class GotoPresetClickListener extends WeakOnClickListener<IpcMainFragment> {
        /**
         * Selects the preset points that report themselves empty; the first such point from the
         * camera's list is handed to the dialog.
         */
        public static final Predicate<CamView.PresetPoint> emptyPointPredicate =
                CamView.PresetPoint::isEmpty;

        public static class PresetDialogResultListener extends WeakOnDialogFinishedListener<IpcMainFragment> {

            public PresetDialogResultListener(@NonNull IpcMainFragment fragment) {
                super(fragment);
            }

            @Override
            public void onDialogFinished(@NonNull IpcMainFragment fragment, @NonNull Dialog dialog, boolean confirmed, @Nullable Object result) {
                // Unconfirmed dialogs and unknown result types are ignored; each action goes
                // through a static helper that checks preset support again, since the view may
                // have been replaced while the dialog was open.
                if (!confirmed || !(result instanceof PresetPointDialog.PresetPointDialogResult)) {
                    return;
                }

                if (result instanceof PresetPointDialog.PresetPointDialogResultGoto) {
                    gotoPreset(fragment, ((PresetPointDialog.PresetPointDialogResultGoto) result).getPoint());
                } else if (result instanceof PresetPointDialog.PresetPointDialogResultSet) {
                    addPreset(fragment, ((PresetPointDialog.PresetPointDialogResultSet) result).getPoint());
                } else if (result instanceof PresetPointDialog.PresetPointDialogResultDelete) {
                    removePreset(fragment, ((PresetPointDialog.PresetPointDialogResultDelete) result).getPoint());
                }
            }
        }

        public static void removePreset(IpcMainFragment fragment, CamView.PresetPoint point) {
            if (fragment == null || point == null || !(fragment.camView instanceof CamView.PresetPoints)) {
                return;
            }
            ((CamView.PresetPoints) fragment.camView).removePresetPoint(point);
        }

        public static void gotoPreset(IpcMainFragment fragment, CamView.PresetPoint point) {
            if (fragment == null || point == null || !(fragment.camView instanceof CamView.PresetPoints)) {
                return;
            }

            ((CamView.PresetPoints) fragment.camView).gotoPresetPoint(point);
        }

        public static void addPreset(IpcMainFragment fragment, CamView.PresetPoint point) {
            if (fragment == null || point == null || !(fragment.camView instanceof CamView.PresetPoints)) {
                return;
            }

            ((CamView.PresetPoints) fragment.camView).addPresetPoint(point);
        }

        public GotoPresetClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcMainFragment fragment) {
            if (fragment == null) {
                return;
            }

            if (!(fragment.camView instanceof CamView.PresetPoints)) {
                return;
            }

            // The dialog opens only when the camera returns both the available points and the
            // current preset list.
            PresetPointList availablePoints = ((CamView.PresetPoints) fragment.camView).getAvailablePresetPoints();
            PresetPointList presetPoints = ((CamView.PresetPoints) fragment.camView).getPresetPoints();
            if (availablePoints != null && presetPoints != null) {
                CamView.PresetPoint first = CollectionsUtil.First(CollectionsUtil.GetReadOnlyList(presetPoints.toArray()), emptyPointPredicate);
                PresetPointDialog.showDialog(
                        fragment.getActivity(),
                        availablePoints,
                        first,
                        new PresetDialogResultListener(fragment));
            }
        }
    }

    /**
     * Opens the tour dialog for a playing camera that supports both tours and preset points; the
     * result goes to TourNotificationListener.
     */
    public static class TourClickListener extends WeakOnClickListener<IpcMainFragment> {

        public TourClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcMainFragment fragment) {
            if (fragment == null) {
                return;
            }

            if (fragment.camView == null) {
                return;
            }

            // A stopped or not yet playing view gets no dialog, so tours are only edited with a
            // live connection.
            if (!fragment.camView.isPlaying()) {
                return;
            }

            if (!(fragment.camView instanceof CamView.Tours && fragment.camView instanceof CamView.PresetPoints)) {
                return;
            }

            PresetPointList availablePoints = ((CamView.PresetPoints) fragment.camView).getAvailablePresetPoints();
            TourList availableTours = ((CamView.Tours) fragment.camView).getAvailableTours();
            TourList currentTours = ((CamView.Tours) fragment.camView).getTours();
            Integer indexOfCurrentTour = ((CamView.Tours) fragment.camView).getPatrollingTour();

            // The available points may be null and are passed through as they are; the patrolling
            // index tells the dialog which tour is running.
            if (availableTours != null && currentTours != null
                    && fragment.tourNotificationListener != null) {
                TourDialog.ShowDialog(
                        fragment.getActivity(),
                        currentTours,
                        availablePoints,
                        indexOfCurrentTour, fragment.tourNotificationListener);
            }
        }
    }

    /**
     * Toggles mute on the view and keeps the button and the saved config in line with the state
     * the view actually ends up in.
     */
    public static class MuteClickListener extends WeakOnCheckedChangeListener<IpcMainFragment> {

        public MuteClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton imageButton, boolean checked, @Nullable IpcMainFragment fragment) {
            if (fragment == null || fragment.camView == null) {
                return;
            }

            if (!fragment.camView.hasAudio()) {
                return;
            }

            CamView.Audio audio = (CamView.Audio) fragment.camView;
            // The view toggles rather than being set to checked, so the result can disagree with
            // the button. Example: the button turns checked while the view was already muted; the
            // toggle unmutes, isMuted is false, and the button is unchecked silently.
            audio.toggleMute();

            if (fragment.muteButton != null) {
                if (checked != audio.isMuted()) {
                    fragment.muteButton.setCheckedSilently(audio.isMuted());
                }
            }

            if (fragment.appConfig != null) {
                fragment.appConfig.setMute(audio.isMuted());
            }
        }
    }

    /**
     * Switches between main (0) and sub (1) stream by saving the choice and rebuilding the camera
     * view.
     */
    public static class StreamChangedListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public StreamChangedListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            // The choice only reaches the camera through the app config, which startCamera reads
            // for the new view; without a loaded config the new view keeps its default stream.
            fragment.subStream = current == 1;
            if (fragment.appConfig != null) {
                fragment.appConfig.setSubStream(fragment.subStream);
            }

            fragment.stopCamera();

            // The restart is posted after stopCamera so the teardown is finished before
            // startCamera creates the next view.
            fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                @Override
                public void run(@NonNull IpcMainFragment ref) {
                    if (ref.subStream) {
                        ref.showToastShort(Strings.Get(R.string.substream));
                    } else {
                        ref.showToastShort(Strings.Get(R.string.mainstream));
                    }

                    ref.startCamera();
                }
            });
        }
    }

    /**
     * Sends the chosen infrared mode to the camera with the button disabled until the camera
     * answers, and restores the previous mode on failure.
     */
    public static class InfraredClickListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public InfraredClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        /**
         * Carries the button position from before the change so a failed command can put the
         * button back.
         */
        public static class ToggleInfraredResultCallback extends DisposableCallback<IpcMainFragment> implements CamView.Infrared.InfraredResultCallback {
            public final int previousValue;

            public ToggleInfraredResultCallback(@NonNull IpcMainFragment reference, int previousValue) {
                super(reference);
                this.previousValue = previousValue;
            }

            /**
             * An error toast is posted, the previous position is restored silently and the button
             * becomes usable again.
             */
            public final void onInfraredFailed() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    fragment.infraredButton.setValueSilently(this.previousValue);
                    fragment.infraredButton.setEnabled(true);
                }
            }

            public final void onInfraredSucceeded() {
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    int infraredCurrentValue = fragment.infraredButton.getValue();
                    // The toast follows the button position now shown: 0, 1 and 2 have their own
                    // messages, and any other value re-enables the button without a toast.
                    switch (infraredCurrentValue) {
                        case 0:
                            fragment.showToastShort(R.string.ir_deactivated);
                            break;
                        case 1:
                            fragment.showToastShort(R.string.ir_activated);
                            break;
                        case 2:
                            fragment.showToastShort(R.string.ir_auto);
                            break;
                    }
                    fragment.infraredButton.setEnabled(true);
                }
            }

            /**
             * Both outcomes are posted to the fragment instead of running in the camera callback.
             */
            @Override
            public void onResult(boolean success) {
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    if (success) {
                        fragment.postSafe(this::onInfraredSucceeded);
                    } else {
                        fragment.postSafe(this::onInfraredFailed);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            if (fragment.camView != null && fragment.camView.hasInfrared()) {
                // The button stays disabled until the result callback runs, so further taps cannot
                // queue conflicting commands.
                fragment.infraredButton.setEnabled(false);
                CamView.Infrared infrared = (CamView.Infrared) fragment.camView;
                if (infrared != null) {
                    InfraredMode infraredMode = InfraredMode.FromInteger(current);
                    infrared.setInfraredMode(infraredMode, new ToggleInfraredResultCallback(fragment, previous));
                }
            }
        }
    }

    /**
     * Sends the mail notification choice (1 enabled, 0 disabled) to the camera and reverts the
     * button on failure.
     */
    public static class NotificationChangeClickListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public NotificationChangeClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        public static class ToggleNotificationResultCallback extends DisposableCallback<IpcMainFragment> implements CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback {
            public final int previousValue;

            public ToggleNotificationResultCallback(@NonNull IpcMainFragment reference, int previousValue) {
                super(reference);

                this.previousValue = previousValue;
            }

            public final void onNotificationFailed() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    fragment.mailButton.setValueSilently(this.previousValue);
                    fragment.mailButton.setEnabled(true);
                }
            }

            public final void onNotificationSucceeded() {
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    // The success toast is picked from the old position: previous 0 means the
                    // switch went to enabled, any other previous value reports disabled.
                    int chosenEntry = this.previousValue == 0
                            ? R.string.mail_notification_enabled
                            : R.string.mail_notification_disabled;
                    fragment.showToast(chosenEntry);
                    fragment.mailButton.setEnabled(true);
                }
            }

            @Override
            public void onResult(boolean success) {
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    if (success) {
                        fragment.postSafe(this::onNotificationSucceeded);
                    } else {
                        fragment.postSafe(this::onNotificationFailed);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            // The button is disabled first; with a null view no command is sent and it stays
            // disabled.
            fragment.mailButton.setEnabled(false);
            CamView.OverrideMotionNotification mail = (CamView.OverrideMotionNotification) fragment.camView;
            if (mail != null) {
                mail.setMotionNotificationEnabled(current == 1, new ToggleNotificationResultCallback(fragment, previous));
            }
        }
    }

    /**
     * Sends the motion detection choice (1 enabled, 0 disabled) to the camera and reverts the
     * button on failure.
     */
    public static class ToggleMotionChangeListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public ToggleMotionChangeListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        /**
         * Works like the notification callback: the previous position picks the success toast and
         * is restored on failure.
         */
        public static class ToggleMotionResultCallback extends DisposableCallback<IpcMainFragment> implements CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback {
            public final int previousValue;

            public ToggleMotionResultCallback(@NonNull IpcMainFragment reference, int previousValue) {
                super(reference);
                this.previousValue = previousValue;
            }

            public final void onMotionFailed() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    fragment.motionButton.setValueSilently(this.previousValue);
                    fragment.motionButton.setEnabled(true);
                }
            }

            public final void onMotionSucceeded() {
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    int chosenEntry = this.previousValue == 0
                            ? R.string.motion_detection_enabled
                            : R.string.motion_detection_disabled;
                    fragment.showToast(chosenEntry);
                    fragment.motionButton.setEnabled(true);
                }
            }

            @Override
            public void onResult(boolean success) {
                IpcMainFragment fragment = getReference();
                if (fragment != null) {
                    if (success) {
                        fragment.postSafe(this::onMotionSucceeded);
                    } else {
                        fragment.postSafe(this::onMotionFailed);
                    }
                }
            }
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            fragment.motionButton.setEnabled(false);
            CamView.OverrideMotionDetection motion = (CamView.OverrideMotionDetection) fragment.camView;
            if (motion != null) {
                motion.setMotionDetectionEnabled(current == 1, new ToggleMotionResultCallback(fragment, previous));
            }
            else {
                // With no view an error toast appears and the button becomes usable again.
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                fragment.motionButton.setEnabled(true);
            }
        }
    }

    /**
     * Switches the view's overlay on (1) or off, then confirms after a short delay what the view
     * really shows.
     */
    public static class OverlayChangedListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public OverlayChangedListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            // Views without overlay support ignore the button.
            if (!(fragment.camView instanceof CamView.Overlay)) {
                return;
            }
            CamView.Overlay overlay = (CamView.Overlay) fragment.camView;
            overlay.setOverlayVisible(current == 1);

            // The state read right after the switch lets the delayed check notice later changes by
            // the view.
            fragment.overlayVisible = overlay.isOverlayVisible();
            // After 100 ms the overlay state is read again; the button is corrected silently if
            // needed, and the actual state is saved and announced.
            fragment.postSafeDelayed(new WeakRunnable<IpcMainFragment>(fragment) {
                @Override
                public void run(@NonNull IpcMainFragment ref) {
                    CamView.Overlay overlay = (CamView.Overlay) ref.camView;
                    if (overlay == null) {
                        return;
                    }

                    boolean visible = overlay.isOverlayVisible();
                    if (ref.overlayVisible != visible) {
                        ref.overlayVisible = visible;
                        if (ref.overlayButton != null) {
                            ref.overlayButton.setValueSilently(visible ? 1 : 0);
                        }
                    }

                    if (ref.appConfig != null) {
                        ref.appConfig.setOverlayVisible(visible);
                    }

                    if (visible) {
                        ref.showToastShort(R.string.overlay_on);
                    } else {
                        ref.showToastShort(R.string.overlay_off);
                    }
                }
            }, 100);
        }
    }

    /**
     * Starts a fixed-length recording on the camera and locks the button until that duration has
     * passed.
     */
    public static class Record15ChangedListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public Record15ChangedListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, final int current) {
            // Storage permission is requested on each change; turning the button to anything other
            // than 1 proceeds even without it.
            boolean granted = AppPermissions.RequestPermissionsWithDialog(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION);
            if (granted || current != 1) {
                CamView.Recording15 record = (CamView.Recording15) fragment.camView;
                if (record == null || fragment.record15Button == null) {
                    return;
                }

                // The button is locked silently so further taps cannot trigger another recording
                // meanwhile.
                fragment.record15Button.setEnabledSilently(false);
                // The duration is in seconds and becomes the delay in milliseconds: 15 gives a
                // 15000 ms wait before the button returns to 0 and is unlocked.
                final int duration = record.getRecordDuration();
                if (duration > 0) {
                    fragment.showToastShort(Strings.Get(R.string.start_rec_15, duration));
                    record.invokeRecord();

                    fragment.postSafeDelayed(new WeakRunnable<IpcMainFragment>(fragment) {
                        @Override
                        public void run(@NonNull IpcMainFragment ref) {
                            if (ref.record15Button != null) {
                                ref.record15Button.setValueSilently(0);
                                ref.record15Button.setEnabledSilently(true);
                            }

                            ref.showToastShort(Strings.Get(R.string.stop_rec_15, duration));
                        }
                    }, duration * 1000);
                } else {
                    // A duration of zero or less records nothing; the button is reset and unlocked
                    // at once and a failure toast appears.
                    fragment.record15Button.setValueSilently(0);
                    fragment.record15Button.setEnabledSilently(true);
                    fragment.showToastShort(R.string.fail);
                }
            } else {
                // Without the permission the button goes back to its previous position silently.
                if (fragment.record15Button != null) {
                    fragment.record15Button.setValueSilently(previous);
                }
            }
        }
    }

    /**
     * Starts or stops continuous recording, but decides by the view's recording state rather than
     * by the new button position.
     */
    public static class RecordChangedListener extends WeakOnSelectionChangedListener<IpcMainFragment> {

        public RecordChangedListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull IpcMainFragment fragment, int previous, int current) {
            // Storage permission is needed only to start; a change to anything other than 1
            // proceeds without it.
            boolean granted = AppPermissions.RequestPermissionsWithDialog(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION);
            if (granted || current != 1) {
                CamView.Recording camRecord = (CamView.Recording) fragment.camView;
                if (camRecord == null) {
                    return;
                }

                // When stopping, the saved file name is shown if the view reports one.
                if (camRecord.isRecording()) {
                    camRecord.stopRecord();
                    fragment.showToastShort(R.string.stop_rec);
                    String lastFile = camRecord.getLastFilename();
                    if (lastFile != null) {
                        fragment.showToast(Strings.Get(R.string.record_saved, lastFile));
                    }
                } else {
                    camRecord.startRecord();
                    fragment.showToastShort(R.string.start_rec);
                }
            } else {
                if (fragment.recordButton != null) {
                    fragment.recordButton.setValueSilently(previous);
                }
            }
        }
    }

    /**
     * Starts or stops two-way audio, asking for microphone permission only when speech is switched
     * on.
     */
    public static class ToggleSpeechListener extends WeakOnCheckedChangeListener<IpcMainFragment> {

        public ToggleSpeechListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton imageButton, boolean checked, @Nullable IpcMainFragment fragment) {
            if (fragment == null) {
                return;
            }

            // If the permission is not granted yet, the button is unchecked silently and nothing
            // starts; the grant result arrives in onRequestPermissionsResult.
            if (checked) {
                boolean granted = AppPermissions.RequestPermissionsWithDialog(fragment, Manifest.permission.RECORD_AUDIO, R.string.permission_record_audio, AppPermissions.RECORD_AUDIO_PERMISSION);
                if (!granted) {
                    if (fragment.speechButton != null) {
                        fragment.speechButton.setCheckedSilently(false);
                    }

                    return;
                }
            }

            CamView.Speaking camTalk = (CamView.Speaking) fragment.camView;
            if (camTalk == null) {
                return;
            }

            // Speech is started only if not already running; the push-to-talk button appears only
            // for views of the push-to-talk type.
            if (checked) {
                if (!camTalk.getIsSpeaking()) {
                    camTalk.startSpeech();

                    if (camTalk instanceof CamView.Speaking.PPT) {
                        if (fragment.pttButton != null) {
                            fragment.pttButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Switching off always stops speech and hides the push-to-talk button.
                camTalk.stopSpeech();
                if (fragment.pttButton != null) {
                    fragment.pttButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Saves the current frame of the view as a PNG file once storage permission is granted.
     */
    public static class ScreenshotClickListener extends WeakOnClickListener<IpcMainFragment> {
        /**
         * Takes the file name as its only parameter, writes the view's bitmap in the background
         * and reports the outcome with a toast.
         */
        public static class TakeScreenshotTask extends SimpleAsyncTask<IpcMainFragment, String> {

            public Bitmap bitmap;

            public TakeScreenshotTask(@NonNull IpcMainFragment context) {
                super(context);
            }

            @Override
            public boolean runInBackground(@Nullable IpcMainFragment fragment, @NonNull String... params) {
                if (fragment == null) {
                    return false;
                }
                // A missing or blank file name ends the task as a failure.
                if (params.length != 1 || StringUtil.IsNullOrWhitespace(params[0])) {
                    return false;
                }

                String filename = params[0];
                CamView.TakeScreenshot screen = (CamView.TakeScreenshot) fragment.camView;
                // The cast relies on the click handler's screenshot capability check; a null
                // bitmap is a failure.
                this.bitmap = screen.getBitmap();

                if (this.bitmap != null) {
                    FileSystemUtil.IntelliFile file = null;
                    try {
                        file = FileSystemUtil.CreateFile(2, filename);
                        try (FileOutputStream fout = file.openWrite()) {
                            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        }
                    } catch (IOException e) {
                        return false;
                    } finally {
                        // This check runs on every exit path, including after a successful write,
                        // and adds a failure toast when no file was created or the written file is
                        // empty.
                        if (file == null || (file.exists() && file.length() == 0)) {
                            fragment.showToast(R.string.fail);
                        }
                    }

                    return true;
                }

                return false;
            }

            @Override
            public void runOnMainThread(boolean success, @Nullable IpcMainFragment fragment) {
                if (fragment != null) {
                    if (success) {
                        fragment.showToast(R.string.screenshot_saved);
                    } else {
                        fragment.showToast(R.string.fail);
                    }
                }
            }

            /**
             * Releases the captured bitmap once the task is disposed.
             */
            @Override
            public void dispose() {
                if (this.bitmap != null) {
                    if (!this.bitmap.isRecycled()) {
                        this.bitmap.recycle();
                    }

                    this.bitmap = null;
                }

                super.dispose();
            }
        }

        public ScreenshotClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        /**
         * Without a view the tap shows a failure toast; views that cannot take screenshots ignore
         * it.
         */
        @Override
        public void onClick(@NonNull View v, @Nullable IpcMainFragment fragment) {
            if (fragment != null) {
                if (fragment.camView == null) {
                    fragment.showToast(R.string.fail);
                    return;
                }

                if (!fragment.camView.canTakeScreenshot()) {
                    return;
                }

                // The storage request is answered in onRequestPermissionsResult. When the
                // permission is not granted yet, no screenshot is taken on this click.
                boolean granted = AppPermissions.RequestPermissionsWithDialog(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION);
                if (granted) {
                    fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                        @Override
                        public void run(@NonNull IpcMainFragment ref) {
                            long now = System.currentTimeMillis();
                            Date date = new Date(now);

                            // The name has a two-digit day and month, a four-digit year, then
                            // hours, minutes and seconds; getMonth counts from 0 so 1 is added,
                            // and getYear counts from 1900 so 1900 is added.
                            String filename = String.format(Locale.ROOT, "%02d.%02d.%4d, %02d-%02d-%02d", date.getDate(), date.getMonth() + 1, date.getYear() + 1900, date.getHours(), date.getMinutes(), date.getSeconds())
                                    + ".png";

                            TakeScreenshotTask task = new TakeScreenshotTask(ref);
                            task.executeOnExecutor(Executors.ASYNC_EXECUTOR, filename);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the connecting status and invokes GotoIpcMain, which rebuilds this screen.
     */
    public static class ReconnectClickListener extends WeakOnClickListener<IpcMainFragment> {
        public ReconnectClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcMainFragment fragment) {
            if (fragment == null) {
                return;
            }

            fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                @Override
                public void run(@NonNull IpcMainFragment ref) {
                    ref.onCamRequestStart();
                    ref.invokeAction("GotoIpcMain");
                }
            });
        }
    }

    /**
     * Toggles the camera light on a background thread and keeps the button in line with the
     * light's actual state.
     */
    public static class ToggleLightingClickListener extends WeakOnCheckedChangeListener<IpcMainFragment> implements Runnable {
        /**
         * Receives the result of one light command; a newer command cancels it through dispose so
         * it stops touching the button.
         */
        public static class LightingResultCallback extends DisposableCallback<IpcMainFragment> implements CamView.Lighting.LightingResultCallback, ICancelable {
            public final boolean targetState;
            public boolean canceled;

            public LightingResultCallback(@NonNull IpcMainFragment fragment, boolean targetState) {
                super(fragment);
                this.targetState = targetState;
            }

            @Override
            public void dispose() {
                this.cancel();
                super.dispose();
            }

            /**
             * On failure the button goes back to the state before the command, unless a newer
             * command has cancelled this callback.
             */
            @Override
            public void onResult(boolean success) {
                IpcMainFragment fragment = this.getReference();
                if (!success || this.canceled) {
                    if (fragment != null && !this.canceled) {
                        updateLightingCheck(fragment, !this.targetState);
                    }

                    return;
                }

                if (fragment == null || fragment.camView == null || !fragment.camView.hasLighting()) {
                    return;
                }

                // After success the real light state is read and shown on the button.
                boolean lightNow = ((CamView.Lighting) fragment.camView).getLightEnabled();
                updateLightingCheck(fragment, lightNow);
                // While the light stays on, the state is polled every 100 ms until the fragment is
                // detached, the view changes, stops playing, the light leaves the target state, or
                // a newer command cancels; the button is then unchecked unless cancelled.
                if (lightNow && !this.canceled) {
                    while (fragment.isAdded()) {
                        if (!(fragment.camView instanceof CamView.Lighting)) {
                            break;
                        }

                        // if this has already been canceled, our job here is already done.
                        if (this.canceled || !fragment.camView.isPlaying() || this.targetState != ((CamView.Lighting) fragment.camView).getLightEnabled()) {
                            break;
                        }

                        SystemClock.sleep(100);
                    }

                    if (!this.canceled) {
                        updateLightingCheck(fragment, false);
                    }
                }
            }

            @Override
            public void cancel() {
                this.canceled = true;
            }
        }
        public LightingResultCallback resultCallback;

        @Override
        public void dispose() {
            if (this.resultCallback != null) {
                this.resultCallback.dispose();
                this.resultCallback = null;
            }
            super.dispose();
        }

        public ToggleLightingClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        /**
         * The checked value is not used; run() reads the current light state and flips it.
         */
        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton imageButton, boolean checked, @Nullable IpcMainFragment fragment) {
            if (fragment == null || fragment.camView == null || !fragment.camView.hasLighting()) {
                return;
            }

            Async.Start(this, false);
        }

        /**
         * Runs on the background thread started by Async.Start.
         */
        @Override
        public void run() {
            // cancel the callback that was watching the previous state of the light
            if (this.resultCallback != null) {
                this.resultCallback.dispose();
                this.resultCallback = null;
            }

            IpcMainFragment fragment = this.getReference();
            if (fragment != null && fragment.camView != null && fragment.camView.hasLighting()) {
                CamView.Lighting lighting = (CamView.Lighting) fragment.camView;

                boolean isOn = lighting.getLightEnabled();
                // The button is flipped to the expected state before the command so the tap gives
                // immediate feedback; the callback corrects it if the command fails.
                setLightingCheckedSilently(fragment, !isOn);
                if (isOn) {
                    this.resultCallback = new LightingResultCallback(fragment, false);
                    lighting.setLightEnabled(false, this.resultCallback);
                } else {
                    this.resultCallback = new LightingResultCallback(fragment, true);
                    lighting.setLightEnabled(true, this.resultCallback);
                }
            }
        }


        public static void updateLightingCheck(@Nullable IpcMainFragment fragment, boolean isOn) {
            setLightingCheckedSilently(fragment, isOn);
        }

        /**
         * Button updates are posted, since this can run on the background thread.
         */
        public static void setLightingCheckedSilently(@Nullable IpcMainFragment fragment, boolean isOn) {
            if (fragment != null) {
                final boolean checked = isOn;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        ref.lightingButton.setCheckedSilently(checked);
                    }
                });
            }
        }
    }

    /**
     * Toggles the camera siren on a background thread and keeps the button in line with whether
     * the siren is sounding.
     */
    public static class PlayAlarmClickListener extends WeakOnCheckedChangeListener<IpcMainFragment> implements Runnable {
        public static class SirenResultCallback extends DisposableCallback<IpcMainFragment> implements CamView.Siren.SirenResultCallback, ICancelable {
            public final boolean targetState;
            public boolean canceled;

            public SirenResultCallback(@NonNull IpcMainFragment fragment, boolean targetState) {
                super(fragment);
                this.targetState = targetState;
            }

            @Override
            public void dispose() {
                this.cancel();
                super.dispose();
            }

            /**
             * On failure the button goes back to the state before the command, unless a newer
             * command cancelled this callback.
             */
            @Override
            public void onResult(boolean success) {
                IpcMainFragment fragment = this.getReference();
                if (!success || this.canceled) {
                    if (fragment != null && !this.canceled) {
                        updateSirenCheck(fragment, !this.targetState);
                    }

                    return;
                }

                if (fragment == null || fragment.camView == null || !fragment.camView.hasSiren()) {
                    return;
                }

                boolean isAlarmNow = ((CamView.Siren) fragment.camView).isSirenBelling();
                updateSirenCheck(fragment, isAlarmNow);
                // While the siren sounds, its state is polled every 100 ms until the fragment is
                // detached, the view changes or stops, the siren leaves the target state, or a
                // newer command cancels; the button is then unchecked unless cancelled.
                if (isAlarmNow && !this.canceled) {
                    while (fragment.isAdded()) {
                        if (!(fragment.camView instanceof CamView.Siren)) {
                            break;
                        }

                        // if this has already been canceled, our job here is already done.
                        if (this.canceled || !fragment.camView.isPlaying() || this.targetState != ((CamView.Siren) fragment.camView).isSirenBelling()) {
                            break;
                        }

                        SystemClock.sleep(100);
                    }

                    if (!this.canceled) {
                        updateSirenCheck(fragment, false);
                    }
                }
            }

            @Override
            public void cancel() {
                this.canceled = true;
            }
        }
        public SirenResultCallback resultCallback;

        @Override
        public void dispose() {
            if (this.resultCallback != null) {
                this.resultCallback.dispose();
                this.resultCallback = null;
            }
            super.dispose();
        }

        public PlayAlarmClickListener(@NonNull IpcMainFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton imageButton, boolean checked, @Nullable IpcMainFragment fragment) {
            if (fragment == null || fragment.camView == null || !fragment.camView.hasSiren()) {
                return;
            }

            Async.Start(this, false);
        }

        @Override
        public void run() {
            // cancel the callback that was watching the previous state of the siren
            if (this.resultCallback != null) {
                this.resultCallback.dispose();
                this.resultCallback = null;
            }

            IpcMainFragment fragment = this.getReference();
            if (fragment != null && fragment.camView != null && fragment.camView.hasSiren()) {
                CamView.Siren siren = (CamView.Siren) fragment.camView;

                // Reads whether the siren sounds, flips the button to the opposite state and
                // either stops the siren or starts it with the view's own parameters.
                boolean isAlarming = siren.isSirenBelling();
                setSirenCheckedSilently(fragment, !isAlarming);
                if (isAlarming) {
                    this.resultCallback = new SirenResultCallback(fragment, false);
                    siren.stopSiren(this.resultCallback);
                } else {
                    this.resultCallback = new SirenResultCallback(fragment, true);
                    siren.startSiren(siren.getSirenParameters(), this.resultCallback);
                }
            }
        }

        /**
         * Posts the button update to the fragment.
         */
        public static void updateSirenCheck(@Nullable IpcMainFragment fragment, boolean isAlarming) {
            setSirenCheckedSilently(fragment, isAlarming);
        }

        public static void setSirenCheckedSilently(@Nullable IpcMainFragment fragment, boolean isAlarming) {
            if (fragment != null) {
                final boolean checked = isAlarming;
                fragment.postSafe(new WeakRunnable<IpcMainFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcMainFragment ref) {
                        ref.playAlarmButton.setCheckedSilently(checked);
                    }
                });
            }
        }
    }

    /**
     * Lists the camera's audio files in a dialog and plays the one the user picks.
     */
    public static class PlayAudioFileClickListener extends WeakOnClickListener<IpcMainFragment> {

        /**
         * Stores the picked file from the dialog result and then plays it through the camera on a
         * background thread.
         */
        public static class DialogResultListener extends SelfDisposingWeakRunnable<IpcMainFragment> implements OnDialogFinishedListener {
            public CamView.AudioFile audioFile;

            /**
             * Plays nothing if the view changed, lost playback support, or no file was picked.
             */
            @Override
            public void run(@NonNull IpcMainFragment fragment) {
                if (fragment.camView == null || !fragment.camView.hasAudioPlayback() || this.audioFile == null) {
                    return;
                }

                ((CamView.AudioPlayback) fragment.camView).startAudioFile(audioFile);
            }

            /**
             * Any close of the dialog starts the runnable; without a matching result audioFile
             * stays null and run() returns without playing.
             */
            @Override
            public void onDialogFinished(@NonNull Dialog dialog, boolean confirmed, @Nullable Object result) {
                if (result instanceof AudioFilesDialog.AudioFilesDialogResult) {
                    this.audioFile = ((AudioFilesDialog.AudioFilesDialogResult) result).getAudioFile();
                }

                Async.Start(this);
            }

            public DialogResultListener(@NonNull IpcMainFragment reference) {
                super(reference);
            }
        }

        public PlayAudioFileClickListener(@NonNull IpcMainFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcMainFragment fragment) {
            if (fragment == null) {
                return;
            }

            if (fragment.camView == null || !fragment.camView.hasAudioPlayback()) {
                return;
            }

            // No dialog appears when the camera returns no file list.
            ReadOnlyCollection<CamView.AudioFile> audioFiles = ((CamView.AudioPlayback) fragment.camView).getAudioFiles();
            if (audioFiles == null) {
                return;
            }

            AudioFilesDialog.showDialog(fragment.getActivity(), audioFiles, new DialogResultListener(fragment));
        }
    }
}
