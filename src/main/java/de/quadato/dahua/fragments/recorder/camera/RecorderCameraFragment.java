/*
 * Shows one recorder channel's live stream full screen, with a fly-in control menu, event icons
 * and channel switching. onCreate reads the channel index and the active RecorderAppConfig, and
 * onViewCreated binds the views, animations and listeners. onResume runs LoginTask, which calls
 * updateCamera 500 ms after a successful SDK login. updateCamera puts a new CamView in the video
 * container with every capability control hidden and starts it; the view's onConfigChanged
 * callback then shows and enables the controls it supports. Control changes are mirrored into
 * fields and the app config, which onPause saves before stopping the stream and cancelling the
 * login.
 */
package de.quadato.dahua.fragments.recorder.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.obnonor.ffmpeg.FfmpegChangeDataFormat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.animation.WeakAnimationListener;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.dialogs.PresetPointDialog;
import de.quadato.common.dialogs.weak.WeakOnDialogFinishedListener;
import de.quadato.common.events.HideOverlayEvent;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.PressedEvent;
import de.quadato.common.events.ShowOverlayEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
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
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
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
import de.quadato.dahua.camera.recorder.RecorderSingleCamView;
import de.quadato.dahua.camera.recorder.RecorderView;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.RecorderEventListener;
import de.quadato.dahua.types.DahuaImageQualityFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Besides the fragment lifecycle, receives stream callbacks through CamEventListener, capability
 * reports through ConfigChangedListener, network availability, and interceptions of the "Login"
 * interaction. Most UI listeners are static nested classes built on weak-reference base types that
 * hand over the fragment as a context argument. Each one is kept in a field so that onDestroyView
 * can dispose it.
 */
public class RecorderCameraFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.CamEventListener, CamView.ConfigChangedListener, NetworkUtil.OnConnectionAvailableListener {
    private static final String TAG = RecorderCameraFragment.class.getSimpleName();

    /**
     * Callbacks for the four fly-in and fly-out animations. They are created in onViewCreated,
     * attached to the matching Animation, and disposed and nulled in onDestroyView. hideOverlay
     * and showOverlay call two of them directly, so those calls need onViewCreated to have run
     * first.
     */
    private WeakAnimationListener<RecorderCameraFragment> flyInTopListener;
    private WeakAnimationListener<RecorderCameraFragment> flyInBottomListener;
    private WeakAnimationListener<RecorderCameraFragment> flyOutTopListener;
    private WeakAnimationListener<RecorderCameraFragment> flyOutBottomListener;

    /**
     * Holds the event icons. Its top margin is set to 52 dp in landscape and 92 dp in portrait,
     * converted to pixels, by onViewCreated, onConfigChanged and onConfigurationChanged.
     */
    private RelativeLayout eventsLayout;
    private BusyLayout busyLayout;
    /**
     * statusText shows the connection progress and is hidden when the first picture arrives.
     * channelText shows the one-based channel label inside channelLayout.
     */
    private TextView  statusText, channelText;
    /**
     * Visible only in portrait. In portrait its delete and save buttons act as the previous and
     * next channel buttons.
     */
    private TitleBarView titleBar;
    /**
     * Owns the stream view. updateCamera adds each new view to it, and both stopCamera and
     * resetStatusIcons empty it.
     */
    private DefaultVideoContainer videoContainer;
    private LinearLayout overlayLayout, menuBar, channelLayout;
    /**
     * Multi-state buttons whose integer value holds the setting. The two-way toggles use 1 for on
     * and 0 for off, and the infrared value goes through InfraredMode.FromInteger. updateCamera
     * hides and disables each of them, and onConfigChanged shows them again when the new view
     * supports the feature.
     */
    private SpinningImageButton aspectButton;
    private SpinningImageButton overlayButton;
    private SpinningImageButton motionButton;
    private SpinningImageButton notificationButton;
    private SpinningImageButton tourButton;
    private SpinningImageButton record15Button;
    private SpinningImageButton streamButton;
    private SpinningImageButton infraredButton;
    private SpinningImageButton recordButton;
    private VolumeView volumeView;
    /**
     * Quality popup. While it is open it takes the place of the volume view and the landscape
     * channel layout, and a tap on the stream closes it before any overlay toggle.
     */
    private QualityView qualityView;
    private ImageButton screenshotButton;
    /**
     * Shown and hidden together with the stream button.
     */
    private View streamSpacer;
    private ImageButton imageQualityButton;
    private ImageButton presetButton;
    /**
     * One icon per event type, each visible while its flag is set. updateCamera, resetStatusIcons,
     * and onConfigChanged for views without events hide all of them.
     */
    private ImageView motionIcon;
    private ImageView audioIcon;
    private ImageView humanIcon;
    private ImageView vehicleIcon;
    private ImageView alarmIcon;
    private ImageView videoBlindIcon;
    private ImageView videoLossIcon;
    private ImageView tamperIcon;
    private ImageView virtualFenceIcon;
    private ImageView alarmRegionIcon;
    private ImageView alarmInIcon;

    /**
     * The PTZ toggle drives ptzChecked through PtzClickListener. The speech toggle goes through
     * ToggleSpeechListener.
     */
    private CheckableImageButton ptzToggleButton;
    private CheckableImageButton speechToggleButton;

    /**
     * Their press and release reach handlePressedEvents as a PressedEvent over EventBus.
     */
    private PressableImageButton zoomInButton;
    private PressableImageButton zoomOutButton;
    private PressableImageButton pttButton;

    /**
     * The stream view for channelIndex. It is assigned only in updateCamera, which builds a fresh
     * instance each time. stopCamera stops the view held by the container and leaves this field
     * set, so handlers check it for null and for the capability before casting it to a feature
     * interface.
     */
    private CamView camView;


    /**
     * Listener instances are stored where onViewCreated attaches them, so that onDestroyView can
     * dispose each of them.
     */
    private AspectChangeClickListener aspectChangeListener;
    private OverlayChangedListener overlayChangedListener;
    private ImageQualityClickListener imageQualityListener;
    private ScreenshotClickListener screenshotListener;
    private PtzClickListener ptzClickListener;
    private VolumeChangeListener volumeChangeListener;
    private QualityChangeListener qualityChangeListener;
    private StreamChangedListener streamListener;
    private InfraredClickListener infraredListener;
    private GotoPresetClickListener gotoPresetListener;
    private ToggleMotionChangeListener toggleMotionListener;
    private NotificationChangeClickListener notificationChangeListener;
    private ToggleTourChangeListener toggleTourListener;
    private CamTouchListener camTouchListener;
    private MotionDetectionListener motionDetectionListener;
    private ToggleSpeechListener toggleSpeechListener;
    private RecordChangedListener recordListener;
    private Record15ChangedListener record15Listener;
    private NextChannelClickListener nextChannelListener;
    private PreviousChannelClickListener previousChannelListener;
    private TitlebarClickListener titlebarListener;



    /**
     * The pending login task, or null. startLogin makes a new task only when this is null,
     * finished or cancelled. runOnMainThread sets it back to null, and onPause cancels it.
     */
    private LoginTask loginTask;

    /**
     * Zero-based channel on the recorder. Every label shows channelIndex + 1, so index 0 appears
     * as channel 1. After onCreate, only nextChannel and previousChannel change it.
     */
    private int channelIndex = 0;

    /**
     * controlsEnabled is true while the overlay is shown and decides whether a control that
     * appears is also enabled. keepAspect, muted, overlayVisible and substreamEnabled mirror the
     * app config. ptzChecked follows the PTZ toggle and blocks swipes and channel switching while
     * true; stopCamera resets it to false.
     */
    private boolean controlsEnabled,
            keepAspect,
            muted,
            overlayVisible,
            substreamEnabled,
            ptzChecked;

    /**
     * Quality for this channel. It is loaded per channel from the app config and applied to the
     * view again each time the first picture arrives.
     */
    private ImageQuality imageQuality;


    /**
     * The active settings object, possibly null. Every write to it is guarded, onPause saves it,
     * and updateCamera repeats the lookup if onCreate got null.
     */
    private RecorderAppConfig appConfig;

    /**
     * Title bar buttons reused as previous channel (delete) and next channel (save). Both stay
     * null unless the title bar contains both ids.
     */
    private ImageButton saveButton;
    private ImageButton deleteButton;
    private ImageButton nextButton;
    private ImageButton previousButton;

    /**
     * Loaded in onViewCreated. menuBar uses the top pair; volumeView, and channelLayout in
     * landscape, use the bottom pair.
     */
    private Animation flyInTopAnimation,
            flyInBottomAnimation,
            flyOutTopAnimation,
            flyOutBottomAnimation;


    public RecorderCameraFragment() {
    }

    /**
     * Stores the channel under the "CHANNEL" argument key. onCreate reads it back with a default
     * of 0.
     */
    public static RecorderCameraFragment newInstance(int channelIndex) {
        RecorderCameraFragment fragment = new RecorderCameraFragment();
        Bundle args = new Bundle();
        args.putInt("CHANNEL", channelIndex);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * True only when PTZ control is off, the SDK has a login object, that login is logged in, and
     * a higher channel exists. Example: with 4 channels and channelIndex 3, the test 3 < 4 - 1 is
     * false, so there is no next channel. Without a login it is also false, which keeps the next
     * buttons disabled until the login completes.
     */
    private boolean hasNextChannel() {
        if (ptzChecked == false) {
            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login != null) {
                return login.isLoggedIn() && channelIndex < login.getNumChannels() - 1;
            }
        }
        return false;
    }

    /**
     * Does not consult the login, because the lower bound is always 0. It is false at index 0 and
     * while PTZ control is on.
     */
    private boolean hasPreviousChannel() {
        return channelIndex > 0 && ptzChecked == false;
    }



    /**
     * Title bar actions. Back asks the host for "GoBackwards". The delete and save buttons,
     * restyled with previous and next icons in onViewCreated, step one channel down or up.
     */
    private static class TitlebarClickListener extends WeakOnTitlebarClickListener<RecorderCameraFragment> {
        public TitlebarClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onBackClick(@NonNull final View view, @Nullable RecorderCameraFragment context) {
            if(context != null) {
                context.invokeAction("GoBackwards");
            }
        }

        @Override
        public void onDeleteClick(@NonNull final View view, @Nullable RecorderCameraFragment context) {
            if(context != null && context.hasPreviousChannel()) {
                context.previousChannel();
            }
        }

        @Override
        public void onSaveClick(@NonNull final View view, @Nullable RecorderCameraFragment context) {
            if(context != null && context.hasNextChannel()) {
                context.nextChannel();
            }
        }
    }


