/*
 * Shows an MJPEG camera stream and, once started, finds out what the camera can do by running
 * asynchronous tests from a features factory. The results go into nullable fields, where null
 * means untested, and into per-feature listeners that the PTZ, infrared, motion override,
 * notification override, preset point and tour methods delegate to. start() posts
 * testFeatureAvailability; FeatureTestTaskRunnable stores the results and, when PTZ capabilities
 * are nonzero, posts a preset test whose result creates the preset listener, with
 * invokeConfigChanged normally ending each branch. stop() disposes the listeners and clears the
 * fields so the next start tests again, and a channel switch drops the factory. The nested thread
 * class tracks the reader's channel and drops events from other channels.
 */
package de.quadato.common.views.mjpgcamview;

import android.content.Context;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.stream.AutoTimeout;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PresetPointsListener;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.camera.features.InfraredListener;
import de.quadato.common.types.camera.features.MjpgFeaturesFactories;
import de.quadato.common.types.camera.features.OverrideMotionListener;
import de.quadato.common.types.camera.features.OverrideNotificationListener;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.mjpg.MjpgOptions;
import de.quadato.common.types.mjpg.MjpgStreamReader;
import de.quadato.common.types.mjpg.Reuseable;
import de.quadato.common.types.mjpg.XTMjpgStreamReader;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.PtzAbilityChecks;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every feature query combines the base class answer with the detected state, so a feature reads
 * as missing until detection has filled its field and, where one applies, created its listener.
 */
@Keep
public class XTSingleCamView extends MjpegCamView implements CamView.MultiChannel,
                                                             CamView.PTZ,
                                                             CamView.PresetPoints,
                                                             CamView.Tours,
                                                             CamView.PresetPoints.FakeTour,
                                                             CamView.OverrideMotionDetection,
                                                             CamView.OverrideMotionNotification,
                                                             CamView.Infrared {
    // region Fields
    private static final String TAG = XTSingleCamView.class.getSimpleName();
    /**
     * Debug switch; when false, the timing and channel log calls below are skipped.
     */
    private static final boolean D = de.quadato.common.ReleaseConfig.DEBUG;
    private static final AtomicInteger switchCounter = new AtomicInteger(0);
    private PTZListener ptzListener;
    private InfraredListener infraredListener;
    private FeaturesFactory.TestTask testTask;
    private FeaturesFactory methodsFactory;
    private PresetPointsListener presetListener;
    private OverrideMotionListener motionListener;
    private OverrideNotificationListener notificationListener;
    /**
     * Null means detection has not finished yet; testFeatureAvailability only starts a new test
     * while this is null, so a non-null value marks detection as done.
     */
    private Integer ptzAbilities;
    /**
     * These three flags stay null until the feature test result arrives and are read with false as
     * the default.
     */
    private Boolean canInfrared;
    private Boolean canOverrideMotion;
    private Boolean canOverrideNotification;
    /**
     * Preset and tour lists come from the preset test result and are reset to null by
     * clearFeatures.
     */
    private PresetPointList<? extends CamView.PresetPoint> presetList;
    private TourList<? extends CamView.Tour> tourList;
    private Integer currentChannel;
    /**
     * Set by start(); cleared by stop() and by the login, connect and connection-lost callbacks.
     * While false, setFeaturesFactory only stores the factory and leaves detection to the next
     * start().
     */
    private boolean running = false;
    // endregion
    
    // region ctor
    public XTSingleCamView(Context context) {
        super(context);
    }
    
    // endregion
    
    @Override
    public void onInit(String URL, int port, String User, String PW, Object options) {
        // options chooses the init path: a camera entry supplies URL and credentials, a Boolean is
        // taken as the Dahua flag, and anything else, null included, uses false.
        if (options instanceof ICameraEntry) {
            this.initInternal((ICameraEntry) options);
        } else if (options instanceof Boolean) {
            this.initInternal(URL, User, PW, (Boolean) options);
        } else
            this.initInternal(URL, User, PW, false);
    }
    
    private void initInternal(ICameraEntry entry) {
        // Through a proxy or P2P the stream is opened at the entry's MJPEG URL with the profile's
        // credentials instead of the entry's own URL and login.
        if (entry.useProxy() || ProfilesManager.IsP2P())
            super.onInit(entry.getMJpegUrl(), -1, ProfilesManager.GetUser(),
                         ProfilesManager.GetPass(), entry.isDahua());
        else
            super.onInit(entry.getUrl(), -1, entry.getUser(), entry.getPass(), entry.isDahua());
        
        // Assigned directly rather than through setFeaturesFactory, so no features are cleared and
        // no test is posted here; an existing factory is kept.
        if (methodsFactory == null)
            methodsFactory = MjpgFeaturesFactories.createForEntry(entry);
    }
    
    private void initInternal(String URL, String User, String PW, boolean isDahua) {
        super.onInit(URL, -1, User, PW, isDahua);
        
        // Goes through setFeaturesFactory, which clears features and, only while running, posts
        // detection for the new factory.
        if (methodsFactory == null)
            setFeaturesFactory(MjpgFeaturesFactories.createForUrl(URL));
    }
    
    @UiThread
    private void testFeatureAvailability() {
        // Only one test task is held at a time; a feature or preset test still pending is
        // cancelled before a new one starts.
        cancelTestTask();
        // Features are only tested once per factory and start; afterwards the known state is reported
        if (ptzAbilities == null && methodsFactory != null) {
            // The runnable gets this view and is handed the FeatureTestResult later; listeners and
            // flags are filled there, not here.
            testTask = methodsFactory.getFeatureTestTask(this, new FeatureTestTaskRunnable(this));
            if (testTask != null) {
                testTask.runTest();
                // Returning skips invokeConfigChanged; the result runnable reports the change once
                // the test finishes.
                return;
            }
        }
        // Reached when there is no factory, detection already ran, or the factory returns no task,
        // so the state known so far is reported at once.
        invokeConfigChanged();
    }
    
    private void cancelTestTask() {
        if (testTask != null) {
            testTask.cancel();
            testTask = null;
        }
    }
    
    @UiThread
    private void testPresetAvailability() {
        cancelTestTask();
        // canPTZ requires nonzero detected abilities, so the preset test only runs after the
        // feature test has reported PTZ support.
        if (canPTZ() && methodsFactory != null) {
            testTask = methodsFactory.getPresetPointsTestTask(this, new PresetPointsTestTaskRunnable(this));
            if (testTask != null) {
                testTask.runTest();
                return;
            }
        }
        invokeConfigChanged();
    }
    
    @Override
    public @NonNull
    MjpegViewThread createThread() {
        return new XTCamViewThread(this);
    }
    
    @Override
    public boolean hasInfrared() {
        // True only when the base class allows infrared and detection reported it; before
        // detection the null flag counts as false.
        return super.hasInfrared() && MiscUtil.GetValueOrDefault(canInfrared, false);
    }
    
    @Override
    public void setFeaturesFactory(@Nullable FeaturesFactory factory) {
        // Identity comparison: passing the current factory again does nothing, so repeated calls
        // neither clear features nor restart detection.
        if (methodsFactory != factory) {
            cancelTestTask();
            clearFeatures();
            methodsFactory = factory;
            
            // Stopped views only remember the factory; start() runs the detection later.
            if (!running)
                return;
            
            // Posted rather than called so the test starts on the UI thread; a null factory just
            // reports that the features are gone.
            if (factory != null)
                postSafe(this::testFeatureAvailability);
            else
                invokeConfigChanged();
        }
    }
    
    @Override
    public synchronized void start() {
        // running is set before super.start() and checked again afterwards: if super.start() ends
        // in one of the failure callbacks below, running is false and no detection is posted.
        running = true;
        super.start();
        if (running)
            postSafe(this::testFeatureAvailability);
    }
    
    // region CamViewFeatures evaluation
    
    @Override
    public synchronized void stop() {
        // Cleared first so that a factory change arriving during shutdown does not post a new
        // detection.
        running = false;
        super.stop();
        // The pending test is cancelled before the listeners are disposed so its result is not
        // applied to a stopped view.
        cancelTestTask();
        if (ptzListener != null) {
            ptzListener.dispose();
            ptzListener = null;
        }
        if (motionListener != null) {
            motionListener.dispose();
            motionListener = null;
        }
        if (notificationListener != null) {
            notificationListener.dispose();
            notificationListener = null;
        }
        if (presetListener != null) {
            presetListener.dispose();
            presetListener = null;
        }
        if (infraredListener != null) {
            infraredListener.dispose();
            infraredListener = null;
        }
        // Cleared so that the next start() detects the features again and recreates the listeners.
        clearFeatures();
    }
    
    /**
     * Resets every detection result to null, meaning untested; the listener fields are not touched
     * here, stop() disposes them separately.
     */
    private void clearFeatures() {
        ptzAbilities = null;
        canInfrared = null;
        canOverrideMotion = null;
        canOverrideNotification = null;
        presetList = null;
        tourList = null;
    }
    
    @Override
    public boolean canPTZ() {
        // An untested view has null abilities, read as 0, so canPTZ is false until the feature
        // test has reported a nonzero bit set.
        return super.canPTZ() && getPtzAbilities() != 0;
    }
    
    @Override
    public int getPtzAbilities() {
        return MiscUtil.GetValueOrDefault(ptzAbilities, 0);
    }
    
    @Override
    public boolean canOverrideMotionDetection() {
        return super.canOverrideMotionDetection() && MiscUtil.GetValueOrDefault(canOverrideMotion, false);
    }
    
    @Override
    public boolean canOverrideMotionNotification() {
        return super.canOverrideMotionNotification() &&
               MiscUtil.GetValueOrDefault(canOverrideNotification, false);
    }
    
    @Override
    public boolean hasPresetPoints() {
        // Preset points also need PTZ and a preset listener that already holds a list, which only
        // exists after the preset test has succeeded.
        return super.hasPresetPoints() && canPTZ() &&
               this.presetListener != null && this.presetListener.getPresetPoints() != null;
    }
    
    @Override
    public boolean canPTZTour() {
        // Tours depend on the preset listener as well, so they only show up after the preset test.
        return canPTZ() && this.presetListener != null && this.presetListener.getTours() != null;
    }
    
    // endregion
    
    // region CamView.PTZ
    
    @Override
    public boolean canPan() {
        // The pan, tilt and zoom checks are made by PtzAbilityChecks on this view.
        return PtzAbilityChecks.isPanSupported(this);
    }
    
    @Override
    public boolean canTilt() {
        return PtzAbilityChecks.isTiltSupported(this);
    }
    
    @Override
    public boolean canZoom() {
        return PtzAbilityChecks.isZoomSupported(this);
    }
    
    @Override
    public PTZListener getPtzListener() {
        // Created lazily on the first call after PTZ is detected, then cached until stop(); before
        // that, or without a factory, the field is returned as it is, possibly null.
        if (canPTZ() && ptzListener == null && methodsFactory != null)
            ptzListener = methodsFactory.getPtzListener(this);
        return ptzListener;
    }
    
    // endregion
    
    // region CamView.InfraredMode
    
    @Override
    public @NonNull
    InfraredMode getInfraredMode() {
        // None is reported before detection or when the camera has no infrared listener.
        if (infraredListener != null)
            return infraredListener.getInfraredMode();
        return InfraredMode.None;
    }
    
    @Override
    public void setInfraredMode(@NonNull InfraredMode mode,
                                @Nullable InfraredResultCallback callback) {
        if (infraredListener != null)
            infraredListener.setInfraredMode(mode, callback);
    }
    
    // endregion
    
    // region CamView.OverrideMotion
    
    @Override
    public boolean getMotionDetectionEnabled() {
        if (motionListener != null)
            return motionListener.getMotionDetectionEnabled();
        return false;
    }
    
    @Override
    public void setMotionDetectionEnabled(boolean enabled, @Nullable OverrideMotionDetectionResultCallback callback) {
        // Without a listener the callback is answered with false at once.
        if (motionListener != null)
            motionListener.setMotionDetectionEnabled(enabled, callback);
        else if (callback != null) {
            callback.onResult(false);
        }
    }
    
    // endregion
    
    // region CamView.OverrideMotionNotification
    
    @Override
    public boolean getMotionNotificationEnabled() {
        if (notificationListener != null)
            return notificationListener.getMotionNotificationEnabled();
        return false;
    }
    
    @Override
    public void setMotionNotificationEnabled(boolean enable, @Nullable OverrideMotionNotificationResultCallback callback) {
        if (notificationListener != null)
            notificationListener.setMotionNotificationEnabled(enable, callback);
        else if (callback != null)
            callback.onResult(false);
    }
    
    // endregion
    
    // region CamView.PresetPoints
    
    @Nullable
    @Override
    public PresetPointList<? extends CamView.PresetPoint> getPresetPoints() {
        // Returns the list stored from the preset test, while getAvailablePresetPoints asks the
        // live listener instead.
        return presetList;
    }
    
    @Nullable
    @Override
    public PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() {
        return presetListener != null ? presetListener.getAvailablePresetPoints() : null;
    }
    
    @Override
    public void gotoPresetPoint(@NonNull CamView.PresetPoint presetPoint) {
        if (presetListener != null)
            presetListener.gotoPresetPoint(presetPoint);
    }
    
    // endregion
    
    // region CamView.FakeTour
    
    @Override
    public void addPresetPoint(@NonNull CamView.PresetPoint presetPoint) {
        if (presetListener != null)
            presetListener.addPresetPoint(presetPoint);
    }
    
    @Override
    public void removePresetPoint(@NonNull CamView.PresetPoint presetPoint) {
        if (presetListener != null)
            presetListener.removePresetPoint(presetPoint);
    }
    
    @Override
    public boolean hasFakeTour() {
        return presetListener != null && presetListener.hasFakeTour();
    }
    
    @Override
    public void startFakeTour() {
        if (presetListener != null)
            presetListener.startFakeTour();
    }
    
    @Override
    public void stopFakeTour() {
        if (presetListener != null)
            presetListener.stopFakeTour();
    }
    
    // endregion
    
    // region CamView.Tours
    
    @Override
    public boolean isFakeTourStarted() {
        return presetListener != null && presetListener.isFakeTourStarted();
    }
    
    /**
     * Receives the preset test result together with the view; the base is given null as its first
     * argument and the view as its second.
     */
    public static class PresetPointsTestTaskRunnable
            extends SelfDisposingWeakRunnable2<FeaturesFactory.PresetPointsTestResult,
            XTSingleCamView> {
        
        public PresetPointsTestTaskRunnable(XTSingleCamView xtSingleCamView) {
            super(null, xtSingleCamView);
        }
        
        @Override
        public void run(@Nullable FeaturesFactory.PresetPointsTestResult result,
                        @Nullable XTSingleCamView view) {
            // A missing result or view ends the run without reporting a config change.
            if (view == null || result == null)
                return;
            // A null factory means features were dropped in the meantime; nothing is stored, but
            // the config change is still reported.
            if (view.methodsFactory != null) {
                if (result.hasPresetPoints()) {
                    view.presetList = result.getPresetPointList();
                    // Tours are only stored when the result reports them; otherwise tourList stays
                    // as clearFeatures left it.
                    if (result.hasTour())
                        view.tourList = result.getTours();
                    // The listener gets both lists, their offsets and the running-tour state, so
                    // tour queries reflect the camera's state at test time.
                    view.presetListener = view.methodsFactory.getPresetPointsListener(view,
                                                                                      view.presetList,
                                                                                      view.tourList,
                                                                                      result.getPresetPointOffset(),
                                                                                      result.getTourOffset(),
                                                                                      result.getIsTourStarted(),
                                                                                      result.getStartedTourIndex());
                }
            }
            // startTime comes from the base view; the log shows how long detection took since
            // then.
            if (D)
                Log.d(TAG, "Time elapsed until features were detected: " +
                           TimeSpan.FromMilliseconds(System.currentTimeMillis() - view.startTime));
            view.invokeConfigChanged();
        }
    }
    
    public static class FeatureTestTaskRunnable
            extends SelfDisposingWeakRunnable2<FeaturesFactory.FeatureTestResult, XTSingleCamView> {
        public FeatureTestTaskRunnable(XTSingleCamView view) {
            super(null, view);
        }
        
        @Override
        public void run(@Nullable FeaturesFactory.FeatureTestResult result,
                        @Nullable XTSingleCamView view) {
            // Unlike the preset runnable, this one returns without invokeConfigChanged when the
            // factory has been removed.
            if (view == null || result == null || view.methodsFactory == null)
                return;
            Boolean canOverrideMotion = result.canOverrideMotion();
            view.canOverrideMotion = canOverrideMotion;
            // Each listener is only created when its feature is reported, starting from the
            // enabled state read during the test.
            if (canOverrideMotion)
                //noinspection ConstantConditions
                view.motionListener = view.methodsFactory.getOverrideMotionListener(view,
                                                                                    result.isOverrideMotionEnabled());
            
            Boolean canOverrideNotification = result.canOverrideNotification();
            view.canOverrideNotification = canOverrideNotification;
            if (canOverrideNotification)
                //noinspection ConstantConditions
                view.notificationListener = view.methodsFactory.getOverrideNotificationListener(view,
                                                                                                result.isOverrideNotificationEnabled());
            
            // Storing ptzAbilities marks detection as done, which stops testFeatureAvailability
            // from running the test again.
            view.ptzAbilities = result.getPtzCapabilities();
            
            Boolean canInfrared = result.hasInfrared();
            view.canInfrared = canInfrared;
            if (canInfrared)
                //noinspection ConstantConditions
                view.infraredListener = view.methodsFactory.getInfraredListener(view,
                                                                                result.getInfraredMode());
            
            // Nonzero capabilities lead to the preset test, posted so it runs on the UI thread;
            // with capabilities 0 the config change is reported now and no preset test follows.
            if (result.getPtzCapabilities() != 0)
                view.post(new TestPresetAvailabilityRunnable(view));
            else
                view.invokeConfigChanged();
        }
        
        public static class TestPresetAvailabilityRunnable
                extends SelfDisposingWeakRunnable<XTSingleCamView> {
            public TestPresetAvailabilityRunnable(XTSingleCamView ref) {
                super(ref);
            }
            
            @Override
            public void run(@NonNull XTSingleCamView view) {
                // canPTZ is checked again at run time because features may have been cleared
                // between the post and the run.
                if (view.canPTZ())
                    view.testPresetAvailability();
                else {
                    if (D)
                        Log.d(TAG, "Time elapsed until features were detected: " +
                                   TimeSpan.FromMilliseconds(System.currentTimeMillis() - view.startTime));
                    view.invokeConfigChanged();
                }
            }
        }
    }
    
    @Override
    public void startTour(@NonNull CamView.Tour tour) {
        if (presetListener != null)
            presetListener.startTour(tour);
    }
    
    @Nullable
    @Override
    public TourList<? extends CamView.Tour> getTours() {
        return tourList;
    }
    
    @Nullable
    @Override
    public TourList<? extends CamView.Tour> getAvailableTours() {
        return presetListener != null ? presetListener.getAvailableTours() : null;
    }
    
    @Nullable
    @Override
    public Integer getPatrollingTour() {
        // -1 is returned when there is no preset listener.
        if (presetListener != null)
            return presetListener.getPatrollingTour();
        return -1;
    }
    
    @Override
    public void stopTour() {
        if (presetListener != null)
            presetListener.stopTour();
    }
    
    // endregion
    
    // region CamView.MultiChannel
    
    @Override
    public void setTours(TourList<? extends CamView.Tour> tours) {
        if (presetListener != null)
            presetListener.setTours(tours);
    }
    
    @Override
    public void invokeCamLoginFailed() {
        // Each failure callback clears running, so later factory changes only store the factory
        // and post no detection.
        running = false;
        super.invokeCamLoginFailed();
    }
    
    @Override
    public void invokeCamConnectionLost() {
        running = false;
        super.invokeCamConnectionLost();
    }
    
    @Override
    public void invokeCamConnectFailed() {
        running = false;
        super.invokeCamConnectFailed();
    }
    
    @Override
    public boolean switchToChannel(@IntRange(from = 1, to = 8) int channel) {
        // Only multi-channel views switch; the picture is cleared first and the previous channel
        // is read as 0 when it is unknown.
        if (isMultiChannel()) {
            clear();
            int previousChannel = MiscUtil.GetValueOrDefault(getCameraIndex(), 0);
            if (thread.switchToChannel(channel)) {
                // Example: switching from channel 1 to 2 drops the factory, clears all features
                // and reports a config change if running; asking for channel 1 again keeps them.
                if (channel != previousChannel)
                    setFeaturesFactory(null);
                return true;
            }
        }
        return false;
    }
    
    @Nullable
    @Override
    public Integer getCameraIndex() {
        // Null when the thread is not an XTCamViewThread or its reader supplied no options.
        return thread instanceof XTSingleCamView.XTCamViewThread ?
                ((XTCamViewThread) thread).getCurrentChannel() :
                null;
    }
    
    // endregion
    
    @Override
    public void setKeepStreaming(boolean keepStreaming) {
        super.setKeepStreaming(keepStreaming);
    }
    
    // region XTCamViewThread
    public static class XTCamViewThread extends MjpegViewThread {
        public @Nullable
        MjpgOptions options;
        
        public XTCamViewThread(MjpegCamView view) {
            super(view);
        }
        
        @Override
        public boolean isP2P() {
            // P2P and multi-channel are both derived from whether the attached reader was
            // reusable.
            return reusable != null;
        }
        
        @Override
        public boolean evaluateMultiChannel() {
            return reusable != null;
        }
        
        @Override
        public synchronized void attachReader(MjpgStreamReader reader) {
            // Options and the reusable reader are captured before the base attaches the reader, so
            // the channel is known from the start.
            if (reader instanceof XTMjpgStreamReader)
                options = ((XTMjpgStreamReader) reader).getOptions();
            
            if (reader instanceof Reuseable)
                reusable = (Reuseable) reader;
            
            super.attachReader(reader);
        }
        
        /**
         * @return {@link MjpgOptions#getChannel()}, the channel's index, if available, <b>null</b>
         * otherwise
         */
        public final @Nullable
        Integer getCurrentChannel() {
            return options != null ? options.getChannel() : null;
        }
        
        @Override
        public void handleException(@NonNull final Exception e) {
            final Integer currentChannel = getCurrentChannel();
            if (D)
                Log.d(TAG, "handleException for current channel: " + currentChannel);
            // When both channels are known, only an exception on the requested channel reaches the
            // base handler. Exceptions of other channels are ignored. If either channel is unknown,
            // everything is passed on.
            if (this.requestedChannel != null && currentChannel != null) {
                // Both channels are unboxed to int so they are compared by value, not by Integer
                // identity.
                final int ourChannel = this.requestedChannel;
                final int instanceChannel = currentChannel;
                if (ourChannel != instanceChannel) {
                    if (D)
                        Log.d(TAG, "Ignoring \"handleException()\" for channel " +
                                   this.requestedChannel + " because it's not the current channel (current channel: " +
                                   currentChannel + ")");
                } else
                    super.handleException(e);
            } else
                super.handleException(e);
        }
        
        @Override
        public void dispatchCamViewFirstPictureReceived() {
            final Integer currentChannel = getCurrentChannel();
            if (D)
                Log.d(TAG, "dispatchCamViewFirstPictureReceived for current channel: " +
                           currentChannel);
            // Same filter as handleException: for example, with channel 2 requested and the reader
            // on channel 1 the first-picture event is dropped; if either channel is unknown it is
            // passed on.
            if (this.requestedChannel != null && currentChannel != null) {
                final int ourChannel = this.requestedChannel;
                final int instanceChannel = currentChannel;
                if (ourChannel == instanceChannel)
                    super.dispatchCamViewFirstPictureReceived();
                else if (D)
                    Log.d(TAG, "Ignoring \"dispatchCamViewFirstPictureReceived()\" for channel " +
                               this.requestedChannel + " because it's not the current channel (current channel: " +
                               currentChannel + ")");
            } else
                super.dispatchCamViewFirstPictureReceived();
        }
    }
    // endregion
}