    /**
     * Tests hasNextChannel again at click time instead of relying only on the button's enabled
     * state.
     */
    private static class NextChannelClickListener extends WeakOnClickListener<RecorderCameraFragment> {
        public NextChannelClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderCameraFragment context) {
            if (context != null && context.hasNextChannel()) {
                context.nextChannel();
            }
        }
    }

    /**
     * Moves to the next channel. It does not test the upper bound itself, so every caller checks
     * hasNextChannel first. It returns without change only when the SDK login is missing or logged
     * out.
     */
    private void nextChannel() {
        DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);

        if(login == null || !login.isLoggedIn()) {
            return;
        }

        // The old channel's stream is torn down before the index changes. updateCamera at the end
        // builds the view for the new index.
        stopCamera();
        channelIndex++;

        if(this.titleBar != null) {
            // The title bar and channelText both show the new one-based channel number.
            this.titleBar.setText(Strings.Get(R.string.channel_) + (channelIndex + 1));
        }

        MiscUtil.UpdateText(this.channelText, Strings.Get(R.string.channel_) + (channelIndex + 1));
        // All four navigation buttons are disabled at once and enabled again 500 ms later from the
        // new index. This spaces out rapid repeated switches.
        MiscUtil.UpdateEnabled(this.nextButton, false);
        MiscUtil.UpdateEnabled(this.previousButton, false);

        MiscUtil.UpdateEnabled(this.deleteButton, false);
        MiscUtil.UpdateEnabled(this.saveButton, false);

        postSafeDelayed(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                MiscUtil.UpdateEnabled(context.previousButton, hasPreviousChannel());
                MiscUtil.UpdateEnabled(context.nextButton, hasNextChannel());

                MiscUtil.UpdateEnabled(context.deleteButton, hasPreviousChannel());
                MiscUtil.UpdateEnabled(context.saveButton, hasNextChannel());
            }
        }, 500);
        // updateCamera calls stopCamera again, then creates and starts the view for the new
        // channelIndex.
        updateCamera();
    }

    private static class PreviousChannelClickListener extends WeakOnClickListener<RecorderCameraFragment> {
        public PreviousChannelClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderCameraFragment context) {
            if (context != null && context.hasPreviousChannel()) {
                context.previousChannel();
            }
        }
    }


    /**
     * Mirror of nextChannel for the lower channel. Every caller checks hasPreviousChannel, so
     * through them the index never goes below 0.
     */
    private void previousChannel() {
        DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);

        if(login == null || !login.isLoggedIn()) {
            return;
        }

        stopCamera();
        channelIndex--;

        if(this.titleBar != null) {
            this.titleBar.setText(Strings.Get(R.string.channel_) + (channelIndex + 1));
        }

        MiscUtil.UpdateText(this.channelText, Strings.Get(R.string.channel_) + (channelIndex + 1));
        MiscUtil.UpdateText(this.channelText, Strings.Get(R.string.channel_) + (channelIndex + 1));
        MiscUtil.UpdateEnabled(this.nextButton, false);
        MiscUtil.UpdateEnabled(this.previousButton, false);

        MiscUtil.UpdateEnabled(this.deleteButton, false);
        MiscUtil.UpdateEnabled(this.saveButton, false);

        postSafeDelayed(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                MiscUtil.UpdateEnabled(context.previousButton, hasPreviousChannel());
                MiscUtil.UpdateEnabled(context.nextButton, hasNextChannel());
                MiscUtil.UpdateEnabled(context.deleteButton, hasPreviousChannel());
                MiscUtil.UpdateEnabled(context.saveButton, hasNextChannel());
            }
        }, 500);
        updateCamera();
    }


    /**
     * Aspect toggle. Value 1 keeps the aspect ratio and 0 fits the screen, as the toasts below
     * show. The setting is applied to the view, read back and stored, then checked once more 100
     * ms later.
     */
    private static class AspectChangeClickListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public AspectChangeClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            if (context.camView != null && context.camView.canKeepAspectRatio()) {
                final CamView.AspectRatio aspectCamView = (CamView.AspectRatio) context.camView;
                aspectCamView.setKeepAspect(value == 1);
                ((View) context.camView).forceLayout();
                // The state is read back from the view instead of using value, so the field and
                // the config hold what the view accepted.
                context.keepAspect = aspectCamView.getKeepAspect();
                if (context.appConfig != null) {
                    context.appConfig.setKeepAspect(context.keepAspect);
                }
                // After 100 ms the view's state is read again. If it differs from the field, the
                // field, config and button are updated, and a toast reports the final mode either
                // way.
                context.postSafeDelayed(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        final CamView.AspectRatio aspectCamView = (CamView.AspectRatio) context.camView;
                        if (aspectCamView != null) {
                            final boolean keepAspect = aspectCamView.getKeepAspect();
                            if (context.keepAspect != keepAspect) {
                                context.keepAspect = keepAspect;
                                if (context.appConfig != null) {
                                    context.appConfig.setKeepAspect(context.keepAspect);
                                }
                                if (context.aspectButton != null) {
                                    context.aspectButton.setValueSilently(keepAspect ? 1 : 0);
                                }
                            }
                            if (keepAspect) {
                                context.showToastShort(R.string.keepAspect);
                            } else {
                                context.showToastShort(R.string.fitScreen);
                            }
                        }

                    }
                }, 100);
            }
        }
    }



    /**
     * Hides the menu and sets controlsEnabled to false. With animate true, the overlay and channel
     * layouts are hidden at once and the fly-out-top end handler runs directly. With animate
     * false, the fly-out animations play, and their listeners disable the controls and hide the
     * overlay when they finish.
     */
    @UiThread
    private void hideOverlay(final boolean animate) {
        if (animate) {
            MiscUtil.UpdateVisibility(overlayLayout, View.GONE);
            MiscUtil.UpdateVisibility(channelLayout, View.GONE);
            flyOutTopListener.onAnimationEnd(flyOutTopAnimation, this);
        } else {
            // The fly-out-top listener disables every menu button when it starts and hides
            // overlayLayout when it ends. The fly-out-bottom listener handles the volume view and
            // the navigation buttons.
            menuBar.startAnimation(flyOutTopAnimation);
            volumeView.startAnimation(flyOutBottomAnimation);
            // channelLayout is visible only in landscape, so it is animated only there.
            if(isLandscape()) {
                channelLayout.startAnimation(flyOutBottomAnimation);
            }
        }
        // onConfigChanged and the result callbacks read this flag to decide whether a control they
        // show is enabled.
        controlsEnabled = false;
    }

    /**
     * Shows the menu and sets controlsEnabled to true. With animate true, the layouts become
     * visible at once and the fly-in-top end handler runs, which enables the controls. With
     * animate false, the fly-in animations play.
     */
    @UiThread
    private void showOverlay(final boolean animate) {
        if (animate) {
            MiscUtil.UpdateVisibility(overlayLayout, View.VISIBLE);
            MiscUtil.UpdateVisibility(volumeView, View.VISIBLE);
            MiscUtil.UpdateVisibility(channelLayout, isLandscape());
            flyInTopListener.onAnimationEnd(flyInTopAnimation, this);
        } else {
            // The fly-in starts only when the overlay is fully hidden, so a second show request
            // does not replay it. controlsEnabled is still set below.
            if (overlayLayout.getVisibility() == View.GONE) {
                MiscUtil.UpdateVisibility(overlayLayout, View.VISIBLE);
                MiscUtil.UpdateVisibility(channelLayout, isLandscape());
                menuBar.startAnimation(flyInTopAnimation);
                volumeView.startAnimation(flyInBottomAnimation);
                if(isLandscape()) {
                    channelLayout.startAnimation(flyInBottomAnimation);
                }
            }
        }
        controlsEnabled = true;
    }

    /**
     * Touch handling on the stream view. It holds the fragment weakly and, while PTZ control is
     * on, passes raw touches to the camera's PTZ listener. A swipe switches channels, a double tap
     * resets the zoom, and a single tap collapses popups or toggles the overlay.
     */
    private static class CamTouchListener extends GenericGestureListener implements Disposable {
        private WeakReference<RecorderCameraFragment> fragmentRef;

        /**
         * Set by onConfigChanged from a PTZ-capable view and cleared by updateCamera and
         * stopCamera. handlePressedEvents also uses it to drive the zoom buttons.
         */
        private PTZListener ptzListener;

        public CamTouchListener(@NonNull final RecorderCameraFragment context) {
            super(context.getContext(), 1, false);
            this.fragmentRef = new WeakReference<>(context);
        }

        /**
         * Disposes the PTZ listener it holds and drops the fragment reference. setPtzListener only
         * swaps the reference and does not dispose the listener it replaces.
         */
        @Override
        public void dispose() {
            if(this.ptzListener != null) {
                this.ptzListener.dispose();
                this.ptzListener = null;
            }
            if(this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }
        }

        /**
         * dispose checks each field for null, so running it here after an earlier dispose does
         * nothing more.
         */
        @Override
        public void finalize() throws Throwable {
            this.dispose();
            super.finalize();
        }

        @Nullable
        public PTZListener getPtzListener() {
            return this.ptzListener;
        }

        public void setPtzListener(@Nullable final PTZListener ptzListener) {
            this.ptzListener = ptzListener;
        }

        @Nullable
        private RecorderCameraFragment getFragment() {
            return this.fragmentRef != null ? this.fragmentRef.get() : null;
        }

        /**
         * Closes the quality popup and restores what ImageQualityClickListener hid for it: the
         * volume view, and the channel layout in landscape.
         */
        private void hideQualityView() {
            final RecorderCameraFragment context = this.getFragment();
            if (context != null && context.camView != null) {
                MiscUtil.UpdateVisibility(context.qualityView, View.GONE);
                if (context.isLandscape()) {
                    MiscUtil.UpdateVisibility(context.channelLayout, View.VISIBLE);
                }
                MiscUtil.UpdateVisibility(context.volumeView, View.VISIBLE);
            }
        }

        /**
         * Ignored while PTZ control is on, because touches then steer the camera, and while the
         * quality popup is open. swipe 1 moves to the next channel, -1 to the previous one, and
         * any other value does nothing.
         */
        @Override
        @SuppressLint("SwitchIntDef")
        public void onSwipe(@NonNull final View view, final int swipe, @IntRange(from = 1) final int abs) {
            final RecorderCameraFragment context = this.getFragment();
            if (context != null && context.camView != null && !context.ptzChecked) {
                if (!MiscUtil.IsVisible(context.qualityView)) {
                    switch (swipe) {
                        case 1: {
                            if (context.hasNextChannel()) {
                                context.nextChannel();
                            }
                            break;
                        }
                        case -1: {
                            if (context.hasPreviousChannel()) {
                                context.previousChannel();
                            }
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Resets the zoom only for views that are scalable and implement Scalable.Controllable.
         */
        @Override
        public void onDoubleTap(@NonNull final View view) {
            final RecorderCameraFragment context = this.getFragment();
            if (context != null && context.camView != null && context.camView.isScalable() && context.camView instanceof CamView.Scalable.Controllable) {
                ((CamView.Scalable.Controllable) context.camView).resetZoom();
            }
        }

        /**
         * Each tap does one thing, in priority order: an expanded volume view collapses; otherwise
         * an open quality popup closes; otherwise the overlay toggles. Example: with the volume
         * expanded and the menu visible, the first tap only collapses the volume and the second
         * tap hides the menu.
         */
        @Override
        public void onTap(@NonNull final View view) {
            final RecorderCameraFragment context = this.getFragment();
            if (context != null && context.camView != null) {
                if (!context.volumeView.isCollapsed()) {
                    context.volumeView.collapse();
                } else {
                    if (context.qualityView.isShown()) {
                        this.hideQualityView();
                    } else {
                        // The toggle goes through EventBus instead of calling hideOverlay or
                        // showOverlay directly. The fragment receives these events only while it
                        // is registered, between onStart and onStop.
                        if (context.controlsEnabled) {
                            EventBus.getDefault().post(new HideOverlayEvent());
                        } else {
                            EventBus.getDefault().post(new ShowOverlayEvent());
                        }
                    }
                }
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(@NonNull final View view, @NonNull final MotionEvent e) {
            final RecorderCameraFragment context = this.getFragment();
            // With PTZ control on, the touch goes to the PTZ listener first and then still to the
            // gesture detector, so taps keep working. In both branches the gesture detector's
            // result is returned.
            if (context != null && context.ptzChecked && this.ptzListener != null) {
                this.ptzListener.onTouch(view, e);
                return super.onTouch(view, e);
            }
            return super.onTouch(view, e);
        }
    }

    /**
     * Waits for or performs the SDK login off the main thread. Back on the main thread it either
     * reports failure, or starts the recorder event listener and rebuilds the camera.
     */
    private static class LoginTask extends SimpleAsyncTask<RecorderCameraFragment, Void> {
        /**
         * 0 means no time limit, because endTime then becomes Long.MAX_VALUE. With a value of
         * 5000, the wait would end 5000 ms after it began.
         */
        private final long timeoutMillis = 0;

        private DahuaRecorderLogin recorderLogin = null;

        public LoginTask(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public boolean runInBackground(@Nullable final RecorderCameraFragment context, @NonNull final Void... params) {
            boolean success = false;
            if (context != null) {
                recorderLogin = (DahuaRecorderLogin) DahuaSdk.GetLogin();
                if (recorderLogin != null) {
                    // A login already in progress is polled every 100 ms until it ends, the task
                    // is cancelled, or the time limit passes, so no second login is started on top
                    // of it.
                    if (!recorderLogin.isLoggedIn() && !isCancelled()) {
                        final long endTime = timeoutMillis == 0 ? Long.MAX_VALUE : (System.currentTimeMillis() + timeoutMillis);
                        while (recorderLogin.isLoggingIn() && !isCancelled() && System.currentTimeMillis() < endTime) {
                            SystemClock.sleep(100);
                        }
                        // The task logs in itself only when the attempt it waited for did not
                        // succeed.
                        if (!recorderLogin.isLoggedIn() && !isCancelled()) {
                            recorderLogin.logIn();
                        }
                    }
                    // True only if the login succeeded and the task was not cancelled. A null
                    // login leaves it false.
                    success = recorderLogin.isLoggedIn() && !isCancelled();
                }
            }
            return success;
        }

        /**
         * Failure, a missing login or cancellation shows the connection-failed status. On success
         * the event listener starts for this login, and the camera is built 500 ms later, but only
         * while an active user exists.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable final RecorderCameraFragment context) {
            if (context != null) {
                if (result == false || recorderLogin == null || isCancelled()) {
                    context.onCamConnectFailed();
                } else {
                    RecorderEventListener.StartListener(recorderLogin);
                    context.postSafeDelayed(new WeakRunnable<RecorderCameraFragment>(context) {
                        @Override
                        public void run(@NonNull final RecorderCameraFragment context) {
                            if (ProfilesManager.GetActiveUser() != null) {
                                context.updateCamera();
                            }
                        }
                    }, 500);
                }
                // Cleared here so that the next startLogin creates a fresh task. This happens only
                // while the fragment is still reachable.
                context.loginTask = null;
            }
        }

        /**
         * Cancels an SDK login that is still running, so cancelling from onPause stops the login
         * attempt itself, not just the polling loop.
         */
        @Override
        public void onCancelled() {
            if (this.recorderLogin != null && this.recorderLogin.isLoggingIn()) {
                this.recorderLogin.cancelLogin();
            }
            super.onCancelled();
        }
    }


    /**
     * Toggles the quality popup. Opening needs a view with quality support and a non-null current
     * quality, and hides the volume view and channel layout to make room. Closing restores both,
     * the channel layout only in landscape.
     */
    private static class ImageQualityClickListener extends WeakOnClickListener<RecorderCameraFragment> {
        public ImageQualityClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderCameraFragment context) {
            if (context != null) {
                if (!MiscUtil.IsVisible(context.qualityView)) {
                    if (context.camView != null && context.camView.hasQuality()) {
                        if (context.qualityView != null) {
                            // A null quality from the view leaves the popup closed and everything
                            // else as it was.
                            final ImageQuality quality = ((CamView.Quality) context.camView).getQuality();
                            if (quality == null) {
                                return;
                            }
                            MiscUtil.UpdateVisibility(context.volumeView, View.GONE);
                            MiscUtil.UpdateVisibility(context.channelLayout, View.GONE);
                            context.qualityView.setQuality(quality);
                        }
                    } else {
                        return;
                    }
                    MiscUtil.UpdateVisibility(context.qualityView, View.VISIBLE);
                } else {
                    MiscUtil.UpdateVisibility(context.volumeView, View.VISIBLE);
                    MiscUtil.UpdateVisibility(context.channelLayout, context.isLandscape());
                    MiscUtil.UpdateVisibility(context.qualityView, View.GONE);
                }
            }
        }
    }


    /**
     * Stores the chosen quality in the field and in the config for this channel, then applies it
     * to the view. onCamFirstPictureReceived applies the field again after every reconnect.
     */
    private static class QualityChangeListener extends WeakOnQualityChangedListener<RecorderCameraFragment> {
        public QualityChangeListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onQualityChanged(final ImageQuality quality, @Nullable final RecorderCameraFragment context) {
            if (context != null) {
                context.imageQuality = quality;

                if (context.appConfig != null) {
                    context.appConfig.setImageQuality(context.channelIndex, context.imageQuality);
                }

                // The view is changed through EnsureUiThread instead of directly inside the
                // callback. The view is checked again there, because it can be replaced in
                // between.
                ApplicationContextProvider.EnsureUiThread(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        if (context.camView != null && context.camView.hasQuality()) {
                            ((CamView.Quality) context.camView).setQuality(quality);
                        }
                    }
                });
            }
        }
    }


    /**
     * Receives the view's event flags and turns each into an icon's visibility. Every update is
     * posted through postSafe instead of being applied inside the callback. updateCamera makes a
     * new instance for each view and disposes the previous one.
     */
    private static class MotionDetectionListener extends DisposableCallback<RecorderCameraFragment> implements CamView.Events.EventsListener {
        private boolean audioActive;
        private boolean secondaryAudioActive;

        public MotionDetectionListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onAlarmChanged(boolean hasAlarm) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.alarmIcon, hasAlarm);
                    }
                });
            }
        }

        @Override
        public void onAudioChanged(boolean hasAudio) {
            // Kept in a field so the posted task reads the latest value when it runs. The audio
            // icon shows while either audio flag is set.
            audioActive = hasAudio;
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.audioIcon, audioActive || secondaryAudioActive);
                    }
                });
            }
        }

        @Override
        public void onHumanChanged(boolean hasHuman) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.humanIcon, hasHuman);
                    }
                });
            }
        }

        @Override
        public void onLossChanged(boolean hasLoss) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.videoLossIcon, hasLoss);
                    }
                });
            }
        }

        @Override
        public void onMotionChanged(boolean hasMotion) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.motionIcon, hasMotion);
                    }
                });
            }
        }

        @Override
        public void onTamperChanged(boolean hasTamper) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.tamperIcon, hasTamper);
                    }
                });
            }
        }

        @Override
        public void onVehicleChanged(boolean hasVehicle) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.vehicleIcon, hasVehicle);
                    }
                });
            }
        }

        @Override
        public void onVideoBlindChanged(boolean hasBlind) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.videoBlindIcon, hasBlind);
                    }
                });
            }
        }

        @Override
        public void onAlarmInputChanged(boolean isClosed) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.alarmInIcon, isClosed);
                    }
                });
            }
        }

        @Override
        public void onAlarmRegionChanged(boolean hasAlarmRegion) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.alarmRegionIcon, hasAlarmRegion);
                    }
                });
            }
        }

        @Override
        public void onVirtualFenceChanged(boolean hasVirtualFence) {
            final RecorderCameraFragment context = this.getReference();
            if (context != null) {
                context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        MiscUtil.UpdateVisibility(context.virtualFenceIcon, hasVirtualFence);
                    }
                });
            }
        }

        @Override
        public void onSceneChangeChanged(boolean hasSceneChange) {
            // No icon shows a scene change on this screen.
        }
    }

    /**
     * Infrared selector. The button is disabled while the request runs, value is converted with
     * InfraredMode.FromInteger, and index is handed to the callback as the value to restore on
     * failure.
     */
    private static class InfraredClickListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public InfraredClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            if (context.camView != null && context.camView.hasInfrared()) {
                // Disabled first so that no second change can start before the result callback
                // enables it again.
                context.infraredButton.setEnabled(false);
                final CamView.Infrared infrared = (CamView.Infrared) context.camView;
                if (infrared != null) {
                    infrared.setInfraredMode(InfraredMode.FromInteger(value), new ToggleInfraredResultCallback(context, index));
                }
            }
        }


        /**
         * Result of an infrared change. Success shows a toast for the mode now on the button;
         * failure shows an error toast and restores the old value. Both enable the button again
         * only while the overlay controls are enabled.
         */
        private static class ToggleInfraredResultCallback extends DisposableCallback<RecorderCameraFragment> implements CamView.Infrared.InfraredResultCallback {
            private final int previousIrMode;

            public ToggleInfraredResultCallback(@NonNull final RecorderCameraFragment context, final int previousIrMode) {
                super(context);
                this.previousIrMode = previousIrMode;
            }

            @Override
            public void onResult(final boolean success) {
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    if (success) {
                        // The follow-up work is posted through postSafe instead of running inside
                        // onResult.
                        context.postSafe(() -> confirmInfraredMode());
                    } else {
                        context.postSafe(() -> revertInfraredMode());
                    }
                }
            }

            private void revertInfraredMode() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    context.infraredButton.setValueSilently(previousIrMode);
                    context.infraredButton.setEnabled(context.controlsEnabled);
                }
            }

            private void confirmInfraredMode() {
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    // Values 0, 1 and 2 pick the deactivated, activated and auto toasts. Any other
                    // value shows no toast but still re-enables the button.
                    final int currentInfraredMode = context.infraredButton.getValue();
                    switch (currentInfraredMode) {
                        case 0: {
                            context.showToastShort(R.string.ir_deactivated);
                            break;
                        }
                        case 1: {
                            context.showToastShort(R.string.ir_activated);
                            break;
                        }
                        case 2: {
                            context.showToastShort(R.string.ir_auto);
                            break;
                        }
                    }
                    context.infraredButton.setEnabled(context.controlsEnabled);
                }
            }
        }
    }

    /**
     * Screenshot button. It needs a view, screenshot support and the storage permission. The file
     * name is built from the local time, and the write runs on Executors.ASYNC_EXECUTOR.
     */
    private static class ScreenshotClickListener extends WeakOnClickListener<RecorderCameraFragment> {
        public ScreenshotClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderCameraFragment context) {
            if (context != null) {
                // With no view there is nothing to capture, so a failure toast is shown at once.
                if (context.camView == null) {
                    context.showToast(R.string.fail);
                    return;
                }
                // The screenshot runs only if the view supports it and the storage permission is
                // already granted. Otherwise the permission dialog is shown and the user has to
                // tap again. The request code is the one checked in onRequestPermissionsResult.
                if (context.camView.canTakeScreenshot() && AppPermissions.RequestPermissionsWithDialog(context, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION)) {
                    context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                        @Override
                        public void run(@NonNull final RecorderCameraFragment context) {
                            final Date time = new Date(System.currentTimeMillis());
                            // Date.getMonth is zero-based and getYear counts from 1900, hence the
                            // +1 and +1900. Day, month and time parts are zero-padded to two
                            // digits, so 9:05:03 ends the name with "09-05-03" before ".png".
                            final String filename = String.format(Locale.ROOT, "%02d.%02d.%4d, %02d-%02d-%02d", time.getDate(), time.getMonth() + 1, time.getYear() + 1900, time.getHours(), time.getMinutes(), time.getSeconds()) + ".png";
                            new TakeScreenshotTask(context).executeOnExecutor(Executors.ASYNC_EXECUTOR, filename);
                        }
                    });
                }
            }
        }

        /**
         * Takes the view's bitmap and writes it as a PNG. The bitmap is kept in a field so that
         * dispose can recycle it.
         */
        private static class TakeScreenshotTask extends SimpleAsyncTask<RecorderCameraFragment, String> {
            private Bitmap bitmap;

            public TakeScreenshotTask(final RecorderCameraFragment context) {
                super(context);
            }

            @Override
            public boolean runInBackground(@Nullable final RecorderCameraFragment context, @NonNull final String... params) {
                // Exactly one non-blank file name is expected. Anything else returns false without
                // touching the view.
                if (params.length != 1 || StringUtil.IsNullOrWhitespace(params[0])) {
                    return false;
                }
                if (context != null) {
                    final String storageName = params[0];

                    // The cast depends on the click handler having checked canTakeScreenshot. A
                    // null bitmap falls through to false.
                    bitmap = ((CamView.TakeScreenshot) context.camView).getBitmap();
                    if (bitmap != null) {
                        FileSystemUtil.IntelliFile file = null;
                        try {
                            file = FileSystemUtil.CreateFile(2, storageName);

                            try (final FileOutputStream fos = file.openWrite()) {

                                // Bitmap.compress writes PNG lossless and ignores the quality
                                // argument of 100.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                            // try-with-resources closes the stream before true is returned. An
                            // IOException anywhere in the try returns false.
                            return true;
                        } catch (IOException ex) {
                            return false;
                        } finally {
                            // a missing or empty file means the screenshot failed
                            if (file == null || (file.exists() && file.length() == 0)) {
                                context.showToast(R.string.fail);
                            }
                        }
                    }
                }
                return false;
            }

            /**
             * Shows a toast for the result of runInBackground.
             */
            @Override
            public void runOnMainThread(final boolean result, @Nullable final RecorderCameraFragment context) {
                if (context != null) {
                    if (result) {
                        context.showToast(R.string.screenshot_saved);
                    } else {
                        context.showToast(R.string.fail);
                    }
                }
            }

            /**
             * Recycles the bitmap once and drops it before the base class disposes.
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
    }




    /**
     * Handles press and release of the pressable buttons. The pttButton sets push-to-talk on a PPT
     * view. The zoom buttons send ZoomIn or ZoomOut while pressed and Stop on release, through the
     * PTZ listener that onConfigChanged installs, so they do nothing before one is installed.
     */
    @Subscribe
    @Keep
    public void handlePressedEvents(final PressedEvent event) {
        if (this.pttButton == event.pressableView) {
            if (this.camView != null && this.camView.canTalk()) {
                if (this.camView instanceof CamView.Speaking.PPT)
                {
                    ((CamView.Speaking.PPT) this.camView).setPushToTalk(event.isPressed);
                }
                // Returns after the pttButton so the zoom checks are skipped. If the view cannot
                // talk, the event falls through and matches neither zoom button.
                return;
            }
        }

        if (this.camView != null && this.camView.canPTZ()) {
            final CamTouchListener camTouchListener = this.camTouchListener;
            if (camTouchListener != null) {
                // The listener is read from the touch handler, so zoom and touch steering always
                // go to the same camera.
                final PTZListener ptzListener = camTouchListener.getPtzListener();
                if (ptzListener != null) {
                    if (event.pressableView == this.zoomInButton) {
                        ptzListener.execute(event.isPressed ? PtzMode.ZoomIn : PtzMode.Stop);
                    } else if (event.pressableView == this.zoomOutButton) {
                        ptzListener.execute(event.isPressed ? PtzMode.ZoomOut : PtzMode.Stop);
                    }
                }
            }
        }
    }


    /**
     * Starts a login only when none is pending, so calls from onResume, onConnectionAvailable and
     * onCamConnectionLost do not run logins in parallel.
     */
    private void startLogin() {
        if (this.loginTask == null || this.loginTask.hasFinished() || this.loginTask.isCancelled()) {
            this.loginTask = new LoginTask(this);
            this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }




    /**
     * Replaces the stream view: the old one is stopped, a new view is built for channelIndex,
     * saved settings are applied, most capability controls are hidden and disabled, and the view
     * is added and started. onConfigChanged later shows the controls that the new view supports.
     * Nothing happens before onViewCreated has found the video container.
     */
    private void updateCamera() {
        this.stopCamera();

        if (this.videoContainer != null) {
            // RecorderView is used for every usage flag except USEBUILDINLIBRARY, which selects
            // RecorderSingleCamView.
            if(FfmpegChangeDataFormat.usage != FfmpegChangeDataFormat.Usage.USEBUILDINLIBRARY) {
                this.camView = new RecorderView(this.getContext(), this.channelIndex);
            } else {
                this.camView = new RecorderSingleCamView(this.getContext(), this.channelIndex);
            }
            // Repeats the config lookup in case onCreate found none. A config that is still null
            // leaves the fields as they were.
            if (this.appConfig == null) {
                this.appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
            }
            if (this.appConfig != null) {
                // Quality is stored per channel, so switching channels loads that channel's own
                // value.
                this.imageQuality = this.appConfig.getImageQuality(this.channelIndex);
                this.keepAspect = this.appConfig.getKeepAspect();
                this.muted = this.appConfig.getMute();
                this.overlayVisible = this.appConfig.getOverlayVisible();
            }

            // The controls are hidden here and shown again by onConfigChanged, so none of them
            // keeps its state from the previous view.
            if (this.screenshotButton != null) {
                this.screenshotButton.setEnabled(false);
                this.screenshotButton.setVisibility(View.GONE);
            }
            if (this.imageQualityButton != null) {
                this.imageQualityButton.setEnabled(false);
                this.imageQualityButton.setVisibility(View.GONE);
            }

            // The mute state is applied before start, so audio begins in the saved state.
            if (this.camView.hasAudio()) {
                if (this.muted) {
                    ((CamView.Audio) this.camView).mute();
                } else {
                    ((CamView.Audio) this.camView).unMute();
                }
            }

            if (this.volumeView != null) {
                // The volume view is collapsed and disabled until onConfigChanged confirms that
                // the view has audio.
                this.volumeView.collapse();
                this.volumeView.setIsMuted(this.muted);
                this.volumeView.setEnabled(false);
            }

            // Drops the old view's PTZ listener so that touches and zoom buttons cannot drive that
            // view. onConfigChanged installs the new one.
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }

            if (this.zoomInButton != null) {
                this.zoomInButton.setVisibility(View.GONE);
            }
            if (this.zoomOutButton != null) {
                this.zoomOutButton.setVisibility(View.GONE);
            }
            if (this.ptzToggleButton != null) {
                this.ptzToggleButton.setEnabled(false);
                this.ptzToggleButton.setVisibility(View.GONE);
            }
            if (this.presetButton != null) {
                this.presetButton.setEnabled(false);
                this.presetButton.setVisibility(View.GONE);
            }
            // Both record buttons and the infrared button return to 0 for the new view.
            if (this.recordButton != null) {
                this.recordButton.setEnabled(false);
                this.recordButton.setValueSilently(0);
                this.recordButton.setVisibility(View.GONE);
            }
            if (this.record15Button != null) {
                this.record15Button.setEnabled(false);
                this.record15Button.setValueSilently(0);
                this.record15Button.setVisibility(View.GONE);
            }
            if (this.infraredButton != null) {
                this.infraredButton.setEnabled(false);
                this.infraredButton.setValueSilently(0);
                this.infraredButton.setVisibility(View.GONE);
            }

            // keepAspect is applied before start. The aspect button is set to match but stays
            // hidden until onConfigChanged.
            if (this.camView.canKeepAspectRatio()) {
                ((CamView.AspectRatio) this.camView).setKeepAspect(keepAspect);
            }
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(false);
                this.aspectButton.setValueSilently(keepAspect ? 1 : 0);
                this.aspectButton.setVisibility(View.GONE);
            }
            if (this.motionButton != null) {
                this.motionButton.setEnabled(false);
                this.motionButton.setVisibility(View.GONE);
            }
            if (this.notificationButton != null) {
                this.notificationButton.setEnabled(false);
                this.notificationButton.setVisibility(View.GONE);
            }

            // The stream button is shown and enabled here straight from hasMultipleStreams, not
            // left for onConfigChanged, and the view is told which stream to request before it
            // starts.
            if (this.camView.hasMultipleStreams()) {
                if (this.streamSpacer != null) {
                    this.streamSpacer.setVisibility(View.VISIBLE);
                }
                if (this.streamButton != null) {
                    this.streamButton.setVisibility(View.VISIBLE);
                    this.streamButton.setEnabled(true);
                    this.streamButton.setValueSilently(this.substreamEnabled ? 1 : 0);
                }

                final CamView.MultipleStreams multi = (CamView.MultipleStreams) this.camView;
                if (multi != null) {
                    multi.setSubStream(this.substreamEnabled);
                }
            } else {
                if (this.streamSpacer != null) {
                    this.streamSpacer.setVisibility(View.GONE);
                }
                if (this.streamButton != null) {
                    this.streamButton.setVisibility(View.GONE);
                    this.streamButton.setEnabled(false);
                }
            }
            if (this.speechToggleButton != null) {
                this.speechToggleButton.setVisibility(View.GONE);
                this.speechToggleButton.setEnabled(false);
            }
            if (this.pttButton != null) {
                this.pttButton.setVisibility(View.GONE);
            }

            // Event icons from the previous channel are cleared. onConfigChanged and the event
            // listener turn them on again.
            MiscUtil.UpdateVisibility(this.motionIcon, false);
            MiscUtil.UpdateVisibility(this.audioIcon, false);
            MiscUtil.UpdateVisibility(this.alarmRegionIcon, false);
            MiscUtil.UpdateVisibility(this.virtualFenceIcon, false);
            MiscUtil.UpdateVisibility(this.alarmIcon, false);
            MiscUtil.UpdateVisibility(this.alarmInIcon, false);
            MiscUtil.UpdateVisibility(this.tamperIcon, false);
            MiscUtil.UpdateVisibility(this.videoBlindIcon, false);
            MiscUtil.UpdateVisibility(this.videoLossIcon, false);
            MiscUtil.UpdateVisibility(this.humanIcon, false);
            MiscUtil.UpdateVisibility(this.vehicleIcon, false);

            // The listener from the previous view is disposed and replaced. Only views that
            // implement CamView.Events get a new one.
            if (this.motionDetectionListener != null) {
                this.motionDetectionListener.dispose();
                this.motionDetectionListener = null;
            }

            if (this.camView instanceof CamView.Events) {
                this.motionDetectionListener = new MotionDetectionListener(this);

                ((CamView.Events) this.camView).setEventListener(this.motionDetectionListener);
            }

            // The overlay button stays hidden until onConfigChanged reports hasOverlay. Its value
            // is already set to the saved state.
            MiscUtil.UpdateVisibility(this.overlayButton, false);
            MiscUtil.UpdateEnabled(this.overlayButton, false);

            if (this.camView instanceof CamView.Overlay) {
                ((CamView.Overlay) this.camView).setOverlayVisible(overlayVisible);
            }
            if (this.overlayButton != null) {
                this.overlayButton.setValueSilently(overlayVisible ? 1 : 0);
            }

            if (this.videoContainer != null) {
                // The video fills the container.
                this.videoContainer.addView(this.camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The listeners and the touch handler are attached before start, so callbacks raised
            // by start reach this fragment.
            if (this.camView != null) {
                this.camView.setCamEventListener(this);
                this.camView.setConfigChangedListener(this);
                this.camView.setOnTouchListener(this.camTouchListener);
                this.camView.start();
            }
        }
    }

    /**
     * Posts an OrientationLockEvent with false and starts the login. The camera view is built only
     * once LoginTask succeeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new OrientationLockEvent(false));
        startLogin();
    }

    /**
     * Binds every view and puts the controls into a disabled start state. It then loads the four
     * animations with their listeners, attaches the control listeners, and sets the navigation
     * buttons and the orientation-dependent layout. The stream itself starts later, from
     * LoginTask.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings are read before the views are bound, so the initial button values match the
        // saved config. appConfig comes from onCreate and may be null.
        if (this.appConfig != null) {
            this.substreamEnabled = this.appConfig.getSubstream();
            this.keepAspect = this.appConfig.getKeepAspect();
            this.muted = this.appConfig.getMute();
            this.imageQuality = this.appConfig.getImageQuality(this.channelIndex);
            this.overlayVisible = this.appConfig.getOverlayVisible();
        }
        
        
        this.titleBar = (TitleBarView) this.findViewById(R.id.titleBar);
        if (this.titleBar != null) {
            this.titleBar.setTitlebarCallback(this.titlebarListener = new TitlebarClickListener(this));
            this.titleBar.setText(Strings.Get(R.string.channel_) + (this.channelIndex + 1));
            // The title bar's save and delete buttons become the next and previous channel
            // buttons, but only if both are found.
            final ImageButton imbSave = (ImageButton) this.titleBar.findViewById(R.id.imbSave);
            final ImageButton imbDelete = (ImageButton) this.titleBar.findViewById(R.id.imbDelete);
            if(imbDelete != null && imbSave != null) {
                this.saveButton = imbSave;
                this.deleteButton = imbDelete;
                imbDelete.setImageResource(R.drawable.previous);
                imbSave.setImageResource(R.drawable.next);
                this.titleBar.setDeleteButtonVisible(true);
                this.titleBar.setSaveButtonVisible(true);
            }
        }
        this.videoContainer = (DefaultVideoContainer) this.findViewById(R.id.fullscreenVideoContainer);
        this.busyLayout = (BusyLayout) this.findViewById(R.id.bulFullscreen);
        this.statusText = (TextView) this.findViewById(R.id.txtFullscreenStatus);
        this.channelText = (TextView) this.findViewById(R.id.txtChannel);

        // Created here and attached to each new view in updateCamera.
        this.camTouchListener = new CamTouchListener(this);

        this.pttButton = (PressableImageButton) this.findViewById(R.id.btnPTT);
        this.overlayLayout = (LinearLayout) this.findViewById(R.id.overlay);
        this.menuBar = (LinearLayout) this.findViewById(R.id.menubar);
        this.streamSpacer = this.findViewById(R.id.spacerStream);
        this.channelLayout = (LinearLayout) this.findViewById(R.id.channelLayout);
        MiscUtil.UpdateText(this.channelText, Strings.Get(R.string.channel_) + (this.channelIndex + 1));

        this.ptzToggleButton = (CheckableImageButton) this.findViewById(R.id.togglePTZ);

        // PTZ starts unchecked and disabled. onConfigChanged shows and enables it for PTZ views.
        if (this.ptzToggleButton != null) {
            this.ptzToggleButton.setChecked(false);
            this.ptzToggleButton.setEnabled(false);
        }

        this.zoomInButton = (PressableImageButton) this.findViewById(R.id.btnZoomIn);
        this.zoomOutButton = (PressableImageButton) this.findViewById(R.id.btnZoomOut);

        this.motionButton = (SpinningImageButton) this.findViewById(R.id.sibMotion);
        if (this.motionButton != null) {
            this.motionButton.setValueSilently(0);
            this.motionButton.setEnabled(false);
        }

        this.notificationButton = (SpinningImageButton) this.findViewById(R.id.sibMail);
        if (this.notificationButton != null) {
            this.notificationButton.setValueSilently(0);
            this.notificationButton.setEnabled(false);
        }

        this.tourButton = (SpinningImageButton) this.findViewById(R.id.sibTour);
        if (this.tourButton != null) {
            this.tourButton.setValueSilently(0);
            this.tourButton.setEnabled(false);
        }

        this.speechToggleButton = (CheckableImageButton) this.findViewById(R.id.toggleSpeech);
        if (this.speechToggleButton != null) {
            this.speechToggleButton.setEnabled(false);
        }

        this.aspectButton = (SpinningImageButton) this.findViewById(R.id.sibAspect);
        if (this.aspectButton != null) {
            this.aspectButton.setValueSilently(this.keepAspect ? 1 : 0);
            this.aspectButton.setEnabled(false);
        }
        this.overlayButton = (SpinningImageButton) this.findViewById(R.id.sibOverlay);
        if (this.overlayButton != null) {
            this.overlayButton.setValueSilently(this.overlayVisible ? 1 : 0);
            this.overlayButton.setEnabled(false);
        }
        this.volumeView = (VolumeView) this.findViewById(R.id.popupVolume);
        if (this.volumeView != null) {
            this.volumeView.setIsMuted(this.muted);
        }

        this.qualityView = (QualityView) this.findViewById(R.id.popupImageQuality);
        if (this.qualityView != null) {
            this.qualityView.setImageQualityFactory(new DahuaImageQualityFactory());
            this.qualityView.setQuality(this.imageQuality);
        }

        this.imageQualityButton = (ImageButton) this.findViewById(R.id.btnImageQuality);
        if (this.imageQualityButton != null) {
            this.imageQualityButton.setEnabled(false);
        }

        this.screenshotButton = (ImageButton) this.findViewById(R.id.btnScreenshot);
        if (this.screenshotButton != null) {
            this.screenshotButton.setEnabled(false);
        }

        this.streamButton = (SpinningImageButton) this.findViewById(R.id.sibStream);
        if (this.streamButton != null) {
            this.streamButton.setValueSilently(this.substreamEnabled ? 1 : 0);
            this.streamButton.setEnabled(false);
        }

        this.recordButton = (SpinningImageButton) this.findViewById(R.id.sibRecord);
        if (this.recordButton != null) {
            this.recordButton.setValueSilently(0);
            this.recordButton.setEnabled(false);
        }

        this.record15Button = (SpinningImageButton) this.findViewById(R.id.sibRecord15);
        if (this.record15Button != null) {
            this.record15Button.setValueSilently(0);
            this.record15Button.setEnabled(false);
        }

        this.infraredButton = (SpinningImageButton) this.findViewById(R.id.sibInfrared);
        if (this.infraredButton != null) {
            this.infraredButton.setValueSilently(0);
        }

        this.audioIcon = (ImageView) this.findViewById(R.id.imgAudioDetection);
        if (this.audioIcon != null) {
            this.audioIcon.setVisibility(View.GONE);
        }
        this.motionIcon = (ImageView) this.findViewById(R.id.imgMotionDetection);
        if (this.motionIcon != null) {
            this.motionIcon.setVisibility(View.GONE);
        }
        this.humanIcon = (ImageView) this.findViewById(R.id.imgMotionTypeHuman);
        if (this.humanIcon != null) {
            this.humanIcon.setVisibility(View.GONE);
        }
        this.vehicleIcon = (ImageView) this.findViewById(R.id.imgMotionTypeVehicle);
        if (this.vehicleIcon != null) {
            this.vehicleIcon.setVisibility(View.GONE);
        }
        this.alarmIcon = (ImageView) this.findViewById(R.id.imgAlarmDetection);
        if (this.alarmIcon != null) {
            this.alarmIcon.setVisibility(View.GONE);
        }
        this.videoBlindIcon = (ImageView) this.findViewById(R.id.imgBlindDetection);
        if (this.videoBlindIcon != null) {
            this.videoBlindIcon.setVisibility(View.GONE);
        }
        this.videoLossIcon = (ImageView) this.findViewById(R.id.imgVideoLostDetection);
        if (this.videoLossIcon != null) {
            this.videoLossIcon.setVisibility(View.GONE);
        }
        this.tamperIcon = (ImageView) this.findViewById(R.id.imgTamperDetection);
        if (this.tamperIcon != null) {
            this.tamperIcon.setVisibility(View.GONE);
        }
        this.virtualFenceIcon = (ImageView) this.findViewById(R.id.imgVirtualFence);
        if (this.virtualFenceIcon != null) {
            this.virtualFenceIcon.setVisibility(View.GONE);
        }
        this.alarmRegionIcon = (ImageView) this.findViewById(R.id.imgAlarmRegion);
        if (this.alarmRegionIcon != null) {
            this.alarmRegionIcon.setVisibility(View.GONE);
        }
        this.alarmInIcon = (ImageView) this.findViewById(R.id.imgAlarmIn);
        if (this.alarmInIcon != null) {
            this.alarmInIcon.setVisibility(View.GONE);
        }
        this.presetButton = (ImageButton) this.findViewById(R.id.btnPreset);
        if (this.presetButton != null) {
            this.presetButton.setEnabled(false);
        }
        this.nextButton = (ImageButton) this.findViewById(R.id.btnNext);
        if (this.nextButton != null) {
            this.nextButton.setEnabled(false);
        }
        this.previousButton = (ImageButton) this.findViewById(R.id.btnPrevious);
        if (this.previousButton != null) {
            this.previousButton.setEnabled(false);
        }

        // Each view creation loads new animation instances. The listeners below are attached to
        // them further down.
        this.flyInTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyin_top);
        this.flyInBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyin_bottom);
        this.flyOutTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyout_top);
        this.flyOutBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cam_flyout_bottom);

        // Fly-in of the menu bar. At the start, each button's visibility is computed from the
        // view's capabilities and the PTZ toggle, and every button is disabled. At the end the
        // buttons are enabled according to capability. Example: for a PTZ camera with the toggle
        // off, zoom, preset and tour stay hidden, and among them only the PTZ toggle ends up
        // enabled.
        this.flyInTopListener = new WeakAnimationListener<RecorderCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    final boolean canEnableMotion = context.camView != null && context.camView.canOverrideMotionDetection();

                    final int motionVisibility = canEnableMotion ? View.VISIBLE : View.GONE;

                    final boolean canEnableOverlay = context.camView != null && context.camView.hasOverlay();

                    final int overlayVisibility = canEnableOverlay ? View.VISIBLE : View.GONE;

                    final boolean canPtz = context.camView != null && context.camView.canPTZ();

                    // Zoom needs a PTZ view, the toggle on, and zoom support. The cast is reached
                    // only when canPtz is true.
                    final boolean canZoom = canPtz && context.ptzChecked && ((CamView.PTZ) context.camView).canZoom();

                    final int zoomVisibility = canZoom ? View.VISIBLE : View.GONE;

                    final boolean canPreset = canPtz && context.ptzChecked && context.camView.hasPresetPoints();

                    final int presetGotoVisibility = canPreset ? View.VISIBLE : View.GONE;
                    // The tour needs preset support and a view that reports a fake tour.
                    final boolean canFakeTour = canPreset && ((CamView.PresetPoints) context.camView).hasFakeTour();

                    final int tourVisibility = canFakeTour ? View.VISIBLE : View.GONE;


                    // These calls have no null checks, so every button must exist in the layout.
                    context.notificationButton.setVisibility(motionVisibility);
                    context.motionButton.setVisibility(motionVisibility);
                    context.presetButton.setVisibility(presetGotoVisibility);
                    context.zoomInButton.setVisibility(zoomVisibility);
                    context.zoomOutButton.setVisibility(zoomVisibility);
                    context.tourButton.setVisibility(tourVisibility);
                    context.overlayButton.setVisibility(overlayVisibility);

                    context.tourButton.setEnabled(false);
                    context.notificationButton.setEnabled(false);
                    context.motionButton.setEnabled(false);

                    context.presetButton.setEnabled(false);
                    context.zoomInButton.setEnabled(false);
                    context.zoomOutButton.setEnabled(false);

                    context.recordButton.setEnabled(false);
                    context.record15Button.setEnabled(false);
                    context.infraredButton.setEnabled(false);
                    context.aspectButton.setEnabled(false);

                    context.speechToggleButton.setEnabled(false);
                    context.ptzToggleButton.setEnabled(false);
                    context.screenshotButton.setEnabled(false);
                    context.imageQualityButton.setEnabled(false);
                    context.streamButton.setEnabled(false);
                    context.overlayButton.setEnabled(false);
                }
            }

            // Enabling is posted instead of done inside the animation callback. The screenshot
            // button is enabled without a capability check, unlike the others.
            @Override
            public void onAnimationEnd(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    final RecorderCameraFragment finalContext = context;
                    context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                        @Override
                        public void run(@NonNull final RecorderCameraFragment context) {
                            final boolean canEnableMotion = finalContext.camView != null && finalContext.camView.canOverrideMotionDetection();

                            final boolean canPtz = finalContext.camView != null && finalContext.camView.canPTZ();

                            // ptzChecked is read from the posted task's context and the
                            // capabilities from finalContext; both refer to this fragment.
                            final boolean ptzActive = canPtz && context.ptzChecked;

                            final boolean canPreset = ptzActive && finalContext.camView != null && finalContext.camView.hasPresetPoints();

                            final boolean canFakeTour = canPreset && ((CamView.PresetPoints) finalContext.camView).hasFakeTour();

                            final boolean canRecord = finalContext.camView != null && finalContext.camView.canRecord();
                            final boolean canRecord15 = finalContext.camView != null && finalContext.camView.canRecord15();

                            final boolean hasInfrared = finalContext.camView != null && finalContext.camView.hasInfrared();
                            final boolean canKeepAspect = finalContext.camView != null && finalContext.camView.canKeepAspectRatio();

                            final boolean canTalk = finalContext.camView != null && finalContext.camView.canTalk();

                            final boolean hasOverlay = finalContext.camView != null && finalContext.camView.hasOverlay();

                            final boolean hasQuality = finalContext.camView != null && finalContext.camView.hasQuality();
                            final boolean canMulti = finalContext.camView != null && finalContext.camView.hasMultipleStreams();

                            context.tourButton.setEnabled(canFakeTour);
                            context.motionButton.setEnabled(canEnableMotion);
                            context.notificationButton.setEnabled(canEnableMotion);
                            context.presetButton.setEnabled(canPreset);

                            // The zoom buttons are enabled from ptzActive alone, without the
                            // canZoom check that decides their visibility.
                            context.zoomInButton.setEnabled(ptzActive);
                            context.zoomOutButton.setEnabled(ptzActive);

                            context.recordButton.setEnabled(canRecord);
                            context.record15Button.setEnabled(canRecord15);

                            context.ptzToggleButton.setEnabled(canPtz);
                            context.infraredButton.setEnabled(hasInfrared);
                            context.aspectButton.setEnabled(canKeepAspect);

                            context.screenshotButton.setEnabled(true);

                            context.imageQualityButton.setEnabled(hasQuality);
                            context.streamButton.setEnabled(canMulti);
                            context.overlayButton.setEnabled(hasOverlay);

                            context.speechToggleButton.setEnabled(canTalk);
                        }
                    });
                }
            }
        };
        // Fly-in of the bottom views. The pttButton shows only for a PPT view that is already
        // speaking. The volume view shows and is enabled only when the view has audio, and the
        // navigation buttons follow hasPreviousChannel and hasNextChannel.
        this.flyInBottomListener = new WeakAnimationListener<RecorderCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    final boolean showPtt = context.camView != null && context.camView.canTalk() && context.camView instanceof CamView.Speaking.PPT && ((CamView.Speaking) context.camView).getIsSpeaking();
                    final boolean camHasAudio = context.camView != null && context.camView.hasAudio();
                    final boolean hasPrevious = context.hasPreviousChannel();
                    final boolean hasNext = context.hasNextChannel();
                    MiscUtil.UpdateVisibility(context.pttButton, showPtt);
                    MiscUtil.UpdateVisibility(context.volumeView, View.VISIBLE);
                    MiscUtil.UpdateVisibility(context.volumeView, camHasAudio);
                    MiscUtil.UpdateEnabled(context.volumeView, camHasAudio);
                    MiscUtil.UpdateEnabled(context.previousButton, hasPrevious);
                    MiscUtil.UpdateEnabled(context.nextButton, hasNext);
                }
            }
        };
        // Fly-out of the menu bar. All menu controls are disabled as soon as the animation starts,
        // and a posted task sets overlayLayout to GONE when it ends.
        this.flyOutTopListener = new WeakAnimationListener<RecorderCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    context.tourButton.setEnabled(false);
                    context.motionButton.setEnabled(false);
                    context.notificationButton.setEnabled(false);
                    context.presetButton.setEnabled(false);
                    context.zoomInButton.setEnabled(false);
                    context.zoomOutButton.setEnabled(false);
                    context.recordButton.setEnabled(false);
                    context.infraredButton.setEnabled(false);
                    context.aspectButton.setEnabled(false);
                    context.record15Button.setEnabled(false);
                    context.ptzToggleButton.setEnabled(false);
                    context.screenshotButton.setEnabled(false);
                    context.streamButton.setEnabled(false);
                    context.overlayButton.setEnabled(false);
                    context.speechToggleButton.setEnabled(false);
                    context.imageQualityButton.setEnabled(false);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                        @Override
                        public void run(@NonNull final RecorderCameraFragment context) {
                            if (context.overlayLayout != null) {
                                context.overlayLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        // Fly-out of the bottom views. The volume view, quality popup and navigation buttons are
        // disabled at the start. At the end their state is computed again from audio support and
        // the channel checks, including the title bar's previous and next buttons.
        this.flyOutBottomListener = new WeakAnimationListener<RecorderCameraFragment>(this) {
            @Override
            public void onAnimationStart(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    MiscUtil.UpdateEnabled(context.volumeView, false);
                    MiscUtil.UpdateEnabled(context.qualityView, false);

                    MiscUtil.UpdateEnabled(context.previousButton, false);
                    MiscUtil.UpdateEnabled(context.nextButton, false);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull final Animation animation, @Nullable RecorderCameraFragment context) {
                if (context != null) {
                    final boolean camHasAudio = context.camView != null && context.camView.hasAudio();
                    final boolean hasPrevious = context.hasPreviousChannel();
                    final boolean hasNext = context.hasNextChannel();

                    MiscUtil.UpdateVisibility(context.volumeView, camHasAudio);

                    MiscUtil.UpdateEnabled(context.volumeView, camHasAudio);
                    MiscUtil.UpdateEnabled(context.qualityView, camHasAudio);

                    MiscUtil.UpdateEnabled(context.previousButton, hasPrevious);
                    MiscUtil.UpdateEnabled(context.nextButton, hasNext);

                    MiscUtil.UpdateEnabled(context.deleteButton, hasPrevious);
                    MiscUtil.UpdateEnabled(context.saveButton, hasNext);
                }
            }
        };
        // Without these, showing and hiding would move the views but never change the enabled
        // state of the controls.
        this.flyInTopAnimation.setAnimationListener(this.flyInTopListener);
        this.flyInBottomAnimation.setAnimationListener(this.flyInBottomListener);
        this.flyOutTopAnimation.setAnimationListener(this.flyOutTopListener);
        this.flyOutBottomAnimation.setAnimationListener(this.flyOutBottomListener);

        // Each listener is stored in its field as it is attached, for disposal in onDestroyView.
        if (this.aspectButton != null) {
            this.aspectButton.setOnChangedListener(this.aspectChangeListener = new AspectChangeClickListener(this));
        }
        if (this.imageQualityButton != null) {
            this.imageQualityButton.setOnClickListener(this.imageQualityListener = new ImageQualityClickListener(this));
        }
        if (this.screenshotButton != null) {
            this.screenshotButton.setOnClickListener(this.screenshotListener = new ScreenshotClickListener(this));
        }
        if (this.ptzToggleButton != null) {
            this.ptzToggleButton.setOnCheckedChangedListener(this.ptzClickListener = new PtzClickListener(this));
        }
        if (this.volumeView != null) {
            this.volumeView.setOnVolumeChangedListener(this.volumeChangeListener = new VolumeChangeListener(this));
        }
        if (this.qualityView != null) {
            this.qualityView.setQualityChangeListener(this.qualityChangeListener = new QualityChangeListener(this));
        }
        if (this.streamButton != null) {
            this.streamButton.setOnChangedListener(this.streamListener = new StreamChangedListener(this));
        }

        if (this.infraredButton != null) {
            this.infraredButton.setOnChangedListener(this.infraredListener = new InfraredClickListener(this));
        }
        if (this.presetButton != null) {
            this.presetButton.setOnClickListener(this.gotoPresetListener = new GotoPresetClickListener(this));
        }
        if (this.motionButton != null) {
            this.motionButton.setOnChangedListener(this.toggleMotionListener = new ToggleMotionChangeListener(this));
        }
        if (this.notificationButton != null) {
            this.notificationButton.setOnChangedListener(this.notificationChangeListener = new NotificationChangeClickListener(this));
        }
        if (this.tourButton != null) {
            this.tourButton.setOnChangedListener(this.toggleTourListener = new ToggleTourChangeListener(this));
        }
        if (this.speechToggleButton != null) {
            this.speechToggleButton.setOnCheckedChangedListener(this.toggleSpeechListener = new ToggleSpeechListener(this));
        }
        if (this.recordButton != null) {
            this.recordButton.setOnChangedListener(this.recordListener = new RecordChangedListener(this));
        }
        if (this.record15Button != null) {
            this.record15Button.setOnChangedListener(this.record15Listener = new Record15ChangedListener(this));
        }
        if (this.overlayButton != null) {
            this.overlayButton.setOnChangedListener(this.overlayChangedListener = new OverlayChangedListener(this));
        }
        
        this.eventsLayout = (RelativeLayout) this.findViewById(R.id.eventsLayout);
        
        
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this.nextChannelListener = new NextChannelClickListener(this));
        }

        if (this.previousButton != null) {
            this.previousButton.setOnClickListener(this.previousChannelListener = new PreviousChannelClickListener(this));
        }

        // Initial navigation state. Before the login completes, hasNextChannel is false, so next
        // starts disabled while previous depends only on the index.
        MiscUtil.UpdateText(this.channelText, Strings.Get(R.string.channel_) + (this.channelIndex + 1));
        MiscUtil.UpdateEnabled(this.nextButton, hasNextChannel());
        MiscUtil.UpdateEnabled(this.previousButton, hasPreviousChannel());

        MiscUtil.UpdateEnabled(this.deleteButton, hasPreviousChannel());
        MiscUtil.UpdateEnabled(this.saveButton, hasNextChannel());
        // The channel controls sit in channelLayout in landscape and in the title bar in portrait.
        // The events layout's top margin is 52 dp in landscape and 92 dp in portrait, converted to
        // pixels.
        MiscUtil.UpdateVisibility(this.channelLayout, this.isLandscape());
        MiscUtil.UpdateVisibility(this.titleBar, this.isLandscape() == false);
        MiscUtil.UpdateMarginTop(this.eventsLayout, ViewUtil.DpToPx(getContext(), this.isLandscape() ? 52 : 92));
    }

    /**
     * Registers for network availability and EventBus, then shows the connecting status. The
     * isRegistered check matters because EventBus rejects registering the same subscriber twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        NetworkUtil.SetOnConnectionAvailableListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Shows the busy indicator before any login runs. onResume, which follows onStart, then
        // starts the login.
        this.onCamRequestStart();
    }


    /**
     * Once unregistered, PressedEvent and the overlay events are no longer delivered, so taps
     * cannot toggle the menu while the fragment is stopped.
     */
    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    /**
     * Saves the config first, then stops the stream, stops the recorder event listener and cancels
     * a pending login. cancel(false) does not interrupt; LoginTask checks isCancelled in its loop
     * and aborts a running SDK login in onCancelled.
     */
    @Override
    public void onPause() {
        if(this.appConfig != null) {
            this.appConfig.save();
        }
        DebugUtil.LogFields(this.appConfig);

        this.stopCamera();

        // LoginTask starts this listener on success. It is stopped here and on a "Login"
        // interception.
        RecorderEventListener.StopListener();

        if(this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }
        super.onPause();
    }

    /**
     * Reads the view from the container instead of from camView, stops and clears it, then empties
     * the container. PTZ state is reset so that each new view starts with PTZ control off, and the
     * PTZ listener is dropped. Does nothing before the container exists.
     */
    private void stopCamera() {
        if(this.videoContainer != null) {
            final CamView camView = this.videoContainer.getCamView();
            this.ptzChecked = false;
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }
            if (camView != null) {
                camView.stop();
                camView.clear();
            }

            this.videoContainer.clear();
        }
    }

    /**
     * Decides from the muted field. The posted mute or unmute task later updates that field from
     * the view's own state.
     */
    private void toggleMute() {
        if (this.muted) {
            this.unmute();
        } else {
            this.mute();
        }
    }

    /**
     * Values outside 0 to 1 are ignored, so 1.2 leaves the volume unchanged. Views without audio
     * ignore the call as well.
     */
    private void setVolume(final float volume) {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.camView != null && context.camView.hasAudio() && volume >= 0.0F && volume <= 1.0F) {
                    ((CamView.Audio) context.camView).setVolume(volume);
                }
            }
        });
    }

    /**
     * muted is read back from the view after muting and written to the config, so both follow what
     * the view reports.
     */
    private void mute() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.camView != null && context.camView.hasAudio()) {
                    ((CamView.Audio) context.camView).mute();
                    context.muted = ((CamView.Audio) context.camView).isMuted();
                    if (context.appConfig != null) {
                        context.appConfig.setMute(context.muted);
                    }
                }
            }
        });
    }

    /**
     * Same as mute in the other direction. The field and the config take the state that the view
     * reports.
     */
    private void unmute() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.camView != null && context.camView.hasAudio()) {
                    ((CamView.Audio) context.camView).unMute();
                    context.muted = ((CamView.Audio) context.camView).isMuted();
                    if (context.appConfig != null) {
                        context.appConfig.setMute(context.muted);
                    }
                }
            }
        });
    }

    /**
     * When the storage or audio permission is granted, only an access-granted toast is posted. A
     * denial posts nothing, and neither the screenshot nor speech is started from here.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (AppPermissions.HasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                });
            }
        }
        if (requestCode == AppPermissions.RECORD_AUDIO_PERMISSION) {
            if (AppPermissions.HasPermission(getActivity(), "android.permission.RECORD_AUDIO")) {
                this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                });
            }
        }

    }


    /**
     * Passing false takes hideOverlay's branch that plays the fly-out animations.
     */
    @Subscribe
    @Keep
    public void handleHideOverlayEvent(HideOverlayEvent event) {
        this.hideOverlay(false);
    }

    /**
     * Passing false takes showOverlay's animated branch, which plays only if the overlay is
     * hidden.
     */
    @Subscribe
    @Keep
    public void handleShowOverlayEvent(ShowOverlayEvent event) {
        this.showOverlay(false);
    }

    /**
     * Starts a new login only when XTAdapter reports an error. startLogin itself skips the call
     * while a login task is pending.
     */
    @Override
    public void onConnectionAvailable() {
        if (XTAdapter.HasError()) {
            this.startLogin();
        }
    }

    /**
     * Called by the view with its capabilities, and brings every control in line with them. Most
     * supported controls are shown, and enabled only while controlsEnabled is true; unsupported
     * ones are hidden and disabled. Settings that the view reports, such as aspect, mute, infrared
     * mode and overlay, are read back from it.
     */
    @Override
    public void onConfigChanged(@NonNull final CamView view) {
        MiscUtil.UpdateVisibility(this.titleBar, this.isLandscape() ? View.GONE : View.VISIBLE);
        MiscUtil.UpdateMarginTop(this.eventsLayout, ViewUtil.DpToPx(getContext(), this.isLandscape() ? 52 : 92));

        if (view.canTakeScreenshot()) {
            // screenshotButton is used without a null check, so the layout must contain it.
            this.screenshotButton.setEnabled(this.controlsEnabled);
            this.screenshotButton.setVisibility(View.VISIBLE);
        } else {
            this.screenshotButton.setEnabled(false);
            this.screenshotButton.setVisibility(View.GONE);
        }

        // The view's PTZ listener is installed on the touch handler. Zoom, preset and tour are
        // hidden first and shown again only while the PTZ toggle is on. After updateCamera the
        // toggle is off, because stopCamera resets ptzChecked.
        if (view.canPTZ()) {
            final CamView.PTZ ptzCamView = (CamView.PTZ) view;
            MiscUtil.UpdateVisibility(this.zoomInButton, View.GONE);
            MiscUtil.UpdateVisibility(this.zoomOutButton, View.GONE);
            MiscUtil.UpdateVisibility(this.presetButton, View.GONE);
            MiscUtil.UpdateVisibility(this.tourButton, View.GONE);
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(ptzCamView.getPtzListener());
            }
            if (this.ptzToggleButton != null) {
                MiscUtil.UpdateEnabled(this.ptzToggleButton, this.controlsEnabled);
                MiscUtil.UpdateVisibility(this.ptzToggleButton, View.VISIBLE);
                if (this.ptzChecked) {
                    this.ptzToggleButton.setChecked(true);
                    if (ptzCamView.canZoom()) {
                        MiscUtil.UpdateVisibility(this.zoomInButton, View.VISIBLE);
                        MiscUtil.UpdateVisibility(this.zoomOutButton, View.VISIBLE);
                        MiscUtil.UpdateEnabled(this.zoomInButton, this.controlsEnabled);
                        MiscUtil.UpdateEnabled(this.zoomOutButton, this.controlsEnabled);
                    }
                    if (view.hasPresetPoints()) {
                        // The tour button also needs the view to be a PresetPoints that reports a
                        // fake tour.
                        if (view instanceof CamView.PresetPoints && ((CamView.PresetPoints) view).hasFakeTour()) {
                            MiscUtil.UpdateVisibility(this.tourButton, View.VISIBLE);
                            MiscUtil.UpdateEnabled(this.tourButton, this.controlsEnabled);
                        }
                        MiscUtil.UpdateVisibility(this.presetButton, View.VISIBLE);
                        MiscUtil.UpdateEnabled(this.presetButton, this.controlsEnabled);
                    }
                } else {
                    this.ptzToggleButton.setChecked(false);
                }
            }
        } else {
            if (this.camTouchListener != null) {
                this.camTouchListener.setPtzListener(null);
            }
            // For a view without PTZ the toggle is hidden and the touch handler no longer passes
            // touches on.
            MiscUtil.UpdateEnabled(this.ptzToggleButton, this.controlsEnabled);
            MiscUtil.UpdateVisibility(this.ptzToggleButton, View.GONE);
        }

        if (this.imageQualityButton != null) {
            if (view.hasQuality()) {
                this.imageQualityButton.setEnabled(this.controlsEnabled);
                this.imageQualityButton.setVisibility(View.VISIBLE);
            } else {
                this.imageQualityButton.setEnabled(false);
                this.imageQualityButton.setVisibility(View.GONE);
            }
        }

        // With a config, the fragment's muted value is written into it. Without one, the field is
        // taken from the view. The slider shows the view's volume, or 1.0 when the view reports a
        // value outside 0 to 1, such as -1.
        if (this.volumeView != null) {
            if (view.hasAudio()) {
                final CamView.Audio audioCamView = (CamView.Audio) view;
                if (this.appConfig != null) {
                    this.appConfig.setMute(this.muted);
                } else {
                    this.muted = audioCamView.isMuted();
                }
                this.volumeView.collapse();
                this.volumeView.setIsMuted(this.muted);
                final float volume = audioCamView.getVolume();
                Log.d(TAG, String.format(Locale.ROOT, "Volume: %.2f", volume));
                if (volume >= 0.0F && volume <= 1.0F) {
                    this.volumeView.setVolume(volume);
                } else {
                    this.volumeView.setVolume(1.0F);
                    this.volumeView.setVolume(1.0F);
                }
                this.volumeView.setEnabled(this.controlsEnabled);
            } else {
                this.volumeView.collapse();
                this.volumeView.setEnabled(false);
            }
        }

        if (view.hasMultipleStreams()) {
            if (this.streamSpacer != null) {
                this.streamSpacer.setVisibility(View.VISIBLE);
            }
            if (this.streamButton != null) {
                this.streamButton.setEnabled(this.controlsEnabled);
                this.streamButton.setValueSilently(this.substreamEnabled ? 1 : 0);
                this.streamButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.streamSpacer != null) {
                this.streamSpacer.setVisibility(View.GONE);
            }
            if (this.streamButton != null) {
                this.streamButton.setEnabled(false);
                this.streamButton.setVisibility(View.GONE);
            }
        }

        if (view.hasInfrared()) {
            // The button value comes from the view's current infrared mode.
            final int infraredMode = ((CamView.Infrared) view).getInfraredMode().getValue();
            if (this.infraredButton != null) {
                this.infraredButton.setEnabled(this.controlsEnabled);
                this.infraredButton.setValueSilently(infraredMode);
                this.infraredButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.infraredButton != null) {
                this.infraredButton.setEnabled(false);
                this.infraredButton.setVisibility(View.GONE);
            }
        }

        // keepAspect is taken from the view and stored in the config, so the saved value is the
        // one that the view accepted.
        if (view.canKeepAspectRatio()) {
            this.keepAspect = ((CamView.AspectRatio) view).getKeepAspect();
            if (this.appConfig != null) {
                this.appConfig.setKeepAspect(this.keepAspect);
            }
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(this.controlsEnabled);
                this.aspectButton.setValueSilently(this.keepAspect ? 1 : 0);
                this.aspectButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(false);
                this.aspectButton.setVisibility(View.GONE);
            }
        }

        // The record button shows 1 while the view is recording and 0 otherwise.
        if (view.canRecord()) {
            final CamView.Recording recordCamView = (CamView.Recording) view;
            if (this.recordButton != null) {
                this.recordButton.setValueSilently(recordCamView.isRecording() ? 1 : 0);
                this.recordButton.setEnabled(this.controlsEnabled);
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
                this.record15Button.setEnabled(this.controlsEnabled);
                this.record15Button.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.record15Button != null) {
                this.record15Button.setEnabled(false);
                this.record15Button.setVisibility(View.GONE);
            }
        }

        if (view.canTalk()) {
            if (this.speechToggleButton != null) {
                this.speechToggleButton.setEnabled(this.controlsEnabled);
                this.speechToggleButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.speechToggleButton != null) {
                this.speechToggleButton.setEnabled(false);
                this.speechToggleButton.setVisibility(View.GONE);
            }
        }

        // The motion and notification buttons are enabled whenever the view supports them, without
        // checking controlsEnabled.
        if (view.canOverrideMotionDetection()) {
            final CamView.OverrideMotionDetection motionCamView = (CamView.OverrideMotionDetection) view;
            if (this.motionButton != null) {
                this.motionButton.setValueSilently(motionCamView.getMotionDetectionEnabled() ? 1 : 0);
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
            final CamView.OverrideMotionNotification notificationCamView = (CamView.OverrideMotionNotification) view;
            if (this.notificationButton != null) {
                this.notificationButton.setValueSilently(notificationCamView.getMotionNotificationEnabled() ? 1 : 0);
                this.notificationButton.setEnabled(true);
                this.notificationButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.notificationButton != null) {
                this.notificationButton.setEnabled(false);
                this.notificationButton.setVisibility(View.GONE);
            }
        }

        // The icons start from the view's current event state when it reports events and can
        // detect motion. Otherwise all of them are hidden.
        if (this.camView instanceof CamView.Events && this.camView.canDetectMotion()) {
            final CamView.Events eventsCamView = (CamView.Events) this.camView;
            MiscUtil.UpdateVisibility(this.motionIcon, eventsCamView.hasMotion());
            MiscUtil.UpdateVisibility(this.audioIcon, eventsCamView.hasSound());
            MiscUtil.UpdateVisibility(this.alarmRegionIcon, eventsCamView.hasAlarmRegion());
            MiscUtil.UpdateVisibility(this.virtualFenceIcon, eventsCamView.hasVirtualFence());
            MiscUtil.UpdateVisibility(this.alarmIcon, eventsCamView.hasAlarm());
            MiscUtil.UpdateVisibility(this.alarmInIcon, eventsCamView.isAlarmInputClosed());
            MiscUtil.UpdateVisibility(this.tamperIcon, eventsCamView.hasTamper());
            MiscUtil.UpdateVisibility(this.videoBlindIcon, eventsCamView.hasVideoBlind());
            MiscUtil.UpdateVisibility(this.videoLossIcon, eventsCamView.hasLoss());
            MiscUtil.UpdateVisibility(this.humanIcon, eventsCamView.hasHuman());
            MiscUtil.UpdateVisibility(this.vehicleIcon, eventsCamView.hasVehicle());
        } else {
            MiscUtil.UpdateVisibility(this.motionIcon, false);
            MiscUtil.UpdateVisibility(this.audioIcon, false);
            MiscUtil.UpdateVisibility(this.alarmRegionIcon, false);
            MiscUtil.UpdateVisibility(this.virtualFenceIcon, false);
            MiscUtil.UpdateVisibility(this.alarmIcon, false);
            MiscUtil.UpdateVisibility(this.alarmInIcon, false);
            MiscUtil.UpdateVisibility(this.tamperIcon, false);
            MiscUtil.UpdateVisibility(this.videoBlindIcon, false);
            MiscUtil.UpdateVisibility(this.videoLossIcon, false);
            MiscUtil.UpdateVisibility(this.humanIcon, false);
            MiscUtil.UpdateVisibility(this.vehicleIcon, false);
        }

        // The overlay button is enabled only if the view has an overlay and the controls are
        // enabled. Its value is read back from the view.
        MiscUtil.UpdateVisibility(this.overlayButton, view.hasOverlay());
        MiscUtil.UpdateEnabled(this.overlayButton, view.hasOverlay() && this.controlsEnabled);
        if (this.overlayButton != null && view instanceof CamView.Overlay && view.hasOverlay()) {
            this.overlayVisible = ((CamView.Overlay) view).isOverlayVisible();
            this.overlayButton.setValueSilently(this.overlayVisible ? 1 : 0);
        }
    }

    /**
     * Applies the orientation-dependent layout again after rotation. channelLayout is shown in
     * landscape only while the quality popup is closed, because the popup takes its place while
     * open.
     */
    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MiscUtil.UpdateText(this.channelText, Strings.Get(R.string.channel_) + (this.channelIndex + 1));
        MiscUtil.UpdateEnabled(this.nextButton, hasNextChannel());
        MiscUtil.UpdateEnabled(this.previousButton, hasPreviousChannel());

        MiscUtil.UpdateEnabled(this.deleteButton, hasPreviousChannel());
        MiscUtil.UpdateEnabled(this.saveButton, hasNextChannel());
        MiscUtil.UpdateVisibility(this.channelLayout, this.isLandscape() && !MiscUtil.IsVisible(this.qualityView));

        MiscUtil.UpdateVisibility(this.titleBar, this.isLandscape() == false);
        MiscUtil.UpdateMarginTop(this.eventsLayout, ViewUtil.DpToPx(getContext(), this.isLandscape() ? 52 : 92));
        // The status text's bottom margin is 50 dp in landscape and 30 dp in portrait, converted
        // to pixels.
        final int margin = ViewUtil.DpToPx(getContext(), this.isLandscape() ? 50 : 30);
        MiscUtil.UpdateMarginBottom(this.statusText, margin);
    }


    /**
     * Consumes the back key and asks the host for "GoBackwards".
     */
    @Override
    public boolean onBackKeyPressed() {
        this.invokeAction("GoBackwards");
        return true;
    }

    /**
     * On "Login", the stream and the event listener stop, and the SDK login is cancelled if in
     * progress and logged out if logged in. Every interception type returns false.
     */
    @Override
    public boolean intercept(@NonNull String interceptionType, @Nullable String parameter) {
        switch (interceptionType) {
            case "Login": {
                // The stream is stopped first, so it ends before the login it depends on is
                // cancelled or logged out.
                stopCamera();

                RecorderEventListener.StopListener();

                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }

                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * attachToRoot is false, because the fragment manager adds the returned view to the container.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorder_camera_screen, container, false);
    }

    /**
     * Reads the channel index, defaulting to 0, and the active config. The active config must be a
     * RecorderAppConfig or null for the cast to succeed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            this.channelIndex = args.getInt("CHANNEL", 0);
        }

        this.appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
    }




    /**
     * Disposes and nulls every listener that holds the fragment, then lets the base class destroy
     * the view. The next onViewCreated makes a new set.
     */
    @Override
    public void onDestroyView() {
        if(this.flyInBottomListener != null) {
            this.flyInBottomListener.dispose();
            this.flyInBottomListener = null;
        }
        if(this.flyOutBottomListener != null) {
            this.flyOutBottomListener.dispose();
            this.flyOutBottomListener = null;
        }
        if(this.flyInTopListener != null) {
            this.flyInTopListener.dispose();
            this.flyInTopListener = null;
        }
        if(this.flyOutTopListener != null) {
            this.flyOutTopListener.dispose();
            this.flyOutTopListener = null;
        }
        if(this.titlebarListener != null) {
            this.titlebarListener.dispose();
            this.titlebarListener = null;
        }
        if(this.overlayChangedListener != null) {
            this.overlayChangedListener.dispose();
            this.overlayChangedListener = null;
        }
        if(this.aspectChangeListener != null) {
            this.aspectChangeListener.dispose();
            this.aspectChangeListener = null;
        }
        if(this.imageQualityListener != null) {
            this.imageQualityListener.dispose();
            this.imageQualityListener = null;
        }
        if(this.screenshotListener != null) {
            this.screenshotListener.dispose();
            this.screenshotListener = null;
        }
        if(this.ptzClickListener != null) {
            this.ptzClickListener.dispose();
            this.ptzClickListener = null;
        }
        if(this.volumeChangeListener != null) {
            this.volumeChangeListener.dispose();
            this.volumeChangeListener = null;
        }
        if(this.qualityChangeListener != null) {
            this.qualityChangeListener.dispose();
            this.qualityChangeListener = null;
        }
        if(this.infraredListener != null) {
            this.infraredListener.dispose();
            this.infraredListener = null;
        }
        if(this.gotoPresetListener != null) {
            this.gotoPresetListener.dispose();
            this.gotoPresetListener = null;
        }
        if(this.toggleMotionListener != null) {
            this.toggleMotionListener.dispose();
            this.toggleMotionListener = null;
        }
        if(this.notificationChangeListener != null) {
            this.notificationChangeListener.dispose();
            this.notificationChangeListener = null;
        }
        if(this.toggleTourListener != null) {
            this.toggleTourListener.dispose();
            this.toggleTourListener = null;
        }
        if(this.camTouchListener != null) {
            this.camTouchListener.dispose();
            this.camTouchListener = null;
        }
        if(this.motionDetectionListener != null) {
            this.motionDetectionListener.dispose();
            this.motionDetectionListener = null;
        }
        if(this.toggleSpeechListener != null) {
            this.toggleSpeechListener.dispose();
            this.toggleSpeechListener = null;
        }
        if(this.streamListener != null) {
            this.streamListener.dispose();
            this.streamListener = null;
        }
        if(this.recordListener != null) {
            this.recordListener.dispose();
            this.recordListener = null;
        }
        if(this.record15Listener != null) {
            this.record15Listener.dispose();
            this.record15Listener = null;
        }
        if(this.nextChannelListener != null) {
            this.nextChannelListener.dispose();
            this.nextChannelListener = null;
        }
        if(this.previousChannelListener != null) {
            this.previousChannelListener.dispose();
            this.previousChannelListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Hides the busy indicator and the status text, and applies the stored quality now that the
     * stream is running.
     */
    @Override
    public void onCamFirstPictureReceived() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.busyLayout != null) {
                    context.busyLayout.setBusy(false);
                }
                if (context.statusText != null) {
                    context.statusText.setVisibility(View.GONE);
                }

                if (context.camView instanceof CamView.Quality) {
                    ((CamView.Quality) context.camView).setQuality(context.imageQuality);
                }
            }
        });

    }

    /**
     * Shows the failure, stops the view, and clears the container and the icons. It then shows the
     * connecting status and starts a login, and LoginTask rebuilds the camera once that succeeds.
     */
    @Override
    public void onCamConnectionLost() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.busyLayout != null) {
                    context.busyLayout.setBusy(false);
                }
                if (context.statusText != null) {
                    context.statusText.setText(Strings.Get(R.string.camera_connection_failed));
                }

                if (context.camView != null) {
                    context.camView.stop();
                }
                context.resetStatusIcons();

                // onCamRequestStart posts its own task, so the connecting text replaces the
                // failure text one step later.
                onCamRequestStart();
                startLogin();
            }
        });
    }

    /**
     * Empties the video container as well as hiding every event icon.
     */
    private void resetStatusIcons() {
        if (this.videoContainer != null) {
            this.videoContainer.clear();
        }
        MiscUtil.UpdateVisibility(this.motionIcon, false);
        MiscUtil.UpdateVisibility(this.audioIcon, false);
        MiscUtil.UpdateVisibility(this.alarmRegionIcon, false);
        MiscUtil.UpdateVisibility(this.virtualFenceIcon, false);
        MiscUtil.UpdateVisibility(this.alarmIcon, false);
        MiscUtil.UpdateVisibility(this.alarmInIcon, false);
        MiscUtil.UpdateVisibility(this.tamperIcon, false);
        MiscUtil.UpdateVisibility(this.videoBlindIcon, false);
        MiscUtil.UpdateVisibility(this.videoLossIcon, false);
        MiscUtil.UpdateVisibility(this.humanIcon, false);
        MiscUtil.UpdateVisibility(this.vehicleIcon, false);
    }

    /**
     * Shown between a successful connection and the first picture.
     */
    @Override
    public void onCamConnectSuccess() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.statusText != null) {
                    context.statusText.setText(Strings.Get(R.string.camera_requesting_stream_ddd));
                }

            }
        });
    }

    /**
     * Also reached from LoginTask when the login fails or is cancelled.
     */
    @Override
    public void onCamConnectFailed() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.busyLayout != null) {
                    context.busyLayout.setBusy(false);
                }
                if (context.statusText != null) {
                    context.statusText.setText(Strings.Get(R.string.camera_connection_failed));
                }

            }
        });
    }

    /**
     * Stops the busy indicator and shows the invalid-credentials status.
     */
    @Override
    public void onCamLoginFailed() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.busyLayout != null) {
                    context.busyLayout.setBusy(false);
                }
                if (context.statusText != null) {
                    context.statusText.setText(Strings.Get(R.string.camera_invalid_credentials));

                }
            }
        });
    }

    /**
     * Shows the busy indicator and the connecting text. The title bar is hidden in landscape and
     * shown in portrait, and its visibility is set only when it differs.
     */
    @Override
    public void onCamRequestStart() {
        this.postSafe(new WeakRunnable<RecorderCameraFragment>(this) {
            @Override
            public void run(@NonNull final RecorderCameraFragment context) {
                if (context.busyLayout != null) {
                    context.busyLayout.setBusy(true);
                }
                if (context.statusText != null) {
                    context.statusText.setText(Strings.Get(R.string.camera_connecting_ddd));
                    context.statusText.setVisibility(View.VISIBLE);
                }
                if(context.titleBar != null) {
                    final int visibility = context.isLandscape() ? View.GONE : View.VISIBLE;
                    if(context.titleBar.getVisibility() != visibility) {
                        context.titleBar.setVisibility(visibility);
                    }
                }
            }
        });
    }


    /**
     * Overlay toggle, where value 1 shows the camera overlay. The field takes the view's state.
     * 100 ms later the state is read again, the button is updated if it differs, the config is
     * written, and an on or off toast is shown.
     */
    private static class OverlayChangedListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public OverlayChangedListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            if (context.camView instanceof CamView.Overlay) {
                final CamView.Overlay overlayCamView = (CamView.Overlay) context.camView;

                overlayCamView.setOverlayVisible(value == 1);
                context.overlayVisible = overlayCamView.isOverlayVisible();

                context.postSafeDelayed(new WeakRunnable<RecorderCameraFragment>(context) {
                    @Override
                    public void run(@NonNull final RecorderCameraFragment context) {
                        final CamView.Overlay overlayCamView = (CamView.Overlay) context.camView;
                        if (overlayCamView != null) {
                            final boolean overlayVisible = overlayCamView.isOverlayVisible();
                            if (context.overlayVisible != overlayVisible) {
                                context.overlayVisible = overlayVisible;
                                if (context.overlayButton != null) {
                                    context.overlayButton.setValueSilently(context.overlayVisible ? 1 : 0);
                                }
                            }
                            // The config is written from the view's state after the delay, whether
                            // or not it changed.
                            if (context.appConfig != null) {
                                context.appConfig.setOverlayVisible(overlayVisible);
                            }
                            if (overlayVisible) {
                                context.showToastShort(R.string.overlay_on);
                            } else {
                                context.showToastShort(R.string.overlay_off);
                            }
                        }

                    }
                }, 100);
            }
        }
    }


    /**
     * Forwards volume changes. onMuteChanged ignores its argument and toggles from the fragment's
     * muted field, so with muted false it calls mute.
     */
    private static class VolumeChangeListener extends WeakOnVolumeChangedListener<RecorderCameraFragment> {
        public VolumeChangeListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onVolumeChanged(float volume, RecorderCameraFragment context) {
            if (context != null) {
                context.setVolume(volume);
            }
        }

        @Override
        public void onMuteChanged(boolean mute, @Nullable RecorderCameraFragment context) {
            if (context != null) {
                context.toggleMute();
            }
        }
    }

    /**
     * PTZ toggle. ptzChecked follows the toggle for any view, but the rest runs only for PTZ
     * views: navigation is evaluated again because PTZ blocks it, and zoom, preset and tour are
     * shown according to capability. Panning of a scalable view is turned off while PTZ is on, so
     * drags steer the camera.
     */
    private static class PtzClickListener extends WeakOnCheckedChangeListener<RecorderCameraFragment> {
        public PtzClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton button, final boolean value, @Nullable final RecorderCameraFragment context) {
            if (context != null && context.camView != null) {
                // Set before the PTZ check, so even for a view without PTZ, checking the toggle
                // blocks swipes and channel switching.
                context.ptzChecked = value;
                if (context.camView.canPTZ()) {

                    MiscUtil.UpdateEnabled(context.nextButton, context.hasNextChannel());
                    MiscUtil.UpdateEnabled(context.previousButton, context.hasPreviousChannel());

                    MiscUtil.UpdateEnabled(context.deleteButton, context.hasPreviousChannel());
                    MiscUtil.UpdateEnabled(context.saveButton, context.hasNextChannel());

                    final CamView.PTZ ptzCamView = (CamView.PTZ) context.camView;

                    int presetGotoVisibility = View.GONE;
                    int tourVisibility = View.GONE;

                    final boolean canZoom = ptzCamView != null && ptzCamView.canZoom();

                    if (canZoom) {
                        final int zoomVisibility = context.ptzChecked ? View.VISIBLE : View.GONE;
                        if (context.zoomInButton != null) {
                            context.zoomInButton.setVisibility(zoomVisibility);
                            context.zoomInButton.setEnabled(context.controlsEnabled);
                        }
                        if (context.zoomOutButton != null) {
                            context.zoomOutButton.setVisibility(zoomVisibility);
                            context.zoomOutButton.setEnabled(context.controlsEnabled);
                        }
                    }

                    // Preset visibility depends on the view implementing PresetPoints, and tour
                    // visibility on FakeTour. Both stay hidden while PTZ is off.
                    final boolean canPreset = context.camView instanceof CamView.PresetPoints;
                    if (canPreset) {
                        final boolean hasPreset = context.ptzChecked && context.camView.hasPresetPoints();
                        presetGotoVisibility = hasPreset ? View.VISIBLE : View.GONE;

                        final boolean showTour = context.camView instanceof CamView.PresetPoints.FakeTour;
                        if (showTour) {
                            final boolean hasTour = context.ptzChecked && ((CamView.PresetPoints) context.camView).hasFakeTour();
                            tourVisibility = hasTour ? View.VISIBLE : View.GONE;
                            final CamView.PresetPoints.FakeTour fakeTourCamView = (CamView.PresetPoints.FakeTour) context.camView;
                            // Turning PTZ off stops a running fake tour and resets the tour button
                            // to 0.
                            if (fakeTourCamView != null && !context.ptzChecked && fakeTourCamView.isFakeTourStarted()) {
                                fakeTourCamView.stopFakeTour();
                                context.tourButton.setValueSilently(0);
                            }
                        }
                    }

                    // These buttons are enabled from controlsEnabled even while hidden.
                    if (context.presetButton != null) {
                        context.presetButton.setVisibility(presetGotoVisibility);
                        context.presetButton.setEnabled(context.controlsEnabled);
                    }

                    if (context.tourButton != null) {
                        context.tourButton.setEnabled(context.controlsEnabled);
                        context.tourButton.setVisibility(tourVisibility);
                    }
                    if (context.camView != null && context.camView.isScalable() && context.camView instanceof CamView.Scalable.Translatable) {
                        ((CamView.Scalable.Translatable) context.camView).setMovementEnabled(!context.ptzChecked);
                    }
                }
            }
        }
    }

    /**
     * Opens the preset dialog with the available points and preselects the first empty point of
     * the current list. The dialog result moves the camera to a point, saves it, or deletes it.
     */
    private static class GotoPresetClickListener extends WeakOnClickListener<RecorderCameraFragment> {
        public GotoPresetClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderCameraFragment context) {
            if (context != null && context.camView instanceof CamView.PresetPoints) {
                final PresetPointList availablePresetPoints = ((CamView.PresetPoints) context.camView).getAvailablePresetPoints();
                final PresetPointList presetPointList = ((CamView.PresetPoints) context.camView).getPresetPoints();
                if (availablePresetPoints != null && presetPointList != null) {
                    // CollectionsUtil.First with emptyPointFilter picks the first point whose
                    // isEmpty is true.
                    final CamView.PresetPoint defaultPointToSet = CollectionsUtil.First(CollectionsUtil.GetReadOnlyList(presetPointList.toArray()), emptyPointFilter);
                    PresetPointDialog.showDialog(context.getActivity(), availablePresetPoints, defaultPointToSet, new PresetDialogResultListener(context));
                }
            }
        }


        /**
         * Acts only on an accepted dialog whose result is a PresetPointDialogResult. Goto, set and
         * delete results go to the helpers below.
         */
        private static class PresetDialogResultListener extends WeakOnDialogFinishedListener<RecorderCameraFragment> {
            public PresetDialogResultListener(final RecorderCameraFragment context) {
                super(context);
            }

            @Override
            public void onDialogFinished(@NonNull final RecorderCameraFragment context, @NonNull final Dialog dialog, final boolean accepted, @Nullable final Object param) {
                if (!accepted || !(param instanceof PresetPointDialog.PresetPointDialogResult)) {
                    return;
                }
                if (param instanceof PresetPointDialog.PresetPointDialogResultGoto) {
                    gotoPresetPoint(context, ((PresetPointDialog.PresetPointDialogResultGoto) param).getPoint());
                } else if (param instanceof PresetPointDialog.PresetPointDialogResultSet) {
                    addPresetPoint(context, ((PresetPointDialog.PresetPointDialogResultSet) param).getPoint());
                } else if (param instanceof PresetPointDialog.PresetPointDialogResultDelete) {
                    removePresetPoint(context, ((PresetPointDialog.PresetPointDialogResultDelete) param).getPoint());
                }
            }
        }

        /**
         * A null point counts as not empty.
         */
        private static boolean isPointEmpty(final CamView.PresetPoint point) {
            return point != null && point.isEmpty();
        }

        /**
         * Lambda over isPointEmpty, used to find the preselected point in onClick.
         */
        private static final Predicate<CamView.PresetPoint> emptyPointFilter = point -> isPointEmpty(point);

        /**
         * Each helper does nothing for a null point or for a view without preset support.
         */
        private static void removePresetPoint(final RecorderCameraFragment context, final CamView.PresetPoint point) {
            if (context != null && point != null && context.camView instanceof CamView.PresetPoints) {
                ((CamView.PresetPoints) context.camView).removePresetPoint(point);
            }
        }

        private static void gotoPresetPoint(final RecorderCameraFragment context, final CamView.PresetPoint point) {
            if (context != null && point != null && context.camView instanceof CamView.PresetPoints) {
                ((CamView.PresetPoints) context.camView).gotoPresetPoint(point);
            }
        }

        private static void addPresetPoint(final RecorderCameraFragment context, final CamView.PresetPoint point) {
            if (context != null && point != null && context.camView instanceof CamView.PresetPoints) {
                ((CamView.PresetPoints) context.camView).addPresetPoint(point);
            }
        }
    }

    /**
     * Starts or stops the fake tour only while the view is playing. Otherwise the button value
     * changes with no effect on the camera.
     */
    private static class ToggleTourChangeListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public ToggleTourChangeListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            if (context.camView != null && context.camView.isPlaying() && context.camView instanceof CamView.PresetPoints.FakeTour) {
                final CamView.PresetPoints.FakeTour presetCamView = (CamView.PresetPoints.FakeTour) context.camView;
                if (value == 1) {
                    presetCamView.startFakeTour();
                    context.showToast(R.string.tourStarted);
                } else {
                    presetCamView.stopFakeTour();
                    context.showToast(R.string.tourStopped);
                }
            }
        }
    }

    /**
     * Notification toggle. The button is disabled until the result arrives, and index is passed as
     * the value to restore on failure. The cast depends on onConfigChanged showing the button only
     * for views with notification override.
     */
    private static class NotificationChangeClickListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public NotificationChangeClickListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            context.notificationButton.setEnabled(false);
            final CamView.OverrideMotionNotification motionCamView = (CamView.OverrideMotionNotification) context.camView;
            if (motionCamView != null) {
                motionCamView.setMotionNotificationEnabled(value == 1, new ToggleNotificationResultCallback(context, index));
            }
        }


        /**
         * Result of the notification change. Success shows a toast for the new state; failure
         * shows an error and restores the old button value. Both enable the button again only
         * while the controls are enabled.
         */
        private static class ToggleNotificationResultCallback extends DisposableCallback<RecorderCameraFragment>
                implements CamView.OverrideMotionNotification.OverrideMotionNotificationResultCallback {
            private final int previousNotification;

            public ToggleNotificationResultCallback(@NonNull final RecorderCameraFragment context, final int previousNotification) {
                super(context);
                this.previousNotification = previousNotification;
            }

            @Override
            public void onResult(final boolean success) {
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    if (success) {
                        context.postSafe(() -> onNotificationSet());
                    } else {
                        context.postSafe(() -> revertNotification());
                    }
                }
            }

            private void revertNotification() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    context.notificationButton.setValueSilently(previousNotification);
                    context.notificationButton.setEnabled(context.controlsEnabled);
                }
            }

            /**
             * The toast is chosen from the previous value: 0 means notifications were off, so the
             * toast says enabled, and 1 gives disabled.
             */
            private void onNotificationSet() {
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    context.showToast(this.previousNotification == 0 ? R.string.mail_notification_enabled
                            : R.string.mail_notification_disabled);
                    context.notificationButton.setEnabled(context.controlsEnabled);
                }
            }

        }
    }

    /**
     * Motion detection toggle, following the same pattern as the notification toggle. With no view
     * it shows an error and enables the button again at once.
     */
    private static class ToggleMotionChangeListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public ToggleMotionChangeListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            context.motionButton.setEnabled(false);
            final CamView.OverrideMotionDetection motionCamView = (CamView.OverrideMotionDetection) context.camView;
            if (motionCamView != null) {
                motionCamView.setMotionDetectionEnabled(value == 1, new ToggleMotionResultCallback(context, index));
            } else {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                context.motionButton.setEnabled(true);
            }
        }

        /**
         * Success shows a toast based on the previous value, 0 giving enabled and 1 disabled;
         * failure restores that value. Both enable the button again only while the controls are
         * enabled.
         */
        private static class ToggleMotionResultCallback extends DisposableCallback<RecorderCameraFragment>
                implements CamView.OverrideMotionDetection.OverrideMotionDetectionResultCallback {
            private final int previousMotion;

            public ToggleMotionResultCallback(@NonNull final RecorderCameraFragment context, final int previousMotion) {
                super(context);
                this.previousMotion = previousMotion;
            }

            @Override
            public void onResult(final boolean success) {
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    if (success) {
                        context.postSafe(() -> onMotionSet());
                    } else {
                        context.postSafe(() -> revertMotion());
                    }
                }
            }

            private void revertMotion() {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail));
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    context.motionButton.setValueSilently(previousMotion);
                    context.motionButton.setEnabled(context.controlsEnabled);
                }
            }

            private void onMotionSet() {
                final RecorderCameraFragment context = this.getReference();
                if (context != null) {
                    context.showToast(this.previousMotion == 0 ? R.string.motion_detection_enabled : R.string.motion_detection_disabled);
                    context.motionButton.setEnabled(context.controlsEnabled);
                }
            }
        }
    }

    private static class ToggleSpeechListener extends WeakOnCheckedChangeListener<RecorderCameraFragment> {
        public ToggleSpeechListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton button, final boolean value, @Nullable final RecorderCameraFragment context) {
            if (context == null) {
                return;
            }
            // Turning speech on requires the audio permission. Without it the toggle is reset
            // silently and no speech starts. The request code is the one checked in
            // onRequestPermissionsResult.
            if (value && !AppPermissions.RequestPermissionsWithDialog(context, "android.permission.RECORD_AUDIO", R.string.permission_record_audio, AppPermissions.RECORD_AUDIO_PERMISSION)) {
                if (context.speechToggleButton != null) {
                    context.speechToggleButton.setCheckedSilently(false);
                }
                return;
            }
            // The speech button is shown only when the view can talk, which this cast depends on.
            final CamView.Speaking speakingCamView = (CamView.Speaking) context.camView;
            if (speakingCamView != null) {
                // Speech starts only if it is not already running, and the pttButton appears only
                // for PPT views. Turning speech off always hides the pttButton.
                if (value) {
                    if (!speakingCamView.getIsSpeaking()) {
                        speakingCamView.startSpeech();
                        if (speakingCamView instanceof CamView.Speaking.PPT && context.pttButton != null) {
                            context.pttButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    speakingCamView.stopSpeech();
                    if (context.pttButton != null) {
                        context.pttButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stream selector, where value 1 selects the substream. The setting is saved, the stream
     * stopped, and the view rebuilt in a posted task, since updateCamera is where the stream
     * choice reaches the view.
     */
    private static class StreamChangedListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public StreamChangedListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            context.substreamEnabled = value == 1;
            if (context.appConfig != null) {
                context.appConfig.setSubStream(context.substreamEnabled);
            }
            // Stopped at once so the old stream ends before the rebuild. updateCamera also stops
            // first.
            context.stopCamera();
            context.postSafe(new WeakRunnable<RecorderCameraFragment>(context) {
                @Override
                public void run(@NonNull final RecorderCameraFragment context) {
                    context.updateCamera();
                }
            });
        }
    }

    /**
     * Record toggle. Stopping, any value other than 1, needs no permission. Starting needs the
     * storage permission, and without it the button goes back to index. The action follows the
     * view's isRecording, not value.
     */
    private static class RecordChangedListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public RecordChangedListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            // Example: value 1 with the permission missing shows the dialog and resets the button
            // to index; value 0 goes straight to the recording branch.
            if (AppPermissions.RequestPermissionsWithDialog(context, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION) || value != 1) {
                final CamView.Recording record = (CamView.Recording) context.camView;
                if (record != null) {
                    if (record.isRecording()) {
                        record.stopRecord();
                        context.showToastShort(R.string.stop_rec);
                        final String filename = record.getLastFilename();
                        // After stopping, the saved file's name is shown when the view reports
                        // one.
                        if (filename != null) {
                            context.showToast(Strings.Get(R.string.record_saved, filename));
                        }
                    } else {
                        record.startRecord();
                        context.showToastShort(R.string.start_rec);
                    }
                }
            } else {
                if (context.recordButton != null) {
                    context.recordButton.setValueSilently(index);
                }
            }
        }
    }

    /**
     * Timed recording. Without the storage permission, a start request puts the button back to
     * index. Otherwise the button is disabled and the duration is read from the view. A positive
     * duration starts recording and enables the button again after that many seconds; zero or less
     * enables it at once with an error toast.
     */
    private static class Record15ChangedListener extends WeakOnSelectionChangedListener<RecorderCameraFragment> {
        public Record15ChangedListener(final RecorderCameraFragment context) {
            super(context);
        }

        @Override
        public void onSelectionChanged(@NonNull final RecorderCameraFragment context, final int index, final int value) {
            if (!AppPermissions.RequestPermissionsWithDialog(context, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION) && value == 1) {
                if (context.record15Button != null) {
                    context.record15Button.setValueSilently(index);
                }
                return;
            }
            final CamView.Recording15 record15 = (CamView.Recording15) context.camView;
            if (record15 != null && context.record15Button != null) {
                context.record15Button.setEnabledSilently(false);
                // Duration in seconds as reported by the view. It also sets the delay below.
                final int timeSeconds = record15.getRecordDuration();
                if (timeSeconds > 0) {
                    context.showToastShort(Strings.Get(R.string.start_rec_15, timeSeconds));
                    record15.invokeRecord();
                    if (ApplicationContextProvider.IsDebugable()) {
                        Log.d(TAG, "Invoked recording for " + timeSeconds + " sec.");
                    }

                    // timeSeconds * 1000 turns seconds into the delay in ms, so 10 gives 10000 ms
                    // before the button resets to 0.
                    context.postSafeDelayed(new WeakRunnable<RecorderCameraFragment>(context) {
                        @Override
                        public void run(@NonNull final RecorderCameraFragment context) {
                            if (context.record15Button != null) {
                                context.record15Button.setValueSilently(0);
                                context.record15Button.setEnabledSilently(true);
                            }
                            context.showToastShort(Strings.Get(R.string.stop_rec_15, timeSeconds));
                        }
                    }, timeSeconds * 1000);
                } else {
                    context.record15Button.setValueSilently(0);
                    context.record15Button.setEnabledSilently(true);
                    context.showToastShort(R.string.fail);
                }
            }
        }
    }

}
